/*
 * Saves the watermark settings form into the shared Config from request parameters. It reuses the
 * view action's constructor wiring and returns INPUT on every path, so the same form is shown
 * again whether saving worked or not.
 */
package com.peldenia.confluence.action.settings;

import com.atlassian.confluence.core.FormatSettingsManager;
import com.peldenia.confluence.atlassian.SecureUserTokenManager;
import com.peldenia.confluence.config.Config;
import com.solletia.ss.applet.WatermarkStyle;

public class WatermarkSaveAction extends WatermarkViewAction {

    public WatermarkSaveAction(Config config, FormatSettingsManager formatSettingsManager, SecureUserTokenManager secureUserTokenManager) {
        super(config, formatSettingsManager, secureUserTokenManager);
    }

    @Override
    public String execute() throws Exception {
        // Errors collected before execute skip saving entirely.
        if (hasErrors()) {
            return INPUT;
        } else {
            try {
                // An absent checkbox parameter means the watermark is turned off, and no style is
                // read.
                if (getRequestParameter("watermark-enabled") == null) {
                    config.setWatermarkStyle(WatermarkStyle.DISABLED);
                } else {
                    String watermarkStyleValue = getRequestParameter("watermark-style");
                    // valueOf throws on a null or unknown name; the catch below then skips saving
                    // the text too.
                    WatermarkStyle watermarkStyle = WatermarkStyle.valueOf(watermarkStyleValue);
                    config.setWatermarkStyle(watermarkStyle);
                }
                config.setWatermarkText(getRequestParameter("watermark-text"));
                return INPUT;
            } catch (Exception ex) {
                // Any failure is swallowed without adding an action error, so the form reappears
                // with nothing reported.
                return INPUT;
            }
        }
    }
}
