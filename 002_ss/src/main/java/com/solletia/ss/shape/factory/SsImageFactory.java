/*
 * Creates an image shape by asking the user for a file, loading it through the main frame, and
 * centring the image at its natural pixel size on the press point. Two steps can come back empty,
 * and either one makes createShape return null, so callers must expect no shape.
 */
package com.solletia.ss.shape.factory;

import com.solletia.ss.core.SsModel;
import com.solletia.ss.shape.SsImageShape;
import com.solletia.ss.ui.MainFrame;
import com.solletia.ss.util.FileUtil;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;

public class SsImageFactory implements SsShapeFactory<SsImageShape> {

    private final MainFrame mainFrame;

    public SsImageFactory(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    @Override
    public SsImageShape createShape(SsModel model, Point2D.Double pStart, Color color, int lineThickness, boolean shapeShadow) {
        // The chooser opens in the last used directory from the model's settings; a null result
        // means no file was picked.
        File chosenFile = FileUtil.chooseFile(mainFrame, model.getSettings().getLastUsedDir(), false);
        if (chosenFile != null) {
            // loadFile may also give null, which falls through to the null return below.
            BufferedImage img = mainFrame.loadFile(chosenFile);
            if (img != null) {
                // getWidth()/2 is integer division, so an odd size shifts the centre: a
                // 101-pixel-wide image at x 50 gets corners at x 0 and x 101.
                Point2D.Double pStartImg = new Point2D.Double(pStart.x - img.getWidth()/2, pStart.y - img.getHeight()/2);
                Point2D.Double pEndImg = new Point2D.Double(pStartImg.x + img.getWidth(), pStartImg.y + img.getHeight());
                return new SsImageShape(color, lineThickness, shapeShadow, pStartImg, pEndImg, img);
            }
        }
        return null;
    }

    @Override
    public Class<SsImageShape> getCreatedType() {
        return SsImageShape.class;
    }
}
