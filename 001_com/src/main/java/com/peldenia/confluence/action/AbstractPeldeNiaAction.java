/*
 * Base class for the plugin's actions. It holds the config, format settings and token manager
 * given to its constructor, and exposes config values and a freshly generated SCREENSHOT token to
 * views. It also has a helper that reads request parameters from the current action context.
 */
package com.peldenia.confluence.action;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.opensymphony.xwork.ActionContext;
import com.peldenia.confluence.atlassian.SecureUserTokenManager;
import com.peldenia.confluence.config.Config;
import com.solletia.ss.applet.WatermarkStyle;

import java.util.Map;

@SuppressWarnings({"deprecation"})
public abstract class AbstractPeldeNiaAction extends ConfluenceActionSupport {

    private final SecureUserTokenManager secureUserTokenManager;
    protected final FormatSettingsManager formatSettingsManager;
    protected final Config config;

    public AbstractPeldeNiaAction(
            Config config,
            FormatSettingsManager formatSettingsManager,
            SecureUserTokenManager secureUserTokenManager) {
        this.config = config;
        this.formatSettingsManager = formatSettingsManager;
        this.secureUserTokenManager = secureUserTokenManager;
    }

    public String getRequestParameter(String name) {
        // returns the first value of the parameter, or null if it is absent
        final Map<String, String[]> requestParameters = ActionContext.getContext().getParameters();
        // The parameter map holds arrays because a request parameter can repeat; an empty array is
        // treated the same as an absent parameter.
        final String[] parameter = requestParameters.get(name);

        if (parameter == null || parameter.length == 0) {
            return null;
        }

        return parameter[0];
    }

    public static String getProductVersion() {
        return Config.getProductVersion();
    }

    public String getUpmLicenseUrl() {
        return config.getUpmLicenseUrl();
    }

    public boolean isValidLicense() {
        return config.isValidLicense();
    }

    public String getWatermarkText() {
        return config.getWatermarkText();
    }

    public WatermarkStyle getWatermarkStyle() {
        return config.getWatermarkStyle();
    }

    // Each call asks the token manager for a new SCREENSHOT token for the current remote user, so
    // a view that calls this twice triggers two generations.
    public String getNextSecureToken() {
        return secureUserTokenManager.generateToken(getRemoteUser(), SecureUserTokenManager.TokenType.SCREENSHOT);
    }
}
