/*
 * Routes Swing mouse events on the canvas to one of two MouseModelListener strategies, after
 * converting each event point to model coordinates with the canvas's current view parameters. The
 * editing listener selects shapes, drags them or their handles, shows the context menu and edits
 * text on double click. The adding listener creates a shape from the main frame's current factory
 * on press, stretches it on move or drag, and selects it on release. The choice rests on the main
 * frame's editing flag, isShapeBeingAdded and isLocalEditing, which presses set and releases
 * clear. startingPoint and selectedHandle are shared state, read and written by both listeners and
 * by setStartingPoint.
 */
package com.solletia.ss.ui;

import com.solletia.ss.command.CommandEngine;
import com.solletia.ss.command.MoveHandleCommand;
import com.solletia.ss.core.SsModel;
import com.solletia.ss.shape.SsShape;
import com.solletia.ss.shape.SsText;
import com.solletia.ss.shape.factory.SsImageFactory;
import com.solletia.ss.shape.factory.SsShapeFactory;
import com.solletia.ss.shape.util.ShapeUtil;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CanvasMouseController extends MouseAdapter {
    @NotNull
    private final MouseModelListener selectionAdapter;

    @NotNull
    private final MouseModelListener addAdapter;

    @NotNull
    private MainFrame mainFrame;

    /**
     * Set when a press goes to the adding listener and cleared by its left-button release or by
     * setStartingPoint(null); while it is set, isEditing returns false and clicks are ignored, so
     * moves and drags stay with the adding listener.
     */
    private boolean isShapeBeingAdded;

    @NotNull
    private final SsModel model;

    @NotNull
    private final CommandEngine commandEngine;

    /**
     * Index of the handle grabbed by the last editing press, or -1 when that press was not on a
     * handle; mouseDragged uses it to choose between a handle move and a whole-shape move.
     */
    private int selectedHandle;

    private final Canvas canvas;

    /**
     * Model point of the previous press or drag step, or null when no gesture is running; the
     * adding listener uses it as the fixed corner of the new shape's bounds, the editing listener
     * as the origin of the next move step.
     */
    @Nullable
    private Point2D.Double startingPoint;
    /**
     * Set by checkLocalEditing: true when a press hits the selected shape or one of its handles
     * while the current factory creates that shape's type, so the press edits that shape instead
     * of adding a new one, even outside editing mode.
     */
    boolean isLocalEditing;

    /**
     * Clearing the point also ends any add gesture, so the next press is routed by mode again.
     */
    public void setStartingPoint(@Nullable Point2D.Double startingPoint) {
        this.startingPoint = startingPoint;
        if (startingPoint == null) {
            isShapeBeingAdded = false;
        }
    }

    public CanvasMouseController(@NotNull MainFrame mainFrame, final SsModel model, @NotNull CommandEngine commandEngine, @NotNull Canvas canvas) {
        this.canvas = canvas;
        selectionAdapter = new EditingModeMouseListener();
        addAdapter = new AddingModeMouseListener();
        this.mainFrame = mainFrame;
        this.model = model;
        this.commandEngine = commandEngine;

    }

    private Point2D.Double getModelPoint(MouseEvent e) {
        return canvas.getCurrentViewParameters().toModel(e.getPoint());
    }

    /**
     * Forwards the move to the editing or the adding listener, depending on the mode.
     *
     * @param e - mouse event.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        Point2D.Double point = getModelPoint(e);
        if (isEditing()) {
            selectionAdapter.mouseMoved(point);
        } else {
            addAdapter.mouseMoved(point);
        }
    }

    private boolean isEditing() {
        // Editing wins unless an add gesture is running; local editing lets a frame that is not in
        // editing mode still drag the selected shape.
        return !isShapeBeingAdded && (mainFrame.isEditing() || isLocalEditing);
    }

    /**
     * Only edit mode - selection, move, editing handles...
     *
     * @param e - mouse event.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        Point2D.Double point = getModelPoint(e);
        // Only the frame's editing flag is tested here, not isLocalEditing, so a double click
        // outside editing mode never opens the text dialog.
        if (mainFrame.isEditing() && !isShapeBeingAdded) {
            selectionAdapter.mouseClicked(point, e);
        }
    }

    /**
     * Forwards the drag to the editing or the adding listener, depending on the mode.
     *
     * @param e - mouse event.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        Point2D.Double point = getModelPoint(e);
        if (isEditing()) {
            selectionAdapter.mouseDragged(point);
        } else {
            addAdapter.mouseDragged(point);
        }
    }

    public boolean isShapeBeingAdded() {
        return isShapeBeingAdded;
    }

    private boolean checkLocalEditing(@NotNull Point2D.Double point) {
        SsShape selectedShape = mainFrame.getSelectedShape();
        SsShapeFactory<? extends SsShape> shapeFactory = mainFrame.getShapeFactory();
        // Class.isInstance returns false for null, so an empty selection also counts as
        // incompatible.
        boolean isCompatibleShape = shapeFactory != null && shapeFactory.getCreatedType().isInstance(selectedShape);
        isLocalEditing = selectedShape != null &&
                isCompatibleShape &&
                isShapeOrHandleClicked(selectedShape, point);
        return isLocalEditing;
    }

    /**
     * Depending the mode it can add the shape or select/unselect ...
     *
     * @param e - mouse event.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // Asks for keyboard focus on the frame's root pane on every press, before any routing.
        mainFrame.getRootPane().requestFocusInWindow();
        Point2D.Double point = getModelPoint(e);
        // Popup triggers are handled before mode routing and start no gesture; depending on the
        // platform the trigger comes with the press or the release, so mouseReleased checks it
        // too.
        if (e.isPopupTrigger()) {
            handlePopup(e, point);
            return;
        }
        int ctrlmask = InputEvent.CTRL_DOWN_MASK;

        // The extended modifier mask reports keys held during the press; Ctrl with a press on the
        // selected shape deselects it in the editing listener.
        boolean isControlPressed = (e.getModifiersEx() & ctrlmask) == ctrlmask;
        // checkLocalEditing runs only when the first test fails, so on presses in editing mode
        // isLocalEditing keeps its previous value.
        if ((mainFrame.isEditing() && !isShapeBeingAdded) || checkLocalEditing(point)) {
            selectionAdapter.mousePressed(point, isControlPressed);
        } else {
            addAdapter.mousePressed(point, isControlPressed);
            // Marks the gesture so later moves and drags go to the adding listener until release.
            isShapeBeingAdded = true;
            // The picture tool's file chooser is modal, so the release of this press never reaches
            // the canvas; the gesture ends here instead.
            if (mainFrame.getShapeFactory() instanceof SsImageFactory) {
                addAdapter.mouseReleased(point);
                isShapeBeingAdded = false;
            }
        }
    }

    /**
     * In editing mode a popup with nothing selected first runs a plain press, so the shape under
     * the cursor is selected before the menu is built; outside editing mode the menu appears only
     * when the shape under the point is already the selection.
     */
    private void handlePopup(MouseEvent e, Point2D.Double point) {
        if (mainFrame.isEditing() && !isShapeBeingAdded) {
            SsShape selectedShape = mainFrame.getSelectedShape();
            if (selectedShape == null) {
                selectionAdapter.mousePressed(point, false);
            }
            selectionAdapter.onPopup(e);
        } else {
            SsShape mazioShape = model.getMazioShape(point);
            if (mazioShape != null && mazioShape == mainFrame.getSelectedShape()) {
                selectionAdapter.onPopup(e);
            }
        }
    }

    /**
     * In selection - set of update shape.
     * In add mode - it establishes the SsShape finally.
     *
     * @param e - mouse event.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        Point2D.Double point = getModelPoint(e);
        if (e.isPopupTrigger()) {
            handlePopup(e, point);
            return;
        }
        // Only a left-button release ends a gesture; other buttons leave startingPoint and
        // isShapeBeingAdded unchanged.
        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        // Reuses the isLocalEditing value left by the matching press rather than recomputing it,
        // so the release goes to the listener that took the press even if the selection changed
        // during the drag.
        if ((mainFrame.isEditing() && !isShapeBeingAdded) || isLocalEditing) {
            selectionAdapter.mouseReleased(point);
        } else {
            addAdapter.mouseReleased(point);
            isShapeBeingAdded = false;
        }
    }

    /**
     * Handles one shape per gesture: the press builds and adds it, moves stretch it, and the
     * release selects it and resets the gesture state.
     */
    private class AddingModeMouseListener implements MouseModelListener {
        /**
         * Shape created by the current press; null before a press, after a release, or when the
         * factory returned null, in which case moves do nothing.
         */
        private SsShape addedShape;

        @Override
        public void mouseMoved(@NotNull Point2D.Double point) {
            if (startingPoint != null && addedShape != null) {
                // Each move sets the bounds from the fixed startingPoint to the cursor instead of
                // adding a delta, so the shape follows the pointer in any direction.
                addedShape.setBounds(startingPoint, point);
                if (addedShape.getView().doesSupportAddingPaint()) {
                    // Views that support it draw a live preview straight onto the canvas graphics;
                    // the Graphics from getGraphics is created here, so it is disposed here.
                    Graphics2D g = (Graphics2D) canvas.getGraphics();
                    addedShape.getView().addingPaint(g, canvas.getCurrentViewParameters(), canvas);
                    g.dispose();
                }
            }
        }

        @Override
        public void mousePressed(@NotNull Point2D.Double point, boolean controlPressed) {
            SsShapeFactory shapeFactory = mainFrame.getShapeFactory();
            // With no tool chosen the press does nothing, but the caller still sets
            // isShapeBeingAdded until the release.
            if (shapeFactory == null) return;
            startingPoint = point;
            SsShape newShape = shapeFactory.createShape(model, point, mainFrame.getSelectedColorWithAlpha(), mainFrame.getSelectedThickness(), mainFrame.isShadowSelected());
            if (newShape != null) {
                // The shape joins the frame at press time, before its bounds are final.
                mainFrame.addShape(newShape);
                addedShape = newShape;
            }
        }

        @Override
        public void mouseReleased(@NotNull Point2D.Double point) {
            // Passes null when creation failed, which clears the selection.
            mainFrame.setSelectedShape(addedShape);
            startingPoint = null;
            addedShape = null;
            canvas.refresh();
        }

        @Override
        public void mouseDragged(@NotNull Point2D.Double point) {
            mouseMoved(point);
        }

        @Override
        public void onPopup(@NotNull MouseEvent e) {
        }

        @Override
        public void mouseClicked(Point2D.Double point, MouseEvent e) {
        }
    }

    /**
     * A handle hit counts even outside the shape's body.
     */
    boolean isShapeOrHandleClicked(@NotNull SsShape shape, @NotNull Point2D.Double point) {
        // findHandle returns -1 when no handle is hit; the body test compares identity with the
        // shape model.getMazioShape returns for the point, so the point counts only when that call
        // yields this very shape.
        if (shape.findHandle(point) != -1) {
            return true;
        }
        return model.getMazioShape(point) == shape;
    }

    /**
     * Manipulates existing shapes: a press fixes the selection and the grabbed handle, drags move
     * that handle or the whole shape, and the release ends the gesture.
     */
    private class EditingModeMouseListener implements MouseModelListener {
        @Override
        public void mouseMoved(@NotNull Point2D.Double point) {
            SsShape selectedShape = mainFrame.getSelectedShape();
            // The hover highlight is updated only while nothing is selected.
            if (selectedShape == null) {
                canvas.setHighlightedShape(model.getMazioShape(point));
            }
        }

        @Override
        public void mouseDragged(@NotNull Point2D.Double point) {
            SsShape selectedShape = mainFrame.getSelectedShape();
            if (startingPoint != null && selectedShape != null) {
                if (selectedHandle != -1) {
                    // Each drag step runs a new MoveHandleCommand through the command engine with
                    // the absolute point, while whole-shape moves go through the main frame.
                    commandEngine.execute(new MoveHandleCommand(selectedShape, model, selectedHandle, point));
                } else {
                    mainFrame.moveShape(selectedShape, ShapeUtil.getVector(startingPoint, point));
                }
                // Moving the start forward makes every move cover only the last step: events at
                // (0,0), (5,0) and (8,2) move from (0,0) to (5,0), then from (5,0) to (8,2).
                startingPoint = point;
            }
        }

        @Override
        public void mousePressed(@NotNull Point2D.Double point, boolean controlPressed) {
            SsShape selectedShape = mainFrame.getSelectedShape();
            // Handles of the current selection win over whatever shape lies under the point;
            // starting from the exact handle position means the first drag step is measured from
            // the handle, not from the slightly offset click.
            selectedHandle = (selectedShape != null) ? selectedShape.findHandle(point) : -1;
            if (selectedHandle != -1) { // if the handle of previously selected SsShape.
                startingPoint = selectedShape.getHandle(selectedHandle); // start from the exact handle position
            } else {
                startingPoint = point;
                SsShape mazioShape = model.getMazioShape(point);
                if (mazioShape == model.getCropBox()) { // crop box is selected on its own
                    mainFrame.setSelectedShape(mazioShape);
                    // A press on a crop box handle grabs that handle at once; off its handles
                    // findHandle gives -1 and drags move the whole box.
                    selectedHandle = mazioShape.findHandle(point);
                } else {
                    // Ctrl with a press on the selected shape toggles it off; any other press
                    // selects the shape under the point, which may be null and then clears the
                    // selection.
                    if (controlPressed && selectedShape == mazioShape) {
                        // on the top of selection ? and with the control ?
                        mainFrame.setSelectedShape(null);
                    } else {
                        mainFrame.setSelectedShape(mazioShape);
                    }
                }
            }
        }

        @Override
        public void mouseReleased(@NotNull Point2D.Double point) {
            SsShape selectedShape = mainFrame.getSelectedShape();
            // With startingPoint null, later drags move nothing until the next press.
            startingPoint = null;
            // cropbox deselect
            if (selectedShape == model.getCropBox()) {
                mainFrame.setSelectedShape(null);
            }
        }

        /**
         * The menu lists the shape's commands and a Properties item from its ShapeProperties, then
         * Delete when the shape allows it; with nothing selected or nothing offered the menu stays
         * empty and is not shown.
         */
        @Override
        public void onPopup(@NotNull MouseEvent e) {
            JPopupMenu popupMenu = new JPopupMenu("Operations");
            final SsShape selectedShape = mainFrame.getSelectedShape();
            if (selectedShape != null) {
                ShapeProperties props = mainFrame.getSelectedShapeProperties();
                if (props != null) {
                    for (final ShapeProperties.SsCommandBuilder builder : props.getCommands(selectedShape)) {
                        JMenuItem builderItem = popupMenu.add(builder.getName());
                        builderItem.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                // Builds a fresh command at click time for the shape that was
                                // selected when the menu opened, so undo and redo go through the
                                // engine.
                                commandEngine.execute(builder.build(model, selectedShape));
                            }
                        });
                    }
                    // A null component list means the shape has no properties dialog, so no
                    // Properties item is offered.
                    if (props.getComponents(selectedShape) != null) {
                        JMenuItem propertiesItem = popupMenu.add("Properties");
                        propertiesItem.setAccelerator(MainFrame.SHAPE_PROPERTIES_KEY_STROKE);
                        propertiesItem.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                mainFrame.openShapePropertiesDialog();
                            }
                        });
                    }
                }
                if (selectedShape.canBeDeleted()) {
                    JMenuItem deleteItem = popupMenu.add("Delete");
                    deleteItem.setAccelerator(MainFrame.DELETE_KEY_ACCELERATOR);
                    deleteItem.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            mainFrame.removeShape(selectedShape);
                        }
                    });
                }
            }
            if (popupMenu.getComponentCount() != 0) {
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        @Override
        public void mouseClicked(Point2D.Double point, MouseEvent e) {
            SsShape selectedShape = mainFrame.getSelectedShape();
            // A double click on a selected text shape opens an input dialog filled with its text;
            // Cancel returns null and changes nothing, an empty answer removes the shape, and any
            // other answer replaces the text.
            if (e.getClickCount() == 2 && selectedShape instanceof SsText) {
                SsText text = (SsText) selectedShape;
                String input = JOptionPane.showInputDialog(canvas, "Please enter text", text.getText());
                if (input != null) {
                    if (input.length() == 0) {
                        mainFrame.removeShape(text);
                    } else {
                        mainFrame.changeText(text, input);
                    }
                }
            }
        }
    }
}
