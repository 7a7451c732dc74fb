/*
 * Offers a horizontal row of radio-style buttons, one per FilterType value. Each icon shows the
 * word "Secret!" with its right half run through that filter. Each button's action listener stores
 * its type in selectedFilterType, which getSelectedFilterType reports. setSelectedFilterType finds
 * the button by the enum ordinal, which works because the constructor fills checkBoxes in values()
 * order.
 */
package com.solletia.ss.ui.swing;

import com.solletia.ss.shape.SsAnonymiser;
import com.solletia.ss.shape.SsAnonymiserView;
import com.solletia.ss.ui.FlatRadioButton;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class SsAnonymiserFilterTypeSelectionComponent extends Box {

  /**
   * Indexed by FilterType ordinal, with one slot per enum constant.
   */
  private final FlatRadioButton[]         checkBoxes = new FlatRadioButton[SsAnonymiser.FilterType.values().length];
  private       SsAnonymiser.FilterType   selectedFilterType;

  private final static int TEXT_WIDTH = 70;

  /**
   * Renders a 70x30 preview. The text is drawn plainly, then its right 35 px are filtered and
   * written back in place, so the icon shows unfiltered and filtered text side by side.
   */
  private static Image prepareImage(final SsAnonymiser.FilterType filterType) {

      final BufferedImage image = new BufferedImage(TEXT_WIDTH, 30, BufferedImage.TYPE_INT_ARGB);
      final Graphics2D g = image.createGraphics();
      try {
          g.setFont(new Font("Arial", Font.BOLD, 20));
          g.setColor(new JLabel().getForeground());

          // A baseline of 23 leaves 7 px below it for descenders in the 30 px image.
          g.drawString("Secret!", 0, 30 - 7 );

          BufferedImageOp filter = SsAnonymiserView.getFilter(filterType, getIntensity(filterType));

          final Composite composite = g.getComposite();

          // apply the filter to the right half of the text only
          g.setComposite(AlphaComposite.Src);
          g.drawImage(image.getSubimage(35, 0, TEXT_WIDTH / 2, 30), filter, TEXT_WIDTH / 2, 0);
          g.setComposite(composite);
      } finally {
          g.dispose();
      }

      return image;
  }

  /**
   * This strength is used only for the icon preview; types not listed get 5.
   */
  private static int getIntensity(SsAnonymiser.FilterType filterType) {
      switch(filterType) {
          case GAUSSIAN_BLUR: return 7;
          case PIXELLATE: return 4;
          case BLOCK: return 3;
          case BOX_BLUR: return 3;
          default: return 5;
      }
  }

  public SsAnonymiserFilterTypeSelectionComponent(SsAnonymiser.FilterType initialSelection) {
      super(BoxLayout.X_AXIS);

      List<FlatRadioButton> group = new ArrayList<FlatRadioButton>();

      SsAnonymiser.FilterType[] filterTypes = SsAnonymiser.FilterType.values();
      for (int i = 0; i < filterTypes.length; ++i) {
          final SsAnonymiser.FilterType filterType = filterTypes[i];
          // Passing null as initialSelection selects no button.
          checkBoxes[i] = createFilterTypeButton(group, filterType, initialSelection == filterType);
          selectedFilterType = initialSelection;

          // Puts a 4 px strut between neighbours but not after the last button, so n types give
          // n-1 gaps.
          if(i < filterTypes.length - 1) {
              add(Box.createHorizontalStrut(4));
          }
      }
  }

  private FlatRadioButton createFilterTypeButton(List<FlatRadioButton> group, final SsAnonymiser.FilterType filterType, boolean isSelected) {
      FlatRadioButton checkBox = new FlatRadioButton(new ImageIcon(prepareImage(filterType)), group);
      checkBox.setToolTipText(filterType.getName());
      checkBox.addActionListener(new ActionListener() {
          @Override public void actionPerformed(ActionEvent e) {
              selectedFilterType = filterType;
          }
      });

      group.add(checkBox);
      add(checkBox);

      checkBox.setSelected(isSelected);

      return checkBox;
  }

  public SsAnonymiser.FilterType getSelectedFilterType() {
      return selectedFilterType;
  }

  public void setSelectedFilterType(SsAnonymiser.FilterType selectedFilterType) {
      this.selectedFilterType = selectedFilterType;
      // doClick fires the action listener, which stores the same value again. A null argument
      // throws NullPointerException at ordinal().
      checkBoxes[selectedFilterType.ordinal()].doClick();
  }
}
