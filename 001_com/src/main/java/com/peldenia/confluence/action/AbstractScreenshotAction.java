/*
 * Shared base for the add and edit screenshot actions. Each subclass fixes a Mode in its
 * constructor, and the base supplies values the editor view reads: the JavaScript URL to run when
 * finished, an Opera check and the session cookie.
 */
package com.peldenia.confluence.action;

import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.util.GeneralUtil;
import com.opensymphony.webwork.ServletActionContext;
import com.peldenia.confluence.atlassian.SecureUserTokenManager;
import com.peldenia.confluence.config.Config;

public class AbstractScreenshotAction extends AbstractPeldeNiaAction {

    enum Mode {
        ADD,
        EDIT,
    }

    private static final String CLOSE_POPUP = "javascript:screenshotAttached(false)";
    private static final String REFRESH_PAGE = "javascript:screenshotAttached(true)";
    private final Mode mode;

    public AbstractScreenshotAction(
            final Mode mode,
            Config config,
            FormatSettingsManager formatSettingsManager,
            SecureUserTokenManager secureUserTokenManager) {

        super(config, formatSettingsManager, secureUserTokenManager);
        this.mode = mode;
    }

    public final boolean isEditMode() {
        return mode == Mode.EDIT;
    }
    
    public String getAfterUrl() {
        // Only the exact string "true" selects the refreshing callback; an absent parameter,
        // "TRUE" or any other value runs screenshotAttached(false) and just closes the popup.
        return "true".equals(getRequestParameter("refresh")) ? REFRESH_PAGE : CLOSE_POPUP;
    }

    public String getCloseUrl() {
        return CLOSE_POPUP;
    }

    public boolean isOperaBrowser() {
        final String userAgent = ServletActionContext.getRequest().getHeader("User-Agent");
        // The match is case-insensitive via toLowerCase, and a request with no User-Agent header
        // counts as not Opera.
        return userAgent != null ? userAgent.toLowerCase().contains("opera") : false;
    }

    public String getSessionId() {
        // The value is read from the JSESSIONID cookie through Confluence's GeneralUtil.
        return GeneralUtil.getCookieValue("JSESSIONID");
    }


}
