/*
 * Undoable change of an anonymiser's filter type. The type to restore is captured from the
 * anonymiser when the command is built. Merging is inherited as refused, so every change is a
 * separate undo step.
 */
package com.solletia.ss.command;

import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsAnonymiser;

import org.jetbrains.annotations.NotNull;

public class ChangeAnonimizerFilterTypeCommand extends AbstractSsCommand {
    private final SsAnonymiser anonymiser;
    private final SsAnonymiser.FilterType filterType;
    private final SsAnonymiser.FilterType prevFilterType;

    public ChangeAnonimizerFilterTypeCommand(@NotNull SsEditor ssEditor, SsAnonymiser anonymiser, SsAnonymiser.FilterType filterType) {
        super(anonymiser, ssEditor);
        this.anonymiser = anonymiser;
        this.filterType = filterType;
        // Must be constructed before the new type is applied, or undo would restore the new value
        // instead of the old one.
        this.prevFilterType = anonymiser.getFilterType();
    }

    @Override
    public void execute() {
        anonymiser.setFilterType(filterType);
    }

    @Override
    public void unexecute() {
        anonymiser.setFilterType(prevFilterType);
    }

    @Override
    public String getName() {
        return "Change Anonimizer Filter Type";
    }
}
