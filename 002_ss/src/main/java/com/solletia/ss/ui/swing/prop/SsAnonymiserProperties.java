/*
 * Lets the user pick an anonymiser shape's filter type and applies the choice as a command.
 * getComponents syncs the shared selection component to the shape's current filter type and
 * returns it under a label. applyChanges reads the selection back and executes
 * ChangeAnonimizerFilterTypeCommand only when a type is selected. No extra command builders are
 * offered.
 */
package com.solletia.ss.ui.swing.prop;

import com.solletia.ss.command.ChangeAnonimizerFilterTypeCommand;
import com.solletia.ss.command.CommandEngine;
import com.solletia.ss.core.SsEditor;
import com.solletia.ss.shape.SsAnonymiser;
import com.solletia.ss.shape.SsShape;
import com.solletia.ss.ui.ShapeProperties;
import com.solletia.ss.ui.swing.SsAnonymiserFilterTypeSelectionComponent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;

public class SsAnonymiserProperties implements ShapeProperties {

    /**
     * Starts at BLOCK, but each getComponents call overwrites it with the shape's own filter type.
     */
    SsAnonymiserFilterTypeSelectionComponent filterTypesComp =
            new SsAnonymiserFilterTypeSelectionComponent(SsAnonymiser.FilterType.BLOCK);

    /**
     * Non-anonymiser shapes, and null, fail with IllegalArgumentException.
     */
    private SsAnonymiser convert(SsShape shape) {
        if (shape instanceof SsAnonymiser)
            return (SsAnonymiser) shape;
        else
            throw new IllegalArgumentException(SsAnonymiser.class.getSimpleName() + " expected!");
    }

    @Override
    public @NotNull List<SsCommandBuilder> getCommands(SsShape shape) {
        return Collections.emptyList();
    }

    @Override
    public List<JComponent> getComponents(SsShape shape) {
        SsAnonymiser anonymiser = convert(shape);

        filterTypesComp.setSelectedFilterType(anonymiser.getFilterType());

        return Arrays.asList(
                new JLabel("Filter Type:"),
                filterTypesComp
        );
    }

    @Override
    public void applyChanges(SsEditor ssEditor, CommandEngine engine, SsShape shape) {
        SsAnonymiser anonymiser = convert(shape);

        SsAnonymiser.FilterType selectedFilterType = filterTypesComp.getSelectedFilterType();
        // When the component reports no selection (null), no command runs and the shape keeps its
        // current filter type.
        if (selectedFilterType != null) {
            engine.execute(new ChangeAnonimizerFilterTypeCommand(ssEditor, anonymiser, selectedFilterType));
        }
    }
}
