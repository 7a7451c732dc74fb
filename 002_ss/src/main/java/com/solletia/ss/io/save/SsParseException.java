/*
 * Checked IOException subtype raised when saved XML lacks an expected element or attribute or
 * holds a malformed value.
 */
package com.solletia.ss.io.save;

import java.io.IOException;

public class SsParseException extends IOException {
    public SsParseException(String message) {
        super(message);
    }

    public SsParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
