/*
 * Exposes an image from a provider as drag-and-drop or clipboard data in several flavors. The
 * constructor chosen fixes the flavor list. A saving ImageDataProvider adds a URI list and a file
 * list, both backed by a copy written to the system temp directory. A plain BasicImageDataProvider
 * adds an in-memory java.awt.Image instead. getTransferData checks the requested flavor against
 * that list, then either encodes the image with ImageIO or saves it to the temp directory under
 * the provider's name, logging failures and returning null.
 */
package com.solletia.ss.dnd;

import com.solletia.ss.logging.Logger;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.security.AccessController;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.NotNull;

import sun.security.action.GetPropertyAction;

/**
 * Transferrable object that supports different flavors of data:
 * <ul>
 *      <li>byte streams of JPEG and PNG image</li>
 *      <li>URI list of temporary saved image</li>
 *      <li>java file list</li>
 *      <li>java.awt.Image instance of image</li>
 * </ul>
 */
public class ImageTransferable implements Transferable {

	/**
	 * Cached value of java.io.tmpdir, filled on first use by getTempDir.
	 */
	private static String tmpdir;

	private final BasicImageDataProvider imageDataProvider;

	private final DataFlavor[] flavors;

	/**
	 * Java picks this overload for any argument typed as ImageDataProvider, and only this flavor
	 * list contains the file-based flavors that getImageDataProvider serves.
	 */
	public ImageTransferable(ImageDataProvider imageDataProvider) {
		this.imageDataProvider = imageDataProvider;
		flavors = new DataFlavor[]{ DataFlavors.IMAGE_JPEG, DataFlavors.IMAGE_PNG, DropFileTransfer.URI_LIST, DataFlavor.javaFileListFlavor };
	}

	public ImageTransferable(BasicImageDataProvider imageDataProvider) {
		flavors = new DataFlavor[]{ DataFlavors.IMAGE_JPEG, DataFlavors.IMAGE_PNG, DataFlavor.imageFlavor };
		this.imageDataProvider = imageDataProvider;
	}

	/**
	 * Only reached for file-based flavors, which only the ImageDataProvider constructor lists, so
	 * for every supported flavor the cast holds.
	 */
	private ImageDataProvider getImageDataProvider() {
		assert imageDataProvider instanceof ImageDataProvider;
		return (ImageDataProvider) imageDataProvider;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	@Override
	public boolean isDataFlavorSupported(@NotNull DataFlavor fl) {
		for (DataFlavor flavor : flavors) {
			if (fl.equals(flavor)) {
				return true;
			}
		}
		return false;
	}

	private static final DataFlavor APP_OCTET_STREAM = new DataFlavor("application/octet-stream", "Byte stream");

	private static String getTempDir() {
		if (tmpdir == null) {
			GetPropertyAction action = new GetPropertyAction("java.io.tmpdir");
			tmpdir = AccessController.doPrivileged(action);
		}
		return tmpdir;
	}

	@NotNull
	private URI writeImageToTmp(@NotNull String filename) throws IOException {
		final String myfile = getTempDir() + File.separator + filename;
		getImageDataProvider().saveImage(myfile);
		return new File(myfile).toURI();
	}

	@Override
	public Object getTransferData(DataFlavor fl) {
		if (!isDataFlavorSupported(fl)) {
			return null;
		}

		try {
			if (fl.equals(DataFlavor.stringFlavor)) {
				return writeImageToTmp(getImageDataProvider().getName());
			}
			else if (fl.equals(DataFlavor.javaFileListFlavor)) {
				return Collections.singletonList(new File(writeImageToTmp(getImageDataProvider().getName())));
			}
			else if (fl.equals(DataFlavors.IMAGE_PNG)) {
				return transferAsImage("png");
			}
			else if (fl.equals(DataFlavors.IMAGE_JPEG)) {
				return transferAsImage("jpeg");
			}
			else if (fl.equals(DropFileTransfer.URI_LIST)) {
				// The URI list body is the single file URI as text, encoded with the platform
				// default charset and returned as a byte stream.
				String targetText = writeImageToTmp(getImageDataProvider().getName()).toString();
				final int length = targetText.length();
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				OutputStreamWriter w = new OutputStreamWriter(os);
				try {
					w.write(targetText, 0, length);
					w.flush();
				}
				catch (IOException e) {
					Logger.error("error while writing URI list", e);
					return null;
				}

				// Bytes are taken after flush so the writer's buffered characters are included.
				final byte[] bytes = os.toByteArray();
				try {
					w.close();
				}
				catch (IOException e) {
					Logger.error("error while closing stream", e);
				}
				return new ByteArrayInputStream(bytes);
			}
			else if (fl.equals(DataFlavor.imageFlavor)) {
				// Only listed by the BasicImageDataProvider constructor; hands over the image
				// object itself, unencoded.
				return imageDataProvider.getImage();
			}

		}
		catch (IOException e) {
			Logger.error("error while transferring data", e);
			return null;
		}
		return null;
	}

	/**
	 * Encodes the current image into memory in the given ImageIO format name and returns it as a
	 * stream, or null if writing throws.
	 */
	private Object transferAsImage(String formatName) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			ImageIO.write(imageDataProvider.getImage(), formatName, os);
			return new ByteArrayInputStream(os.toByteArray());
		}
		catch (IOException e) {
			Logger.error("error while transferring data as image", e);
		}
		finally {
			try {
				os.close();
			}
			catch (IOException ignore) {
			}
		}
		return null;
	}
}
