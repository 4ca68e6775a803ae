/*
 * Draws two smoothed curves of high and low temperatures, with an icon on each point and a number
 * above each high and below each low. setTemperature copies the data and either lays the points
 * out at once or starts an animation. updatePoints turns temperatures and view size into pixel
 * positions and rebuilds both paths through buildCurve, which reuses the two SplineCalculator
 * instances for Bezier control points. While animating, onDraw moves curHigh and curLow from their
 * means toward the targets, recomputes the points each frame and schedules the next frame;
 * onSizeChanged stores the size and lays the points out again.
 */
package com.nortaren.weatherlike.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.util.DensityUtils;
import com.nortaren.weatherlike.util.SystemUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class CurveView extends View {
    /**
     * Target color for the labels; during the animation onDraw fades them in from transparent up
     * to this color's alpha of 176.
     */
    private static final int greyColor = Color.argb(176, 117, 117, 117);
    private static final int amberColor = Color.parseColor("#FFAB00");
    private static final int blueColor = Color.parseColor("#0091EA");

    /**
     * Every per-point array and both spline calculators are sized from this value when an instance
     * is built, and every loop here also runs up to it, so the two must match.
     */
    public static int pointCount = 15;
    /**
     * Targets from setTemperature; entries past the length of the supplied array keep their
     * previous values, which start at 0.
     */
    private final int highTemps[] = new int[pointCount];
    private final int lowTemps[] = new int[pointCount];
    /**
     * Row 0 holds x and row 1 holds y, so each row can be passed straight to a SplineCalculator.
     */
    private final float highPoints[][] = new float[2][pointCount];
    private final float lowPoints[][] = new float[2][pointCount];
    /**
     * Temperatures being drawn: equal to the targets when idle, moved from the mean toward them
     * while animating.
     */
    private final float curHigh[] = new float[pointCount];
    private final float curLow[] = new float[pointCount];

    private final Path highPath = new Path();
    private final Path lowPath = new Path();
    private final SplineCalculator xSpline = new SplineCalculator(pointCount);
    private final SplineCalculator ySpline = new SplineCalculator(pointCount);
    private final Paint highLinePaint;
    private final Paint highTextPaint;
    private final Paint lowTextPaint;
    private final OvershootInterpolator interpolator = new OvershootInterpolator();

    /**
     * Icons are held weakly so their memory can be reclaimed, and loadBitmap decodes them again
     * once a reference has cleared; bitmapCenters keeps each icon's half width and half height for
     * centering.
     */
    private HashMap<Integer, WeakReference<Bitmap>> bitmapCache = new HashMap<>();
    private HashMap<Integer, Point> bitmapCenters = new HashMap<>();
    private String unitSuffix;
    private float labelOffset;
    private float iconOffset;
    private float textSize;
    private float iconPadding;

    /**
     * Reused for every label so no String is built per label; 16 chars fit any int (at most 11
     * chars) plus a short unit.
     */
    private final char[] textBuffer = new char[16];
    private int viewHeight, viewWidth;
    /**
     * Zero means the timer has not started; onDraw stamps it on the first animated frame.
     */
    private long animStartTime;
    private boolean animating;
    /**
     * Means captured by startAnimation; every point starts the animation at these values.
     */
    private float meanHigh;
    private float meanLow;

    public CurveView(Context context) {
        this(context, null);
    }

    public CurveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources res = getResources();
        final float dp = res.getDisplayMetrics().density;
        float lineWidth = 2f * dp;

        // Defaults are in dp converted to pixels; styled attributes override them.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CurveView);
        lineWidth = a.getDimension(R.styleable.CurveView_curveLineWidth, lineWidth);
        iconPadding = a.getDimension(R.styleable.CurveView_curveIconPadding, 2 * dp);
        textSize = a.getDimension(R.styleable.CurveView_curveTextSize, 10f * dp);
        a.recycle();

        // Gap between a point and its label, above highs and below lows; labelOffset is used only
        // in the vertical scale in updatePoints.
        iconOffset = 8 * dp;
        labelOffset = 8 * dp;

        highLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highLinePaint.setColor(Color.parseColor("#FFAB00"));
        highLinePaint.setStyle(Paint.Style.STROKE);
        highLinePaint.setStrokeWidth(lineWidth);
        highLinePaint.setStrokeCap(Paint.Cap.ROUND);
        highLinePaint.setStrokeJoin(Paint.Join.ROUND);

        highTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highTextPaint.setTextAlign(Paint.Align.CENTER);
        highTextPaint.setTextSize(textSize);
        highTextPaint.setColor(amberColor);
        highTextPaint.setStyle(Paint.Style.STROKE);
        highTextPaint.setStrokeWidth(DensityUtils.dpToPx(2));

        lowTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lowTextPaint.setTextAlign(Paint.Align.CENTER);
        lowTextPaint.setTextSize(textSize);
        lowTextPaint.setColor(Color.parseColor("#757575"));
    }

    /**
     * Copies at most pointCount values from each array, so longer input is cut off and shorter
     * input leaves the tail of the earlier data.
     */
    public void setTemperature(int high[], int low[], boolean animate) {
        // Zero makes onDraw restart the 400 ms timer on its next frame.
        animStartTime = 0;
        unitSuffix = "\u00b0";

        System.arraycopy(high, 0, highTemps, 0, Math.min(high.length, pointCount));
        System.arraycopy(low, 0, lowTemps, 0, Math.min(low.length, pointCount));
        // The current values must hold the targets before startAnimation, which takes their means
        // as the starting level.
        for (int i = 0; i < pointCount; i++) {
            curHigh[i] = highTemps[i];
            curLow[i] = lowTemps[i];
        }

        if (animate) {
            startAnimation();
        } else {
            // Without animation the points go to full height at once; if the view has no size yet,
            // onSizeChanged lays them out again.
            updatePoints(1);
            ViewCompat.postInvalidateOnAnimation(this);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void startAnimation() {
        animating = true;
        // The means are taken before the arrays are flattened, so they reflect the values present
        // at the call.
        meanHigh = average(curHigh);
        meanLow = average(curLow);

        for (int i = 0; i < pointCount; i++) {
            curHigh[i] = meanHigh;
            curLow[i] = meanLow;
        }

        // Before layout the size is zero, and the layout is left to onSizeChanged, which uses
        // progress 0 because animating is already set.
        if (viewWidth > 0 && viewHeight > 0) {
            updatePoints(animating ? 0 : 1);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Points sit at the centers of pointCount equal columns, and y is mid height minus the gap
     * from the range midpoint, scaled by progress. Example: width 1500 gives columns 100 wide and
     * x = 50, 150, ... 1450; with height 470, offsets and text size 16, 16 and 20, highs up to 30
     * and lows down to 10, the scale is (470 - 104) / 24 = 15.25 px per degree around 20, so a
     * high of 30 lands at 235 - 152.5 - 40 = 42.5.
     */
    private void updatePoints(float progress) {
        final int hi = maxOf(highTemps);
        final int lo = minOf(lowTemps);
        final float segmentWidth = viewWidth / (pointCount * 2f);
        final float mean = (hi + lo) * 0.5f;
        // The +4 keeps the divisor positive when all values are equal; the subtracted term
        // reserves room for icons and labels above and below.
        float yMultiplier = (viewHeight - (labelOffset + iconOffset + textSize) * 2) / (Math.abs(hi - lo) + 4);
        final float yStart = viewHeight * 0.5f;

        for (int i = 0; i < pointCount; i++) {
            highPoints[0][i] = ((i * 2) + 1) * segmentWidth;
            // Highs are raised a further 40 px, so at progress 0 the high curve sits 40 px above
            // the low curve.
            highPoints[1][i] = ((mean - curHigh[i]) * yMultiplier * progress) + yStart - 20 * 2;
            lowPoints[0][i] = highPoints[0][i];
            lowPoints[1][i] = ((mean - curLow[i]) * yMultiplier * progress) + yStart;
        }
        // buildCurve only appends, so without a reset every frame would add another copy of each
        // curve.
        highPath.reset();
        lowPath.reset();
        buildCurve(highPath, highPoints);
        buildCurve(lowPath, lowPoints);
    }

    /**
     * xSpline solves the x coordinates and ySpline the y coordinates here; they are not tied
     * to one curve. Each call overwrites both, so the path has to be built before the next call.
     */
    private void buildCurve(Path path, float[][] points) {
        xSpline.computeControlPoints(points[0]);
        ySpline.computeControlPoints(points[1]);
        path.moveTo(points[0][0], points[1][0]);

        for (int i = 1; i < pointCount; i++) {
            path.cubicTo(
                    xSpline.firstControls[i - 1], ySpline.firstControls[i - 1],
                    xSpline.secondControls[i - 1], ySpline.secondControls[i - 1],
                    points[0][i], points[1][i]
            );
        }
    }

    /**
     * A cleared reference or a recycled bitmap is decoded again, and its center entry is refreshed
     * on that same path.
     */
    private Bitmap loadBitmap(int resId) {
        WeakReference<Bitmap> b = bitmapCache.get(resId);
        Bitmap bitmap = b == null ? null : b.get();
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(getResources(), resId);
            bitmapCache.put(resId, new WeakReference<>(bitmap));
            bitmapCenters.put(resId, new Point(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }
        return bitmap;
    }

    private void drawIcons(Canvas canvas, float[][] points, boolean isCurrent) {
        for (int i = 0; i < pointCount; i++) {
            if (isCurrent) {
                int iconRes;
                // Point 0 uses its own icon; the later points on each curve share one icon.
                if (i == 0) {
                    iconRes = R.drawable.ico_others_current_amber;
                } else {
                    iconRes = R.drawable.ico_15days_comm_high;
                }
                // loadBitmap is evaluated before the center lookups, so the center entry exists on
                // the first draw of each icon; subtracting it centers the icon on the point.
                canvas.drawBitmap(loadBitmap(iconRes), points[0][i] - bitmapCenters.get(iconRes).x,
                        points[1][i] - bitmapCenters.get(iconRes).y, null);
            } else {
                int iconRes;
                if (i == 0) {
                    iconRes = R.drawable.ico_others_current_lightblue;
                } else {
                    iconRes = R.drawable.ico_15days_comm_low;
                }
                canvas.drawBitmap(loadBitmap(iconRes), points[0][i] - bitmapCenters.get(iconRes).x,
                        points[1][i] - bitmapCenters.get(iconRes).y, null);
            }
        }
    }

    /**
     * The unit is written once at the end of textBuffer, then writeInt puts each number just
     * before it and returns where the text starts. Example: a one char unit sits at index 15, so
     * bufStart is 15, and -3 is written as '-' at 13 and '3' at 14; chars 13 to 15 draw as -3°.
     */
    private void drawTemperatures(Canvas canvas, boolean high) {
        int[] temperatures = high ? highTemps : lowTemps;
        float[][] points = high ? highPoints : lowPoints;
        int bufStart = textBuffer.length;
        int bufSize;

        // Append unit
        if (unitSuffix != null) {
            bufSize = unitSuffix.length();
            unitSuffix.getChars(0, bufSize, textBuffer, textBuffer.length - bufSize);
            bufStart -= bufSize;
        }

        // Loop over the points writing temperature to the extra space before the unit
        for (int i = 0; i < pointCount; i++) {
            // y is the text baseline, so low labels add textSize to put their top iconOffset below
            // the point.
            float yPos = high ? (points[1][i] - iconOffset) : (points[1][i] + iconOffset + textSize);
            int textStart = writeInt(textBuffer, bufStart, temperatures[i]);
            // Both curves use lowTextPaint, whose color onDraw sets to the fading text color just
            // before this call.
            canvas.drawText(textBuffer, textStart, textBuffer.length - textStart, points[0][i], yPos, lowTextPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("zzzzz","数量 ： mAllStrIcon.length is " + (pointCount));
        // Measure specs are ignored: the width comes from SystemUtils.chartWidth and the height
        // is a fixed 470 px.
        setMeasuredDimension(SystemUtils.chartWidth, 470);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One paint strokes both curves, with its color switched between them.
        highLinePaint.setColor(amberColor);
        canvas.drawPath(highPath, highLinePaint);
        highLinePaint.setColor(blueColor);
        canvas.drawPath(lowPath, highLinePaint);
        highTextPaint.setColor(amberColor);
        drawIcons(canvas, highPoints, true);
        drawIcons(canvas, lowPoints, false);

        // Do the animation
        int textColor = greyColor;
        if (animating) {
            long animCurTime = AnimationUtils.currentAnimationTimeMillis();
            // The clock starts at the first frame drawn after the reset, not at the call that
            // started the animation.
            if (animStartTime == 0) {
                animStartTime = animCurTime;
            }

            long animTime = animCurTime - animStartTime;
            if (animTime < 400) {
                float animValue = animTime / 400f;
                // Labels fade in linearly while the RGB bits stay: at 200 ms animValue is 0.5 and
                // alpha becomes round(176 * 0.5) = 88.
                textColor = (greyColor & 0xFFFFFF) | ((Math.round((greyColor >>> 24) * animValue)) << 24);
                // Positions follow the overshoot curve, so the lines swing past their targets
                // before settling; updatePoints scales by the same value again.
                animValue = interpolator.getInterpolation(animValue);

                for (int i = 0; i < pointCount; i++) {
                    curHigh[i] = meanHigh + ((highTemps[i] - meanHigh) * animValue);
                    curLow[i] = meanLow + ((lowTemps[i] - meanLow) * animValue);
                }

                updatePoints(animValue);
            } else {
                // Past 400 ms the values snap to the targets and animating clears, so the final
                // layout is exact.
                for (int i = 0; i < pointCount; i++) {
                    curHigh[i] = highTemps[i];
                    curLow[i] = lowTemps[i];
                }
                animating = false;
                updatePoints(1);
            }

            // Another frame is also requested on the last step, and it draws the settled curves.
            ViewCompat.postInvalidateOnAnimation(this);
        }

        // Draw the temperatures
        if (unitSuffix != null) {
            lowTextPaint.setColor(textColor);
            drawTemperatures(canvas, true);
            drawTemperatures(canvas, false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Lays the points out at progress 0 while animating, so the curves start flat at mid
        // height, and at full amplitude otherwise.
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        if (viewWidth > 0 && viewHeight > 0) {
            updatePoints(animating ? 0 : 1);
        }
    }

    /**
     * Writes the digits right to left, ending just before pos, and returns the index of the first
     * char; up to 11 slots before pos are needed. The loop works on the negated value because
     * negative ints reach one further than positive ones, so Integer.MIN_VALUE is written without
     * overflow.
     */
    public static int writeInt(char[] buffer, int pos, int value) {
        int n;
        if (value < 0) {
            n = 1;
        } else if (value == 0) {
            // The loop below does nothing for 0, so zero gets its own case.
            --pos;
            buffer[pos] = '0';
            return pos;
        } else {
            n = 0;
            value = -value;
        }

        while (value != 0) {
            // Division truncates toward zero, so mod * 10 - value is the last digit as a positive
            // number: for -123, mod is -12, and -120 + 123 gives 3.
            int mod = value / 10;
            int intChar = mod * 10 - value + '0';
            --pos;
            buffer[pos] = (char) intChar;
            value = mod;
        }

        if (n != 0) {
            --pos;
            buffer[pos] = '-';
        }

        return pos;
    }

    /**
     * Returns Integer.MIN_VALUE for an empty array, and minOf returns Integer.MAX_VALUE.
     */
    public static int maxOf(int[] numbers) {
        int maxValue = Integer.MIN_VALUE;
        for (int number : numbers) {
            maxValue = Math.max(maxValue, number);
        }
        return maxValue;
    }

    public static int minOf(int[] numbers) {
        int minValue = Integer.MAX_VALUE;
        for (int number : numbers) {
            minValue = Math.min(minValue, number);
        }
        return minValue;
    }

    /**
     * Sums in double; an empty array gives 0 / 0, which is NaN.
     */
    public static float average(float[] numbers) {
        double sum = 0;
        for (float number : numbers) {
            sum += number;
        }
        return (float) (sum / numbers.length);
    }

    /**
     * Calculate the Bezier control points of a smooth cubic spline through the given knots.
     */
    public static class SplineCalculator {
        /**
         * The arrays are allocated once and overwritten by each call, so the results hold only
         * until the next computeControlPoints.
         */
        private final int segmentCount;
        private final float[] rhs;
        private final float[] coeffs;
        /**
         * Segment i runs from knot i to knot i + 1 through firstControls[i], then
         * secondControls[i].
         */
        public final float[] firstControls;
        public final float[] secondControls;

        public SplineCalculator(int pointCount) {
            segmentCount = pointCount - 1;

            firstControls = new float[segmentCount];
            secondControls = new float[segmentCount];
            rhs = new float[segmentCount];
            coeffs = new float[segmentCount];
        }

        /**
         * Needs at least segmentCount + 1 knots, with fewer throwing IllegalArgumentException, and
         * fills the controls for one coordinate per call.
         */
        public void computeControlPoints(float[] knots) {
            if (knots == null || knots.length < segmentCount + 1) {
                throw new IllegalArgumentException("");
            }

            // Within this method, x and y name the first and second control points, not
            // coordinates.
            final float[] x = firstControls;
            final float[] y = secondControls;
            final float[] rhs = this.rhs;
            final float[] w = this.coeffs;
            final int n = knots.length - 1;

            // Knots 0 and 3 give controls at 1 and 2, the thirds of the line.
            if (n == 1) { // Special case: Bezier curve should be a straight line.
                // 3P1 = 2P0 + P3
                x[0] = (2 * knots[0] + knots[1]) / 3f;
                // P2 = 2P1 - P0
                y[0] = x[0] * 2 - knots[0];
                return;
            }

            // First segment.
            rhs[0] = knots[0] + 2 * knots[1];
            // Internal segments.
            for (int i = 1; i < n - 1; i++) {
                // These rows match first and second derivatives at each interior knot; the first
                // row and the halved last row (2a + 7b = 8K + K, becoming a + 3.5b) set zero
                // curvature at the ends.
                rhs[i] = 4 * knots[i] + 2 * knots[i + 1];
            }
            // Last segment.
            rhs[n - 1] = (8 * knots[n - 1] + knots[n]) / 2f;

            // Thomas algorithm for a tridiagonal system with 1 off the diagonal and 2, 4, ..., 4,
            // 3.5 on it. Example with knots 0, 1, 2: rhs is 2 and 5, x0 = 1, w1 = 0.5, denom = 3,
            // x1 = 4/3, and back substitution gives x0 = 1/3.
            w[0] = 0;
            x[0] = rhs[0] / 2f;
            float denom = 2f;
            for (int i = 1; i < n; i++) {
                w[i] = 1 / denom;
                denom = ((i < n - 1) ? 4f : 3.5f) - w[i];
                x[i] = (rhs[i] - x[i - 1]) / denom;
            }
            for (int i = 1; i < n; i++) {
                x[n - i - 1] -= w[n - i] * x[n - i];
            }

            for (int i = 0; i < n; i++) {
                if (i < n - 1) {
                    // Mirroring the next first control through the shared knot keeps the slope
                    // continuous, and the last one is the midpoint of the end knot and its first
                    // control; knots 0, 1, 2 give 2/3 and 5/3, a straight line.
                    y[i] = 2 * knots[i + 1] - x[i + 1];
                } else {
                    y[i] = (knots[n] + x[n - 1]) / 2f;
                }
            }
        }
    }
}
