/*
 * Draws a fixed-size strip of weather columns. initPaints fills columnCount default subtitles and
 * CLEAR_DAY icon codes. setData swaps in new arrays and redraws. onMeasure sets the width from
 * SystemUtils.chartWidth, which onDraw splits evenly across the columns. Icons are decoded once
 * per code and kept in a soft-reference cache, so a bitmap the garbage collector reclaims is
 * decoded again on the next draw.
 */
package com.nortaren.weatherlike.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.util.DensityUtils;
import com.nortaren.weatherlike.util.SystemUtils;
import com.nortaren.weatherlike.util.WeatherResourceHelper;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Draws one row of columns across three screen widths. Each column has a label, a subtitle below it,
 * and a weather icon below that.
 */
public final class WeeklyWeatherPaintView extends View {
    private final Paint titlePaint = new Paint();
    private final Paint subtitlePaint = new Paint();
    private final Rect textBounds = new Rect();
    private String[] subtitles = null;
    private String[] labels = null;
    private String[] iconCodes = null;
    /**
     * Keyed by icon code, with null or empty codes stored under "".
     */
    private HashMap<String, SoftReference<Bitmap>> mBitmapCache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * The most columns drawn; onDraw draws as many as iconCodes holds, up to this.
     */
    public static int columnCount = 15;

    /**
     * The dp sizes are converted to pixels once, when the class loads.
     */
    public static final int textSize = DensityUtils.dpToPx(14.0F);

    public static final int iconSize = DensityUtils.dpToPx(44.0F);

    public static final int spacing = DensityUtils.dpToPx(9.0F);

    /**
     * Used for the first column's label; textColorGray is used for all the others.
     */
    private static final int textColorDark = Color.parseColor("#212121");

    private static final int textColorGray = Color.parseColor("#757575");

    /**
     * Set in onMeasure and divided among the columns in onDraw.
     */
    public int measuredWidth;

    public WeeklyWeatherPaintView(Context context) {
        super(context);
        initPaints();
    }

    public WeeklyWeatherPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public WeeklyWeatherPaintView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WeeklyWeatherPaintView(Context context, AttributeSet attrs,
                                  int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // iconCodes is never null here: initPaints creates it and setData only replaces it with a
        // non-null array.
        Log.d("zzzzz", "数量 ： mAllStrIcon.length is "+iconCodes.length);

        measuredWidth = SystemUtils.chartWidth;

        // The measure specs are ignored: width is always CurveView's (three screen widths) and
        // height is always 360 px.
        setMeasuredDimension(this.measuredWidth, 360);
    }

    private void initPaints() {



        titlePaint.setTextSize(textSize);
        titlePaint.setAntiAlias(true);
        // Both paints share textSize, so a text measured with one has the same width drawn with
        // the other.
        titlePaint.setColor(getResources().getColor(R.color.color_detail_description));

        subtitlePaint.setTextSize(textSize);
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setColor(getResources().getColor(R.color.tt_description));
        // Defaults are columnCount subtitles of the "today" text and CLEAR_DAY icons, and empty
        // labels until setData supplies them.
        subtitles = new String[columnCount];
        // Labels start as nulls, which onDraw draws as empty strings.
        labels = new String[columnCount];

        iconCodes = new String[columnCount];
        for (int i = 0; i < columnCount; i++) {
            subtitles[i] = (getContext().getResources().getText(R.string.tt_today).toString());
            iconCodes[i] = ("CLEAR_DAY");
        }
    }

    /**
     * A null argument keeps the current array, and the arrays are stored by reference. Replacing
     * only labels does not call invalidate, so the new labels show at the next redraw. subtitles
     * and labels must hold at least as many entries as the columns drawn, min(iconCodes.length,
     * columnCount), since onDraw indexes them by column.
     */
    public void setData(String[] subtitle, String[] iconCodes, String[] labels) {
        boolean invalidate = false;

        if (subtitle != null) {
            subtitles = subtitle;
            invalidate = true;
        }

        if (iconCodes != null) {
            this.iconCodes = iconCodes;
            invalidate = true;
        }

        if (labels != null) {
            this.labels = labels;
        }

        if (invalidate) {
            invalidate();
        }
    }

    /**
     * A null or empty code becomes "", so both share one cache entry; a cache miss or a reclaimed
     * bitmap is decoded from the resource id that WeatherResourceHelper.getSkyIcon gives for the
     * code.
     */
    private Bitmap loadIcon(String icon) {
        if (TextUtils.isEmpty(icon))
            icon = "";
        SoftReference<Bitmap> soft = mBitmapCache.get(icon);
        Bitmap bitmap = soft == null ? null : soft.get();
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), WeatherResourceHelper.getSkyIcon(icon));
            mBitmapCache.put(icon, new SoftReference<Bitmap>(bitmap));
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (subtitles != null && iconCodes != null && iconCodes.length > 0) {

            // With chartWidth 3240 and 7 icon codes, columns is 7 and columnWidth 462, leaving 6
            // pixels unused at the right edge.
            final int columns = Math.min(iconCodes.length, columnCount);

            final int columnWidth = measuredWidth / columns;

            int leftX = 0;
            for (int i = 0; i < columns; i++) {
                // 第一列用深色
                if (i == 0) {
                    subtitlePaint.setColor(textColorDark);
                } else {
                    subtitlePaint.setColor(textColorGray);
                }

                // The label is measured with titlePaint but drawn with subtitlePaint, whose colour
                // was just set. It is centred when narrower than the column, else drawn from the
                // column's left edge; a 100 px label in a 462 px column starts at leftX + 181. Its
                // baseline sits at textSize.
                String t = labels[i] == null ? "" : labels[i];
                titlePaint.getTextBounds(t, 0, t.length(), textBounds);
                canvas.drawText(t,
                        (textBounds.width() < columnWidth) ? (leftX + (columnWidth - textBounds
                                .width()) / 2) : leftX, textSize,
                        subtitlePaint);

                final String subtitle = subtitles[i] == null ? "" : subtitles[i];

                // textBounds still holds the label's bounds here, so y must be computed before the
                // subtitle is measured into the same Rect.
                int y = textSize + textBounds.height() + spacing;
                titlePaint.getTextBounds(subtitle, 0, subtitle.length(),
                        textBounds);
                canvas.drawText(subtitle,
                        (textBounds.width() < columnWidth) ? (leftX + (columnWidth - textBounds
                                .width()) / 2) : leftX, y, titlePaint);
                // The icon's top sits one spacing below the subtitle's baseline.
                y += spacing;

                Bitmap bitmap = loadIcon(iconCodes[i]);
                // sourceRect covers the whole bitmap, and its left and top stay 0.
                sourceRect.bottom = bitmap.getHeight();
                sourceRect.right = bitmap.getWidth();
                // The left offset centres the bitmap by its own pixel width, while destRect draws
                // it scaled into an iconSize square.
                int left = (bitmap.getWidth() < columnWidth ? leftX + (columnWidth - bitmap.getWidth()) / 2:leftX);
                destRect.left = left;
                destRect.top = y;
                destRect.bottom = destRect.top + iconSize;
                destRect.right = left+iconSize;
                canvas.drawBitmap(bitmap, sourceRect, destRect, null);
                leftX += columnWidth;
            }
        }
    }

    /**
     * Both Rects are reused on every draw instead of being allocated per column.
     */
    Rect sourceRect = new Rect(0, 0, 0, 0);
    Rect destRect = new Rect();

}
