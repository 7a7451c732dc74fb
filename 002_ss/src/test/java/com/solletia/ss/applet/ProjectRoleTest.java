package com.solletia.ss.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ProjectRoleTest {

    @Test
    public void splitsIdAndNameAtTheFirstBarAndKeepsTheIndentOfTheId() {
        // The applet indents every parameter by four spaces; JiraImageSaver trims the id.
        ProjectRole role = ProjectRole.valueOf("    10000|Users|and more");
        // The split is at the first bar, so the name keeps any later bars and the id keeps its
        // leading spaces.
        assertEquals("    10000", role.getId());
        assertEquals("Users|and more", role.toString().trim());
    }

    @Test
    public void rejectsTextWithoutBarOrWithoutId() {
        // No bar, a blank id before the bar, and an empty string each throw
        // IllegalArgumentException.
        for (String bad : new String[]{"Users", "    |Users", ""}) {
            try {
                ProjectRole.valueOf(bad);
                fail("accepted '" + bad + "'");
            } catch (IllegalArgumentException expected) {
                // the applet logs and skips such a parameter
            }
        }
    }
}
