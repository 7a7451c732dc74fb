/*
 * Undoable reset of an image shape to the pixel size of its image. The displayed size is
 * remembered at construction for undo. Repeated resets of the same shape merge into one step.
 */
package com.solletia.ss.command;

import com.solletia.ss.shape.SsImageShape;

public class ResetImageToOriginalSizeCommand implements SsCommand {
    private final SsImageShape imageShape;
    private final int originalWidth;
    private final int originalHeight;

    /**
     * Remembers the shape's displayed size, which Undo restores.
     */
    public ResetImageToOriginalSizeCommand(SsImageShape imageShape) {
        this.imageShape = imageShape;
        // The casts truncate. Example: a displayed 150.7 by 80.2 is stored as 150 by 80, and undo
        // restores that.
        originalWidth = (int) imageShape.getWidth();
        originalHeight = (int) imageShape.getHeight();
    }

    @Override
    public void execute() {
        // The target is the pixel size of the underlying image, whatever size the shape is shown
        // at.
        imageShape.setSize(imageShape.getImage().getWidth(), imageShape.getImage().getHeight());
    }

    @Override
    public void unexecute() {
        imageShape.setSize(originalWidth, originalHeight);
    }

    @Override
    public String getName() {
        return "Reset Image to Original Size";
    }

    @Override
    public boolean merge(SsCommand another) {
        if (another.getClass() == ResetImageToOriginalSizeCommand.class) {
            ResetImageToOriginalSizeCommand other = (ResetImageToOriginalSizeCommand) another;
            // A second reset of the same shape changes nothing more, so it is absorbed and undo
            // keeps the first remembered size.
            if (other.imageShape == imageShape) {
                return true;
            }
        }
        return false;
    }
}
