/*
 * Writes plain messages to standard output, and error messages with their stack trace to standard
 * error.
 */
package com.solletia.ss.logging;

public class Logger {
    public static void error(String message, Throwable t) {
        System.err.println(message);
        t.printStackTrace();
    }

    public static void info(Object message) {
        System.out.println(message);
    }
}
