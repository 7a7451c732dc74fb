/*
 * Holds the model and image file types that the application accepts, along with file-name helpers
 * and an open dialog. The extension filters built from those types decide what chooseFile lets the
 * user pick. getMimeType maps an image type to its MIME string.
 */
package com.solletia.ss.util;

import java.awt.Component;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileUtil {
    public static final String SS_MODEL_FILE_TYPE = "ss";

    public static final String SS_MODEL_FILE_EXT = "." + SS_MODEL_FILE_TYPE;

    public static final String IMAGE_TYPE_PNG = "png";
    public static final String IMAGE_TYPE_JPG = "jpg";
    public static final String IMAGE_TYPE_GIF = "gif";

    /**
     * Unmodifiable view, so callers cannot add or remove types.
     */
    public static final List<String> SUPPORTED_IMAGE_TYPES = Collections.unmodifiableList(Arrays.asList(IMAGE_TYPE_PNG, IMAGE_TYPE_JPG, IMAGE_TYPE_GIF));

    /**
     * Adds the model file type to the image types, so one filter shows every loadable file.
     */
    public static final FileNameExtensionFilter ALL_FILE_NAME_EXTENSION_FILTER =
            new FileNameExtensionFilter(" All Supported File Types", SS_MODEL_FILE_TYPE, IMAGE_TYPE_JPG, IMAGE_TYPE_PNG, IMAGE_TYPE_GIF);

    public static final FileNameExtensionFilter FILE_NAME_EXTENSION_FILTER =
            new FileNameExtensionFilter("Supported Image Types (PNG, JPG, GIF)", IMAGE_TYPE_JPG, IMAGE_TYPE_PNG, IMAGE_TYPE_GIF);

    public static final FileNameExtensionFilter SS_FILE_NAME_EXTENSION_FILTER =
            new FileNameExtensionFilter("PeldeNia model files", SS_MODEL_FILE_TYPE);

    private FileUtil() {
    }

    /**
     * Takes the text after the last dot, so "a.tar.gz" gives "gz" and "a." gives an empty string;
     * null or a name without a dot also gives an empty string.
     */
    @NotNull
    public static String getExtension(String filename) {
        if (filename == null) {
            return "";
        } else {
            final int index = filename.lastIndexOf(".");
            if (index == -1) {
                return "";
            } else {
                return filename.substring(index + 1);
            }
        }
    }

    /**
     * Cuts the name before its last dot, so "a.b.png" gives "a.b"; a name without a dot comes back
     * unchanged and null gives an empty string.
     */
    @NotNull
    public static String getBaseName(String filename) {
        if (filename == null) {
            return "";
        } else {
            final int index = filename.lastIndexOf(".");
            if (index == -1) {
                return filename;
            } else {
                return filename.substring(0, index);
            }
        }
    }

    @Nullable
    public static File chooseFile(Component parent, final String initialDir, boolean allowModelLoad) {
        final JFileChooser chooser = new JFileChooser(initialDir);

        // When models may be loaded, the model, image and combined filters are all offered;
        // otherwise only the image filter is set as the current one.
        if (allowModelLoad) {
            chooser.addChoosableFileFilter(SS_FILE_NAME_EXTENSION_FILTER);
            chooser.addChoosableFileFilter(FILE_NAME_EXTENSION_FILTER);
            chooser.addChoosableFileFilter(ALL_FILE_NAME_EXTENSION_FILTER);
        } else {
            chooser.setFileFilter(FILE_NAME_EXTENSION_FILTER);
        }

        chooser.setDialogType(JFileChooser.OPEN_DIALOG);

        final int returnVal = chooser.showOpenDialog(parent);
        // Returns null when the dialog is cancelled or closed.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String filename = chooser.getSelectedFile().getAbsolutePath();
            return new File(filename);
        }

        return null;
    }

    public static String getMimeType(String imageFormat) {
        if (imageFormat != null) {
            // Matching ignores case and accepts "jpeg" as well as "jpg", so "JPEG" and "Jpg" both
            // give "image/jpeg".
            if (IMAGE_TYPE_JPG.equalsIgnoreCase(imageFormat) || "jpeg".equalsIgnoreCase(imageFormat)) {
                return "image/jpeg";
            } else if (IMAGE_TYPE_PNG.equalsIgnoreCase(imageFormat)) {
                return "image/png";
            } else if (IMAGE_TYPE_GIF.equalsIgnoreCase(imageFormat)) {
                return "image/gif";
            }
        }

        // Null or an unknown format falls back to JPEG, for example "bmp" gives "image/jpeg".
        return "image/jpeg";
    }
}
