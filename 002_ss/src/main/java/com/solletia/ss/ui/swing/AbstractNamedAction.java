/*
 * A Swing Action base that stores a display name, an optional icon and a short description under
 * the standard Action keys, with typed getters that read them back. Subclasses supply
 * actionPerformed.
 */
package com.solletia.ss.ui.swing;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

public abstract class AbstractNamedAction extends AbstractAction {
    public AbstractNamedAction(String name, Icon icon, String shortDescription) {
        super(name, icon);
        putValue(Action.SHORT_DESCRIPTION, shortDescription);
    }

    public AbstractNamedAction(String name, String shortDescription) {
        super(name);
        putValue(Action.SHORT_DESCRIPTION, shortDescription);
    }

    public String getShortDescription() {
        return (String) getValue(Action.SHORT_DESCRIPTION);
    }

    public String getName() {
        return (String) getValue(Action.NAME);
    }
}
