package com.solletia.ss.io;

import com.solletia.ss.cfg.AppConfiguration;
import com.solletia.ss.core.SsModel;
import com.solletia.ss.shape.SsAnonymiser;
import com.solletia.ss.shape.SsArrow;
import com.solletia.ss.shape.SsCropBox;
import com.solletia.ss.shape.SsEllipse;
import com.solletia.ss.shape.SsImageShape;
import com.solletia.ss.shape.SsLine;
import com.solletia.ss.shape.SsMagnifier;
import com.solletia.ss.shape.SsNumberMarker;
import com.solletia.ss.shape.SsRectangle;
import com.solletia.ss.shape.SsScreenshot;
import com.solletia.ss.shape.SsScribble;
import com.solletia.ss.shape.SsText;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * What job 9's .ss file rests on: every shape kind, with its own settings, comes back as saved.
 */
public class ModelPersistenceManagerTest {
    private static Point2D.Double p(double x, double y) {
        return new Point2D.Double(x, y);
    }

    @Test
    public void everyShapeKindComesBackFromAnSsFile() throws Exception {
        SsModel model = new SsModel(new AppConfiguration());
        // The framing type, crop box, zoom and save-at-1:1 flag are saved along with the shapes.
        model.setScreenshot(new SsScreenshot(Color.WHITE, 0, SsScreenshot.FramingType.BLURRED_EDGE, p(0, 0), p(120, 90),
                new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB)));
        // The crop box reaches past the screenshot into negative coordinates, so negative values
        // must survive the round trip.
        model.setCropBox(new SsCropBox(p(-10, -20), p(130, 95)));
        model.setZoomRatio(1.5);
        model.setSaveAt1to1(false);

        // A translucent colour, so that alpha is saved as well.
        Color c = new Color(200, 30, 40, 180);
        SsEllipse ellipse = new SsEllipse(c, 3, false, p(10, 10), p(40, 30));
        ellipse.setType(SsEllipse.Type.MARKER);
        model.addShape(ellipse);
        model.addShape(new SsArrow(c, 7, true, p(5, 5), p(60, 40), p(30, 10), SsArrow.ArrowType.CIRCLE_AND_LINE));
        model.addShape(new SsLine(c, 2, true, p(1, 2), p(3, 80)));
        model.addShape(new SsRectangle(c, 5, false, p(2, 3), p(50, 60)));
        model.addShape(new SsScribble(c, 2, false, Arrays.asList(p(1, 1), p(5, 8), p(9, 3))));
        model.addShape(new SsMagnifier(c, 4, true, p(40, 40), p(80, 70)));
        model.addShape(new SsAnonymiser(SsAnonymiser.FilterType.PIXELLATE, 1, false, p(0, 0), p(30, 20)));
        model.addShape(new SsNumberMarker(p(70, 70), c, 5, false, model));
        model.addShape(new SsImageShape(c, 0, true, p(5, 50), p(25, 60), new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB)));
        // The text holds characters that markup formats escape, so escaping must round-trip.
        model.addShape(new SsText(c, 4, true, p(20, 60), "a < \"b\" & c", new FontRenderContext(null, true, true), new Font("Serif", Font.BOLD, 18)));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ModelPersistenceManager().save(out, model);
        SsModel loaded = new SsModel(new AppConfiguration());
        new ModelPersistenceManager().load(new ByteArrayInputStream(out.toByteArray()), loaded);

        // Ten addShape calls. The screenshot and crop box are set separately and not counted.
        assertEquals(10, loaded.getShapesCount());
        // The comparison rests on the model's equals, which covers everything set above.
        assertEquals(model, loaded);
    }
}
