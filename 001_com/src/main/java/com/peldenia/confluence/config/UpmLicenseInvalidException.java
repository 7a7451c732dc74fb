/*
 * A checked exception that adds nothing to Exception beyond its four standard constructors.
 */
package com.peldenia.confluence.config;

public class UpmLicenseInvalidException extends Exception {

    public UpmLicenseInvalidException() {
    }

    public UpmLicenseInvalidException(String message) {
        super(message);
    }

    public UpmLicenseInvalidException(String message, Throwable cause) {
        super(message, cause);
    }

    public UpmLicenseInvalidException(Throwable cause) {
        super(cause);
    }
}
