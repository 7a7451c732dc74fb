package com.solletia.ss.geom;

/**
 * Class {@link SsDimension} specifies the width and height of a rectangular component.
 * <p>
 * <p/>
 * This class is similar to {@link java.awt.Dimension} class but properties of this class (width and height) are
 * immutable. Constructor is the only way to create instance of this class.
 */
public class SsDimension {
	/* Public immutable fields */

	/**
	 * The width dimension; negative values can be used.
	 */
	public final int width;

	/**
	 * The height dimension; negative values can be used.
	 */
	public final int height;

	/**
	 * Constructs a new SsDimension, initialized to the specified width and height.
	 *
	 * @param width  the specified width.
	 * @param height the specified height.
	 */
	public SsDimension(final int width, final int height) {
		// No validation is done, so zero or negative sizes are stored as given.
		this.width = width;
		this.height = height;
	}
}
