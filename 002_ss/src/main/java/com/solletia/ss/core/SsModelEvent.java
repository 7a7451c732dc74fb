/*
 * Event passed to modelChanged, telling which model setting changed.
 */
package com.solletia.ss.core;

public class SsModelEvent {
	public static enum Type {SAVE_AT_1_TO_1}

	private final Type type;

	public SsModelEvent(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
