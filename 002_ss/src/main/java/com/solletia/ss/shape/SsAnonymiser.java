/*
 * A rectangular shape that marks an area to be obscured rather than painted. Its color is fixed to
 * white, and its SsAnonymiserView filters the already rendered pixels beneath it with the chosen
 * FilterType, using the shape's thickness as strength. Changing the filter type notifies listeners
 * like the other setters, and the type takes part in isEqual.
 */
package com.solletia.ss.shape;

import java.awt.Color;
import java.awt.geom.Point2D;

import org.jetbrains.annotations.NotNull;

public class SsAnonymiser extends SsSolidRectangularShape {
    public enum FilterType {
        /**
         * The string is what getName returns for display; isEqual and the view's filter switch
         * compare the constants themselves.
         */
        BOX_BLUR("Box Blur"),
        BLOCK("Block"),
        GAUSSIAN_BLUR("Gausian Blur"),
        PIXELLATE("Pixellate")
        ;

        private final String name;

        FilterType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

    }

    private FilterType filterType;

    public SsAnonymiser(FilterType filterType, int thickness, boolean hasShadow, @NotNull Point2D.Double startPoint, @NotNull Point2D.Double endPoint) {
        super(Color.WHITE, thickness, hasShadow, startPoint, endPoint);
        this.filterType = filterType;
    }

    public void setFilterType(FilterType filterType) {
        // Enum constants are singletons, so identity comparison suffices and an unchanged type
        // sends no notification.
        if (filterType != this.filterType) {
            this.filterType = filterType;
            shapeChanged();
        }
    }

    @Override
    protected SsShapeView createView() {
        return new SsAnonymiserView(this);
    }

    public FilterType getFilterType() {
        return filterType;
    }

    @NotNull
    public String getName() {
        return "Anonymiser";
    }

    public boolean isEqual(SsShape o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        //noinspection SimplifiableIfStatement
        if (!super.isEqual(o)) return false;

        SsAnonymiser that = (SsAnonymiser) o;

        if (filterType != that.filterType) return false;

        return true;
    }

    public String toString() {
        return "SsAnonymiser{" +
                "filterType=" + filterType +
                "} " + super.toString();
    }
}
