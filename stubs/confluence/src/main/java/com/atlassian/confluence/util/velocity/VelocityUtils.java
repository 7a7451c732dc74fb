// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.util.velocity;

import java.io.StringWriter;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.context.Context;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogChute;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * Renders classpath Velocity templates with Velocity 1.7.
 */
public final class VelocityUtils {

    private static VelocityEngine engine;

    private VelocityUtils() {
    }

    private static synchronized VelocityEngine getEngine() {
        if (engine == null) {
            VelocityEngine velocity = new VelocityEngine();
            velocity.setProperty(RuntimeConstants.RESOURCE_LOADER, "class");
            velocity.setProperty("class.resource.loader.class", ClasspathResourceLoader.class.getName());
            velocity.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
            velocity.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, NullLogChute.class.getName());
            try {
                velocity.init();
            } catch (Exception e) {
                throw new IllegalStateException("Velocity could not start", e);
            }
            engine = velocity;
        }
        return engine;
    }

    /**
     * @param templatePath the template's classpath path, e.g. "com/example/view.vm"
     */
    public static String getRenderedTemplate(String templatePath, Context context) {
        StringWriter out = new StringWriter();
        try {
            getEngine().mergeTemplate(templatePath, "UTF-8", context, out);
        } catch (Exception e) {
            throw new IllegalStateException("Could not render " + templatePath, e);
        }
        return out.toString();
    }
}
