// Stand-in for the modified hellocharts line chart: a plain line-chart View with a draw hook (no touch, no animation).
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.renderer.AxesRenderer;

public class LineChartView extends View {
    private LineChartData data;
    private final Viewport maximumViewport = new Viewport();
    private final Viewport currentViewport = new Viewport();
    private final AxesRenderer axesRenderer;
    private ChartDrawHook hook;
    private final float density;
    private final RectF content = new RectF();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        axesRenderer = new AxesRenderer(context);
        linePaint.setStyle(Paint.Style.STROKE);
        // Fixed at 2dp for every line here; hellocharts takes each Line's stroke width, 3dp by
        // default.
        linePaint.setStrokeWidth(2 * density);
        labelPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sets the data; both viewports become the range of its points. */
    public void setLineChartData(LineChartData data) {
        // Null data throws here, where hellocharts substitutes dummy data.
        this.data = data;
        boolean first = true;
        for (Line line : data.getLines()) {
            for (PointValue p : line.getValues()) {
                if (first) {
                    maximumViewport.left = maximumViewport.right = p.getX();
                    maximumViewport.top = maximumViewport.bottom = p.getY();
                    first = false;
                }
                maximumViewport.left = Math.min(maximumViewport.left, p.getX());
                maximumViewport.right = Math.max(maximumViewport.right, p.getX());
                maximumViewport.bottom = Math.min(maximumViewport.bottom, p.getY());
                maximumViewport.top = Math.max(maximumViewport.top, p.getY());
            }
        }
        if (first)
            maximumViewport.set(new Viewport());
        currentViewport.set(maximumViewport);
        invalidate();
    }

    public Viewport getMaximumViewport() {
        return maximumViewport;
    }

    public void setMaximumViewport(Viewport viewport) {
        maximumViewport.set(viewport);
        invalidate();
    }

    /** The range drawn. */
    public void setCurrentViewport(Viewport viewport) {
        // Taken as given here; hellocharts clamps the current viewport to lie within the maximum
        // viewport.
        currentViewport.set(viewport);
        invalidate();
    }

    /** This stand-in does not animate: same as setCurrentViewport. */
    public void setCurrentViewportWithAnimation(Viewport viewport) {
        setCurrentViewport(viewport);
    }

    /** Kept for the callers; this stand-in handles no touch, so it never scrolls. */
    public void setScrollEnabled(boolean scrollEnabled) {
    }

    public AxesRenderer getAxesRenderer() {
        return axesRenderer;
    }

    /** The hook is called at the end of every frame this view draws. */
    public void setHook(ChartDrawHook hook) {
        this.hook = hook;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null)
            return;
        Viewport vp = currentViewport;
        float labelHeight = axesRenderer.getLabelHeight();

        // Room the points need: half an icon (or a dot) each way, plus a value label above.
        float iconHalfW = 4 * density, iconHalfH = 4 * density;
        boolean valueLabels = false;
        for (Line line : data.getLines()) {
            valueLabels |= line.hasLabels() && !line.hasLabelsOnlyForSelected();
            if (line.hasPoints() && line.getShape() == ValueShape.RES) {
                for (PointValue p : line.getValues()) {
                    Drawable icon = getIcon(p);
                    if (icon != null) {
                        iconHalfW = Math.max(iconHalfW, icon.getBounds().width() / 2f);
                        iconHalfH = Math.max(iconHalfH, icon.getBounds().height() / 2f);
                    }
                }
            }
        }
        float gap = 4 * density;
        content.top = getPaddingTop() + Math.max(labelHeight / 2, iconHalfH + (valueLabels ? labelHeight : 0)) + gap;
        content.bottom = getHeight() - getPaddingBottom() - iconHalfH
                - (data.getAxisXBottom() != null ? labelHeight + gap : 0);
        content.left = getPaddingLeft() + axesRenderer.prepareLeftAxis(data.getAxisYLeft(), vp, content.height()) + gap;
        content.right = getWidth() - getPaddingRight() - gap;
        float inset = Math.max(iconHalfW, axesRenderer.getMaxLabelWidth(data.getAxisXBottom()) / 2) + gap;
        float dataLeft = content.left + inset;
        float dataRight = content.right - inset;

        axesRenderer.draw(canvas, data, vp, content, dataLeft, dataRight, iconHalfH + gap / 2);

        for (Line line : data.getLines()) {
            List<PointValue> values = line.getValues();
            int n = values.size();
            float[] xs = new float[n];
            float[] ys = new float[n];
            for (int i = 0; i < n; i++) {
                xs[i] = AxesRenderer.computeRawX(vp, dataLeft, dataRight, values.get(i).getX());
                ys[i] = AxesRenderer.computeRawY(vp, content, values.get(i).getY());
            }
            if (line.hasLines() && n > 1) {
                if (line.isFilled()) {
                    float base = Float.isInfinite(data.getBaseValue()) ? content.bottom
                            : AxesRenderer.computeRawY(vp, content, data.getBaseValue());
                    Path fill = new Path();
                    fill.moveTo(xs[0], base);
                    fill.lineTo(xs[0], ys[0]);
                    for (int i = 0; i < n - 1; i++)
                        addSegment(fill, line, xs, ys, i);
                    fill.lineTo(xs[n - 1], base);
                    fill.close();
                    pointPaint.setColor(line.getColor());
                    pointPaint.setAlpha(64);
                    canvas.drawPath(fill, pointPaint);
                    pointPaint.setAlpha(255);
                }
                // Each segment takes the colour resource of the point it starts from.
                for (int i = 0; i < n - 1; i++) {
                    int colorRes = values.get(i).getColorRes();
                    linePaint.setColor(colorRes != 0 ? getResources().getColor(colorRes) : line.getColor());
                    Path segment = new Path();
                    segment.moveTo(xs[i], ys[i]);
                    addSegment(segment, line, xs, ys, i);
                    canvas.drawPath(segment, linePaint);
                }
            }
            float halfH = 4 * density;
            for (int i = 0; i < n; i++) {
                PointValue p = values.get(i);
                Drawable icon = line.getShape() == ValueShape.RES ? getIcon(p) : null;
                if (line.hasPoints()) {
                    if (icon != null) {
                        int w = icon.getBounds().width(), h = icon.getBounds().height();
                        icon.setBounds((int) (xs[i] - w / 2f), (int) (ys[i] - h / 2f),
                                (int) (xs[i] - w / 2f) + w, (int) (ys[i] - h / 2f) + h);
                        icon.draw(canvas);
                        halfH = h / 2f;
                    } else {
                        pointPaint.setColor(line.getPointColor());
                        // Radius fixed at 4dp here; hellocharts uses each Line's point radius, 6dp
                        // by default.
                        canvas.drawCircle(xs[i], ys[i], 4 * density, pointPaint);
                        halfH = 4 * density;
                    }
                }
                if (line.hasLabels() && !line.hasLabelsOnlyForSelected()) {
                    String text = p.getLabel();
                    if (text == null)
                        text = p.getY() == Math.round(p.getY()) ? String.valueOf(Math.round(p.getY()))
                                : String.format(Locale.US, "%.1f", p.getY());
                    labelPaint.setColor(data.getValueLabelsTextColor());
                    // Plain text here; hellocharts by default draws value labels on a coloured
                    // background box.
                    canvas.drawText(text, xs[i], ys[i] - halfH - gap / 2 - labelPaint.descent(), labelPaint);
                }
            }
        }

        if (hook != null)
            hook.onChartDraw(canvas);
    }

    /** The point's icon with its bounds sized (intrinsic size, or 16dp when it has none), or null. */
    private Drawable getIcon(PointValue p) {
        if (p.getIconRes() == 0)
            return null;
        Drawable icon = getResources().getDrawable(p.getIconRes());
        int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (16 * density);
        int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) (16 * density);
        icon.setBounds(0, 0, w, h);
        return icon;
    }

    /** Adds the piece from point i to point i+1 to path, as a smooth curve when the line is cubic. */
    private void addSegment(Path path, Line line, float[] xs, float[] ys, int i) {
        if (!line.isCubic()) {
            path.lineTo(xs[i + 1], ys[i + 1]);
            return;
        }
        int prev = Math.max(i - 1, 0);
        int next = Math.min(i + 2, xs.length - 1);
        path.cubicTo(xs[i] + (xs[i + 1] - xs[prev]) / 6, ys[i] + (ys[i + 1] - ys[prev]) / 6,
                xs[i + 1] - (xs[next] - xs[i]) / 6, ys[i + 1] - (ys[next] - ys[i]) / 6,
                xs[i + 1], ys[i + 1]);
    }
}
