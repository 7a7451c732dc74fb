// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.renderer.v2.macro.basic.validator;

import com.atlassian.renderer.v2.macro.MacroException;

public class MacroParameterValidationException extends MacroException {

    public MacroParameterValidationException(String message) {
        super(message);
    }
}
