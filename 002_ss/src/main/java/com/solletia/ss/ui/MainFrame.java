/*
 * Builds the main editor window for grabbing screenshots and annotating them with shapes. The
 * window has a top toolbar (open, save, snipe, clipboard, undo), shape tools on the left, colour,
 * opacity, size, shadow and z-order controls on the right, and zoom, file-name and drag-out
 * controls at the bottom, all around a scroll pane that holds the canvas. Edits run as commands
 * through one CommandEngine against the shared SsModel. The frame listens to the model and to the
 * engine to refresh buttons, labels, the title's unsaved marker and whether the welcome panel or
 * the canvas fills the centre. The selected colour, opacity, thickness and shadow live in fields
 * mirrored by the right-hand controls: selecting a shape copies its values into them, and moving a
 * control applies the value to the selected shape.
 */
package com.solletia.ss.ui;

import com.jidesoft.swing.JideSplitButton;
import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.cfg.AppConfigurationFileManager;
import com.solletia.ss.clipboard.ImageCopyPasteHandler;
import com.solletia.ss.command.AddShapeCommand;
import com.solletia.ss.command.ChangeShapeColorCommand;
import com.solletia.ss.command.ChangeShapeOpacityCommand;
import com.solletia.ss.command.ChangeShapeShadowCommand;
import com.solletia.ss.command.ChangeShapeThicknessCommand;
import com.solletia.ss.command.ChangeTextCommand;
import com.solletia.ss.command.ClearCommand;
import com.solletia.ss.command.CommandEngine;
import com.solletia.ss.command.CommandEngineListener;
import com.solletia.ss.command.MoveShapeCommand;
import com.solletia.ss.command.RemoveShapeCommand;
import com.solletia.ss.command.SsCommand;
import com.solletia.ss.command.TightCropCommand;
import com.solletia.ss.core.ImageProducer;
import com.solletia.ss.core.SsEditor;
import com.solletia.ss.core.SsModel;
import com.solletia.ss.core.SsModelEvent;
import com.solletia.ss.core.SsModelListenerAdapter;
import com.solletia.ss.dnd.BasicImageDataProvider;
import com.solletia.ss.dnd.DropFileHandler;
import com.solletia.ss.dnd.DropFileTransfer;
import com.solletia.ss.dnd.ImageDataProvider;
import com.solletia.ss.dnd.ImageTransferable;
import com.solletia.ss.dnd.JLabelDragSource;
import com.solletia.ss.grab.GrabScheduler;
import com.solletia.ss.grab.GrabSchedulerListener;
import com.solletia.ss.grab.ScreenshotGrabberController;
import com.solletia.ss.io.ImagePersistancePreparerImpl;
import com.solletia.ss.io.ModelPersistenceManager;
import com.solletia.ss.io.save.ImageSaver;
import com.solletia.ss.io.save.file.LocalFileImageSaver;
import com.solletia.ss.logging.Logger;
import com.solletia.ss.shape.SsAnonymiser;
import com.solletia.ss.shape.SsArrow;
import com.solletia.ss.shape.SsEllipse;
import com.solletia.ss.shape.SsImageShape;
import com.solletia.ss.shape.SsScreenshot;
import com.solletia.ss.shape.SsShape;
import com.solletia.ss.shape.SsText;
import com.solletia.ss.shape.factory.SsAnonymiserFactory;
import com.solletia.ss.shape.factory.SsArrowFactory;
import com.solletia.ss.shape.factory.SsEllipseFactory;
import com.solletia.ss.shape.factory.SsImageFactory;
import com.solletia.ss.shape.factory.SsLineFactory;
import com.solletia.ss.shape.factory.SsMagnifierFactory;
import com.solletia.ss.shape.factory.SsNumberMarkerFactory;
import com.solletia.ss.shape.factory.SsRectangleFactory;
import com.solletia.ss.shape.factory.SsScribbleFactory;
import com.solletia.ss.shape.factory.SsShapeFactory;
import com.solletia.ss.shape.util.ShapeUtil;
import com.solletia.ss.ui.swing.AboutDialog;
import com.solletia.ss.ui.swing.AbstractDialog;
import com.solletia.ss.ui.swing.AbstractFlatToggleButton;
import com.solletia.ss.ui.swing.AbstractNamedAction;
import com.solletia.ss.ui.swing.AppConfigurationDialog;
import com.solletia.ss.ui.swing.CountdownWindow;
import com.solletia.ss.ui.swing.FlatCheckBox;
import com.solletia.ss.ui.swing.ImageFramingSelectionDialog;
import com.solletia.ss.ui.swing.KeyboardShortcutsDialog;
import com.solletia.ss.ui.swing.ShapePropertiesDialog;
import com.solletia.ss.ui.swing.SmallColorButton;
import com.solletia.ss.ui.swing.SsComboBoxButton;
import com.solletia.ss.ui.swing.SsEventQueue;
import com.solletia.ss.ui.swing.SsLookAndFeel;
import com.solletia.ss.ui.swing.SsUiInitializer;
import com.solletia.ss.ui.swing.SystemInfoPanel;
import com.solletia.ss.ui.swing.prop.EllipseProperties;
import com.solletia.ss.ui.swing.prop.SsAnonymiserProperties;
import com.solletia.ss.ui.swing.prop.SsArrowProperties;
import com.solletia.ss.ui.swing.prop.SsImageProperties;
import com.solletia.ss.ui.swing.prop.SsTextProperties;
import com.solletia.ss.ui.swing.prop.WelcomeCanvas;
import com.solletia.ss.util.FileUtil;
import com.solletia.ss.util.FontUtil;
import com.solletia.ss.util.IoUtil;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.metal.MetalComboBoxUI;
import javax.swing.plaf.metal.MetalTextFieldUI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The frame does not close by itself. Its window listener decides whether to dispose, and
 * disposing stops the grab scheduler and removes the tray icon.
 */
public class MainFrame extends JFrame {
    private static final long serialVersionUID = -2279099968176572888L;

    /**
     * Minimum width of a top toolbar button. configureTopButton widens a button beyond this only
     * when its content needs more.
     */
    private static final int BUTTON_WIDTH = 50;
    /**
     * Height of the top buttons and side of the square right-hand buttons. Left tool buttons use
     * this plus 6, which gives 38 by 38.
     */
    private static final int BUTTON_HEIGHT = 32;


    private JPanel topPanel = new JPanel();
    private JPanel bottomPanel = new JPanel();
    private Box leftPanel = new Box(BoxLayout.Y_AXIS);
    private JPanel rightPanel = new JPanel();
    private final SsModel model;
    private final Canvas canvas;
    /**
     * Selected whenever no shape factory is active. isEditing reports its state, and
     * setShapeMoveMode selects it.
     */
    private FlatRadioButton editButton;

    /**
     * The shape that the right-hand controls edit. It changes only through setSelectedShape, which
     * also keeps the canvas highlight in step. A model listener clears it when the shape is
     * removed.
     */
    private SsShape selectedShape;

    private CanvasMouseController mouseController;

    private SmallColorButton colorButton;

    /**
     * Alpha that getSelectedColorWithAlpha combines with selectedColor, kept within
     * SsShape.MIN_ALPHA..MAX_ALPHA by setShapeOpacity.
     */
    private int selectedOpacity;
    private JSlider alphaSlider;

    /**
     * Colour of the current tool. It may carry alpha from a selected shape, but the colour button
     * and settings only ever receive its opaque form.
     */
    private Color selectedColor;
    private int selectedThickness;
    private boolean selectedShadow;

    private JSlider thicknessSlider;
    private JButton zOrderFrontButton;
    private JButton zOrderForwardButton;
    private JButton zOrderBackwardButton;
    private JButton zOrderBackButton;
    private JScrollPane scrollPane;
    private static final Font SLIDER_LABEL_FONT = new Font("Arial", Font.PLAIN, 9);
    /**
     * Mirrors model.isSaveAt1to1. User clicks write to the model, and a SAVE_AT_1_TO_1 model event
     * writes back here.
     */
    private AbstractButton saveAtFullSizeCheckbox;

    private final CommandEngine commandEngine = new CommandEngine();

    private FlatCheckBox shadowCheckBox;

    private JTextField fileNameEdit;
    private JComboBox fileTypeComboBox;

    private WelcomeCanvas welcomeCanvas;

    /**
     * Passed to every grabScheduler.schedule call. It is toggled by the "Re-snipe last region"
     * menu item.
     */
    private boolean resnipeLastRegion;

    /**
     * When true, setScreenshot keeps the existing shapes and undo history instead of clearing
     * them. The snipe button shows an overlaid icon while it is on.
     */
    private boolean isInsertScreenshotMode;

    public static final Color INACTIVE_FONT_COLOR = Color.LIGHT_GRAY;

    private AppConfigurationFileManager appConfigurationFileManager = new AppConfigurationFileManager();

    /**
     * Built in the constructor rather than here because its caption, icon and target depend on
     * which ImageSaver the constructor picks.
     */
    private final AbstractNamedAction saveAction;

    private final AbstractNamedAction openAction = new AbstractNamedAction("Open", ImageUtil.getImageIcon("/icons/open.png"), "Open Image from File") {

        public void actionPerformed(ActionEvent actionEvent) {
            loadImageFromFile();
        }
    };

    /**
     * Removes shapes through a ClearCommand, so the step can be undone, unlike the wipe action
     * below.
     */
    private final AbstractNamedAction clearAction = new AbstractNamedAction("Clear", ImageUtil.getImageIcon("/icons/edit-clear.png"), "Remove All Shapes") {

        public void actionPerformed(ActionEvent e) {
            commandEngine.execute(new ClearCommand(model));
        }
    };

    /**
     * Sets the screenshot to null on the model directly, bypassing the command engine, which is
     * why the confirmation warns that it cannot be undone.
     */
    private final AbstractNamedAction clearScreenshotAction = new AbstractNamedAction("Wipe", ImageUtil.getImageIcon("/icons/edit-clear.png"), "Clear Screenshot") {

        public void actionPerformed(ActionEvent e) {
            if (MiscUtil.askUserYesNoWithNoOptionDefault(MainFrame.this,
                    "This operation cannot be undone. Do you really want to erase your screenshot?",
                    "About to wipe the screenshot")) {
                model.setScreenshot(null);
            }
        }
    };

    private final AbstractNamedAction copyAction = new AbstractNamedAction("Copy", ImageUtil.getImageIcon("/icons/copy.png"), "Copy Image to Clipboard") {
        public void actionPerformed(ActionEvent actionEvent) {
            copyAction();
        }
    };

    private final AbstractNamedAction pasteAction = new AbstractNamedAction("Paste", ImageUtil.getImageIcon("/icons/paste.png"), "Paste Image from Clipboard") {
        public void actionPerformed(ActionEvent actionEvent) {
            pasteAction();
        }
    };

    /**
     * Starts disabled. The command engine listener enables it once an undo command exists. It
     * deselects first so the right-hand controls stop tracking a shape whose state the undo is
     * about to change.
     */
    private final AbstractNamedAction undoAction = new AbstractNamedAction("Undo", ImageUtil.getImageIcon("/icons/edit-undo.png"), "Undo") {
        {
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent actionEvent) {
            setSelectedShape(null);
            if (commandEngine.getUndoCommand() != null) {
                commandEngine.undo();
            }
        }
    };

    /**
     * Mirrors undoAction for the redo side of the command engine.
     */
    private final AbstractNamedAction redoAction = new AbstractNamedAction("Redo", ImageUtil.getImageIcon("/icons/edit-redo.png"), "Redo") {
        {
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent actionEvent) {
            setSelectedShape(null);
            if (commandEngine.getRedoCommand() != null) {
                commandEngine.redo();
            }
        }
    };
    private final AbstractNamedAction zoomTo100Action = new AbstractNamedAction("Zoom100", ImageUtil.getImageIcon("/icons/1to1.png"), "Zoom to 100%") {
        public void actionPerformed(ActionEvent actionEvent) {
            setZoom(1);
        }
    };

    /**
     * Label that the user drags to export the rendered image. Its drag source is attached in
     * createBottomButtons.
     */
    private final DragCapableLabel dragLabel = new DragCapableLabel();

    private JLabel currentZoomValueLabel;
    private JLabel currentImageSizeLabel;

    /**
     * Present only when the constructor received a saver whose type includes UPLOAD. Otherwise it
     * stays null and updateActions skips it.
     */
    @Nullable
    private JButton extraUploadButton;

    private static final Font TOP_BUTTON_FONT = new Font("Arial", Font.PLAIN, 10);

    public static final KeyStroke SHAPE_PROPERTIES_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.ALT_DOWN_MASK);

    private SystemInfoPanel systemInfoPanel;

    /**
     * "meta" on platforms whose menu shortcut mask is META_MASK and "control" elsewhere.
     * Keystrokes are built by text, so MOD_KEY + " S" becomes "control S" or "meta S".
     */
    public static final String MOD_KEY = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() == KeyEvent.META_MASK ? "meta" : "control";

    private static final KeyStroke GRAB_KEY_STROKE = KeyStroke.getKeyStroke(MOD_KEY + " R");
    private JButton clearButton;

    /**
     * Flips insert mode. Writing SELECTED_KEY keeps the menu checkbox built from this action in
     * step when the Insert key triggers it instead. The null check covers calls made before
     * createTopButtons has created the split button.
     */
    private AbstractNamedAction insertScreenShotModeAction = new AbstractNamedAction("Insert Mode", "Insert Screenshot Mode") {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            isInsertScreenshotMode = !isInsertScreenshotMode;
            putValue(SELECTED_KEY, isInsertScreenshotMode);

            if (grabButton != null) {
                if (isInsertScreenshotMode) {
                    grabButton.setIcon(INS_GRAB_ICON);
                } else {
                    grabButton.setIcon(GRAB_ICON);
                }
            }
        }
    };
    private JideSplitButton grabButton;
    private static final ImageIcon GRAB_ICON = new ImageIcon(ImageUtil.getImage("/icons/snipe.png"));
    private static final ImageIcon INS_GRAB_ICON = ImageUtil.getOverlayedIcon(GRAB_ICON, ImageUtil.getImage("/icons/ins.png"));
    /**
     * One listener shared by the tray Cancel item, the split button's Cancel item and the
     * countdown window. All of them cancel the same scheduler.
     */
    private CancelGrabListener cancelGrabListener = new CancelGrabListener();
    @Nullable
    private SsShapeFactory<? extends SsShape> shapeFactory;
    private JButton undoButton;
    private JButton redoButton;
    private static final int BIG_BUTTON_SIZE = 53;

    @Nullable
    public SsShapeFactory<? extends SsShape> getShapeFactory() {
        return shapeFactory;
    }

    /**
     * Looked up by the shape's exact runtime class, so a class without an entry, such as a
     * rectangle or line, has no properties dialog.
     */
    private final Map<Class<? extends SsShape>, ShapeProperties> shapePropertiesMap = createShapePropertiesMap();
    /**
     * Grab delays in seconds, offered in the split button menu. grabMode indexes this array, and
     * index 0 is an immediate grab.
     */
    private static final int[] GRAB_DELAYS = new int[]{0, 1, 2, 3, 4, 5, 8, 10, 20};
    private final GrabScheduler grabScheduler;
    private MyPalletePanel overlayPanel;

    public static final KeyStroke DELETE_KEY_ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
    /**
     * Zoom slider bounds in percent. They match the 0.25..2 clamp in setZoom, so any model zoom
     * maps onto a slider position.
     */
    private static final int MIN_ZOOM = 25;
    private static final int MAX_ZOOM = 200;
    private JSlider zoomSlider;
    /**
     * Set by the model listener whenever the model is non-empty after a change, and cleared after
     * a successful save or drag-out. It drives the title suffix and the discard prompts.
     */
    private boolean needsSaving;
    @NotNull
    private final ImageProducer imageProducer;
    @NotNull
    private final ImageSaver imageSaver;
    @Nullable
    private final ImageSaver externalImageSaver;
    /**
     * Index into GRAB_DELAYS for the main snipe button and the grab shortcut. It starts at 0,
     * which means no delay.
     */
    private int grabMode;

    /**
     * Picks the savers from one optional external saver. If its type contains MAIN it backs the
     * Save action, otherwise a LocalFileImageSaver does. If its type contains UPLOAD it also gets
     * its own upload button. A saver whose type holds both fills both roles; one holding neither
     * is ignored.
     */
    public MainFrame(@NotNull SsModel ssModel, @Nullable ImageSaver externalImageSaver) {
        Logger.info("constructing main frame");

        model = ssModel;
        canvas = new Canvas(model);

        if (externalImageSaver != null && externalImageSaver.getType().contains(ImageSaver.Type.MAIN)) {
            imageSaver = externalImageSaver;
        } else {
            imageSaver = new LocalFileImageSaver(ssModel);
        }

        ImageSaver.UiDescriptor descriptor = imageSaver.getUiDescriptor();
        saveAction = new AbstractNamedAction(descriptor.getCaption(), descriptor.getIcon(), descriptor.getTooltip()) {

            public void actionPerformed(ActionEvent actionEvent) {
                saveImage(imageSaver);
            }
        };

        if (externalImageSaver != null && externalImageSaver.getType().contains(ImageSaver.Type.UPLOAD)) {
            this.externalImageSaver = externalImageSaver;
        } else {
            this.externalImageSaver = null;
        }

        // The scheduler gets a controller bound to this frame and model, which it presumably uses
        // to show the window again after a grab.
        grabScheduler = new GrabScheduler(new ScreenshotGrabberController(this, model));

        // Lets the windowClosing handler below ask about unsaved work before disposing.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setIconImages(Arrays.asList(
                ImageUtil.getImage("/icons/ss-inverted-logo-72.png"),
                ImageUtil.getImage("/icons/ss-inverted-logo-64.png"),
                ImageUtil.getImage("/icons/ss-inverted-logo-32.png")));
        setTitle(model.getSettings().getProductTitle());
        getContentPane().setLayout(new BorderLayout());
        // Runs before the panels are built. It only needs the root pane and the action fields,
        // which exist by now.
        registerKeyboardShortcuts();

        // Order matters: createRightButtons creates the sliders and colour button that the setters
        // below write to, and createScrollPane creates mouseController, which setShapeMoveMode
        // needs at the end.
        createToolbars();
        createTopButtons();
        createLeftButtons();
        createRightButtons();
        createBottomButtons();
        createScrollPane();

        imageProducer = new ImageProducerImpl(model, canvas);

        // Moving the alpha and thickness sliders here fires their change listeners. No shape is
        // selected yet, so no command is issued.
        setSelectedColor(model.getSettings().getLastUsedColor());
        setSelectedOpacity(model.getSettings().getDefaultOpacity());
        setSelectedThickness(model.getSettings().getDefaultThickness());
        setSelectedShadow(true);

        // With no shape selected, this disables all four z-order buttons.
        updateZOrderButtons(selectedShape);

        model.addListener(new SsModelListenerAdapter() {
            public void shapeChanged(SsShape shape) {
                if (shape == selectedShape) {
                    updateControls();
                }
                // The reported image size follows the crop box, so resizing it refreshes the size
                // label.
                if (shape == model.getCropBox()) {
                    updateCurrentImageInfo();
                }
            }

            public void shapeRemoved(SsShape shape) {
                if (shape == selectedShape) {
                    setSelectedShape(null);
                }

            }

            public void zOrderChanged(SsShape shape) {
                updateZOrderButtons(selectedShape);
            }

            public void screenshotTaken() {
                updateCurrentImageInfo();
            }

            public void zoomRatioChanged(double zoomRatio) {
                // Truncates to whole percent, so a ratio of 0.756 shows as 75%. Setting the slider
                // to 75 fires its listener, which calls setZoom(0.75). That differs from 0.756, so
                // the model is snapped to 0.75 and the next event leaves the slider unchanged.
                int zoomPercent = (int) (zoomRatio * 100);

                zoomSlider.setValue(zoomPercent);
                currentZoomValueLabel.setText(Integer.toString(zoomPercent) + "%");

                updateCurrentImageInfo();
            }

            public void modelChanged(SsModelEvent event) {
                // Keeps the checkbox in step when the save-at-1:1 flag changes from somewhere
                // other than the checkbox.
                if (event.getType() == SsModelEvent.Type.SAVE_AT_1_TO_1) {
                    saveAtFullSizeCheckbox.setSelected(model.isSaveAt1to1());
                }
            }
        });

        // After every engine change, enables Undo and Redo only when the engine has such a command
        // and names that command in the tooltip. The result is the action name, a space and the
        // command's name, then a tab and the shortcut in parentheses when one is registered.
        commandEngine.addListener(new CommandEngineListener() {
            public void stateChanged() {
                setButtonState(commandEngine.getUndoCommand(), undoButton, undoAction);
                setButtonState(commandEngine.getRedoCommand(), redoButton, redoAction);
            }

            private void setButtonState(SsCommand command, JButton button, AbstractNamedAction action) {
                action.setEnabled(command != null);
                String tooltip = action.getName();
                if (command != null) {
                    tooltip += " " + command.getName();
                }

                String keyboardShortcut = KeyboardShortcutsDialog.getKeyboardShortcut(action);
                if (keyboardShortcut != null) {
                    tooltip += " \t(" + keyboardShortcut + ")";
                }

                button.setToolTipText(tooltip);
            }
        });

        validate();

        // Dropped files go through loadScreenshot, so a dropped .ss file restores a saved model
        // and any other file is read as an image.
        setTransferHandler(new DropFileTransfer(new DropFileHandler() {
            public void fileDropped(@NotNull File file) {
                loadScreenshot(file);
            }
        }));

        setupSystemTraySupport();

        // windowClosing saves the configuration before asking anything, so settings persist even
        // when the user then cancels. It asks only when needsSaving is set. The firstTime flag
        // makes the windowClosed cleanup run only once, even if that event arrives again.
        addWindowListener(new WindowAdapter() {
            private boolean firstTime = true;

            public void windowClosing(WindowEvent e) {
                saveConfiguration();
                if (needsSaving) {
                    if (MiscUtil.askUserYesNoWithNoOptionDefault(MainFrame.this,
                            "Do you really want to close this window and discard the current image?",
                            "About to exit")) {
                        dispose();
                    }
                } else {
                    dispose();
                }

            }

            public synchronized void windowClosed(WindowEvent ev) {
                if (firstTime) {
                    firstTime = false;

                    grabScheduler.dispose();
                    if (systemInfoPanel != null) {
                        systemInfoPanel.dispose();
                    }
                }
            }
        });

        updateActions();
        updateCurrentImageInfo();

        // A model that already has content opens straight on the canvas in move mode instead of
        // the welcome panel.
        if (!model.isEmpty()) {
            setShapeMoveMode();
        }
    }

    /**
     * Reports the pixel size of the canvas bounding box under the view parameters the canvas
     * applies. It is refreshed on zoom, screenshot, crop-box and save-at-1:1 changes.
     */
    private void updateCurrentImageInfo() {
        Rectangle box = canvas.getBoundingBox(canvas.getApplicableViewParameters());
        currentImageSizeLabel.setText(box.width + " x " + box.height + " px");
    }

    /**
     * Failures are shown in a dialog instead of thrown, because this runs from window closing,
     * custom colour edits and the settings dialog.
     */
    private void saveConfiguration() {
        try {
            appConfigurationFileManager.save(model.getSettings());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Cannot save configuration", JOptionPane.ERROR_MESSAGE);
        }
    }

    private static HashMap<Class<? extends SsShape>, ShapeProperties> createShapePropertiesMap() {
        HashMap<Class<? extends SsShape>, ShapeProperties> res = new HashMap<Class<? extends SsShape>, ShapeProperties>();
        res.put(SsArrow.class, new SsArrowProperties());
        res.put(SsText.class, new SsTextProperties());
        res.put(SsAnonymiser.class, new SsAnonymiserProperties());
        res.put(SsEllipse.class, new EllipseProperties());
        res.put(SsImageShape.class, new SsImageProperties());
        return res;
    }

    /**
     * Retitles the frame only when the flag actually flips, so repeated model events do not reset
     * the title each time.
     */
    private void updateNeedsSavingStatus(boolean aNeedsSaving) {
        if (aNeedsSaving != needsSaving) {
            needsSaving = aNeedsSaving;
            setTitle(model.getSettings().getProductTitle() + (needsSaving ? " (unsaved)" : ""));
        }
    }

    /**
     * Returns null when nothing is selected or when the selected shape's class has no entry in
     * shapePropertiesMap.
     */
    @Nullable
    public ShapeProperties getSelectedShapeProperties() {
        if (selectedShape == null) {
            return null;
        }
        return shapePropertiesMap.get(selectedShape.getClass());
    }

    /**
     * Does nothing when the shape has no properties handler or the handler offers no components.
     * The dialog's visibility call blocks until it closes. Changes apply only on OK, through the
     * handler and the command engine, and the finally block disposes the dialog even if applying
     * throws.
     */
    public void openShapePropertiesDialog() {
        final ShapeProperties props = getSelectedShapeProperties();
        if (props == null) {
            return;
        }
        List<JComponent> components = props.getComponents(selectedShape);
        if (components == null) {
            return;
        }
        ShapePropertiesDialog dialog = new ShapePropertiesDialog(this, components, true);

        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        dialog.setLocationRelativeTo(getContentPane());

        dialog.setTitle(selectedShape.getName() + " Shape Properties");
        try {
            dialog.setVisible(true);
            if (dialog.getResultType() == AbstractDialog.ResultType.OK) {
                props.applyChanges(model, commandEngine, selectedShape);
            }
        } finally {
            dialog.dispose();
        }
    }

    /**
     * JFrame calls this from its own constructor, before MainFrame's field initializers and
     * constructor body run, so this root pane can use only its own state. It tiles the background
     * image across the width and paints the rest dark. The content pane is made transparent so
     * that painting shows through. A failed read aborts frame construction with a
     * RuntimeException.
     */
    protected JRootPane createRootPane() {
        try {
            JRootPane res = new JRootPane() {
                final BufferedImage image = ImageIO.read(getClass().getResource("/gfx/inox_grad_bcgnd.gif"));

                protected void paintComponent(Graphics g) {
                    int w = image.getWidth(null);
                    // Tiles the image from x = 0 in steps of its width. A 300-pixel image on a
                    // 1000-pixel frame is drawn at 0, 300, 600 and 900.
                    for (int x = 0; x < getWidth(); x += w) {
                        g.drawImage(image, x, 0, null);
                    }

                    int h = image.getHeight();
                    // Below the image height the root pane fills the rest with a flat dark colour
                    // instead of stretching the image.
                    if (h < getHeight()) {
                        g.setColor(new Color(14, 14, 14));
                        g.fillRect(0, h, getWidth(), getHeight() - h);
                    }
                }

                protected Container createContentPane() {
                    Container content = super.createContentPane();
                    if (content instanceof JPanel) {
                        ((JPanel) content).setOpaque(false);
                    }
                    return content;
                }
            };
            res.setOpaque(true);
            return res;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the tray menu and a scheduler listener that tracks the Cancel item and the countdown
     * window. The listener is attached before the tray check, so countdowns still appear without a
     * tray. The icon file is picked by the size the tray reports.
     */
    private void setupSystemTraySupport() {
        PopupMenu popup = new PopupMenu();
        MenuItem aboutItem = new MenuItem("About");
        Menu timedGrabRegion = new Menu("Delayed snipe");
        // Starts at index 1 to skip the zero delay, which "Snipe region" already covers. The
        // labels read "After 1 second", then "After 2 seconds", and so on.
        for (int i = 1; i < GRAB_DELAYS.length; i++) {
            final int delay = GRAB_DELAYS[i];
            MenuItem delayMenu = new MenuItem("After " + delay + " second" + (delay != 1 ? "s" : ""));
            delayMenu.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    scheduleSniping(delay, false);
                }
            });
            timedGrabRegion.add(delayMenu);
        }

        MenuItem grabScreenItem = new MenuItem("Snipe entire screen");
        grabScreenItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                scheduleSniping(0, true);
            }
        });

        MenuItem grabRegionItem = new MenuItem("Snipe region");
        grabRegionItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                scheduleSniping(0, false);
            }
        });

        final MenuItem cancelGrabItem = new MenuItem("Cancel");
        cancelGrabItem.setEnabled(false);
        cancelGrabItem.addActionListener(cancelGrabListener);

        grabScheduler.addListener(new GrabSchedulerListener() {
            private CountdownWindow countdownWindow;

            // Disposes any countdown still showing before a new one starts. A countdown window
            // appears only for delays above 1 second, so a 1-second delay shows none. The methods
            // are synchronized on the listener because grabExecuted may run off the event thread.
            public synchronized void grabScheduled(int delay) {
                cancelGrabItem.setEnabled(true);
                if (countdownWindow != null) {
                    countdownWindow.dispose();
                }
                if (delay > 1) {
                    countdownWindow = new CountdownWindow(delay, cancelGrabListener);
                }
            }

            public synchronized void grabExecuted() {
                // UI changes after a grab are deferred to the event thread, since the scheduler
                // may report the grab from another thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        cancelGrabItem.setEnabled(false);
                        if (countdownWindow != null) {
                            countdownWindow.dispose();
                            countdownWindow = null;
                        }
                    }
                });

            }

            public synchronized void grabCancelled() {
                cancelGrabItem.setEnabled(false);
                if (countdownWindow != null) {
                    countdownWindow.dispose();
                    countdownWindow = null;
                }
            }
        });

        MenuItem exitItem = new MenuItem("Exit");
        exitItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        popup.add(grabScreenItem);
        popup.add(grabRegionItem);
        popup.add(timedGrabRegion);
        popup.add(cancelGrabItem);
        popup.addSeparator();
        popup.add(aboutItem);
        aboutItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showAboutDialog();
            }
        });
        popup.addSeparator();
        popup.add(exitItem);

        // Without a tray (many Linux desktops) only the countdown window above is kept.
        if (!SystemTray.isSupported()) {
            return;
        }

        try {
            SystemTray systemTray = SystemTray.getSystemTray();

            Dimension dimension = systemTray.getTrayIconSize();

            final TrayIcon trayIcon;
            String optimumIconPath;
            boolean autoSize = false;
            // A 72-pixel tray gets the 72 icon and a 48-pixel tray gets the 64 icon, both
            // auto-sized. A 32..40 tray uses the 32 icon, 20..31 uses 24, and anything smaller
            // uses 16, all drawn unscaled.
            if (dimension.width > 70) {
                optimumIconPath = "/icons/ss-inverted-logo-72.png";
                autoSize = true;
            } else if (dimension.width > 40) {
                optimumIconPath = "/icons/ss-inverted-logo-64.png";
                autoSize = true;
            } else if (dimension.width >= 32) {
                optimumIconPath = "/icons/ss-inverted-logo-32.png";
            } else if (dimension.width >= 20) {
                optimumIconPath = "/icons/ss-inverted-logo-24.png";
            } else {
                optimumIconPath = "/icons/ss-inverted-logo-16.png";
            }

            trayIcon = new TrayIcon(ImageUtil.getImage(optimumIconPath), "Grab screenshots with PeldeNia", popup);
            trayIcon.setImageAutoSize(autoSize);

            systemTray.add(trayIcon);

            // A separate window listener removes the tray icon once when the frame is disposed, so
            // no icon outlives the window.
            addWindowListener(new WindowAdapter() {
                private boolean firstTime = true;

                public synchronized void windowClosed(WindowEvent e) {
                    if (firstTime) {
                        firstTime = false;
                        Logger.info("Removing application from system tray");
                        systemTray.remove(trayIcon);
                    }

                }
            });

        } catch (AWTException e) {
            Logger.error("Cannot register tray component", e);
        }
    }

    private void showAboutDialog() {
        MiscUtil.openModalDialog(new AboutDialog(this, true, model.getSettings()), getContentPane());
    }

    /**
     * The combo items keep their leading dot, so "shot" plus ".png" gives "shot.png".
     */
    @NotNull
    private String getFileName() {
        return fileNameEdit.getText() + fileTypeComboBox.getSelectedItem();
    }

    @NotNull
    private String getFileExtension() {
        // Drops the leading dot from the selected item, turning ".png" into "png" for the savers
        // and ImageIO.
        return fileTypeComboBox.getSelectedItem().toString().substring(1);
    }

    /**
     * An empty base name or extension leaves that field as it was. "Shot.JPEG" sets "Shot" and
     * selects ".jpg". An extension missing from the combo list leaves the selection unchanged,
     * since the combo is not editable.
     */
    private void setCurrentFileName(@NotNull final String filename) {
        String basename = FileUtil.getBaseName(filename);
        String extension = FileUtil.getExtension(filename);

        if (!"".equals(basename)) {
            fileNameEdit.setText(basename);
        }

        if (!"".equals(extension)) {
            String modExt = extension.toLowerCase();
            if (modExt.equals("jpeg")) {
                modExt = "jpg";
            }
            fileTypeComboBox.setSelectedItem("." + modExt);
        }
    }

    private void createBottomButtons() {
        bottomPanel.setLayout(new BorderLayout());

        JPanel leftHelperPanel = new JPanel(new GridBagLayout());
        leftHelperPanel.setOpaque(false);
        // Slider values are zoom percentages, converted to a ratio in its change listener.
        zoomSlider = new JSlider(JSlider.HORIZONTAL,
                MIN_ZOOM, MAX_ZOOM, 100);
        zoomSlider.setFocusable(false);
        zoomSlider.setPaintTrack(true);
        zoomSlider.setPaintLabels(true);
        zoomSlider.setToolTipText("Zoom Image");
        zoomSlider.setOpaque(false);
        zoomSlider.setForeground(Color.WHITE);

        Dictionary<Integer, JLabel> dict = new Hashtable<Integer, JLabel>(4);

        JLabel maxZoomLabel = new JLabel("200%");
        maxZoomLabel.setForeground(SsLookAndFeel.FONT_COLOR);
        maxZoomLabel.setFont(SLIDER_LABEL_FONT);
        dict.put(MAX_ZOOM, maxZoomLabel);

        JLabel minZoomLabel = new JLabel("25%");
        minZoomLabel.setForeground(SsLookAndFeel.FONT_COLOR);
        minZoomLabel.setFont(SLIDER_LABEL_FONT);
        dict.put(MIN_ZOOM, minZoomLabel);

        JLabel normalZoomLabel = new JLabel("100%");
        normalZoomLabel.setForeground(SsLookAndFeel.FONT_COLOR);
        normalZoomLabel.setFont(SLIDER_LABEL_FONT);
        dict.put(100, normalZoomLabel);

        zoomSlider.setLabelTable(dict);

        // Keeps the slider's height but fixes its width at 100 pixels so the bottom row stays
        // compact.
        zoomSlider.setPreferredSize(new Dimension(100, zoomSlider.getPreferredSize().height));
        zoomSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                setZoom(zoomSlider.getValue() / 100d);
            }
        });

        JButton normalZoomButton = new FlatButton();
        normalZoomButton.setAction(zoomTo100Action);
        normalZoomButton.setText(null);
        setTooltipTextWithKeyboardShortcut(zoomTo100Action, normalZoomButton);

        configureBottomButton(normalZoomButton);

        JButton fitButton = new FlatButton(ImageUtil.getImageIcon("/icons/fit-to-screen.png"));
        fitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Measures the content at 1:1 and treats a zero dimension as 1 to avoid dividing
                // by zero. A 1600x900 image in an 800x600 viewport gives min(0.5, 0.667) = 0.5.
                // setZoom then clamps the result to 0.25..2.
                Dimension box = canvas.calculatePrefferedSize(1);
                int boxWidth = box.width != 0 ? box.width : 1;
                int boxHeight = box.height != 0 ? box.height : 1;

                Dimension dim = scrollPane.getViewport().getExtentSize();
                double zoomx = dim.width / (double) boxWidth;
                double zoomy = dim.height / (double) boxHeight;

                setZoom(Math.min(zoomx, zoomy));
            }
        });
        configureBottomButton(fitButton);
        fitButton.setToolTipText("Zoom Image to Fit to Editor Frame Size");

        JButton frameSelectionButton = new FlatButton();

        configureBottomButton(frameSelectionButton);
        frameSelectionButton.setAction(new AbstractAction(null, ImageUtil.getImageIcon("/icons/frame-selection.png")) {
            {
                putValue(Action.SHORT_DESCRIPTION, "Select Screenshot Framing (Shadow, Blur, ...)");
            }

            public void actionPerformed(ActionEvent e) {
                // The dialog opens with the model's current framing, and the model changes only on
                // OK.
                ImageFramingSelectionDialog dialog = new ImageFramingSelectionDialog(MainFrame.this, true, model.getFramingType());
                MiscUtil.openModalDialog(dialog, getContentPane());

                if (dialog.getResultType() == AbstractDialog.ResultType.OK) {
                    model.setFramingType(dialog.getSelectedFramingType());
                }
            }
        });

        // Starts selected. Clicks copy the state into the model, then refresh the size label,
        // since saving at 1:1 or at the current zoom changes the reported size.
        saveAtFullSizeCheckbox = new FlatCheckBox(ImageUtil.getImageIcon("/icons/save-100.png"));
        saveAtFullSizeCheckbox.setSelected(true);
        saveAtFullSizeCheckbox.setOpaque(false);
        saveAtFullSizeCheckbox.setToolTipText("Save Image at Normal Size (100% Zoom)");
        saveAtFullSizeCheckbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                model.setSaveAt1to1(saveAtFullSizeCheckbox.isSelected());
                updateCurrentImageInfo();
            }
        });

        configureBottomButton(saveAtFullSizeCheckbox);

        JComponent imageInfoPanel = new Box(BoxLayout.Y_AXIS);
        currentZoomValueLabel = new JLabel("100%", JLabel.CENTER);
        currentZoomValueLabel.setForeground(SsLookAndFeel.FONT_COLOR);
        currentZoomValueLabel.setFont(SLIDER_LABEL_FONT);
        imageInfoPanel.add(currentZoomValueLabel);
        currentZoomValueLabel.setAlignmentX(0.5f);

        currentImageSizeLabel = new JLabel("9000 x 1100 px", JLabel.CENTER);
        currentImageSizeLabel.setForeground(SsLookAndFeel.FONT_COLOR);
        currentImageSizeLabel.setFont(SLIDER_LABEL_FONT);
        currentImageSizeLabel.setAlignmentX(0.5f);
        imageInfoPanel.add(currentImageSizeLabel);
        // Freezes the panel's preferred size at what the initial label texts need, so later size
        // and zoom texts do not make the bottom row shift.
        imageInfoPanel.setPreferredSize(imageInfoPanel.getPreferredSize());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.ipadx = 2;
        leftHelperPanel.add(zoomSlider, gbc);
        gbc.gridx++;
        leftHelperPanel.add(imageInfoPanel, gbc);
        gbc.gridx++;
        leftHelperPanel.add(normalZoomButton, gbc);
        gbc.gridx++;
        leftHelperPanel.add(fitButton, gbc);
        gbc.gridx++;
        leftHelperPanel.add(frameSelectionButton, gbc);
        gbc.gridx++;
        leftHelperPanel.add(saveAtFullSizeCheckbox, gbc);
        gbc.gridx++;

        gbc.weightx = 1;
        final JPanel leftSpacer = new JPanel();
        leftSpacer.setOpaque(false);
        leftHelperPanel.add(leftSpacer, gbc);

        bottomPanel.add(leftHelperPanel, BorderLayout.WEST);

        JPanel centerHelperPanel = new JPanel(new GridBagLayout());
        centerHelperPanel.setOpaque(false);

        // Prefixes each supported type with a dot for display. getFileExtension strips the dot
        // again.
        final ArrayList<String> fileTypes = new ArrayList<String>(FileUtil.SUPPORTED_IMAGE_TYPES.size());
        for (String imageType : FileUtil.SUPPORTED_IMAGE_TYPES) {
            fileTypes.add("." + imageType);
        }

        fileTypeComboBox = new JComboBox(fileTypes.toArray(new String[fileTypes.size()]));
        // Under Nimbus the combo is dark-themed through a custom cell renderer. Under other
        // look-and-feels a Metal UI with a custom arrow button is installed instead.
        if (SsLookAndFeel.isNimbus()) {
            fileTypeComboBox.setForeground(SsLookAndFeel.FONT_COLOR);
            fileTypeComboBox.setBackground(Color.BLACK);
            final BasicComboBoxRenderer comboBoxRenderer = new BasicComboBoxRenderer() {
                protected void paintComponent(Graphics g) {
                    g.setColor(SsLookAndFeel.CONTROL_BK_COLOR);
                    g.fillRoundRect(1, 1, getWidth(), getHeight(), 2, 2);
                    super.paintComponent(g);
                }

                // Inverts the colours for the highlighted item, white on black normally and black
                // on white when selected, and shows icons or text as the value requires.
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    if (isSelected) {
                        setBackground(Color.WHITE);
                        setForeground(Color.BLACK);
                    } else {
                        setBackground(Color.BLACK);
                        setForeground(Color.WHITE);
                    }
                    setFont(list.getFont());

                    if (value instanceof Icon) {
                        setIcon((Icon) value);
                    } else {
                        setText((value == null) ? "" : value.toString());
                    }
                    return this;
                }
            };

            comboBoxRenderer.setOpaque(true);
            fileTypeComboBox.setRenderer(comboBoxRenderer);
        } else {
            fileTypeComboBox.setUI(new MetalComboBoxUI() {
                protected JButton createArrowButton() {
                    return new SsComboBoxButton();
                }
            });
            fileTypeComboBox.setOpaque(false);
            fileTypeComboBox.setForeground(SsLookAndFeel.FONT_COLOR);
            fileTypeComboBox.setBackground(Color.BLACK);
            final Component editorComponent = fileTypeComboBox.getEditor().getEditorComponent();
            if (editorComponent instanceof JComponent) {
                ((JComponent) editorComponent).setBorder(BorderFactory.createLineBorder(Color.WHITE));
            }
        }

        dragLabel.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        dragLabel.setForeground(Color.WHITE);
        dragLabel.setFont(FlatButton.DEFAULT_FONT);

        // The drag source renders the image when asked. When the drop target wants a file, it
        // writes the image prepared for the chosen extension. A null prepared image stops without
        // writing.
        new JLabelDragSource(dragLabel, new ImageTransferable(new ImageDataProvider() {
            public BufferedImage getImage() {
                return imageProducer.createImage();
            }

            public void saveImage(String filePath) throws IOException {
                String ext = getFileExtension();
                BufferedImage image = new ImagePersistancePreparerImpl(MainFrame.this.getRootPane(), false, imageProducer).createImageReadyForPersisting(ext);
                if (image == null) {
                    return;
                }

                // ImageIO.write returns false when no writer exists for the format. In that case
                // nothing is written and the image stays marked unsaved.
                if (ImageIO.write(image, ext.toLowerCase(), new File(filePath))) {
                    updateNeedsSavingStatus(false);
                }
            }

            public String getName() {
                return getFileName();
            }
        }));

        // The edit's width tracks the drag label's width plus 40 and its height tracks the combo.
        // Minimum is pinned to preferred so the grid layout does not shrink it when space is
        // short.
        fileNameEdit = new JTextField("") {
            public Dimension getPreferredSize() {
                Dimension d1 = dragLabel.getPreferredSize();
                Dimension d2 = fileTypeComboBox.getPreferredSize();

                return new Dimension(d1.width + 40, d2.height);
            }


            public Dimension getMinimumSize() {
                return getPreferredSize();
            }
        };

        fileNameEdit.setUI(new MetalTextFieldUI());
        fileNameEdit.setOpaque(false);
        fileNameEdit.setForeground(SsLookAndFeel.FONT_COLOR);
        fileNameEdit.setCaretColor(SsLookAndFeel.FONT_COLOR);
        fileNameEdit.setBorder(new CompoundBorder(
                BorderFactory.createLineBorder(Color.LIGHT_GRAY),
                BorderFactory.createEmptyBorder(1, 2, 1, 2)));

        setCurrentFileName(model.getSettings().getDefaultFileName());

        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.insets = new Insets(2, 2, 2, 0);
        gbc.fill = GridBagConstraints.VERTICAL;

        centerHelperPanel.add(fileNameEdit, gbc);
        gbc.gridx++;
        centerHelperPanel.add(fileTypeComboBox, gbc);
        gbc.gridx++;
        // The 30 pixels of internal padding make the drag label a wider target than its text
        // alone.
        gbc.ipadx = 30;
        centerHelperPanel.add(dragLabel, gbc);
        gbc.gridx++;

        bottomPanel.add(centerHelperPanel, BorderLayout.CENTER);

        // Only an upload-capable external saver gets this button. It runs the same saveImage path
        // as Save, but with that saver.
        if (externalImageSaver != null) {
            ImageSaver.UiDescriptor descriptor = externalImageSaver.getUiDescriptor();

            extraUploadButton = new FlatButton(descriptor.getCaption(), descriptor.getIcon()) {
                private final Color color = new Color(0, 51, 102);

                @Override
                protected void paintComponent(Graphics g) {
                    g.setColor(color);
                    ((Graphics2D) g).setRenderingHint(
                            RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    ((Graphics2D) g).setRenderingHint(
                            RenderingHints.KEY_FRACTIONALMETRICS,
                            RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                    g.fillRoundRect(1, 1, getWidth() - 3, getHeight() - 3, 8, 8);
                    super.paintComponent(g);
                }
            };
            extraUploadButton.setForeground(SsLookAndFeel.FONT_COLOR);
            extraUploadButton.setFont(dragLabel.getFont());
            extraUploadButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    saveImage(externalImageSaver);
                }
            });
            gbc.ipadx = 0;
            centerHelperPanel.add(extraUploadButton, gbc);
            gbc.gridx++;
        }

        // Throwables caught by the custom event queue are logged to this panel, and
        // reportException feeds it as well.
        systemInfoPanel = new SystemInfoPanel(getContentPane());
        SsUiInitializer.registerEventQueueListener(new SsEventQueue.SsEventQueueListener() {
            public void throwableCaught(Throwable throwable) {
                systemInfoPanel.log(throwable);
            }
        });

        bottomPanel.add(systemInfoPanel, BorderLayout.EAST);
    }

    public void reportException(Throwable e) {
        systemInfoPanel.log(e);
    }

    private void configureBottomButton(AbstractButton button) {
        button.setBorder(BorderFactory.createEmptyBorder(4, 3, 4, 3));
        button.setForeground(SsLookAndFeel.FONT_COLOR);
    }

    private boolean shoudSaveAtCurrentZoom() {
        return !model.isSaveAt1to1();
    }

    private static JLabel createSliderLabel(String caption, Color fontColor) {
        JLabel res = new JLabel(caption);
        res.setFont(SLIDER_LABEL_FONT);
        res.setForeground(fontColor);
        return res;
    }

    /**
     * The index selects a custom colour slot. When the button reports a colour, the slot is stored
     * in the settings and saved at once, and the colour becomes the current tool colour.
     */
    private JButton createSmallColorButton(final int index, Color color) {
        SmallColorButton button = new SmallColorButton(true);
        button.setBackground(color);
        button.addColorButtonListener(new SmallColorButton.ColorButtonListener() {
            public void colorSelected(Color color) {
                model.getSettings().setCustomColor(index, color);
                saveConfiguration();
                setShapeColor(color);
            }
        });
        button.setMinimumSize(new Dimension(8, 8));
        button.setMaximumSize(new Dimension(15, 15));
        button.setPreferredSize(new Dimension(15, 15));
        button.setAlignmentX(0.5f);
        button.setToolTipText("Set Shape Color (right click to define custom color)");
        return button;
    }

    /**
     * Also recolours the selected shape through an undoable command, using the current opacity.
     * Red with opacity 128 becomes Color(255, 0, 0, 128).
     */
    private void setShapeColor(Color color) {
        setSelectedColor(color);

        if (selectedShape != null) {
            commandEngine.execute(new ChangeShapeColorCommand(selectedShape, model, getSelectedColorWithAlpha()));
        }
    }

    private void setShapeThickness(int thickness) {

        // Clamps values from the slider, the Ctrl+Up/Down keys and Shift+wheel into the allowed
        // range, so a step beyond MAX_THICKNESS stays at MAX_THICKNESS.
        if (thickness > AppConfiguration.MAX_THICKNESS)
            thickness = AppConfiguration.MAX_THICKNESS;
        else if (thickness < AppConfiguration.MIN_THICKNESS)
            thickness = AppConfiguration.MIN_THICKNESS;

        setSelectedThickness(thickness);

        // Selecting a shape moves the slider to the shape's own value; that must not become a
        // command, or it would wipe the redo history.
        if (selectedShape != null && selectedShape.getThickness() != thickness) {
            commandEngine.execute(new ChangeShapeThicknessCommand(selectedShape, model, thickness));
        }
    }

    /**
     * Same pattern as thickness. Clamping lets Shift+Up add 10 near the top of the range without
     * exceeding MAX_ALPHA. The value comparison keeps selection-driven slider moves from creating
     * commands.
     */
    private void setShapeOpacity(int opacity) {
        if (opacity > SsShape.MAX_ALPHA)
            opacity = SsShape.MAX_ALPHA;
        else if (opacity < SsShape.MIN_ALPHA)
            opacity = SsShape.MIN_ALPHA;

        setSelectedOpacity(opacity);

        if (selectedShape != null && selectedShape.getAlpha() != opacity) {
            commandEngine.execute(new ChangeShapeOpacityCommand(selectedShape, model, opacity));
        }
    }

    private void createRightButtons() {
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
        colorButton = new SmallColorButton(false);
        colorButton.addColorButtonListener(new SmallColorButton.ColorButtonListener() {
            public void colorSelected(Color color) {
                setShapeColor(color);
            }
        });
        colorButton.setMinimumSize(new Dimension(BUTTON_HEIGHT, BUTTON_HEIGHT));
        colorButton.setMaximumSize(new Dimension(BIG_BUTTON_SIZE, BIG_BUTTON_SIZE));
        colorButton.setPreferredSize(new Dimension(BIG_BUTTON_SIZE, BIG_BUTTON_SIZE));
        colorButton.setAlignmentX(0.5f);
        colorButton.setToolTipText("Set Shape Color");


        int numCustomColors = model.getSettings().getNumCustomColors();
        // Three columns, with rows equal to the colour count divided by 3, so 6 colours give 2
        // rows. The panel's preferred size is 53 by 2 * (53 / 3) = 34 pixels.
        JPanel colorButtonPanel = new JPanel(new GridLayout(numCustomColors / 3, 3, 1, 1));
        colorButtonPanel.setOpaque(false);

        for (int i = 0; i < numCustomColors; i++) {
            colorButtonPanel.add(createSmallColorButton(i, model.getSettings().getCustomColor(i)));
        }
        colorButtonPanel.setMinimumSize(new Dimension(BIG_BUTTON_SIZE, BIG_BUTTON_SIZE / 3));
        Dimension size = new Dimension(BIG_BUTTON_SIZE, 2 * (BIG_BUTTON_SIZE / 3));
        colorButtonPanel.setMaximumSize(size);
        colorButtonPanel.setPreferredSize(size);

        alphaSlider = new JSlider(SwingConstants.VERTICAL, SsShape.MIN_ALPHA, SsShape.MAX_ALPHA, SsShape.MAX_ALPHA);
        alphaSlider.setFocusable(false);
        alphaSlider.setOpaque(false);
        alphaSlider.setLabelTable(createAlphaSliderDictionary(SsLookAndFeel.FONT_COLOR));
        alphaSlider.setPaintLabels(true);
        alphaSlider.setToolTipText("Set Transparency of Selected Shape(s)");
        alphaSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                setShapeOpacity(alphaSlider.getValue());
            }
        });

        // Starts at 5, but the constructor then sets it to the configured default thickness.
        thicknessSlider = new JSlider(SwingConstants.VERTICAL, AppConfiguration.MIN_THICKNESS, AppConfiguration.MAX_THICKNESS, 5);
        thicknessSlider.setToolTipText("Set Thickness/Size of Selected Shape");
        thicknessSlider.setLabelTable(createSizeSliderDictionary(SsLookAndFeel.FONT_COLOR));
        thicknessSlider.setPaintLabels(true);
        thicknessSlider.setFocusable(false);
        thicknessSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                setShapeThickness(thicknessSlider.getValue());
            }
        });
        thicknessSlider.setOpaque(false);

        shadowCheckBox = new FlatCheckBox(new ImageIcon(ImageUtil.getImage("/icons/shadow.png")));
        shadowCheckBox.setToolTipText("Shadow on/off");
        shadowCheckBox.setAlignmentX(0.5f);
        shadowCheckBox.setMaximumSize(new Dimension(40, 40));
        shadowCheckBox.setPreferredSize(new Dimension(40, 40));
        // Uses an action listener, which fires only on user clicks and not on setSelected. So
        // setSelectedShadow never issues a command, and this handler needs no equality check,
        // unlike the sliders.
        shadowCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean hasShadow = shadowCheckBox.isSelected();
                setSelectedShadow(hasShadow);
                if (selectedShape != null) {
                    commandEngine.execute(new ChangeShapeShadowCommand(selectedShape, hasShadow));
                }
            }
        });

        zOrderFrontButton = createFlatButton("/icons/go-top.png", "Bring to Front", new ZOrderActionListener(SsEditor.ZOrder.FRONT));
        zOrderForwardButton = createFlatButton("/icons/go-up.png", "Bring Forward", new ZOrderActionListener(SsEditor.ZOrder.FORWARD));
        zOrderBackwardButton = createFlatButton("/icons/go-down.png", "Send Backward", new ZOrderActionListener(SsEditor.ZOrder.BACKWARD));
        zOrderBackButton = createFlatButton("/icons/go-bottom.png", "Send to Back", new ZOrderActionListener(SsEditor.ZOrder.BACK));

        rightPanel.add(Box.createVerticalStrut(2));
        rightPanel.add(colorButton);

        rightPanel.add(Box.createVerticalStrut(1));
        rightPanel.add(colorButtonPanel);

        rightPanel.add(Box.createVerticalStrut(2));
        Box opacityPanel = createSliderPanel("Opacity", alphaSlider);

        // One 55x100 box size is shared by the opacity and size slider panels so both columns line
        // up.
        Dimension mySize = new Dimension(55, 100);
        opacityPanel.setMaximumSize(mySize);
        opacityPanel.setPreferredSize(mySize);
        opacityPanel.setAlignmentX(0.5f);
        rightPanel.add(opacityPanel);

        Box thicknessPanel = createSliderPanel("Size", thicknessSlider);
        thicknessPanel.setMaximumSize(mySize);
        thicknessPanel.setPreferredSize(mySize);
        thicknessPanel.setAlignmentX(0.5f);

        // The shadow toggle sits between the opacity and size panels.
        rightPanel.add(shadowCheckBox);
        rightPanel.add(Box.createVerticalStrut(5));
        rightPanel.add(thicknessPanel);
        rightPanel.add(Box.createVerticalStrut(5));
        rightPanel.add(Box.createVerticalStrut(2));
        rightPanel.add(zOrderFrontButton);
        rightPanel.add(Box.createVerticalStrut(1));
        rightPanel.add(zOrderForwardButton);
        rightPanel.add(Box.createVerticalStrut(1));
        rightPanel.add(zOrderBackwardButton);
        rightPanel.add(Box.createVerticalStrut(1));
        rightPanel.add(zOrderBackButton);
        rightPanel.add(Box.createVerticalStrut(1));

        rightPanel.add(Box.createVerticalGlue());
        rightPanel.invalidate();
    }

    /**
     * Labels only the two ends of the alpha range. The method is public and static, so other
     * opacity sliders can reuse it with their own label colour.
     */
    public static Hashtable<Integer, JLabel> createAlphaSliderDictionary(Color labelColor) {
        Hashtable<Integer, JLabel> alphaDict = new Hashtable<Integer, JLabel>(2);
        JLabel alphaL1 = new JLabel(" 0%", SwingConstants.RIGHT);
        alphaL1.setForeground(labelColor);
        alphaL1.setFont(SLIDER_LABEL_FONT);
        alphaDict.put(SsShape.MIN_ALPHA, alphaL1);
        JLabel alphaL2 = new JLabel(" 100%", SwingConstants.RIGHT);
        alphaL2.setFont(SLIDER_LABEL_FONT);
        alphaL2.setForeground(labelColor);
        alphaDict.put(SsShape.MAX_ALPHA, alphaL2);
        return alphaDict;
    }

    /**
     * Builds the two end labels in an initializer block of an anonymous Hashtable subclass.
     */
    public static Hashtable<Integer, JLabel> createSizeSliderDictionary(final Color labelColor) {
        return new Hashtable<Integer, JLabel>() {
            {
                put(AppConfiguration.MIN_THICKNESS, createSliderLabel(" Min.", labelColor));
                put(AppConfiguration.MAX_THICKNESS, createSliderLabel(" Max.", labelColor));
            }
        };
    }

    private FlatButton createFlatButton(String imageResource, String tooltip, ActionListener actionListener) {
        FlatButton res = new FlatButton(new ImageIcon(ImageUtil.getImage(imageResource)));
        res.setToolTipText(tooltip);
        res.addActionListener(actionListener);
        sizeRightButton(res);
        res.setAlignmentX(0.5f);
        return res;
    }

    private Box createSliderPanel(String title, JSlider slider) {
        final Box sliderPanel = new Box(BoxLayout.Y_AXIS);
        JLabel titleLabel = new JLabel(title, SwingConstants.CENTER);
        titleLabel.setForeground(SsLookAndFeel.FONT_COLOR);
        titleLabel.setAlignmentX(0.5f);

        sliderPanel.add(titleLabel);
        sliderPanel.add(Box.createVerticalStrut(3));
        slider.setAlignmentX(0.5f);
        sliderPanel.add(slider);
        sliderPanel.add(Box.createVerticalStrut(2));
        return sliderPanel;
    }

    /**
     * Moving the slider fires its change listener, which calls back into setShapeOpacity. With a
     * shape of another opacity selected, that issues an opacity command.
     */
    private void setSelectedOpacity(int value) {
        selectedOpacity = value;
        alphaSlider.setValue(value);
    }

    /**
     * Buttons that share the cbGroup list act as one exclusive group. A click installs the tool's
     * factory and calls setupCanvas, so picking a tool on an empty model swaps the welcome panel
     * for the canvas.
     */
    private FlatRadioButton createFlatRadioButton(String image, String tooltip, List<FlatRadioButton> cbGroup, final SsShapeFactory<? extends SsShape> ssShapeFactory) {
        final FlatRadioButton res = new FlatRadioButton(new ImageIcon(ImageUtil.getImage(image)), cbGroup);
        res.setToolTipText(tooltip);
        res.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                shapeFactory = ssShapeFactory;
                setupCanvas();
            }
        });

        sizeLeftButton(res);
        return res;
    }

    private void sizeLeftButton(AbstractButton button) {
        button.setPreferredSize(new Dimension(BUTTON_HEIGHT + 6, BUTTON_HEIGHT + 6));
        button.setMaximumSize(new Dimension(BUTTON_HEIGHT + 6, BUTTON_HEIGHT + 6));
    }

    private void sizeRightButton(AbstractButton button) {
        button.setPreferredSize(new Dimension(BUTTON_HEIGHT, BUTTON_HEIGHT));
        button.setMaximumSize(new Dimension(BUTTON_HEIGHT, BUTTON_HEIGHT));
    }

    /**
     * Buttons are created in one order but stacked in another. The vertical glue pushes the
     * tight-crop button to the bottom of the column.
     */
    private void createLeftButtons() {
        // selection button group
        List<FlatRadioButton> cbGroup = new ArrayList<FlatRadioButton>();

        editButton = new FlatRadioButton(new ImageIcon(ImageUtil.getImage("/icons/move.png")), cbGroup);
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setShapeMoveMode();
            }
        });

        editButton.setToolTipText("Select or Move Shape");
        sizeLeftButton(editButton);

        FlatRadioButton line = createFlatRadioButton("/icons/line.png", "Draw Line", cbGroup, new SsLineFactory());
        FlatRadioButton arrowButton = createFlatRadioButton("/icons/arrow.png", "Draw Arrow", cbGroup, new SsArrowFactory());
        FlatRadioButton ovalButton = createFlatRadioButton("/icons/circle.png", "Draw Oval", cbGroup, new SsEllipseFactory());
        FlatRadioButton rectButton = createFlatRadioButton("/icons/rectangle.png", "Draw Rectangle", cbGroup, new SsRectangleFactory());
        FlatRadioButton textButton = createFlatRadioButton("/icons/text.png", "Draw Text", cbGroup, new SsTextFactory());
        FlatRadioButton pencilButton = createFlatRadioButton("/icons/pencil.png", "Draw with Pencil", cbGroup, new SsScribbleFactory());
        FlatRadioButton magnifierButton = createFlatRadioButton("/icons/zoom.png", "Draw Magnifier", cbGroup, new SsMagnifierFactory());
        FlatRadioButton censorButton = createFlatRadioButton("/icons/censor.png", "Anonymise Region", cbGroup, new SsAnonymiserFactory(model));
        FlatRadioButton imageButton = createFlatRadioButton("/icons/image-open.png", "Insert Image", cbGroup, new SsImageFactory(this));
        FlatRadioButton numberMarkerButton = createFlatRadioButton("/icons/number-marker.png", "Insert Marker", cbGroup, new SsNumberMarkerFactory());

        // Enabled only while the model holds a screenshot. The model listener below updates it
        // whenever a screenshot is taken.
        final JButton cropTightButton = new FlatButton(new ImageIcon(ImageUtil.getImage("/icons/croptight.png")));
        cropTightButton.setEnabled(model.getScreenshot() != null);
        cropTightButton.setToolTipText("Crop Image to Screenshot Size");
        sizeLeftButton(cropTightButton);
        cropTightButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (model.getScreenshot() != null) {
                    commandEngine.execute(new TightCropCommand(model));
                }
            }
        });

        model.addListener(new SsModelListenerAdapter() {
            public void screenshotTaken() {
                cropTightButton.setEnabled(model.getScreenshot() != null);
            }
        });

        leftPanel.add(editButton);
        leftPanel.add(Box.createVerticalStrut(1));
        leftPanel.add(arrowButton);
        leftPanel.add(Box.createVerticalStrut(1));
        leftPanel.add(ovalButton);
        leftPanel.add(Box.createVerticalStrut(1));
        leftPanel.add(rectButton);
        leftPanel.add(Box.createVerticalStrut(1));
        leftPanel.add(pencilButton);
        leftPanel.add(Box.createVerticalStrut(1));
        leftPanel.add(textButton);
        leftPanel.add(Box.createVerticalStrut(1));
        leftPanel.add(line);
        leftPanel.add(Box.createVerticalStrut(1));
        leftPanel.add(numberMarkerButton);
        leftPanel.add(Box.createVerticalStrut(1));
        leftPanel.add(imageButton);
        leftPanel.add(Box.createVerticalStrut(1));
        leftPanel.add(magnifierButton);
        leftPanel.add(Box.createVerticalStrut(1));
        leftPanel.add(censorButton);
        leftPanel.add(Box.createVerticalStrut(1));

        leftPanel.add(Box.createVerticalGlue());

        leftPanel.add(cropTightButton);
        leftPanel.add(Box.createVerticalStrut(1));
    }

    /**
     * Clears any half-started shape, drops the tool factory, selects the move button and re-checks
     * the central view. On an empty model that shows the welcome panel again.
     */
    private void setShapeMoveMode() {
        mouseController.setStartingPoint(null);
        shapeFactory = null;
        editButton.setSelected(true);
        setupCanvas();
    }

    private void configureTopButton(JComponent button) {
        button.setFont(TOP_BUTTON_FONT);
        button.setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 8));
        // The width is measured after the font and border are set. A button preferring 72 pixels
        // gets 72x32, while one preferring 40 gets 50x32.
        int width = Math.max(BUTTON_WIDTH, button.getPreferredSize().width);
        button.setMaximumSize(new Dimension(width, BUTTON_HEIGHT));
        button.setPreferredSize(new Dimension(width, BUTTON_HEIGHT));
    }

    private int getGrabDelay() {
        return GRAB_DELAYS[grabMode];
    }

    private JButton createTopButton(String caption, final String iconPath, String tooltipText) {
        JButton button = new FlatButton(caption, ImageUtil.getImageIcon(iconPath));
        button.setToolTipText(tooltipText);
        button.setForeground(SsLookAndFeel.FONT_COLOR);
        configureTopButton(button);
        return button;
    }

    /**
     * setAction copies the action's name, icon and enabled state onto the button. The tooltip is
     * set afterwards so it includes the registered shortcut.
     */
    private JButton createTopButton(@NotNull final AbstractNamedAction action) {
        JButton button = new FlatButton("");
        button.setForeground(SsLookAndFeel.FONT_COLOR);
        button.setAction(action);
        setTooltipTextWithKeyboardShortcut(action, button);
        configureTopButton(button);
        return button;
    }

    private void setTooltipTextWithKeyboardShortcut(AbstractNamedAction action, AbstractButton button) {
        String tooltip = action.getShortDescription();
        String keyboardShortcut = KeyboardShortcutsDialog.getKeyboardShortcut(action);
        if (keyboardShortcut != null) {
            tooltip += " \t(" + keyboardShortcut + ")";
        }
        button.setToolTipText(tooltip);
    }

    private void createTopButtons() {
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));

        JButton openButton = createTopButton(openAction);
        JButton saveButton = createTopButton(saveAction);

        // The height is fixed at BUTTON_HEIGHT whatever the split button prefers.
        // configureTopButton sizes the width from this initial caption, and the shorter text set
        // next keeps that width.
        grabButton = new JideSplitButton("Snipe Now!!!", GRAB_ICON) {
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(super.getPreferredSize().width, BUTTON_HEIGHT);
            }
        };
        configureTopButton(grabButton);
        grabButton.setText("Snipe Now!");

        grabButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                scheduleSniping(getGrabDelay(), false);
            }
        });

        // Each menu item gets two listeners: one makes its delay the default and relabels the
        // button, and the other schedules a grab straight away. Index 6 gives "Snipe after 8
        // seconds" and relabels the button "Snipe (8)".
        for (int i = 0; i < GRAB_DELAYS.length; i++) {
            final int delayIndex = i;
            final int grabDelay = GRAB_DELAYS[i];
            String title = "Snipe" + (grabDelay == 0 ? " Now!" : " after " + grabDelay + " second" + (grabDelay == 1 ? "" : "s"));

            final JMenuItem delayItem = new JMenuItem(title, GRAB_ICON);
            delayItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    grabMode = delayIndex;
                    grabButton.setText(grabDelay == 0 ? "Snipe Now!" : "Snipe (" + grabDelay + ")");
                }
            });
            delayItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    scheduleSniping(grabDelay, false);
                }
            });
            grabButton.add(delayItem);
        }

        final JMenuItem grabCancelMenuItem = new JMenuItem("Cancel");
        grabCancelMenuItem.setEnabled(false);
        grabCancelMenuItem.addActionListener(cancelGrabListener);
        grabButton.add(grabCancelMenuItem);

        final JCheckBoxMenuItem resnipeLastRegionCheckbox = new JCheckBoxMenuItem("Re-snipe last region");
        grabButton.add(resnipeLastRegionCheckbox);
        resnipeLastRegionCheckbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                resnipeLastRegion = resnipeLastRegionCheckbox.isSelected();
            }
        });

        // Built from the action, so the Insert key and this menu item flip the same flag and both
        // show its state.
        final JCheckBoxMenuItem insertScreenshotModeCheckbox = new JCheckBoxMenuItem(insertScreenShotModeAction);
        grabButton.add(insertScreenshotModeCheckbox);

        grabScheduler.addListener(new GrabSchedulerListener() {
            public void grabScheduled(int delay) {
                grabCancelMenuItem.setEnabled(true);
            }

            public void grabExecuted() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        grabCancelMenuItem.setEnabled(false);
                    }
                });
            }

            public void grabCancelled() {
                grabCancelMenuItem.setEnabled(false);
            }
        });
        grabButton.setRolloverEnabled(true);
        grabButton.setBackgroundOfState(2, AbstractFlatToggleButton.HOVER_COLOR);
        grabButton.setBackgroundOfState(0, AbstractFlatToggleButton.HOVER_COLOR);
        grabButton.setBackgroundOfState(3, AbstractFlatToggleButton.HOVER_COLOR);
        grabButton.setForegroundOfState(2, Color.GREEN);
        grabButton.setForeground(SsLookAndFeel.FONT_COLOR);
        grabButton.setOpaque(false);
        grabButton.setToolTipText("Grab Screenshot Now or with Selected Delay \t(" + KeyboardShortcutsDialog.toString(GRAB_KEY_STROKE) + ")");
        grabButton.setFont(saveButton.getFont());

        JButton copyButton = createTopButton(copyAction);

        JButton pasteButton = createTopButton(pasteAction);

        undoButton = createTopButton(undoAction);
        redoButton = createTopButton(redoAction);
        clearButton = createTopButton(clearAction);

        final JButton prefsButton = createTopButton("Settings", "/icons/settings.png", "Open Settings Dialog");

        // The result is read right after setVisible, so the dialog is expected to be modal. On OK
        // the background colour is recomputed from the desktop colour setting, and the settings
        // are saved.
        prefsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                AppConfigurationDialog dialog = new AppConfigurationDialog(MainFrame.this, model.getSettings());

                dialog.setLocationRelativeTo(null);
                dialog.setVisible(true);

                if (dialog.getResultType() == AbstractDialog.ResultType.OK) {
                    model.setBackgroundColor(model.getAdjustedBackgroundColor(model.getSettings().getDesktopColor()));
                    saveConfiguration();
                }
            }
        });

        final JButton helpButton = createTopButton("", "/icons/help.png", "About & On-line Help");
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                showAboutDialog();
            }
        });

        topPanel.add(openButton);
        topPanel.add(saveButton);
        topPanel.add(grabButton);
        topPanel.add(copyButton);
        topPanel.add(pasteButton);
        topPanel.add(undoButton);
        topPanel.add(redoButton);
        topPanel.add(clearButton);
        topPanel.add(prefsButton);
        topPanel.add(Box.createHorizontalGlue());
        topPanel.add(helpButton);
    }

    /**
     * A thrown exception shows an error and stops. A successful result clears the unsaved flag,
     * and if the saver proposes a next file name, that name fills the file-name fields. When the
     * result asks to quit, the frame is disposed whether or not the save succeeded.
     */
    private void saveImage(ImageSaver anImageSaver) {
        ImageSaver.SaveResult saveResult;

        try {
            saveResult = anImageSaver.save(
                    this,
                    new ImagePersistancePreparerImpl(MainFrame.this.getRootPane(), true, imageProducer),
                    getFileName(),
                    getFileExtension(),
                    model);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Cannot save image", JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (saveResult.isSuccessful) {
            updateNeedsSavingStatus(false);

            final String newFilename = anImageSaver.getNextFilename(getFileName());

            if (newFilename != null) {
                setCurrentFileName(newFilename);
            }
        }

        if (saveResult.shouldQuit) {
            dispose();
        }
    }

    private void pasteAction() {
        try {
            // A null image means the clipboard held no image, so nothing changes. Otherwise the
            // pasted image goes through setScreenshot and follows insert mode.
            BufferedImage image = new ImageCopyPasteHandler(getToolkit(), this).getImageFromClipboard();
            if (image != null) {
                setScreenshot(image);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Cannot paste screenshot", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void copyAction() {
        // The image is rendered once, when copying starts, and the provider hands out that same
        // image.
        final BufferedImage image = imageProducer.createImage();

        new ImageCopyPasteHandler(getToolkit(), this).copyImageToClipboard(new BasicImageDataProvider() {
            public BufferedImage getImage() {
                return image;
            }
        });
    }

    public int getSelectedOpacity() {
        return selectedOpacity;
    }

    /**
     * Checks only direct children of the content pane. That is enough because setupCanvas adds the
     * scroll pane and the welcome panel there directly.
     */
    private boolean hasComponent(Component comp) {
        for (int i = 0; i < getContentPane().getComponentCount(); i++) {
            if (getContentPane().getComponent(i) == comp) {
                return true;
            }
        }
        return false;
    }

    /**
     * The welcome panel shows only when the model is empty and no drawing tool is active. The
     * hasComponent checks stop the same child from being re-added on every model event. The
     * validate and repaint calls are needed because the component tree changed.
     */
    private void setupCanvas() {
        if (model.isEmpty() && (shapeFactory == null)) {
            if (!hasComponent(welcomeCanvas)) {
                getContentPane().remove(scrollPane);
                getContentPane().add(welcomeCanvas, BorderLayout.CENTER);
                getContentPane().validate();
                getContentPane().repaint();
            }
        } else {
            if (!hasComponent(scrollPane)) {
                getContentPane().remove(welcomeCanvas);
                getContentPane().add(scrollPane, BorderLayout.CENTER);
                getContentPane().validate();
                getContentPane().repaint();
            }
        }
    }

    /**
     * Export actions are enabled only when the model has content. The Clear button becomes Wipe
     * when there are no shapes but a screenshot exists, and Clear otherwise. The action is swapped
     * only when it differs, and the tooltip is rebuilt after each swap.
     */
    private void updateActions() {
        boolean isEnabled = !model.isEmpty();

        copyAction.setEnabled(isEnabled);
        saveAction.setEnabled(isEnabled);
        dragLabel.setEnabled(isEnabled);

        if (extraUploadButton != null) {
            extraUploadButton.setEnabled(isEnabled);
        }

        clearAction.setEnabled(isEnabled);
        clearScreenshotAction.setEnabled(model.getScreenshot() != null);

        if (model.getShapesCount() == 0 && model.getScreenshot() != null) {
            if (clearButton.getAction() != clearScreenshotAction) {
                clearButton.setAction(clearScreenshotAction);
                setTooltipTextWithKeyboardShortcut(clearScreenshotAction, clearButton);
            }
        } else {
            if (clearButton.getAction() != clearAction) {
                clearButton.setAction(clearAction);
                setTooltipTextWithKeyboardShortcut(clearAction, clearButton);
            }
        }
    }

    private void createScrollPane() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;

        // The welcome panel's button starts an immediate region grab, the same as the tray's
        // "Snipe region" item.
        welcomeCanvas = new WelcomeCanvas(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                scheduleSniping(0, false);
            }
        });

        scrollPane = new JScrollPane();
        // Called before the model listener is attached so the initial view matches the model.
        setupCanvas();

        model.addListener(new SsModelListenerAdapter() {
            public void shapeAdded(Collection<SsShape> shape) {
                sync();
            }

            public void cleared() {
                sync();
            }

            public void shapeRemoved(SsShape shape) {
                sync();
            }

            public void screenshotTaken() {
                sync();
            }

            public void backgroundColorChanged(@NotNull Color backgroundColor) {
                sync();
            }

            // Every listed model event re-checks the central view and the enabled actions, and
            // marks the image unsaved whenever the model is not empty.
            private void sync() {
                setupCanvas();
                updateActions();
                updateNeedsSavingStatus(!model.isEmpty());
            }

            public void zoomRatioChanged(double zoomRatio) {
                sync();
            }

            public void modelChanged(SsModelEvent event) {
                sync();
            }
        });


        scrollPane.validate();

        scrollPane.getViewport().setBackground(Color.CYAN);

        mouseController = new CanvasMouseController(this, model, commandEngine, canvas);

        canvas.addMouseMotionListener(mouseController);
        canvas.addMouseListener(mouseController);

        // The default wheel listeners are removed but kept. The replacement forwards to them only
        // when Shift is not held, so plain and Ctrl wheel turns still scroll.
        MouseWheelListener[] listeners = scrollPane.getMouseWheelListeners();

        for (MouseWheelListener listener : listeners) {
            scrollPane.removeMouseWheelListener(listener);
        }

        scrollPane.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                if ((e.getModifiersEx() & MouseWheelEvent.CTRL_DOWN_MASK) != 0) {
                    // Each notch changes the zoom by a tenth: from 1.0, one notch toward the user
                    // (rotation 1) gives 0.9. setZoom clamps the result.
                    double zoom = canvas.getCurrentViewParameters().getZoomRatio();
                    zoom -= e.getWheelRotation() / 10d;
                    setZoom(zoom);
                }

                if ((e.getModifiersEx() & MouseWheelEvent.SHIFT_DOWN_MASK) != 0) {
                    // Shift+wheel resizes the selected shape one step per event: rotation away
                    // from the user grows it and toward the user shrinks it.
                    int sizeChange = (e.getWheelRotation() > 0) ? -1 : 1;
                    if (selectedShape != null) {
                        setShapeThickness(selectedShape.getThickness() + sizeChange);
                    }
                } else {
                    for (MouseWheelListener listener : listeners) {
                        listener.mouseWheelMoved(e);
                    }
                }
            }
        });

        // OverlayLayout stacks the canvas and the overlay panel on the same area, with the overlay
        // in the palette layer above. Inline text fields placed on the overlay therefore sit at
        // canvas coordinates.
        final JPanel viewportView = new JPanel(new BorderLayout());
        final JLayeredPane layeredPane = new JLayeredPane();
        layeredPane.setLayout(new OverlayLayout(layeredPane));
        layeredPane.add(canvas, JLayeredPane.DEFAULT_LAYER);
        overlayPanel = new MyPalletePanel();
        layeredPane.add(overlayPanel, JLayeredPane.PALETTE_LAYER);
        viewportView.add(layeredPane);

        scrollPane.setViewportView(viewportView);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
    }

    private void registerKeyboardShortcuts() {
        // WHEN_IN_FOCUSED_WINDOW makes these keys work whichever component in the frame has focus.
        final InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

        registerKeyboardShortcut(
                inputMap,
                KeyStroke.getKeyStroke('?'),
                new AbstractNamedAction("OpenKeyboardHelp", "Open Keyboard Shortcuts List") {
                    public void actionPerformed(ActionEvent actionEvent) {
                        MiscUtil.openNonModalDialog(new KeyboardShortcutsDialog(MainFrame.this, false), getContentPane());
                    }
                });

        registerKeyboardShortcut(
                inputMap,
                SHAPE_PROPERTIES_KEY_STROKE,
                new AbstractNamedAction("ShapeProperties", "Open Shape Properties Dialog for Selected Shape") {
                    public void actionPerformed(ActionEvent actionEvent) {
                        openShapePropertiesDialog();
                    }
                });

        registerKeyboardShortcut(
                inputMap,
                KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
                new AbstractNamedAction("OnlineHelp", "Go to Online Help") {
                    public void actionPerformed(ActionEvent actionEvent) {
                        MiscUtil.openUrl(MainFrame.this, "https://docs.example/confluence/display/SS");
                    }
                });

        registerKeyboardShortcut(inputMap, KeyStroke.getKeyStroke(MOD_KEY + " O"), openAction);

        registerKeyboardShortcut(inputMap, KeyStroke.getKeyStroke(MOD_KEY + " S"), saveAction);

        registerKeyboardShortcut(inputMap,
                GRAB_KEY_STROKE,
                new AbstractNamedAction("SnipeRegion", "Snipe Region!") {
                    public void actionPerformed(ActionEvent actionEvent) {
                        scheduleSniping(getGrabDelay(), false);
                    }
                });

        registerKeyboardShortcut(inputMap, KeyStroke.getKeyStroke(MOD_KEY + " C"), copyAction);
        registerKeyboardShortcut(inputMap, KeyStroke.getKeyStroke(MOD_KEY + " V"), pasteAction);
        registerKeyboardShortcut(inputMap, KeyStroke.getKeyStroke(MOD_KEY + " Z"), undoAction);
        registerKeyboardShortcut(inputMap, KeyStroke.getKeyStroke(MOD_KEY + " shift Z"), redoAction);

        // Delete is ignored while a shape is still being drawn, so the shape in progress cannot be
        // removed mid-gesture.
        registerKeyboardShortcut(inputMap,
                DELETE_KEY_ACCELERATOR,
                new AbstractNamedAction("DeleteShape", "Delete Selected Shape") {
                    public void actionPerformed(ActionEvent actionEvent) {
                        if (selectedShape != null
                                && !mouseController.isShapeBeingAdded()) {
                            removeShape(selectedShape);
                        }
                    }
                }
        );

        registerKeyboardShortcut(inputMap, KeyStroke.getKeyStroke(MOD_KEY + " 0"), zoomTo100Action);

        registerKeyboardShortcut(inputMap,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                new AbstractNamedAction("DeselectShape", "Deselect Shape") {
                    public void actionPerformed(ActionEvent actionEvent) {
                        setSelectedShape(null);
                    }
                });

        registerKeyboardShortcut(inputMap, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), insertScreenShotModeAction);

        // Plain arrows move the selected shape 10 units and Alt+arrows move it 1 unit. Each press
        // is a separate undoable MoveShapeCommand.
        registerKeyboardShortcut(inputMap,
                KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),
                new MoveShapeAction("MoveRight", "Move Selected Shape to the Right", new Point2D.Double(10, 0)));

        registerKeyboardShortcut(inputMap,
                KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),
                new MoveShapeAction("MoveLeft", "Move Selected Shape to the Left", new Point2D.Double(-10, 0)));

        registerKeyboardShortcut(inputMap,
                KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
                new MoveShapeAction("MoveUp", "Move Selected Shape Up", new Point2D.Double(0, -10)));

        registerKeyboardShortcut(inputMap,
                KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
                new MoveShapeAction("MoveDown", "Move Selected Shape Down", new Point2D.Double(0, 10)));

        registerKeyboardShortcut(inputMap,
                KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_MASK),
                new MoveShapeAction("MoveRightBit", "Precise Move Selected Shape to the Right", new Point2D.Double(1, 0)));

        registerKeyboardShortcut(inputMap,
                KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK),
                new MoveShapeAction("MoveLeftBit", "Precise Move Selected Shape to the Left", new Point2D.Double(-1, 0)));

        registerKeyboardShortcut(inputMap,
                KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_MASK),
                new MoveShapeAction("MoveUpBit", "Precise Move Selected Shape Up", new Point2D.Double(0, -1)));

        registerKeyboardShortcut(inputMap,
                KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_MASK),
                new MoveShapeAction("MoveDownBit", "Precise Move Selected Shape Down", new Point2D.Double(0, 1)));

        // Shift+Up/Down step opacity by 10, and setShapeOpacity clamps the result to the alpha
        // range.
        registerKeyboardShortcut(inputMap,
                KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK),
                new AbstractNamedAction("IncreaseOpacity", "Increase Opacity of the Selected Shape") {
                    public void actionPerformed(ActionEvent e) {
                        if (selectedShape != null) {
                            setShapeOpacity(selectedShape.getAlpha() + 10);
                        }
                    }
                });

        registerKeyboardShortcut(inputMap,
                KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK),
                new AbstractNamedAction("DecreaseOpacity", "Decrease Opacity of the Selected Shape") {
                    public void actionPerformed(ActionEvent e) {
                        if (selectedShape != null) {
                            setShapeOpacity(selectedShape.getAlpha() - 10);
                        }
                    }
                });

        // Ctrl+Up/Down step thickness by 1. Because both go through setShapeThickness, a step past
        // a bound is clamped and issues no command when the value is unchanged.
        registerKeyboardShortcut(inputMap,
                KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK),
                new AbstractNamedAction("IncreaseSize", "Increase Size/Thickness of the Selected Shape") {
                    public void actionPerformed(ActionEvent e) {
                        if (selectedShape != null) {
                            setShapeThickness(selectedShape.getThickness() + 1);
                        }
                    }
                });

        registerKeyboardShortcut(inputMap,
                KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK),
                new AbstractNamedAction("DecreaseSize", "Decrease Size/Thickness of the Selected Shape") {
                    public void actionPerformed(ActionEvent e) {
                        if (selectedShape != null) {
                            setShapeThickness(selectedShape.getThickness() - 1);
                        }
                    }
                });
    }

    /**
     * With unsaved work, the user must agree to discard it first. The frame is hidden before the
     * grab is scheduled so it is not visible when the grab runs.
     */
    private void scheduleSniping(int delay, boolean shouldGrabEntireScreen) {
        if (needsSaving) {
            if (askUserWhetherDiscardImage()) {
                return;
            }
        }

        setVisible(false);

        grabScheduler.schedule(delay, shouldGrabEntireScreen, resnipeLastRegion);
    }

    /**
     * Arrow-key action holding a fixed offset. Like Delete, it does nothing while a shape is being
     * added.
     */
    private class MoveShapeAction extends AbstractNamedAction {
        final Point2D.Double vector;

        private MoveShapeAction(String name, String shortDescription, Point2D.Double vector) {
            super(name, shortDescription);
            this.vector = vector;
        }

        public void actionPerformed(ActionEvent e) {
            if (selectedShape != null
                    && !mouseController.isShapeBeingAdded()) {
                moveShape(selectedShape, vector);
            }
        }
    }

    /**
     * The action's name is the key in both the input map and the action map, so two shortcuts with
     * the same name would share the last action registered. The shortcut is also stored on the
     * action and in the help list that tooltips read.
     */
    private void registerKeyboardShortcut(InputMap inputMap, KeyStroke keyStroke, AbstractNamedAction action) {
        final String actionName = action.getName();

        inputMap.put(keyStroke, actionName);
        action.putValue(Action.ACCELERATOR_KEY, keyStroke);
        rootPane.getActionMap().put(actionName, action);
        KeyboardShortcutsDialog.registerShortcut(keyStroke, action.getShortDescription());
    }

    /**
     * Transparent layer above the canvas that hosts the one inline text field used to type new
     * text shapes. The fields hold the model point, colour and thickness of the text being typed.
     */
    private class MyPalletePanel extends JPanel {
        private JTextField textField;
        private Point2D.Double modelPoint;
        private Color color;
        private int thickness;

        private MyPalletePanel() {
            setOpaque(false);
        }

        /**
         * Matches the canvas size so the overlay covers the whole canvas within the OverlayLayout.
         */
        @Override
        public Dimension getPreferredSize() {
            return canvas.getPreferredSize();
        }

        void stop() {
            if (textField != null) {
                remove(textField);
                textField = null;
                validate();
                repaint();
            }
        }

        /**
         * Empty or null text is discarded, so dismissing an empty field adds no shape.
         */
        void addShapeHelper(String text, Point2D.Double point, Color color, int thickness, boolean hasShadow) {
            if (text == null || text.length() == 0) {
                return;
            }

            addShape(new SsText(color, thickness, hasShadow, point, text, getFontRenderContext(), model.getSettings().getDefaultFont()));
        }

        /**
         * A field still open when a new one starts is committed first, using the point, colour and
         * thickness stored with it. The new field sits 2 pixels left of the click and one
         * thickness above it. Its font is the text size scaled by the zoom and truncated: size 20
         * at zoom 0.5 gives 10.
         */
        void start(Point p, final Point2D.Double point, final Color color, final int thickness, final boolean hasShadow) {
            if (textField != null) {
                addShapeHelper(textField.getText(), modelPoint, this.color, this.thickness, hasShadow);
            }

            this.modelPoint = point;
            this.color = color;
            this.thickness = thickness;

            stop();
            final int x = p.x - 2;
            final int y = p.y - thickness;

            textField = new JTextField("");
            textField.setUI(new MetalTextFieldUI());
            textField.setBorder(new CompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(2, 4, 2, 4)));
            textField.setMargin(new Insets(3, 5, 3, 5));
            textField.setOpaque(false);

            textField.setForeground(color);

            final Font font = model.getSettings().getDefaultFont();

            textField.setFont(new Font(font.getName(), font.getStyle(), (int) (FontUtil.getFontSize(thickness) * canvas.getCurrentViewParameters().getZoomRatio())));

            textField.setBounds(x, y, textField.getPreferredSize().width, textField.getPreferredSize().height);
            // Every edit resizes the field to its preferred width while keeping the same anchor,
            // so it grows as the user types.
            textField.getDocument().addDocumentListener(new DocumentListener() {

                public void insertUpdate(DocumentEvent e) {
                    textField.setBounds(x, y, textField.getPreferredSize().width, textField.getPreferredSize().height);
                }

                public void removeUpdate(DocumentEvent e) {
                    textField.setBounds(x, y, textField.getPreferredSize().width, textField.getPreferredSize().height);
                }

                public void changedUpdate(DocumentEvent e) {
                    textField.setBounds(x, y, textField.getPreferredSize().width, textField.getPreferredSize().height);
                }
            });
            add(textField);

            // currentComponent lets focusLost tell whether this field is still the live one. After
            // Enter or Escape, stop() has nulled textField, so the focus loss from removing the
            // field does not add the text a second time.
            final JTextField currentComponent = textField;
            textField.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    switch (e.getKeyCode()) {
                        case KeyEvent.VK_ENTER:
                            stop();
                            addShapeHelper(currentComponent.getText(), point, color, thickness, hasShadow);
                            break;
                        case KeyEvent.VK_ESCAPE:
                            stop();
                            break;
                    }

                }
            });
            textField.requestFocusInWindow();
            textField.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    if (currentComponent == textField) {
                        stop();
                        addShapeHelper(currentComponent.getText(), point, color, thickness, hasShadow);
                    }
                }
            });
        }
    }

    private Color getSelectedColor() {
        return selectedColor;
    }

    @Nullable
    public SsShape getSelectedShape() {
        return selectedShape;
    }

    /**
     * The canvas highlight is refreshed on every call. Controls and z-order buttons are refreshed
     * only when the selection actually changes.
     */
    public void setSelectedShape(final SsShape mazioShape) {
        canvas.setHighlightedShape(mazioShape);

        if (selectedShape != mazioShape) {
            selectedShape = mazioShape;

            updateControls();
            updateZOrderButtons(selectedShape);
        }
    }

    /**
     * Copies the shape's style into the tool controls. The slider moves call back into
     * setShapeOpacity and setShapeThickness with the shape's own values, so no command results.
     * The crop box is skipped so its style never overwrites the tool settings.
     */
    private void updateControls() {
        if (selectedShape != null) {
            if (selectedShape == model.getCropBox()) {
                return;
            }

            setSelectedColor(selectedShape.getColor());
            setSelectedOpacity(selectedShape.getAlpha());
            setSelectedThickness(selectedShape.getThickness());
            setSelectedShadow(selectedShape.hasShadow());
        }
    }

    public boolean isEditing() {
        return editButton.isSelected();
    }

    /**
     * Places the four side panels around the content pane's BorderLayout. The scroll pane or
     * welcome panel takes the centre later.
     */
    private void createToolbars() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridwidth = 3;
        gbc.gridy = 0;
        getContentPane().add(topPanel, BorderLayout.NORTH);

        gbc.gridy = 2;
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);

        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.weightx = 0;
        gbc.weighty = 1;

        gbc.gridx = 0;
        getContentPane().add(leftPanel, BorderLayout.WEST);

        gbc.gridx = 2;

        getContentPane().add(rightPanel, BorderLayout.EAST);

        leftPanel.setOpaque(false);
        rightPanel.setOpaque(false);
        topPanel.setOpaque(false);
        bottomPanel.setOpaque(false);
    }

    /**
     * Rebuilds the selected colour with the current opacity as alpha, ignoring any alpha the
     * stored colour carries.
     */
    public Color getSelectedColorWithAlpha() {
        Color color = getSelectedColor();
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), getSelectedOpacity());
    }

    public int getSelectedThickness() {
        return selectedThickness;
    }

    private void setSelectedThickness(int thickness) {
        selectedThickness = thickness;
        thicknessSlider.setValue(thickness);
    }

    private void setSelectedShadow(boolean hasShadow) {
        selectedShadow = hasShadow;
        shadowCheckBox.setSelected(hasShadow);
    }

    /**
     * The colour button and the last-used-colour setting get the opaque form, so a shape colour
     * with alpha still shows as solid in the button.
     */
    private void setSelectedColor(Color color) {
        selectedColor = color;
        final Color opaqueColor = ShapeUtil.getOpaqueColor(color);
        colorButton.setBackground(opaqueColor);
        model.getSettings().setLastUsedColor(opaqueColor);
    }

    public void moveShape(@NotNull SsShape shape, @NotNull Point2D.Double vector) {
        commandEngine.execute(
                new MoveShapeCommand(shape, model, vector)
        );
    }

    /**
     * Runs the add as a command, then selects the new shape so the controls show its style at
     * once.
     */
    public void addShape(SsShape newShape) {
        commandEngine.execute(new AddShapeCommand(model, newShape));
        setSelectedShape(newShape);
    }

    public void removeShape(@NotNull SsShape shape) {
        // just double check, you never know :)
        if (shape.canBeDeleted()) {
            commandEngine.execute(new RemoveShapeCommand(model, shape));
        }
    }

    /**
     * Goes through the command engine so a text change can be undone like any other edit.
     */
    public void changeText(@NotNull SsText shape, @NotNull String newText) {
        commandEngine.execute(new ChangeTextCommand(shape, newText));
    }

    private void loadImageFromFile() {
        // A null file means the chooser was cancelled.
        final File file = FileUtil.chooseFile(this, model.getSettings().getLastUsedDir(), true);

        if (file != null) {
            loadScreenshot(file);
        }
    }

    /**
     * ImageIO.read returns null for formats it cannot decode, which is reported as unsupported. On
     * success the file's directory and name become the defaults for the next open and save.
     */
    @Nullable
    public BufferedImage loadFile(@NotNull File file) {
        try {
            final BufferedImage image = ImageIO.read(file);
            if (image == null) {
                JOptionPane.showMessageDialog(this, "Cannot load image from file " + file.getAbsolutePath() + ".\nThis format is not supported.", "Error", JOptionPane.ERROR_MESSAGE);
                return null;
            }

            model.getSettings().setLastUsedDir(file.getParent());
            setCurrentFileName(file.getName());
            return image;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Cannot load image from file " + file.getAbsolutePath() + ".\nReason: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    /**
     * Asks before discarding unsaved work. A file whose name ends in ".ss", matched
     * case-sensitively, is restored as a whole model and the undo history is cleared, while a
     * missing .ss file is silently ignored. Any other file is read as an image and becomes the
     * screenshot.
     */
    private void loadScreenshot(File file) {
        if (needsSaving) {
            if (askUserWhetherDiscardImage()) {
                return;
            }
        }

        model.getSettings().setLastUsedDir(file.getParent());

        if (file.getName().endsWith(".ss")) {
            if (file.exists()) {
                ModelPersistenceManager mpm = new ModelPersistenceManager();
                FileInputStream in = null;
                try {
                    in = new FileInputStream(file);
                    mpm.load(in, model);
                    commandEngine.clear();
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(this, "Cannot restore model from file [" + file.getPath() + "]: " + e.getMessage());
                } finally {
                    IoUtil.closeQuietly(in);
                }
            }
        } else {
            final BufferedImage image = loadFile(file);
            if (image == null) {
                return;
            }

            setScreenshot(image);
        }
    }

    /**
     * Returns true when the user declined to discard, which is why callers return on true.
     */
    private boolean askUserWhetherDiscardImage() {
        return !MiscUtil.askUserYesNoWithNoOptionDefault(this,
                "This operation will discard your current image, which is not " +
                        "saved. This operation cannot be undone!\n\nDo you want to proceed and discard your " +
                        "current image?",
                "Loading Image");
    }

    public void setScreenshot(BufferedImage image) {
        // The screenshot spans the whole image from the origin: a 1920x1080 image runs from (0, 0)
        // to (1920, 1080). The framing passed here is then replaced by the model's current
        // framing.
        SsScreenshot screenshot = new SsScreenshot(
                Color.WHITE,
                0,
                SsScreenshot.FramingType.BLURRED_SHADOW,
                new Point2D.Double(0, 0),
                new Point2D.Double(image.getWidth(), image.getHeight()),
                image);

        screenshot.setFramingType(model.getFramingType());

        // Outside insert mode the history and model are cleared first, so undo cannot reach back
        // past the new screenshot.
        if (!isInsertScreenshotMode) {
            commandEngine.clear();
            model.clear();
        }

        model.setScreenshot(screenshot);
    }

    /**
     * Clamps to 0.25..2, the slider's range. Setting the model only when the ratio differs stops
     * the slider and model listeners from looping.
     */
    private void setZoom(double zoom) {
        if (zoom < 0.25) {
            zoom = 0.25;
        } else if (zoom > 2) {
            zoom = 2;
        }

        if (zoom != model.getZoomRatio()) {
            model.setZoomRatio(zoom);
        }
    }

    /**
     * Reorders the selected shape in the model directly rather than through the command engine.
     * The model's zOrderChanged event then refreshes the buttons.
     */
    private class ZOrderActionListener implements ActionListener {
        private final SsEditor.ZOrder direction;

        public ZOrderActionListener(SsEditor.ZOrder direction) {
            this.direction = direction;
        }

        public void actionPerformed(ActionEvent e) {
            if (selectedShape != null) {
                model.setZOrder(selectedShape, direction);
            }
        }
    }

    /**
     * Index 0 is the back of the z-order. With three shapes, index 0 disables Back and Backward,
     * and index 2 disables Forward and Front. An index of -1 disables all four.
     */
    private void updateZOrderButtons(SsShape shape) {
        if (shape == null) {
            zOrderBackButton.setEnabled(false);
            zOrderForwardButton.setEnabled(false);
            zOrderFrontButton.setEnabled(false);
            zOrderBackwardButton.setEnabled(false);
        } else {
            final int index = model.indexOf(shape);

            zOrderBackButton.setEnabled(index > 0);
            zOrderBackwardButton.setEnabled(index > 0);
            final int count = model.getShapesCount();
            boolean enabled = ((index != -1) && index < count - 1);
            zOrderForwardButton.setEnabled(enabled);
            zOrderFrontButton.setEnabled(enabled);
        }
    }

    /**
     * Creates no shape itself. It opens the inline text field at the click's screen position and
     * returns null, and the overlay adds the SsText when editing ends.
     */
    class SsTextFactory implements SsShapeFactory<SsText> {
        public SsText createShape(SsModel model, Point2D.Double point, Color color, int thickness, boolean hasShadow) {
            overlayPanel.start(canvas.getCurrentViewParameters().toScreen(point), point, color, thickness, hasShadow);
            return null;
        }

        public Class<SsText> getCreatedType() {
            return SsText.class;
        }
    }

    public boolean isShadowSelected() {
        return selectedShadow;
    }

    /**
     * Identity transform, with anti-aliasing and fractional metrics on, so text shapes are
     * measured the same way whatever the screen settings.
     */
    private FontRenderContext getFontRenderContext() {
        return new FontRenderContext(null, true, true);
    }

    /**
     * Export label that turns green on hover while enabled. Its paint code draws a rounded dark
     * background under the text.
     */
    public class DragCapableLabel extends JLabel {
        private boolean isHover;
        private final Color color = new Color(100, 100, 100);
        private final Color foregroundColor = Color.WHITE;

        public DragCapableLabel() {
            super("Drag Me", CENTER);

            addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    if (!isEnabled()) {
                        return;
                    }
                    setHover(true);
                }

                public void mouseExited(MouseEvent e) {
                    setHover(false);
                }
            });
        }

        public void setHover(boolean hover) {
            if (hover != isHover) {
                isHover = hover;
                setForeground(isHover ? Color.GREEN : foregroundColor);
            }
        }

        @Override
        public Dimension getPreferredSize() {
            // Two pixels taller than the file-type combo so the label lines up with it in the
            // bottom row.
            return new Dimension(super.getPreferredSize().width, fileTypeComboBox.getPreferredSize().height + 2);
        }

        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(color);
            ((Graphics2D) g).setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            ((Graphics2D) g).setRenderingHint(
                    RenderingHints.KEY_FRACTIONALMETRICS,
                    RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            g.fillRoundRect(1, 1, getWidth() - 3, getHeight() - 3, 8, 8);
            super.paintComponent(g);
            // A translucent green round rectangle is painted over the text while hovered.
            if (isHover) {
                g.setColor(new Color(0, 255, 0, 50));
                g.fillRoundRect(1, 1, getWidth() - 2, getHeight() - 2, 9, 9);
            }
        }
    }

    private class CancelGrabListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            grabScheduler.cancel();
        }
    }
}
