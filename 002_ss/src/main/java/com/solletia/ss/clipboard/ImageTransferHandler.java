/*
 * Decodes clipboard contents into a BufferedImage, stored in the handler and read back with
 * getImage after a successful importData. PNG streams are tried first, then JPEG streams, then the
 * generic Java image flavor. The static getImage reads an encoded stream through ImageIO and turns
 * every failure into a logged null.
 */
package com.solletia.ss.clipboard;

import com.solletia.ss.dnd.DataFlavors;
import com.solletia.ss.logging.Logger;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

class ImageTransferHandler extends TransferHandler {
	private static final DataFlavor[] flavors = {
		DataFlavor.imageFlavor,
	};
	private BufferedImage bufferedImage;

	public BufferedImage getImage() {
		return bufferedImage;
	}

	@Override
	public int getSourceActions(JComponent c) {
		return COPY;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		// Accepts contents offering any of the three flavors; importData rechecks this before
		// touching the data.
		return support.isDataFlavorSupported(DataFlavor.imageFlavor)
				|| support.isDataFlavorSupported(DataFlavors.IMAGE_JPEG)
				|| support.isDataFlavorSupported(DataFlavors.IMAGE_PNG);
	}

	@Override
	public boolean importData(TransferSupport support) {
		if (!canImport(support)) {
			return false;
		}
		Transferable t = support.getTransferable();
		try {
			// The order of the branches sets the preference when several flavors are offered: PNG,
			// then JPEG, then the generic image.
			if (support.isDataFlavorSupported(DataFlavors.IMAGE_PNG)) {
				bufferedImage = getImage(t, DataFlavors.IMAGE_PNG);
				// A stream that could not be read or decoded yields null, reported here as a
				// failed import.
				return bufferedImage != null;
			} else if (support.isDataFlavorSupported(DataFlavors.IMAGE_JPEG)) {
				bufferedImage = getImage(t, DataFlavors.IMAGE_JPEG);
				return bufferedImage != null;
			} else if (support.isDataFlavorSupported(DataFlavor.imageFlavor)) {
				// The generic flavor may deliver any image; one that is not a BufferedImage is
				// drawn into one once loaded, and rejected if it cannot be loaded.
				Image image = (Image) t.getTransferData(DataFlavor.imageFlavor);
				if (!(image instanceof BufferedImage)) {
					ImageIcon loaded = new ImageIcon(image);
					// ImageIcon waits for the image to load, so a failed or aborted load shows up
					// in this status before the size is used.
					if (loaded.getImageLoadStatus() != MediaTracker.COMPLETE) {
						return false;
					}
					// ARGB keeps any transparency of the source when it is redrawn.
					BufferedImage copy = new BufferedImage(loaded.getIconWidth(), loaded.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
					Graphics2D g = copy.createGraphics();
					g.drawImage(image, 0, 0, null);
					g.dispose();
					image = copy;
				}
				bufferedImage = (BufferedImage) image;
				return true;
			} else {
				return false;
			}
		} catch (UnsupportedFlavorException e) {
			// Reached when the contents announced a flavor but then refused to deliver it.
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	public static BufferedImage getImage(Transferable t, DataFlavor dataFlavor) {
		InputStream in = null;
		try {
			in = (InputStream) t.getTransferData(dataFlavor);
			return ImageIO.read(in);
		} catch (UnsupportedFlavorException e) {
			Logger.error("Cannot retrieve image from clipboard", e);
		} catch (IOException e) {
			Logger.error("Cannot retrieve image from clipboard", e);
		} finally {
			// The stream is closed on every path, including a failed decode.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger.error("Cannot close stream after reading image from clipboard", e);
				}
			}
		}
		return null;
	}

	/**
	 * Only the generic image flavor is reported here, unlike canImport, which also accepts the two
	 * stream flavors.
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.equals(DataFlavor.imageFlavor);
	}
}
