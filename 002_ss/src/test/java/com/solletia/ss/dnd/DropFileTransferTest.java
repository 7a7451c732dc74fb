package com.solletia.ss.dnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.TransferHandler.TransferSupport;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;

public class DropFileTransferTest {
    private final List<File> dropped = new ArrayList<File>();
    /**
     * Records every file handed to the handler, in order.
     */
    private final DropFileTransfer transfer = new DropFileTransfer(new DropFileHandler() {
        public void fileDropped(@NotNull File source) {
            dropped.add(source);
        }
    });

    @Test
    public void uriListDropSkipsCommentsAndNonFileUris() {
        // The uri-list lines end in CRLF. The "#" line is a comment and the http URI is not a
        // file, so only the file URI, with %20 decoded to a space, reaches the handler.
        String uris = "# from a file manager\r\nhttp://example.org/a.png\r\nfile:///tmp/a%20b.png\r\n";
        assertTrue(transfer.importData(new TransferSupport(new JPanel(), uriList(uris))));
        assertEquals(1, dropped.size());
        // Compared as absolute files, so the check also holds where "/tmp" is not absolute.
        assertEquals(new File("/tmp/a b.png").getAbsoluteFile(), dropped.get(0).getAbsoluteFile());
    }

    @Test
    public void dropsWithoutAFileAreRefused() {
        assertFalse(transfer.importData(new TransferSupport(new JPanel(), uriList("http://example.org/a.png\r\n"))));
        // A plain string is refused even when it looks like a path.
        assertFalse(transfer.importData(new TransferSupport(new JPanel(), new StringSelection("/tmp/a.png"))));
        assertTrue(dropped.isEmpty());
    }

    /**
     * Offers only the URI_LIST flavour, with its data as a byte stream. The test text is ASCII, so
     * the default charset does not matter.
     */
    private static Transferable uriList(final String text) {
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{DropFileTransfer.URI_LIST};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DropFileTransfer.URI_LIST.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return new ByteArrayInputStream(text.getBytes());
            }
        };
    }
}
