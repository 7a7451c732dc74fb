/*
 * Offers four radio-style buttons, one per listed arrow type, each showing a real SsArrow painted
 * into a 50x30 icon. Clicking a button stores its type in arrowType, which getArrowType returns.
 * setArrowType sets the field and then clicks the matching button through a switch on the type.
 */
package com.solletia.ss.ui.swing;

import com.solletia.ss.core.ViewParametersImpl;
import com.solletia.ss.shape.SsArrow;
import com.solletia.ss.shape.SsShape;
import com.solletia.ss.ui.FlatRadioButton;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class SsArrowTypeSelectionComponent extends Box {

  /**
   * The buttons are kept as fields so setArrowType can click the one for a given type. They are
   * added left to right in the order type1 to type4.
   */
  private final FlatRadioButton             type1;
  private final FlatRadioButton             type2;
  private final FlatRadioButton             type3;
  private final FlatRadioButton             type4;
  private       SsArrow.ArrowType arrowType;

  /**
   * Paints the shape's own view into a transparent ARGB image of the given size. Antialiasing is
   * set first so the diagonal edges stay smooth at icon size.
   */
  private Image prepareImage(final SsShape shape, final int width, final int height) {

      final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      final Graphics2D g = image.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
      shape.getView().paint(g, image, false, new ViewParametersImpl(1.0, new Point(0, 0)), false, null);
      g.dispose();
      return image;
  }

  public SsArrowTypeSelectionComponent(SsArrow.ArrowType arrowType) {
      super(BoxLayout.X_AXIS);

      // Set before the buttons exist; after that, it changes only when a button is clicked or
      // setArrowType is called.
      this.arrowType = arrowType;

      List<FlatRadioButton> group = new ArrayList<FlatRadioButton>();

      type1 = createArrowButton(group, SsArrow.ArrowType.NORMAL_SHAFT_NORMAL_HEAD, arrowType == SsArrow.ArrowType.NORMAL_SHAFT_NORMAL_HEAD);
      add(Box.createHorizontalStrut(4));
      type2 = createArrowButton(group, SsArrow.ArrowType.TRIANGLE_SHAFT, arrowType == SsArrow.ArrowType.TRIANGLE_SHAFT);
      add(Box.createHorizontalStrut(4));
      type3 = createArrowButton(group, SsArrow.ArrowType.NORMAL_SHAFT, arrowType == SsArrow.ArrowType.NORMAL_SHAFT);
      add(Box.createHorizontalStrut(4));
      type4 = createArrowButton(group, SsArrow.ArrowType.CIRCLE_AND_LINE, arrowType == SsArrow.ArrowType.CIRCLE_AND_LINE);
  }

  private FlatRadioButton createArrowButton(List<FlatRadioButton> group, final SsArrow.ArrowType arrowTypeArg, boolean isSelected) {
      // the circle-and-line arrow needs a shorter preview to fit into the icon
      int adjustement = (arrowTypeArg == SsArrow.ArrowType.CIRCLE_AND_LINE) ? 7 : 0;
      // The preview arrow runs from the lower-left (3,27) to the upper-right (47,3); for
      // CIRCLE_AND_LINE the end moves to (40,10). Its color is the label foreground of the current
      // look and feel.
      FlatRadioButton flatRadioButton = new FlatRadioButton(new ImageIcon(prepareImage(new SsArrow(new JLabel().getForeground(), 4, true, new Point2D.Double(3, 27), new Point2D.Double(47 - adjustement, 3 + adjustement), arrowTypeArg), 50, 30)), group);
      flatRadioButton.addActionListener(new ActionListener() {
          @Override public void actionPerformed(ActionEvent e) {
              arrowType = arrowTypeArg;
          }
      });

      group.add(flatRadioButton);
      add(flatRadioButton);

      // The button whose type equals the constructor argument starts selected; any other argument
      // leaves all four unselected.
      flatRadioButton.setSelected(isSelected);

      return flatRadioButton;
  }

  public SsArrow.ArrowType getArrowType() {
      return arrowType;
  }

  public void setArrowType(SsArrow.ArrowType arrowType) {
      this.arrowType = arrowType;
      // A type not handled by the switch updates only the field and clicks no button.
      switch (arrowType) {
          case NORMAL_SHAFT:
              type3.doClick();
              break;
          case NORMAL_SHAFT_NORMAL_HEAD:
              type1.doClick();
              break;
          case TRIANGLE_SHAFT:
              type2.doClick();
              break;
          case CIRCLE_AND_LINE:
              type4.doClick();
              break;
      }
  }
}
