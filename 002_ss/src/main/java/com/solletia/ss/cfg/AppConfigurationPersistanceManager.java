/*
 * Contract for turning a configuration into a byte stream and back; the caller opens and closes
 * both streams.
 */
package com.solletia.ss.cfg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

public interface AppConfigurationPersistanceManager {
    @NotNull
    AppConfiguration load(@NotNull InputStream in) throws IOException;
    void save(@NotNull AppConfiguration configuration, @NotNull OutputStream out) throws IOException;
}
