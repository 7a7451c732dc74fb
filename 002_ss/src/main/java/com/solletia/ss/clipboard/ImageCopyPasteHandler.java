/*
 * Moves images between the system clipboard and the application. Reading wraps the clipboard
 * contents in a Swing TransferSupport tied to the frame and lets an ImageTransferHandler decode
 * them. Writing wraps a BasicImageDataProvider in an ImageTransferable. The system clipboard is
 * looked up once, in the constructor, and reused by both directions.
 */
package com.solletia.ss.clipboard;

import com.solletia.ss.dnd.BasicImageDataProvider;
import com.solletia.ss.dnd.ImageTransferable;
import com.solletia.ss.logging.Logger;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;

import javax.swing.TransferHandler;

public class ImageCopyPasteHandler {
	private final Frame frame;
	private final Clipboard clipboard;

	public ImageCopyPasteHandler(Toolkit toolkit, Frame frame) {
		this.frame = frame;
		clipboard = toolkit.getSystemClipboard();
	}

	public BufferedImage getImageFromClipboard() throws IllegalStateException {
		// Passing the clipboard as requestor is enough here; an unavailable clipboard throws
		// IllegalStateException, which is not caught and reaches the caller.
		Transferable clipData = clipboard.getContents(clipboard);
		if (clipData != null) {
			ImageTransferHandler imageTransferHandler = new ImageTransferHandler();
			if (imageTransferHandler.importData(new TransferHandler.TransferSupport(frame, clipData))) {
				return imageTransferHandler.getImage();
			}
		}
		// Null covers both an empty clipboard and contents that no supported flavor could decode.
		return null;
	}

	public void copyImageToClipboard(BasicImageDataProvider imageDataProvider) {
		try {
			// The owner callback is empty, so losing ownership to another application needs no
			// cleanup.
			clipboard.setContents(new ImageTransferable(imageDataProvider), new ClipboardOwner() {
				@Override
				public void lostOwnership(Clipboard clipboard, Transferable contents) {
				}
			});
		} catch (IllegalStateException e) {
			// The failure is only logged, so callers get no signal that the copy did not happen.
			Logger.error("Cannot copy image to clipboard", e);
		}
	}
}
