// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.opensymphony.webwork.dispatcher.multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.Part;

/**
 * A multipart/form-data request, read through the Servlet API's {@code getParts()}: the file parts
 * are {@link #getFileParts()}, and the text parts count as request parameters too.
 */
public class MultiPartRequestWrapper extends HttpServletRequestWrapper {

    private Map<String, String[]> parameters;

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

    @Override
    public synchronized Map<String, String[]> getParameterMap() {
        if (parameters == null) {
            Map<String, String[]> all = new LinkedHashMap<>(super.getParameterMap());
            try {
                for (Part part : getParts()) {
                    if (part.getSubmittedFileName() == null && !all.containsKey(part.getName())) {
                        all.put(part.getName(), new String[] {read(part)});
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (ServletException e) {
                throw new IllegalStateException("Not a multipart request", e);
            }
            parameters = Collections.unmodifiableMap(all);
        }
        return parameters;
    }

    @Override
    public String getParameter(String name) {
        String[] values = getParameterMap().get(name);
        return values != null && values.length > 0 ? values[0] : null;
    }

    private static String read(Part part) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = part.getInputStream()) {
            in.transferTo(out);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
