// Stand-in for the modified hellocharts line chart: one point, with its own icon and colour resources.
package lecho.lib.hellocharts.model;

public class PointValue {
    private float x;
    private float y;
    private String label;
    private int colorRes;
    private int iconRes;

    public PointValue(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getLabel() {
        return label;
    }

    public PointValue setLabel(String label) {
        this.label = label;
        return this;
    }

    /** Colour resource of the line segment that starts at this point; 0 uses the line's colour. */
    public int getColorRes() {
        return colorRes;
    }

    public PointValue setColorRes(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    /** Drawable resource drawn at this point when the line's shape is ValueShape.RES. */
    public int getIconRes() {
        return iconRes;
    }

    public PointValue setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }
}
