// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;

import java.util.Map;

/**
 * A storage-format macro. The host calls {@link #execute} with the macro's parameters (the
 * unnamed default parameter under the key "0"), its body and the conversion context.
 */
public interface Macro {

    enum BodyType {
        NONE
    }

    enum OutputType {
        BLOCK
    }

    String execute(Map<String, String> parameters, String body, ConversionContext context) throws MacroExecutionException;

    BodyType getBodyType();

    OutputType getOutputType();
}
