/*
 * Draws a battery icon in one colour: a stroked outline with a raised tip, holding either a fill
 * that rises from the bottom in proportion to the drawable level or, when the level is above 100,
 * a lightning bolt. All geometry is built in onBoundsChange into the outline path, the bolt path
 * and levelRect, and draw only renders those, so nothing useful appears until bounds are set. A
 * level change only triggers a redraw. The stroke is one density-independent pixel wide.
 */
package com.nortaren.weatherlike.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class BatteryDrawable extends Drawable {
    /**
     * Screen density factor; it scales the stroke width, the 6dp inset and the inset of the fill,
     * and decides whether the fill's left edge is snapped to a pixel.
     */
    private final float density;
    /**
     * Returned unchanged by getIntrinsicWidth/getIntrinsicHeight, in whatever units the caller
     * passed.
     */
    private final int intrinsicWidth;
    private final int intrinsicHeight;
    /**
     * One paint serves both the outline and the fill, so draw sets the style before each shape;
     * alpha and colour filter changes apply to both.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outlinePath = new Path();
    private final Path boltPath = new Path();
    private final RectF levelRect = new RectF();

    public BatteryDrawable(Context context, int width, int height,int color) {
        this.density = context.getResources().getDisplayMetrics().density;
        this.intrinsicWidth = width;
        this.intrinsicHeight = height;

        paint.setColor(color);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(density);
    }

    @Override
    public void draw(Canvas canvas) {
        // Outline first, then the fill or bolt in the same colour, so the fill overlaps the
        // stroke's inner edge.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(outlinePath, paint);

        int level = getLevel();
        paint.setStyle(Paint.Style.FILL);
        // Levels above 100 mean charging: draw the bolt instead of the fill
        if (level > 100) {
            canvas.drawPath(boltPath, paint);
        } else {
            // Example: a levelRect 40 px tall at level 25 gives 40*25/100 = 10, so the fill runs
            // from bottom-10 to bottom; level 0 gives an empty rectangle.
            float levelHeight = levelRect.height() * level / 100;
            canvas.drawRect(levelRect.left, levelRect.bottom - levelHeight,
                    levelRect.right, levelRect.bottom, paint);
        }
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the alpha, because the outline leaves transparent
        // pixels around the body.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        float w = bounds.width();
        float h = bounds.height();

        // Example: density 2 and 40x60 bounds give inset 12, battW 16 and battH 36.
        float inset = 6 * density;
        float battH = h - 2 * inset;
        float battW = w - 2 * inset;

        // tipH (battW/3) is how far each side of the tip sits in from the body's sides, and tipW
        // (tipH/3) is the tip's height; for battW 16 these are about 5.3 and 1.8.
        float tipH = battW / 3;
        float tipW = tipH /3;

        // (w - battW) / 2 equals the inset, so the body is centred in the bounds; bottom adds 5
        // raw pixels that are not scaled by density.
        float left = (w - battW) / 2 + bounds.left;
        float right = left + battW;
        float top = (h - battH) / 2 + bounds.top;
        float bottom = top + battH + 5;

        outlinePath.reset();
        // Traced from the left shoulder: up and across the tip, down the right side, across the
        // bottom, then closed back to the start.
        outlinePath.moveTo(left, top + tipW);
        outlinePath.lineTo(left + tipH, top + tipW);
        outlinePath.lineTo(left + tipH, top);
        outlinePath.lineTo(right - tipH, top);
        outlinePath.lineTo(right - tipH, top + tipW);
        outlinePath.lineTo(right, top + tipW);
        outlinePath.lineTo(right, bottom);
        outlinePath.lineTo(left, bottom);
        outlinePath.close();


        // The bolt is laid out on a grid of ninths of the body width, plus 2 px vertically,
        // measured from the canvas origin rather than from left/top.
        float ww = battW / 9;

        boltPath.reset();
        boltPath.moveTo(11.5f * ww, 7.5f * ww + 2);
        boltPath.lineTo(8.5f * ww, 7.5f * ww + 2);
        boltPath.lineTo(7.5f * ww, 12.5f * ww + 2);
        boltPath.lineTo(9.5f * ww, 12.5f * ww + 2);
        boltPath.lineTo(8.5f * ww, 18.5f * ww + 2);
        boltPath.lineTo(12.5f * ww, 10.5f * ww + 2);
        boltPath.lineTo(10.5f * ww, 10.5f * ww + 2);
        boltPath.close();


        // The fill area is the body below the tip's shoulder, shrunk by one stroke width on every
        // side so the fill stays inside the outline.
        levelRect.set(left, top + tipW, right, bottom);
        levelRect.inset(density, density);

        // Snap the left edge to a whole pixel on low-density screens
        if (density <= 1.5f) {
            levelRect.left = Math.round(levelRect.left);
        }

        // Geometry has changed, so the drawable asks for a redraw.
        invalidateSelf();
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        // Returning true reports that the appearance changed with the level.
        return true;
    }
}
