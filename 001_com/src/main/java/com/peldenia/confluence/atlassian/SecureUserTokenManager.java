package com.peldenia.confluence.atlassian;

import com.atlassian.user.User;

public interface SecureUserTokenManager {

    /**
     * Tokens are bound to a type; a token issued for one type is checked against the type passed
     * to useToken.
     */
    public enum TokenType {
        SCREENSHOT,
        SCREENSHOT_DOWNLOAD
    }

    /**
     * Generates a token and associates it with a given {@link com.atlassian.user.User}.
     *
     * @param user the user to use
     * @param tokenType the token type
     * @return a string token
     */
    String generateToken(User user, TokenType tokenType);

    /**
     * Returns the associated {@link com.atlassian.user.User} for a given token.
     *
     * @param token      the token to use
     * @param tokenType the expected token type
     * @return the associated {@link com.atlassian.user.User} object.
     */
    User useToken(String token, TokenType tokenType);
}
