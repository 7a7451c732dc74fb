/*
 * Makes a label a drag source that copies a fixed Transferable: the constructor registers this
 * object with the default drag source, and each recognised gesture on an enabled label clears its
 * hover state and starts the drag with the default cursor.
 */
package com.solletia.ss.dnd;

import com.solletia.ss.ui.MainFrame;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;

public class JLabelDragSource implements DragGestureListener {
  final private MainFrame.DragCapableLabel component;
  final private Transferable transferable;

  public JLabelDragSource(MainFrame.DragCapableLabel component, Transferable transferable) {
    this.component = component;
    this.transferable = transferable;
    final DragSource dragSource = DragSource.getDefaultDragSource();
    dragSource.createDefaultDragGestureRecognizer(component,
            DnDConstants.ACTION_COPY, this);
  }

  @Override
  public void dragGestureRecognized(DragGestureEvent dge) {
    if(component.isEnabled()) {
      component.setHover(false);
      dge.startDrag(null, transferable);
    }
  }
}
