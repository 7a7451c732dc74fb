// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.renderer;

/**
 * How and where content is being rendered: the output type ("display", "preview", "email",
 * "pdf", "word", ...) and the site root (the context path) that links start with.
 */
public class RenderContext {

    private String outputType = "display";
    private String siteRoot = "";

    public String getOutputType() {
        return outputType;
    }

    public void setOutputType(String outputType) {
        this.outputType = outputType;
    }

    public String getSiteRoot() {
        return siteRoot;
    }

    public void setSiteRoot(String siteRoot) {
        this.siteRoot = siteRoot;
    }
}
