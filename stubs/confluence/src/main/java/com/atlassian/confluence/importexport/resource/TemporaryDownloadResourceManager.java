// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.confluence.importexport.resource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Writes temporary download resources as files in one directory; each is served under
 * {@code /download/temp/<file name>}, which the host maps back with {@link #getFile(String)}.
 */
public class TemporaryDownloadResourceManager implements WritableDownloadResourceManager {

    /** The path prefix of the served resources. */
    public static final String SERVED_PATH = "/download/temp";

    private final File directory;

    public TemporaryDownloadResourceManager(File directory) {
        this.directory = directory;
    }

    @Override
    public DownloadResourceWriter getResourceWriter(String userName, String prefix, String suffix) {
        final File file;
        try {
            directory.mkdirs();
            file = File.createTempFile(prefix, suffix, directory);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new DownloadResourceWriter() {
            @Override
            public OutputStream getStreamForWriting() {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            }

            @Override
            public String getResourcePath() {
                return SERVED_PATH + "/" + file.getName();
            }
        };
    }

    /**
     * @param resourcePath a path given by {@link DownloadResourceWriter#getResourcePath()}
     * @return the file written for it, or null when the path names no resource of this manager
     */
    public File getFile(String resourcePath) {
        if (resourcePath == null || !resourcePath.startsWith(SERVED_PATH + "/")) {
            return null;
        }
        String name = resourcePath.substring(SERVED_PATH.length() + 1);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        File file = new File(directory, name);
        return file.isFile() ? file : null;
    }
}
