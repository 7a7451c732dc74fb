/*
 * Checked IOException subtype for persistence failures. It can carry a message, an underlying
 * cause, or both.
 */
package com.solletia.ss.io.save;

import java.io.IOException;

// persistance-related exception
public class SsPersistanceException extends IOException {
    public SsPersistanceException(String message) {
        super(message);
    }

    public SsPersistanceException(String message, Throwable cause) {
        super(message, cause);
    }

    public SsPersistanceException(Throwable cause) {
        super(cause);
    }
}
