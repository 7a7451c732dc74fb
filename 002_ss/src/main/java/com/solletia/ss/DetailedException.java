/*
 * Unchecked exception that carries a second, separate detailedMessage string alongside the usual
 * message and cause; each constructor sets it once, and getDetailedMessage returns it as given.
 */
package com.solletia.ss;

public class DetailedException extends RuntimeException {
	private final String detailedMessage;

	public DetailedException(String message, String detailedMessage) {
		super(message);
		this.detailedMessage = detailedMessage;
	}

	public DetailedException(String message, Throwable cause, String detailedMessage) {
		super(message, cause);
		this.detailedMessage = detailedMessage;
	}

	public DetailedException(Throwable cause, String detailedMessage) {
		super(cause);
		this.detailedMessage = detailedMessage;
	}

	public String getDetailedMessage() {
		return detailedMessage;
	}
}
