// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.renderer.radeox.macros;

import com.atlassian.confluence.util.GeneralUtil;
import com.opensymphony.webwork.ServletActionContext;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class MacroUtils {

    private MacroUtils() {
    }

    /**
     * A new Velocity context map holding "generalUtil" and, during a request, the request as
     * "req".
     */
    public static Map<String, Object> defaultVelocityContext() {
        Map<String, Object> context = new HashMap<>();
        context.put("generalUtil", new GeneralUtil());
        HttpServletRequest request = ServletActionContext.getRequest();
        if (request != null) {
            context.put("req", request);
        }
        return context;
    }
}
