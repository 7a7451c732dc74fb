/*
 * Locates the configuration file in the user's home directory and hands its streams to the XML
 * persistence implementation for reading and writing. load reports a missing home directory as a
 * plain IOException and an absent file as FileNotFoundException. That difference lets callers
 * treat a first run apart from a real read error.
 */
package com.solletia.ss.cfg;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores the configuration as an XML properties file named .PeldeNia in the user's home
 * directory.
 */
public class AppConfigurationFileManager {
    @NotNull
    public AppConfiguration load() throws IOException {
        File cfgFile = getCfgFile();
        if (cfgFile != null && cfgFile.exists()) {
            AppConfigurationPersistanceManager cfgManager = new AppConfigurationPersistanceManagerImpl();
            // The finally block closes the stream whether parsing succeeds or throws.
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(cfgFile));
            try {
                return cfgManager.load(inputStream);
            } finally {
                inputStream.close();
            }
        }
        else {
            if (cfgFile == null) {
                throw new IOException("Cannot determine location of the configuration file");
            }
            else {
                throw new FileNotFoundException("Cannot find " + cfgFile.getPath() + " configuration file");
            }
        }
    }

    /**
     * Synchronized on this manager, so two saves through the same instance never write at the same
     * time; the file is truncated and then rewritten in full.
     */
    public synchronized void save(@NotNull AppConfiguration configuration) throws IOException {
        File cfgFile = getCfgFile();
        AppConfigurationPersistanceManager cfgManager = new AppConfigurationPersistanceManagerImpl();
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(cfgFile));
        try {
            cfgManager.save(configuration, out);
        } finally {
            out.close();
        }
    }

    /**
     * Returns null only when the user.home system property is unset.
     */
    @Nullable
    private File getCfgFile() {
        String homeDir = System.getProperty("user.home");
        if (homeDir != null) {
            return new File(homeDir, ".PeldeNia");
        }
        else {
            return null;
        }
    }
}
