// Stand-in for the modified hellocharts line chart: the lines and axes a LineChartView draws.
package lecho.lib.hellocharts.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineChartData {
    private List<Line> lines = new ArrayList<Line>();
    private Axis axisXBottom;
    private Axis axisYLeft;
    private float baseValue = 0;
    private int valueLabelsTextColor = Color.WHITE;

    public LineChartData(List<Line> lines) {
        if (lines != null)
            this.lines = lines;
    }

    public List<Line> getLines() {
        return lines;
    }

    public LineChartData setAxisXBottom(Axis axis) {
        axisXBottom = axis;
        return this;
    }

    public Axis getAxisXBottom() {
        return axisXBottom;
    }

    public LineChartData setAxisYLeft(Axis axis) {
        axisYLeft = axis;
        return this;
    }

    public Axis getAxisYLeft() {
        return axisYLeft;
    }

    /** The value a filled line is filled down to; an infinite value fills to the chart's bottom edge. */
    public LineChartData setBaseValue(float baseValue) {
        this.baseValue = baseValue;
        return this;
    }

    public float getBaseValue() {
        return baseValue;
    }

    public LineChartData setValueLabelsTextColor(int color) {
        valueLabelsTextColor = color;
        return this;
    }

    public int getValueLabelsTextColor() {
        return valueLabelsTextColor;
    }
}
