// Stand-in for the modified hellocharts line chart: how a point is drawn (RES draws the point's icon).
package lecho.lib.hellocharts.model;

public enum ValueShape {
    /** A filled circle in the line's point colour. */
    CIRCLE,
    /** The point's icon drawable (PointValue.setIconRes), centred on the point. */
    RES
}
