/*
 * Turns a dialog outcome into a SaveResult that requests quitting only for the QUIT result.
 */
package com.solletia.ss.io.save;

import com.solletia.ss.ui.swing.AbstractDialog;

public class ImageSaveUtil {
    public static ImageSaver.SaveResult convert(boolean saveSuccessful, AbstractDialog.ResultType resultType) {
        return new ImageSaver.SaveResult(saveSuccessful, resultType == AbstractDialog.ResultType.QUIT);
    }
}
