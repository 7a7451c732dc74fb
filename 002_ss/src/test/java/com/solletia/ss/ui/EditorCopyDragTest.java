/*
 * Checks the two ways the rendered image leaves the editor. The Copy action is read back from the
 * system clipboard, both as an image and as PNG bytes. A real mouse drag, made with java.awt.Robot
 * from the drag label onto the frame, must write a file that the editor then opens. Both tests
 * start from a 200 by 150 red screenshot and expect rendered results of 300 by 250, which is 100
 * px larger in each direction.
 */
package com.solletia.ss.ui;

import com.solletia.ss.dnd.DataFlavors;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 10: Copy (Ctrl+C) puts the rendered image on the system clipboard; dragging "Drag Me" hands
 * the image over as a file (java.io.tmpdir/name.ext), here dropped back onto the editor, which
 * opens it.
 */
public class EditorCopyDragTest {
    @After
    public void tearDown() throws Exception {
        Editor.closeAll();
    }

    private static Editor editorWithRedScreenshot() throws Exception {
        Editor e = Editor.open();
        // A solid red 200 by 150 image, so any pixel sampled inside the screenshot area reads as
        // pure red.
        BufferedImage shot = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = shot.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 200, 150);
        g.dispose();
        // Set on the event thread, like every other change to the frame.
        Editor.edt(() -> e.frame.setScreenshot(shot));
        return e;
    }

    @Test
    public void copiesTheImageToTheClipboard() throws Exception {
        Editor e = editorWithRedScreenshot();
        e.action("Copy");
        // the clipboard keeps the image as it was at the copy
        Editor.edt(() -> e.frame.setScreenshot(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB)));

        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The image flavour returns the rendered result, 300 wide. The red pixel expected at
        // (150,125) shows that point lies within the screenshot area.
        BufferedImage image = (BufferedImage) clipboard.getData(DataFlavor.imageFlavor);
        assertEquals(300, image.getWidth());
        assertEquals(Color.RED.getRGB(), image.getRGB(150, 125));
        // The same content is also offered as PNG bytes under a custom flavour and decoded here
        // with ImageIO.
        BufferedImage png = ImageIO.read((InputStream) clipboard.getData(DataFlavors.IMAGE_PNG));
        assertEquals(250, png.getHeight());
    }

    @Test
    public void dragsTheImageOutAsAFile() throws Exception {
        Editor e = editorWithRedScreenshot();
        // Renames the output by editing the text field that holds the default file name, so the
        // drag writes h8-dragged.png into java.io.tmpdir.
        Editor.edt(() -> Editor.find(e.frame, JTextField.class, f -> f.getText().equals(e.model.getSettings().getDefaultFileName())).setText("h8-dragged"));
        File file = new File(System.getProperty("java.io.tmpdir"), "h8-dragged.png");
        // Removed first, so the later delete() returning true proves the drag wrote the file anew.
        file.delete();
        // Without a window manager the frame does not learn where it was mapped; moving it puts
        // it where the robot expects it.
        Editor.edt(() -> e.frame.setLocation(40, 30));
        JComponent label = Editor.find(e.frame, MainFrame.DragCapableLabel.class, l -> true);
        Point from = center(label);
        Point to = center(e.frame.getRootPane());

        Robot robot = new Robot();
        // A 100 ms pause after each robot event, plus waitForIdle, lets drag-and-drop notice the
        // gesture before the pointer moves on.
        robot.setAutoDelay(100);
        robot.waitForIdle();
        robot.mouseMove(from.x, from.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // Ten steps from the label's centre to the root pane's centre. At i = 5, for example, the
        // pointer is halfway.
        for (int i = 1; i <= 10; i++) {
            robot.mouseMove(from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10);
        }
        Thread.sleep(300);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);

        // Polls for up to 5 s until the model's width changes from the red 200 to 300, the width
        // of the file that was dropped and opened.
        for (int i = 0; i < 100 && e.model.getScreenshot().getImage().getWidth() != 300; i++) {
            Thread.sleep(50);
        }
        assertTrue(file.delete());
        assertEquals(300, e.model.getScreenshot().getImage().getWidth());
    }

    /**
     * Robot input needs screen positions, so the component's centre is converted on the event
     * thread.
     */
    private static Point center(JComponent c) throws Exception {
        Point[] p = new Point[1];
        Editor.edt(() -> {
            p[0] = c.getLocationOnScreen();
            p[0].translate(c.getWidth() / 2, c.getHeight() / 2);
        });
        return p[0];
    }
}
