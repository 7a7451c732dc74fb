// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.extras.common.log;

/**
 * Logging over java.util.logging.
 */
public final class Logger {

    private Logger() {
    }

    public static Log getInstance(Class<?> type) {
        return new Log(java.util.logging.Logger.getLogger(type.getName()));
    }

    public static final class Log {

        private final java.util.logging.Logger logger;

        private Log(java.util.logging.Logger logger) {
            this.logger = logger;
        }

        public void error(Object message) {
            logger.severe(String.valueOf(message));
        }
    }
}
