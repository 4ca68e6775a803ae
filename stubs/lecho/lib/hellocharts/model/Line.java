// Stand-in for the modified hellocharts line chart: one line of points and how it is drawn.
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.util.ChartUtils;

public class Line {
    private List<PointValue> values = new ArrayList<PointValue>();
    private int color = ChartUtils.LINE_COLOR;
    /**
     * Fixed default here; in hellocharts an unset point colour follows the line's colour.
     */
    private int pointColor = ChartUtils.POINT_COLOR;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean hasPoints = true;
    private boolean hasLines = true;
    private boolean hasLabels = false;
    private boolean hasLabelsOnlyForSelected = false;
    private boolean cubic = false;
    private boolean filled = false;

    public Line(List<PointValue> values) {
        if (values != null)
            this.values = values;
    }

    public List<PointValue> getValues() {
        return values;
    }

    /** Colour of segments whose starting point has no colour resource, and of the fill. */
    public Line setColor(int color) {
        this.color = color;
        return this;
    }

    public int getColor() {
        return color;
    }

    /** Colour of CIRCLE points, and of RES points that have no icon. */
    public Line setPointColor(int pointColor) {
        this.pointColor = pointColor;
        return this;
    }

    public int getPointColor() {
        return pointColor;
    }

    public Line setShape(ValueShape shape) {
        this.shape = shape;
        return this;
    }

    public ValueShape getShape() {
        return shape;
    }

    public Line setHasPoints(boolean hasPoints) {
        this.hasPoints = hasPoints;
        return this;
    }

    public boolean hasPoints() {
        return hasPoints;
    }

    public Line setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public boolean hasLines() {
        return hasLines;
    }

    /** Each point's label (or its value) above the point. */
    public Line setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
        return this;
    }

    public boolean hasLabels() {
        return hasLabels;
    }

    /** This chart has no selection, so labels only for the selected point means no labels. */
    public Line setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
        // Unlike hellocharts, the two label flags do not clear each other here; the view draws
        // labels only with hasLabels on and this flag off.
        this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
        return this;
    }

    public boolean hasLabelsOnlyForSelected() {
        return hasLabelsOnlyForSelected;
    }

    public Line setCubic(boolean cubic) {
        this.cubic = cubic;
        return this;
    }

    public boolean isCubic() {
        return cubic;
    }

    /** Fills the area between the line and the data's base value. */
    public Line setFilled(boolean filled) {
        this.filled = filled;
        return this;
    }

    public boolean isFilled() {
        return filled;
    }
}
