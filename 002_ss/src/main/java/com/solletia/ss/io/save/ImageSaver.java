/*
 * Contract for a save destination: save returns whether it succeeded and whether the application
 * should then quit. UiDescriptor supplies the caption, icon and tooltip. getType tells whether the
 * saver acts as a main save, an upload, or both.
 */
package com.solletia.ss.io.save;

import com.solletia.ss.core.SsModel;
import com.solletia.ss.io.ImagePersistencePreparer;

import java.util.EnumSet;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.jetbrains.annotations.Nullable;

public interface ImageSaver {
    enum Type {MAIN, UPLOAD}

    /**
     * Immutable pair of outcomes returned from save.
     */
    class SaveResult {
        public final boolean isSuccessful;
        public final boolean shouldQuit;

        public SaveResult(boolean successful, boolean shouldQuit) {
            isSuccessful = successful;
            this.shouldQuit = shouldQuit;
        }
    }

    class UiDescriptor {
        private final ImageIcon icon;
        private final String caption;
        private final String tooltip;

        public UiDescriptor(String caption, ImageIcon icon, String tooltip) {
            this.icon = icon;
            this.caption = caption;
            this.tooltip = tooltip;
        }

        public ImageIcon getIcon() {
            return icon;
        }

        public String getCaption() {
            return caption;
        }

        public String getTooltip() {
            return tooltip;
        }
    }

    SaveResult save(JFrame parent, ImagePersistencePreparer prep, String filename, String ext, SsModel model);

    /**
     * May return null.
     */
    @Nullable
    String getNextFilename(String filename);

    EnumSet<Type> getType();

    UiDescriptor getUiDescriptor();
}
