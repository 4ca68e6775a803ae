// Stand-in for the modified hellocharts line chart: an axis; without values a vertical axis labels itself.
package lecho.lib.hellocharts.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class Axis {
    /**
     * A bottom axis never given values draws no labels in this stub, whereas hellocharts
     * auto-generates labels for an axis built without values.
     */
    private List<AxisValue> values = new ArrayList<AxisValue>();
    private boolean hasLines = false;
    private boolean hasSeparationLine = true;
    private int textColor = Color.LTGRAY;
    private int lineColor = Color.LTGRAY;

    public Axis() {
    }

    /** Fixed labels. A vertical axis with none steps its labels evenly from the viewport's bottom to its top. */
    public Axis setValues(List<AxisValue> values) {
        this.values = values == null ? new ArrayList<AxisValue>() : values;
        return this;
    }

    public List<AxisValue> getValues() {
        return values;
    }

    /** Grid lines across the chart at each label. */
    public Axis setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public boolean hasLines() {
        return hasLines;
    }

    /** The axis line itself, between the labels and the chart. */
    public Axis setHasSeparationLine(boolean hasSeparationLine) {
        this.hasSeparationLine = hasSeparationLine;
        return this;
    }

    public boolean hasSeparationLine() {
        return hasSeparationLine;
    }

    public Axis setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public Axis setLineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public int getLineColor() {
        return lineColor;
    }
}
