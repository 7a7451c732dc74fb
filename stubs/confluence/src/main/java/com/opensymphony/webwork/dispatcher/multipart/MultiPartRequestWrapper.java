// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.opensymphony.webwork.dispatcher.multipart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.Part;

/**
 * A multipart/form-data request, read through the Servlet API's {@code getParts()}: the file parts
 * are {@link #getFileParts()}; the text parts are request parameters, as the servlet container
 * gives them.
 */
public class MultiPartRequestWrapper extends HttpServletRequestWrapper {

    public MultiPartRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    /**
     * The parts that carry a file, in request order.
     */
    public List<Part> getFileParts() throws IOException, ServletException {
        List<Part> files = new ArrayList<>();
        for (Part part : getParts()) {
            if (part.getSubmittedFileName() != null) {
                files.add(part);
            }
        }
        return files;
    }
}
