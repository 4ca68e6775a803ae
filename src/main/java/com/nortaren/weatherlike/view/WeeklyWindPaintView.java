/*
 * Draws a fixed-size strip of text columns, each with a title line and a second line beneath it,
 * using one shared Paint. setData maps dayData to the titles and noonData to the lines below them,
 * then redraws. onMeasure sets the width from SystemUtils.chartWidth, which onDraw splits evenly
 * across the columns.
 */
package com.nortaren.weatherlike.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.util.DensityUtils;
import com.nortaren.weatherlike.util.SystemUtils;

public final class WeeklyWindPaintView extends View {
    private final Paint paint = new Paint();
    private final Rect textBounds = new Rect();
    private String[] titles = null;
    private String[] subtitles = null;

    /**
     * The most columns drawn; onDraw draws as many as titles holds, up to this.
     */
    public static int columnCount = 15;

    /**
     * Both text sizes come from DensityUtils.pxToSp(38.0F) and are set on the paint as pixel
     * sizes.
     */
    public static final int titleTextSize = DensityUtils.pxToSp(38.0F);

    public static final int valueTextSize = DensityUtils.pxToSp(38.0F);

    public static final int spacing = DensityUtils.dpToPx(7.0F);


    public int measuredWidth;

    public WeeklyWindPaintView(Context context) {
        super(context);
        initPaint();
    }

    public WeeklyWindPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public WeeklyWindPaintView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // titles is never null here: initPaint creates it and setData only replaces it with a
        // non-null array.
        Log.d("zzzzz", "数量 ： mAllStrIcon.length is "+titles.length);

        measuredWidth = SystemUtils.chartWidth;

        // The measure specs are ignored: width is always CurveView's (three screen widths) and
        // height is fixed at 130 px.
        setMeasuredDimension(this.measuredWidth,130);
    }

    private void initPaint() {
        paint.setTextSize(titleTextSize);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.color_detail_description));
        // Both arrays start as columnCount nulls, which onDraw draws as empty strings.
        titles = new String[columnCount];
        subtitles = new String[columnCount];
    }

    /**
     * A null argument keeps the current array. subtitles must hold at least as many entries as the
     * columns drawn, min(titles.length, columnCount), since onDraw indexes it by column.
     */
    public void setData(String[] noonData, String[] dayData) {
        boolean invalidate = false;

        if (dayData != null) {
            titles = dayData;
            invalidate = true;
        }

        if (noonData != null) {
            subtitles = noonData;
            invalidate = true;
        }

        if (invalidate) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (titles != null && titles.length > 0) {

            // With chartWidth 3240 and 15 titles, columnWidth is 216; each text is centred in its
            // column when narrower, else drawn from the column's left edge.
            final int columns = Math.min(titles.length, columnCount);

            final int columnWidth = measuredWidth / columns;

            int leftX = 0;
            for (int i = 0; i < columns; i++) {
                final String title = titles[i] == null ? "" : titles[i];
                // The size is set again for each column because the subtitle step changes the same
                // paint.
                paint.setTextSize(titleTextSize);
                paint.getTextBounds(title, 0, title.length(), textBounds);
                canvas.drawText(title,
                        (textBounds.width() < columnWidth) ? (leftX + (columnWidth - textBounds
                                .width()) / 2) : leftX, titleTextSize, paint);

                final String subtitle = subtitles[i] == null ? "" : subtitles[i];

                // textBounds still holds the title's bounds, so y must be computed before the
                // subtitle is measured into the same Rect.
                int y = titleTextSize + textBounds.height() + spacing;
                paint.setTextSize(valueTextSize);
                paint.getTextBounds(subtitle, 0, subtitle.length(),
                        textBounds);
                canvas.drawText(subtitle,
                        (textBounds.width() < columnWidth) ? (leftX + (columnWidth - textBounds
                                .width()) / 2) : leftX, y, paint);
                leftX += columnWidth;
            }
        }
    }

}
