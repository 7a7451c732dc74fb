/*
 * Drag-and-drop payload that offers two flavors: a JPEG image and a URI list holding the single
 * MY_FILE entry. getTransferData returns null for any flavor outside that pair. Otherwise it
 * returns a ByteArrayInputStream over either the JPEG bytes of the image drawn by getImage or the
 * encoded URI text. A write failure in either branch also gives null.
 */
package com.solletia.ss;

import com.solletia.ss.dnd.DropFileTransfer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

class JLabelTransferable implements Transferable {

	public static final DataFlavor jLabelFlavor = new DataFlavor(JLabel.class, "Swing JLabel");
	private final JLabel label;
	private static final DataFlavor IMAGE = new DataFlavor("image/jpeg", "JPEG image");
	private static final DataFlavor APP_OCTET_STREAM = new DataFlavor("application/octet-stream", "Byte stream");
	/**
	 * These two are the only flavors accepted, because getTransferData first checks the request
	 * against this array.
	 */
	private static final DataFlavor[] flavors = {
			IMAGE,
			DropFileTransfer.URI_LIST
	};

	public static final String MY_FILE = "file:///home/someuser/Desktop/chart115344.png";

	public JLabelTransferable(JLabel label) {
		this.label = label;
	}

	public DataFlavor[] getTransferDataFlavors() {
		System.out.println("Asking for flavours");
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor fl) {
		for (int i = 0; i < flavors.length; i++) {
			if (fl.equals(flavors[i])) {
				return true;
			}
		}
		return false;
	}

	public Object getTransferData(DataFlavor fl) {
		if (!isDataFlavorSupported(fl)) return null;

		if (fl.equals(DataFlavor.stringFlavor))
			return label.getText() + " (DataFlavor.stringFlavor)";

		if (fl.equals(IMAGE)) {
			System.out.println("WOW");
			final ByteArrayOutputStream os = new ByteArrayOutputStream();
			try {
				// A new image is drawn and encoded on every request, so nothing is cached between
				// calls.
				ImageIO.write(getImage(), "jpeg", os);
				return new ByteArrayInputStream(os.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		if (fl.equals(DropFileTransfer.URI_LIST)) {
			int length = MY_FILE.length();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// With no charset given, the writer uses the platform default encoding. The flush is
			// required before toByteArray, or buffered characters would be missing from the
			// result.
			OutputStreamWriter w = new OutputStreamWriter(os);
			try {
				w.write(MY_FILE, 0, length);
				w.flush();
			} catch (IOException e) {
				return null;
			}
			byte[] bytes = os.toByteArray();
			System.out.println("YEAH!!!");
			return new ByteArrayInputStream(bytes);
		}
		return null;
	}

	private BufferedImage getImage() {
		// Draws a 2-pixel cyan rounded-square outline, 70 by 70 at offset 2, on the black
		// background that a new TYPE_INT_RGB image starts with.
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.CYAN);
		graphics.setStroke(new BasicStroke(2f));
		graphics.drawRoundRect(2, 2, 70, 70, 10, 5);
		graphics.dispose();
		return image;
	}
}
