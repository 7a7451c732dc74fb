/*
 * Checks the token store through its interface. A token yields its own user only for the type it
 * was issued with, and only on its first use. Generated tokens keep to a character set that
 * survives the regex swap into a query string. JUnit builds a new instance for each test, so each
 * test starts with an empty store.
 */
package com.peldenia.confluence.atlassian;

import com.atlassian.user.User;
import com.peldenia.confluence.atlassian.SecureUserTokenManager.TokenType;

import java.lang.reflect.Proxy;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DefaultSecureUserTokenManagerTest {

    private final SecureUserTokenManager tokens = new DefaultSecureUserTokenManager();
    private final User alice = user();
    private final User bob = user();

    /**
     * Each call gives a distinct User proxy whose methods all return null; the tests compare users
     * only by identity, with assertSame.
     */
    private static User user() {
        return (User) Proxy.newProxyInstance(User.class.getClassLoader(), new Class<?>[]{User.class}, (p, m, a) -> null);
    }

    @Test
    public void tokenGivesItsOwnUserOnceAndOnlyForItsType() {
        final String forAlice = tokens.generateToken(alice, TokenType.SCREENSHOT);
        final String forBob = tokens.generateToken(bob, TokenType.SCREENSHOT);
        final String download = tokens.generateToken(alice, TokenType.SCREENSHOT_DOWNLOAD);
        assertNotEquals(forAlice, forBob);

        // The wrong-type uses come first: they return null but leave the token stored, which the
        // later matching uses prove.
        assertNull(tokens.useToken(forAlice, TokenType.SCREENSHOT_DOWNLOAD));
        assertNull(tokens.useToken(download, TokenType.SCREENSHOT));
        assertSame(bob, tokens.useToken(forBob, TokenType.SCREENSHOT));
        assertSame(alice, tokens.useToken(forAlice, TokenType.SCREENSHOT));
        assertSame(alice, tokens.useToken(download, TokenType.SCREENSHOT_DOWNLOAD));

        // The first matching use removed these tokens, so using them again gives null.
        assertNull(tokens.useToken(forAlice, TokenType.SCREENSHOT));
        assertNull(tokens.useToken(download, TokenType.SCREENSHOT_DOWNLOAD));
        assertNull(tokens.useToken("unknown", TokenType.SCREENSHOT));
        assertNull(tokens.useToken(null, TokenType.SCREENSHOT));
    }

    @Test
    public void tokenSurvivesTheAppletsReplaceAllAndIsUrlSafe() {
        for (int i = 0; i < 200; i++) {
            final String token = tokens.generateToken(null, TokenType.SCREENSHOT);
            assertTrue(token, token.matches("[A-Za-z0-9_-]+"));
            // as ConfluenceImageSaver swaps in the next token
            assertEquals("/a.action?x=1&secureToken=" + token,
                    "/a.action?x=1&secureToken=old".replaceAll("secureToken=(.+)", "secureToken=" + token));
        }
    }
}
