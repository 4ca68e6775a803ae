// Stand-in for the modified hellocharts line chart: draws the axes and keeps the left axis's geometry for the draw hook.
package lecho.lib.hellocharts.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.Viewport;

public class AxesRenderer {
    private final float density;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final List<Float> leftLabelValues = new ArrayList<Float>();
    private final List<Float> leftLabelPositions = new ArrayList<Float>();
    private final List<char[]> leftLabelTexts = new ArrayList<char[]>();
    private final PointF leftAxisStart = new PointF();
    private final PointF leftAxisEnd = new PointF();

    public AxesRenderer(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        linePaint.setStrokeWidth(Math.max(1, density));
    }

    /** Pixel y of each left axis label drawn in the last frame, from the bottom label up. */
    public List<Float> getLeftLabelPositions() {
        return leftLabelPositions;
    }

    /** Text of each left axis label drawn in the last frame, in the order of getLeftLabelPositions. */
    public List<char[]> getLeftLabelTexts() {
        return leftLabelTexts;
    }

    /** Top end of the left axis line in the last frame. */
    public PointF getLeftAxisStart() {
        return leftAxisStart;
    }

    /** Bottom end of the left axis line in the last frame. */
    public PointF getLeftAxisEnd() {
        return leftAxisEnd;
    }

    public float getLabelHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    public float getMaxLabelWidth(Axis axis) {
        float width = 0;
        if (axis != null) {
            for (AxisValue value : axis.getValues()) {
                char[] label = value.getLabelAsChars();
                width = Math.max(width, textPaint.measureText(label, 0, label.length));
            }
        }
        return width;
    }

    /**
     * Works out the left axis's labels for this frame: its own values if it has them, else labels
     * stepping evenly from the viewport's bottom up to its top, as many as fit in contentHeight.
     * Returns the width left of the axis line that the labels and the level bar beside it need.
     */
    public float prepareLeftAxis(Axis axis, Viewport viewport, float contentHeight) {
        leftLabelValues.clear();
        leftLabelTexts.clear();
        if (axis == null)
            return 0;
        if (!axis.getValues().isEmpty()) {
            for (AxisValue value : axis.getValues()) {
                leftLabelValues.add(value.getValue());
                leftLabelTexts.add(value.getLabelAsChars());
            }
        } else {
            float range = viewport.top - viewport.bottom;
            int steps = 0;
            if (range > 0) {
                int maxSteps = Math.max(1, Math.min(6, (int) (contentHeight / (getLabelHeight() * 2))));
                long tenths = Math.round(range * 10);
                steps = maxSteps;
                // Prefers a whole-number step, then a step with one decimal.
                search:
                for (int unit = 10; unit >= 1; unit /= 10) {
                    for (int n = maxSteps; n >= (unit == 10 ? 2 : 1); n--) {
                        if (tenths % (n * unit) == 0) {
                            steps = n;
                            break search;
                        }
                    }
                }
            }
            for (int i = 0; i <= steps; i++) {
                double value = steps == 0 ? viewport.bottom : viewport.bottom + (double) range * i / steps;
                String text = Math.abs(value - Math.round(value)) < 0.001 ? String.valueOf(Math.round(value))
                        : String.format(Locale.US, "%.1f", value);
                leftLabelValues.add((float) value);
                leftLabelTexts.add(text.toCharArray());
            }
        }
        float width = 0;
        for (char[] text : leftLabelTexts)
            width = Math.max(width, textPaint.measureText(text, 0, text.length));
        return width + getLeftLabelGap();
    }

    /** Room between the left labels and the axis line, where the draw hook paints its level bar. */
    private float getLeftLabelGap() {
        return 24 * density;
    }

    /**
     * Draws grid lines, axis lines and labels of both axes. content is the plotting area (its left
     * edge is the left axis line, its bottom edge the value of viewport.bottom); dataLeft and
     * dataRight are where the viewport's left and right values fall.
     */
    public void draw(Canvas canvas, LineChartData data, Viewport viewport, RectF content,
                     float dataLeft, float dataRight, float bottomLabelOffset) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        leftLabelPositions.clear();
        leftAxisStart.set(content.left, content.top);
        leftAxisEnd.set(content.left, content.bottom);

        // Only the left and bottom axes exist in this stub; hellocharts can also draw top and
        // right axes.
        Axis left = data.getAxisYLeft();
        if (left != null) {
            textPaint.setColor(left.getTextColor());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            linePaint.setColor(left.getLineColor());
            for (int i = 0; i < leftLabelValues.size(); i++) {
                float y = computeRawY(viewport, content, leftLabelValues.get(i));
                if (left.hasLines())
                    canvas.drawLine(content.left, y, content.right, y, linePaint);
                char[] text = leftLabelTexts.get(i);
                canvas.drawText(text, 0, text.length, content.left - getLeftLabelGap(),
                        y - (fm.ascent + fm.descent) / 2, textPaint);
                leftLabelPositions.add(y);
            }
            if (left.hasSeparationLine())
                canvas.drawLine(content.left, content.top, content.left, content.bottom, linePaint);
        }

        Axis bottom = data.getAxisXBottom();
        if (bottom != null) {
            textPaint.setColor(bottom.getTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            linePaint.setColor(bottom.getLineColor());
            for (AxisValue value : bottom.getValues()) {
                float x = computeRawX(viewport, dataLeft, dataRight, value.getValue());
                if (x < content.left - 1 || x > content.right + 1)
                    continue;
                if (bottom.hasLines())
                    canvas.drawLine(x, content.top, x, content.bottom, linePaint);
                char[] text = value.getLabelAsChars();
                canvas.drawText(text, 0, text.length, x, content.bottom + bottomLabelOffset - fm.ascent, textPaint);
            }
            if (bottom.hasSeparationLine())
                canvas.drawLine(content.left, content.bottom, content.right, content.bottom, linePaint);
        }
    }

    public static float computeRawX(Viewport viewport, float dataLeft, float dataRight, float x) {
        float span = viewport.right - viewport.left;
        if (span == 0)
            return (dataLeft + dataRight) / 2;
        return dataLeft + (x - viewport.left) * (dataRight - dataLeft) / span;
    }

    public static float computeRawY(Viewport viewport, RectF content, float y) {
        float span = viewport.top - viewport.bottom;
        if (span == 0)
            return content.bottom;
        return content.bottom - (y - viewport.bottom) * content.height() / span;
    }
}
