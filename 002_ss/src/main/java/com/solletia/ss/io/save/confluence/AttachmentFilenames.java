/*
 * Derives the paired attachment names for a model and its PNG rendering from one user-given file
 * name.
 */
package com.solletia.ss.io.save.confluence;

public class AttachmentFilenames {
    public static String getModelNameForBinaryImage(final String binaryName) {
        int extensionStart = binaryName.lastIndexOf(".");
        // With no dot the whole name is kept, so photo.jpg gives photo.ss and shot gives shot.ss,
        // whose image name is then shot.ss.png.
        String base = extensionStart == -1 ? binaryName : binaryName.substring(0, extensionStart);
        return base + ".ss";
    }

    public static String getBinaryNameForModel(final String modelName) {
        return normalizeModelName(modelName) + ".png";
    }

    public static String normalizeModelName(final String modelName) {
        return modelName.endsWith(".ss") ? modelName : modelName + ".ss";
    }

}
