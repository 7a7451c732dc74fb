/*
 * Checks saving and reopening through the editor's Save and Open actions. editorWithShapes puts a
 * 200 by 150 screenshot and two shapes into a fresh editor. Each test then queues answers with
 * Editor.answer before the action that raises the file chooser and any confirmation dialogs: the
 * first answer picks the file and later ones press buttons in the order the dialogs appear. Files
 * go to a TemporaryFolder, so no test sees another's output.
 */
package com.solletia.ss.ui;

import com.solletia.ss.shape.SsArrow;
import com.solletia.ss.shape.SsRectangle;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 9: Save (Ctrl+S) goes to LocalFileImageSaver, as the launcher passes no saver; PNG, JPG and
 * .ss files are written and the .ss opens again with the same shapes.
 */
public class EditorSaveTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        Editor.closeAll();
    }

    private static Editor editorWithShapes() throws Exception {
        Editor e = Editor.open();
        BufferedImage shot = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        Editor.edt(() -> {
            // The screenshot is set before the shapes are added, and all of it runs on the event
            // thread.
            e.frame.setScreenshot(shot);
            e.model.addShape(new SsRectangle(Color.RED, 4, true, new Point2D.Double(10, 10), new Point2D.Double(80, 60)));
            e.model.addShape(new SsArrow(Color.GREEN, 6, false, new Point2D.Double(20, 100), new Point2D.Double(150, 40), SsArrow.ArrowType.NORMAL_SHAFT));
        });
        return e;
    }

    @Test
    public void savesPngJpgAndSsAndReopensTheSs() throws Exception {
        Editor e = editorWithShapes();
        assertTrue(e.frame.getTitle().endsWith("(unsaved)"));

        File png = new File(dir.getRoot(), "shot.png");
        Editor.answer(Editor.choose(png));
        e.action("Save");
        BufferedImage saved = ImageIO.read(png);
        // The saved image is 100 pixels larger than the 200 by 150 screenshot in each direction,
        // so 200 becomes 300 and 150 becomes 250.
        assertEquals(300, saved.getWidth());
        assertEquals(250, saved.getHeight());
        // A successful save drops the "(unsaved)" mark from the title.
        assertFalse(e.frame.getTitle().endsWith("(unsaved)"));

        File jpg = new File(dir.getRoot(), "shot.jpg");
        // The JPG save raises a second dialog after the chooser, and it is answered with Yes.
        Editor.answer(Editor.choose(jpg), Editor.press("Yes"));
        e.action("Save");
        assertEquals(300, ImageIO.read(jpg).getWidth());

        File ss = new File(dir.getRoot(), "model.ss");
        Editor.answer(Editor.choose(ss));
        e.action("Save");

        // A second, fresh editor opens the .ss file, so the shapes can only come from the file and
        // not from the first editor's memory.
        Editor reopened = Editor.open();
        Editor.answer(Editor.choose(ss));
        reopened.action("Open");
        assertEquals(2, reopened.model.getShapesCount());
        assertEquals(e.model, reopened.model);
    }

    @Test
    public void namesWithoutAKnownImageTypeAreSavedAsPng() throws Exception {
        Editor e = editorWithShapes();
        // Both saves get ".png" appended: "noext" becomes noext.png, and "shot.bmp" becomes
        // shot.bmp.png.
        Editor.answer(Editor.choose(new File(dir.getRoot(), "noext")));
        e.action("Save");
        Editor.answer(Editor.choose(new File(dir.getRoot(), "shot.bmp")));
        e.action("Save");
        assertNotNull(ImageIO.read(new File(dir.getRoot(), "noext.png")));
        assertNotNull(ImageIO.read(new File(dir.getRoot(), "shot.bmp.png")));

        // the same name again asks before overwriting noext.png
        boolean[] asked = new boolean[1];
        // The second handler records that an overwrite question appeared for noext.png before
        // pressing Yes.
        Editor.answer(Editor.choose(new File(dir.getRoot(), "noext")), d -> {
            asked[0] = true;
            Editor.press("Yes").accept(d);
        });
        e.action("Save");
        assertTrue(asked[0]);
    }

    @Test
    public void overwritingAsksAndNoKeepsTheChooserOpen() throws Exception {
        Editor e = editorWithShapes();
        // newFile creates an empty old.png, so the first save meets an existing file.
        File png = dir.newFile("old.png");
        boolean[] stillOpen = new boolean[1];
        // The answers run in order: No to the overwrite question, then a check that the chooser is
        // still showing and a new approval, then Yes to the question that follows.
        Editor.answer(Editor.choose(png), Editor.press("No"), d -> {
            stillOpen[0] = d.isShowing();
            Editor.find(d, JFileChooser.class, c -> true).approveSelection();
        }, Editor.press("Yes"));
        e.action("Save");
        assertTrue(stillOpen[0]);
        assertEquals(300, ImageIO.read(png).getWidth());
    }
}
