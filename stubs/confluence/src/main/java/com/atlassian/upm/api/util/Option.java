// Stand-in for the Confluence host API (stubs/confluence), written from the plug-in's calls.
package com.atlassian.upm.api.util;

import java.util.NoSuchElementException;

/**
 * A value that may be absent.
 */
public final class Option<A> {

    private static final Option<?> NONE = new Option<>();

    private Option() {
    }

    @SuppressWarnings("unchecked")
    public static <A> Option<A> none() {
        return (Option<A>) NONE;
    }

    public boolean isDefined() {
        return false;
    }

    public A get() {
        throw new NoSuchElementException("none");
    }
}
