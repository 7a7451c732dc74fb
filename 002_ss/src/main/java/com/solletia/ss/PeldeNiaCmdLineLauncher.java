/*
 * Starts the desktop UI. It initializes the Swing setup, loads the saved configuration or falls
 * back to defaults, and builds the model and the main frame. It then shows the frame centred and
 * exits the JVM once that frame is closed.
 */
package com.solletia.ss;

import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.cfg.AppConfigurationFileManager;
import com.solletia.ss.core.SsModel;
import com.solletia.ss.io.save.ImageSaver;
import com.solletia.ss.ui.MainFrame;
import com.solletia.ss.ui.swing.SsUiInitializer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class PeldeNiaCmdLineLauncher {

    private PeldeNiaCmdLineLauncher() {
    }

    public static void main(String[] args) {
        SsUiInitializer.init();
        AppConfiguration configuration;
        try {
            configuration = new AppConfigurationFileManager().load();
        } catch (FileNotFoundException e) {
            configuration = new AppConfiguration();
        } catch (IOException e) {
            e.printStackTrace();
            configuration = new AppConfiguration();
        }

        SsModel ssCore = new SsModel(configuration);
        // No saver is supplied here, so MainFrame receives null.
        ImageSaver imageSaver = null;

        MainFrame f = new MainFrame(ssCore, imageSaver);

        f.pack();

        f.setLocationRelativeTo(null);
        f.setVisible(true);

        f.addWindowListener(new WindowAdapter() {
            // Releases the UI initializer's resources before ending the process with status 0.
            public void windowClosed(WindowEvent windowEvent) {
                SsUiInitializer.dispose();
                System.exit(0);
            }
        });
    }
}
