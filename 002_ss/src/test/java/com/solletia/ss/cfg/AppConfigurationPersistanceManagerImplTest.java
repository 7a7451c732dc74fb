package com.solletia.ss.cfg;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The rules the settings rest on when they are read back at start: each background choice
 * survives a save, and files of the first version are upgraded.
 */
public class AppConfigurationPersistanceManagerImplTest {
    private final AppConfigurationPersistanceManagerImpl manager = new AppConfigurationPersistanceManagerImpl();

    /**
     * Saves to memory and loads back, with only the desktop colour changed from the defaults.
     */
    private AppConfiguration roundTrip(Color desktopColor) throws Exception {
        AppConfiguration cfg = new AppConfiguration();
        cfg.setDesktopColor(desktopColor);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        manager.save(cfg, out);
        return manager.load(new ByteArrayInputStream(out.toByteArray()));
    }

    /**
     * Loads a properties XML in the format of first-version files, holding only the given entries.
     */
    private AppConfiguration loadVersion1(String entries) throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
                + "<properties>" + entries + "</properties>";
        return manager.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void everyBackgroundChoiceSurvivesASave() throws Exception {
        // No colour, the transparent colour and a plain colour are three different choices, and
        // null must come back as null, not as a default.
        assertNull(roundTrip(null).getDesktopColor());
        assertEquals(AppConfiguration.TRANSPARENT_COLOR, roundTrip(AppConfiguration.TRANSPARENT_COLOR).getDesktopColor());
        assertEquals(new Color(10, 20, 30), roundTrip(new Color(10, 20, 30)).getDesktopColor());
    }

    @Test
    public void version1FullscreenFlagBecomesTheCaptureScreenMode() throws Exception {
        assertEquals(AppConfiguration.CaptureScreenMode.STANDARD,
                loadVersion1("<entry key=\"use-exclusive-fullscreen-mode\">false</entry>").getCaptureScreenMode());
        // A missing flag upgrades to FULL_EXCLUSIVE, and false upgrades to STANDARD.
        assertEquals(AppConfiguration.CaptureScreenMode.FULL_EXCLUSIVE, loadVersion1("").getCaptureScreenMode());
    }
}
