/*
 * Displays the watermark settings page, always returning SUCCESS. Labels come from a class-wide
 * resource bundle through getText, which the save action inherits along with the constructor
 * wiring.
 */
package com.peldenia.confluence.action.settings;

import com.atlassian.confluence.core.FormatSettingsManager;
import com.peldenia.confluence.action.AbstractPeldeNiaAction;
import com.peldenia.confluence.atlassian.SecureUserTokenManager;
import com.peldenia.confluence.config.Config;

import java.util.ResourceBundle;

public class WatermarkViewAction extends AbstractPeldeNiaAction {
    /**
     * The bundle is loaded once when the class initialises; if it is missing, class loading fails
     * with an error.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peldenia.confluence.views.settings.watermark");

    public WatermarkViewAction(Config config, FormatSettingsManager formatSettingsManager, SecureUserTokenManager secureUserTokenManager) {
        super(config, formatSettingsManager, secureUserTokenManager);
    }

    @Override
    public String execute() throws Exception {
        return SUCCESS;
    }

    public String getText(String key) {
        // An unknown key throws MissingResourceException rather than returning a default.
        return bundle.getString(key);
    }

}
