/*
 * Draws hourly weather as fixed-width columns, one per HourPoint: a label near the top, a sky icon
 * below it and the temperature at the bottom. setItems stores the array and triggers a redraw.
 * onMeasure returns a fixed size chosen by the public compact flag. onDraw walks the array left to
 * right, moving one COLUMN_WIDTH per entry. Icons are decoded by name in loadBitmap and held in a
 * weakly referenced cache. The shared Paints and Rects are reused for every column, so their
 * colours and bounds are reset on each iteration.
 */
package com.nortaren.weatherlike.view.hourly;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.util.DensityUtils;
import com.nortaren.weatherlike.util.WeatherResourceHelper;
import com.nortaren.weatherlike.view.HourPoint;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 逐小时天气的绘制视图，每列绘制时间、图标和温度
 */
public final class WeatherInfoPaintView extends View {

	/**
	 * All sizes are computed once, when the class loads, through DensityUtils.dpToPx.
	 */
	public static final int TOP_MARGIN             = DensityUtils.dpToPx(9.0F);
	public static final int COLUMN_WIDTH           = DensityUtils.dpToPx(48.0F);
	public static final int LABEL_TEXT_SIZE        = DensityUtils.dpToPx(12.0F);
	public static final int ICON_SIZE              = DensityUtils.dpToPx(29.0F);
	public static final int ICON_GAP               = DensityUtils.dpToPx(7.0F);
	public static final int TEMP_TEXT_SIZE         = DensityUtils.dpToPx(14.0F);
	public static final int VIEW_HEIGHT            = DensityUtils.dpToPx(80.0F);
	/**
	 * The normal width fits 26 columns; in compact mode onMeasure uses 120 columns instead.
	 */
	public static final int TOTAL_WIDTH            = COLUMN_WIDTH * 26;
	private static final int TEXT_COLOR_PRIMARY    = Color.parseColor("#212121");
	private static final int TEXT_COLOR_SECONDARY  = Color.parseColor("#757575");
	private static final int TEXT_COLOR_TERTIARY   = Color.parseColor("#9E9E9E");

	private final Paint labelPaint = new Paint();
	private final Paint iconPaint  = new Paint();
	private final Paint tempPaint  = new Paint();
	private final Rect textBounds  = new Rect(); //测量时用
	private               HourPoint[]            items        = null;
	public                boolean                compact      = false;
	/**
	 * srcRect keeps left and top at 0 and is widened to the full bitmap before each draw; dstRect
	 * is rebuilt for each column.
	 */
	Rect srcRect = new Rect(0, 0, 0, 0);
	Rect dstRect = new Rect();
	/**
	 * Keyed by icon name; a bitmap that has been collected or recycled is decoded again on its
	 * next use.
	 */
	private HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap<>();

	public WeatherInfoPaintView(Context context) {
		super(context);
		initPaints();
	}

	public WeatherInfoPaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public WeatherInfoPaintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		Context ctx = App.getInstance();
		labelPaint.setTextSize(LABEL_TEXT_SIZE);
		labelPaint.setAntiAlias(true);
		// The colours set here are overwritten for every column in onDraw.
		labelPaint.setColor(ctx.getResources().getColor(R.color.tt_description));

		iconPaint.setTextSize(ICON_SIZE);
		iconPaint.setAntiAlias(true);

		tempPaint.setTextSize(TEMP_TEXT_SIZE);
		tempPaint.setAntiAlias(true);
		tempPaint.setColor(ctx.getResources().getColor(R.color.tt_description));
	}

	/**
	 * 设置用于绘制的点位数据并刷新画面。null项不绘制，但仍占一列。
	 */
	public void setItems(HourPoint[] newItems) {
		// A null array is ignored, and the previous items stay in place.
		if (newItems != null) {
			items = newItems;
			// postInvalidate is used off the main thread because invalidate must run on it. The
			// layout is asked for again, since compact may have changed the width.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				postInvalidate();
			} else {
				requestLayout();
				invalidate();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored. The view is always VIEW_HEIGHT tall and 26 or 120 columns
		// wide, and the enclosing scroll view scrolls through whatever does not fit.
		if (compact) {
			setMeasuredDimension(COLUMN_WIDTH * 120, VIEW_HEIGHT);
		} else {
			setMeasuredDimension(TOTAL_WIDTH, VIEW_HEIGHT);
		}
	}

	/**
	 * 按资源名缓存位图，使用弱引用以便回收后重新加载。
	 */
	private Bitmap loadBitmap(String resName) {
		WeakReference<Bitmap> bmpf = bitmapCache.get(resName);
		Bitmap bitmap = bmpf == null ? null : bmpf.get();
		if (bitmap == null || bitmap.isRecycled()) {
			// WeatherResourceHelper.getSkyIcon maps the name to a resource id. The bitmap is
			// decoded at its resource size and scaled only when drawn.
			bitmap = BitmapFactory.decodeResource(getResources(), WeatherResourceHelper.getSkyIcon(resName));
			bitmapCache.put(resName, new WeakReference<>(bitmap));
		}
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		if (items != null) {
			int left = 0;
			// Null entries also advance left, so column i always starts at i * COLUMN_WIDTH.
			for (int i = 0; i < items.length; ++i) {
				HourPoint point = items[i];
				if (point == null) {
					left += COLUMN_WIDTH;
					continue;
				}

				String label = point.getLabel();
				if (label == null) {
					label = "";
				}

				// The first column is drawn bold in the primary colour; every later column uses
				// the lighter colours.
				if (i == 0) {
					labelPaint.setColor(TEXT_COLOR_PRIMARY);
					tempPaint.setColor(TEXT_COLOR_PRIMARY);
					labelPaint.setFakeBoldText(true);
					tempPaint.setFakeBoldText(true);
				} else {
					labelPaint.setColor(TEXT_COLOR_SECONDARY);
					tempPaint.setColor(TEXT_COLOR_TERTIARY);
					labelPaint.setFakeBoldText(false);
					tempPaint.setFakeBoldText(false);
				}

				labelPaint.getTextBounds(label, 0, label.length(), textBounds);
				int originX = left;
				// Text narrower than a column is centred in it; wider text starts at the column's
				// left edge and runs into the next column. Example: with a 144 px column and 60 px
				// of text, originX is left + 42.
				if (textBounds.width() < COLUMN_WIDTH) {
					originX += (COLUMN_WIDTH - textBounds.width()) / 2;
				}
				// The baseline is LABEL_TEXT_SIZE below TOP_MARGIN, so the label's top sits near
				// TOP_MARGIN.
				c.drawText(label, originX, TOP_MARGIN + LABEL_TEXT_SIZE, labelPaint);

				String icon = point.getIconName();
				if (icon == null) {
					icon = "";
				}
				Bitmap bitmap = loadBitmap(icon);

				// The whole bitmap is the source, scaled into an ICON_SIZE square.
				srcRect.bottom = bitmap.getHeight();
				srcRect.right = bitmap.getWidth();
				// The icon's left edge follows the label's centred x, not the column's centre, so
				// the icon lines up with the start of the label.
				dstRect.left = originX;
				// The icon starts 4 dp below the label baseline.
				dstRect.top = TOP_MARGIN + LABEL_TEXT_SIZE + DensityUtils.dpToPx(4.0F);
				dstRect.bottom = dstRect.top + ICON_SIZE;
				dstRect.right = dstRect.left + ICON_SIZE;
				c.drawBitmap(bitmap, srcRect, dstRect, null);

				String temp = point.getTemperature();
				if (temp == null) {
					temp = "";
				}
				tempPaint.getTextBounds(temp, 0, temp.length(), textBounds);
				originX = left;
				if (textBounds.width() < COLUMN_WIDTH) {
					originX += (COLUMN_WIDTH - textBounds.width()) / 2;
				}
				// The temperature baseline sits TOP_MARGIN above the bottom of the view.
				c.drawText(temp, originX,
						WeatherInfoPaintView.VIEW_HEIGHT - WeatherInfoPaintView.TOP_MARGIN,
						tempPaint);

				left += COLUMN_WIDTH;
			}
		}
	}
}
