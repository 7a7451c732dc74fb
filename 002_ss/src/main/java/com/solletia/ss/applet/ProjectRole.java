package com.solletia.ss.applet;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * A JIRA project role a comment can be restricted to, given as "id|name".
 */
public class ProjectRole implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String id;
    private final String name;

    private ProjectRole(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Splits at the first '|'. The id is kept as given, so indentation before it stays; the
     * users of getId() trim it.
     *
     * @throws IllegalArgumentException without a '|' or without an id before it
     */
    @NotNull
    public static ProjectRole valueOf(@NotNull String idAndName) {
        final int separator = idAndName.indexOf('|');
        // An id made only of blanks counts as missing. "Admin" and "|Admin" both throw, while "3|"
        // gives an empty name.
        if (separator < 0 || idAndName.substring(0, separator).trim().isEmpty()) {
            throw new IllegalArgumentException("Expected \"id|name\" but got '" + idAndName + "'");
        }
        // Only the first '|' splits the text, so "3|a|b" gives the name "a|b".
        return new ProjectRole(idAndName.substring(0, separator), idAndName.substring(separator + 1));
    }

    public String getId() {
        return id;
    }

    /**
     * The name shown in the comment visibility list, indented like the group names.
     */
    @Override
    public String toString() {
        return "    " + name;
    }
}
