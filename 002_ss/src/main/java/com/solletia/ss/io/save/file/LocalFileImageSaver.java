/*
 * Saves either the model or a rendered image to a local file chosen in a save dialog. The chooser
 * opens in the last used directory with the caller's name preselected, and it asks before
 * overwriting. On approval the directory is remembered and the extension decides the format. A .ss
 * file receives the model; png, jpg or gif receive the image in that format; any other extension
 * gets .png appended. Any exception is shown in an error dialog and reported as a failed save.
 */
package com.solletia.ss.io.save.file;

import com.solletia.ss.core.SsModel;
import com.solletia.ss.io.ImagePersistencePreparer;
import com.solletia.ss.io.ModelPersistenceManager;
import com.solletia.ss.io.save.ImageSaver;
import com.solletia.ss.ui.ImageUtil;
import com.solletia.ss.util.FileUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.EnumSet;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class LocalFileImageSaver implements ImageSaver {
    /**
     * Written for .ss saves, and the holder of the settings that store the last used directory.
     */
    private final SsModel ssModel;

    public LocalFileImageSaver(final SsModel ssModel) {
        this.ssModel = ssModel;
    }

    /**
     * Returns the JOptionPane answer, such as YES_OPTION, NO_OPTION or CLOSED_OPTION.
     */
    private int showSaveDisplayQuestion(final JComponent parent, final File file) {
        final String message = "File " + file.getAbsolutePath() + " already exists. OK to overwrite?";
        return JOptionPane.showOptionDialog(parent, message, "Save Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null);
    }

    @Override
    public String getNextFilename(final String filename) {
        // Returns null, so no follow-up name is offered.
        return null;
    }

    @Override
    public EnumSet<Type> getType() {
        return EnumSet.of(Type.MAIN);
    }

    @Override
    public UiDescriptor getUiDescriptor() {
        return new UiDescriptor("Save", ImageUtil.getImageIcon("/icons/save.png"), "Save Image to File");
    }

    public SaveResult save(final JFrame parentFrame, final ImagePersistencePreparer imageProducer, final String aFilename, final String aExt, final SsModel model) {

        try {
            String dir = ssModel.getSettings().getLastUsedDir();

            // Asks before overwriting an existing file, including the one a name without an
            // extension is saved to; No or closing the prompt keeps the chooser open instead of
            // approving.
            final JFileChooser chooser = new JFileChooser(dir) {
                @Override
                public void approveSelection() {
                    File file = getSelectedFile();
                    // With aExt png, a typed name report is checked as report.png.
                    if (file != null && file.getName().lastIndexOf(".") == -1) {
                        file = new File(file.getPath() + "." + aExt);
                    }
                    if (file != null && file.exists()) {
                        final int answer = showSaveDisplayQuestion(this, file);
                        switch (answer) {
                            case JOptionPane.YES_OPTION:
                                break;
                            case JOptionPane.NO_OPTION:
                                return;
                            case JOptionPane.CLOSED_OPTION:
                                return;
                        }
                    }

                    super.approveSelection();
                }
            };

            chooser.addChoosableFileFilter(FileUtil.SS_FILE_NAME_EXTENSION_FILTER);
            chooser.addChoosableFileFilter(FileUtil.FILE_NAME_EXTENSION_FILTER);
            chooser.addChoosableFileFilter(FileUtil.ALL_FILE_NAME_EXTENSION_FILTER);

            chooser.setDialogType(JFileChooser.SAVE_DIALOG);
            // Preselects aFilename inside the last used directory.
            chooser.setSelectedFile(new File(dir, aFilename));

            final int returnVal = chooser.showSaveDialog(parentFrame);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                // Stored before anything is written, so a later failed write still updates the
                // directory.
                ssModel.getSettings().setLastUsedDir(chooser.getSelectedFile().getParent());

                String filename = chooser.getSelectedFile().getAbsolutePath();
                // The extension is the text after the last dot of the file name; with no dot the
                // caller's aExt is used and appended.
                String name = chooser.getSelectedFile().getName();
                String ext = name.lastIndexOf(".") == -1 ? null : name.substring(name.lastIndexOf(".") + 1);
                if (ext == null) {
                    ext = aExt;
                    filename += "." + aExt;
                }


                // Exact lowercase match: a.SS is not saved as a model and falls through to the
                // final branch, becoming a.SS.png.
                if ("ss".equals(ext)) {
                    final ModelPersistenceManager persistenceManager = new ModelPersistenceManager();
                    // The stream is closed even if serialization throws; the exception then
                    // reaches the catch below.
                    final FileOutputStream fos = new FileOutputStream(filename);
                    try {
                        persistenceManager.save(fos, ssModel);
                    } finally {
                        fos.close();
                    }
                    return new SaveResult(true, false);
                } else if (ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("gif")) {
                    // no-op
                } else {
                    // Unknown extensions keep the typed name and add .png, so notes.txt is written
                    // as notes.txt.png.
                    ext = "png";
                    filename += ".png";
                }

                // Image extensions are matched case-insensitively and lowercased for ImageIO, so
                // photo.JPG is written as jpg.
                final BufferedImage image = imageProducer.createImageReadyForPersisting(ext);

                // A null image ends the save as a failure without a message.
                if (image == null) {
                    return new SaveResult(false, false);
                }

                // ImageIO.write returns false when no writer handles the format; that case and a
                // cancelled chooser both reach the failure result at the end.
                if (ImageIO.write(image, ext.toLowerCase(), new File(filename))) {
                    return new SaveResult(true, false);
                }
            }
        } catch (final Exception e) {
            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Cannot save image to file", JOptionPane.ERROR_MESSAGE);
        }
        return new SaveResult(false, false);
    }


}
