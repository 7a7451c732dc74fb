/*
 * An I/O flavour of DetailedException that keeps a short message and a detailed message, with or
 * without a cause, and passes each constructor form straight to its superclass.
 */
package com.solletia.ss.io;

import com.solletia.ss.DetailedException;

public class DetailedIoException extends DetailedException {

    public DetailedIoException(String message, String detailedMessage) {
        super(message, detailedMessage);

    }

    public DetailedIoException(String message, Throwable cause, String detailedMessage) {
        super(message, cause, detailedMessage);
    }

    public DetailedIoException(Throwable cause, String detailedMessage) {
        super(cause, detailedMessage);
    }
}
