/*
 * Streams a copy of a ByteArrayOutputStream's bytes and, before each read, reports the share
 * already consumed as a percentage, for example 250 of 1000 bytes gives 25.
 */
package com.solletia.ss.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ProgressBarByteArrayInputStream extends ByteArrayInputStream {
    
    private final ProgressMonitor progressMonitor;

    public ProgressBarByteArrayInputStream(ByteArrayOutputStream imageBaos, ProgressMonitor progressMonitor) {
        super(imageBaos.toByteArray());
        this.progressMonitor = progressMonitor;
    }

    @Override
    public int read() {
        updateProgress();
        return super.read();
    }

    @Override
    public int read(byte[] b, int off, int len) {
        updateProgress();
        return super.read(b, off, len);
    }

    private void updateProgress() {
        progressMonitor.setProgress(100 * pos / buf.length);
    }
}
