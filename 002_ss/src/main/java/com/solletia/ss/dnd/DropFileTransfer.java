/*
 * Takes a dropped file for the editor: canImport accepts a Java file list or a text/uri-list, and
 * importData extracts one file through getFirstFile and passes it to the handler. Read failures
 * are logged and, like a drop that yields no file, make importData return false without calling
 * the handler. From a file list the first entry is taken; from a URI list, the first line that is
 * a file: URI.
 */
package com.solletia.ss.dnd;

import com.solletia.ss.logging.Logger;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.swing.TransferHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Accepts a file dropped as a file list or, as X11 file managers send it, as a text/uri-list, and
 * hands the first file to the handler.
 */
public class DropFileTransfer extends TransferHandler {
    private static final long serialVersionUID = 1L;

    /**
     * text/uri-list, read as an InputStream of the platform default charset.
     */
    public static final DataFlavor URI_LIST = new DataFlavor("text/uri-list", "URI list");

    @NotNull
    private final DropFileHandler handler;

    public DropFileTransfer(@NotNull DropFileHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean canImport(TransferSupport support) {
        return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor) || support.isDataFlavorSupported(URI_LIST);
    }

    @Override
    public boolean importData(TransferSupport support) {
        // Rechecked so that getFirstFile only ever sees one of the two flavors it can read.
        if (!canImport(support)) {
            return false;
        }
        final File file;
        try {
            file = getFirstFile(support);
        } catch (UnsupportedFlavorException e) {
            Logger.error("Cannot read dropped file", e);
            return false;
        } catch (IOException e) {
            Logger.error("Cannot read dropped file", e);
            return false;
        }
        // Null means an empty file list, or a URI list without a usable file: line.
        if (file == null) {
            return false;
        }
        handler.fileDropped(file);
        return true;
    }

    @Nullable
    private static File getFirstFile(TransferSupport support) throws UnsupportedFlavorException, IOException {
        final Transferable t = support.getTransferable();
        // When both flavors are offered, the file list wins.
        if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            final List<?> files = (List<?>) t.getTransferData(DataFlavor.javaFileListFlavor);
            return files.isEmpty() ? null : (File) files.get(0);
        }
        final InputStream in = (InputStream) t.getTransferData(URI_LIST);
        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Lines starting with '#' are comments (RFC 2483).
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                try {
                    final URI uri = new URI(line);
                    if ("file".equals(uri.getScheme())) {
                        return new File(uri);
                    }
                } catch (URISyntaxException e) {
                    Logger.error("Dropped URI ignored: " + line, e);
                } catch (IllegalArgumentException e) {
                    Logger.error("Dropped URI ignored: " + line, e);
                }
            }
            return null;
        } finally {
            // Closes the stream on every exit, also when a file is returned from inside the loop.
            in.close();
        }
    }
}
