package com.peldenia.confluence.atlassian;

import com.atlassian.user.User;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * One shared, in-memory token store. A token is issued for a user (null for anonymous use) and a
 * {@link TokenType}, and can be used once. Tokens are URL-safe Base64 (A-Z, a-z, 0-9, '-', '_'),
 * so they can be put at the end of a query string and swapped in with replaceAll.
 */
public class DefaultSecureUserTokenManager implements SecureUserTokenManager {

    private final SecureRandom random = new SecureRandom();
    private final ConcurrentMap<String, Grant> grants = new ConcurrentHashMap<String, Grant>();

    public String generateToken(User user, TokenType tokenType) {
        // 24 random bytes encode to exactly 32 characters without padding, because 24 is a
        // multiple of 3.
        final byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        final String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        // Grants leave the map only through useToken, so an unused token stays valid for as long
        // as this instance lives.
        grants.put(token, new Grant(user, tokenType));
        return token;
    }

    public User useToken(String token, TokenType tokenType) {
        // A null token counts as unknown; ConcurrentHashMap.get would throw on a null key.
        if (token == null) {
            return null;
        }
        final Grant grant = grants.get(token);
        // a token of another type stays unused; remove(key, value) lets only one caller have it
        if (grant == null || grant.tokenType != tokenType || !grants.remove(token, grant)) {
            return null;
        }
        return grant.user;
    }

    private static final class Grant {
        private final User user;
        private final TokenType tokenType;

        private Grant(User user, TokenType tokenType) {
            this.user = user;
            this.tokenType = tokenType;
        }
    }
}
