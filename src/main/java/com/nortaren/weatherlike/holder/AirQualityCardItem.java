/*
 * Draws an air-quality line chart for the selected city, either hourly or daily, and gives each
 * point an icon and colour from its AQI band. showHourly and showDaily read data from
 * WeatherManager and build points and axis labels. They pass these to the shared buildChartData,
 * fix the viewport from 0 up to the peak value plus headroom, and register this card as the
 * chart's draw hook. On every chart draw, onChartDraw turns the descending thresholds into y
 * positions through the inherited interpolatePoints. It then paints one coloured segment beside
 * the left axis for each level, so the order of the thresholds array matters in several places.
 */
package com.nortaren.weatherlike.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.bean.WeatherForecastBean;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.data.AppSettings;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.util.DensityUtils;
import com.nortaren.weatherlike.util.WeatherUnits;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;

/**
 * AQI卡片
 */

public final class AirQualityCardItem extends ICardItem {

    /**
     * Reused for every band segment: onChartDraw sets its colour per segment, and initPaint sets
     * its 4dp width once.
     */
    private Paint paint = new Paint();

    /**
     * ICardItem's constructor runs showHourly or showDaily before this class's paint field is
     * assigned and before initPaint runs; paint is only used later, in onChartDraw.
     */
    public AirQualityCardItem(int viewType, Context context) {
        super(viewType,context);
        initPaint();
    }

    public AirQualityCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    @Override
    protected Integer[] getThresholds() {
        // AQI band limits, highest first. interpolatePoints walks them from index 0 until one is
        // not above the axis top, so they must stay in descending order; getIconRes reads
        // thresholds[4] as the lowest.
        return new Integer[] { 300, 200, 150, 100, 50 };
    }

    void initPaint(){
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(DensityUtils.dpToPx(4));
    }

    /**
     * Bands are half-open, so a value equal to a limit falls into the band above it: 50 gives the
     * light-green icon and 300 the red one. isCurrent selects the "current" icon variant, used
     * only for the first point.
     */
    private int getIconRes(float value,boolean isCurrent){
        int resID;
        if (value < thresholds[4]) {
            resID = isCurrent ? R.drawable.ico_others_current_green : R.drawable.ico_others_comm_green;
        }else if (value < thresholds[3]){
            resID = isCurrent ? R.drawable.ico_others_current_lightgreen : R.drawable.ico_others_comm_lightgreen;
        }else if (value < thresholds[2]){
            resID = isCurrent ? R.drawable.ico_others_current_yellow : R.drawable.ico_others_comm_yellow;
        }else if (value < thresholds[1]){
            resID = isCurrent ? R.drawable.ico_others_current_amber : R.drawable.ico_others_comm_amber;
        }else if (value < thresholds[0]){
            resID = isCurrent ? R.drawable.ico_others_current_orange : R.drawable.ico_others_comm_orange;
        }else {
            resID = isCurrent ? R.drawable.ico_others_current_red : R.drawable.ico_others_comm_deeporange;
        }
        return resID;
    }

    /**
     * Repeats the getThresholds limits as literals, so a change to one must be matched in the
     * other. onChartDraw passes levelValues here, which sit one above a threshold; for example,
     * 151 gives the low-orange colour.
     */
    private int getColorRes(float value){
        int resID;
        if (value < 50) {
            resID = R.color.color_line_Char_green;
        }else if (value < 100){
            resID = R.color.color_line_Char_green_low;
        }else if (value < 150){
            resID = R.color.color_line_Char_yellow;
        }else if (value < 200){
            resID = R.color.color_line_Char_ora_low;
        }else if (value < 300){
            resID = R.color.color_line_Char_ora_deep;
        }else {
            resID = R.color.color_line_Char_red;
        }
        return resID;
    }

    @Override
    public void showHourly() {
        String cityName = AppSettings.getInstance().getSelectedCity();
        // Hourly data is fetched again on every call and kept in the inherited hourlyBean.
        hourlyBean = WeatherManager.getInstance().getHourly(cityName);
        List<PointValue> hourPoints = new ArrayList<>();
        List<AxisValue> hourAxisValues = new ArrayList<>();
        // maxAQI sets the viewport top; min is only logged.
        int maxAQI = 0;
        int min = 1000;
        if (hourlyBean != null) {
            int size = Math.min(hourlyBean.getAqi().size(), 3*12);
            logDebug("size "+size);

            // The step is 5 after the first point and 6 after that, so 36 entries give points at
            // indices 0, 5, 11, 17, 23, 29 and 35; the same index is the x of both the axis label
            // and the point.
            for (int i = 0; i < size; ) {
                try {
                    String hour;
                    float aqi;
                    if (i==0) {
                        hour = App.getInstance().getString(R.string.weather_hour_now);
                        // The first point prefers the per-city value held in realTimeAqiByCity. It falls
                        // back to the hourly entry when that value is zero or negative.
                        aqi = WeatherManager.getInstance().realTimeAqiByCity.get(cityName);
                        if (aqi<=0)
                            aqi = hourlyBean.getAqi().get(i).getValue();
                    }else {
                        hourDate = WeatherUnits.dateTimeFormat.parse(hourlyBean.getAqi().get(i).getDatetime());
                        // en_US and en_AU get a 12-hour label such as "3 PM"; every other locale
                        // gets 24-hour "HH:mm".
                        hour = "en_us".equalsIgnoreCase(locale) || "en_au".equalsIgnoreCase(locale) ?
                                new SimpleDateFormat("h a").format(hourDate) : new SimpleDateFormat("HH:mm").format(hourDate);
                        aqi = hourlyBean.getAqi().get(i).getValue();
                    }
                    AxisValue axisValue = new AxisValue(i, hour.toCharArray());
                    hourAxisValues.add(axisValue);

                    // The cast truncates, so 87.6 counts as 87.
                    maxAQI = (int) Math.max(maxAQI, aqi);
                    min = (int) Math.min(min, aqi);

                    PointValue pv = new PointValue(i, aqi);
                    if (i == 0) {
                        pv.setIconRes(getIconRes(pv.getY(), true));
                    }else {
                        pv.setIconRes(getIconRes(pv.getY(), false));
                    }
                    pv.setColorRes(getColorRes(pv.getY()));
                    hourPoints.add(pv);
                    i = i == 0 ? i+5 : i+6;
                } catch (Exception e) {
                    // Any failure, such as an unparsable datetime, ends the loop; the points built
                    // so far are still charted.
                    Log.e("zzzzz", "空气图表异常 " + e.toString());
                    break;
                }
            }

        }
        LineChartData aqiData = buildChartData(hourPoints, hourAxisValues);

        chartView.setLineChartData(aqiData);
        // Starts from a copy of the chart's maximum viewport, so only bottom and top change.
        Viewport v = new Viewport(chartView.getMaximumViewport());
        logDebug("最小值是 ============ " + min);
        v.bottom = 0f;

        // Headroom is 20 when maxAQI is at least 80 and 30 otherwise: 120 gives a top of 140, and
        // 40 gives 70. With no points, maxAQI stays 0 and the top is 30.
        if (maxAQI >= 80)
            v.top =  maxAQI + 20;
        else
            v.top =  maxAQI + 30;
        logDebug("最大值是 ============ " + maxAQI);
        chartView.setMaximumViewport(v);
        chartView.setCurrentViewport(v);
        chartView.setCurrentViewportWithAnimation(v);

        // Registers this card as the chart's hook so the band drawing in onChartDraw(Canvas) runs.
        chartView.setHook(this);
    }

    @Override
    public void showDaily() {
        WeatherForecastBean.ResultBean.DailyBean dailyBean = WeatherManager.getInstance().getDaily(AppSettings.getInstance().getSelectedCity());
        List<PointValue> dailyPoints = new ArrayList<>();
        List<AxisValue> dailyAxisValues = new ArrayList<>();

        int maxAQI = 0, min = 1000;
        if (dailyBean != null) {
            // The try wraps the whole loop, so the first failure stops it and earlier points are
            // kept.
            try {
                // At most five days; index 0 is labelled as today instead of by its date.
                int size = Math.min(dailyBean.getAqi().size(), 5);

                for (int i = 0; i < size; i++) {
                    String day;
                    if (i == 0) {
                        day = App.getInstance().getString(R.string.tt_today);
                    } else {
                        dayDate = WeatherUnits.dateFormat.parse(dailyBean.getAqi().get(i).getDate());
                        // The output pattern for the day label comes from
                        // WeatherUnits.getDayMonthPattern().
                        day = new SimpleDateFormat(WeatherUnits.getDayMonthPattern()).format(dayDate);
                    }
                    AxisValue axisValue = new AxisValue(i, day.toCharArray());
                    dailyAxisValues.add(axisValue);

                    // The daily average is truncated to int both for the maximum and for the
                    // plotted y.
                    maxAQI = Math.max(maxAQI, (int) dailyBean.getAqi().get(i).getAvg());
                    min = (int) Math.min(min, dailyBean.getAqi().get(i).getAvg());

                    PointValue pv1 = new PointValue(i, (int) (dailyBean.getAqi().get(i).getAvg()));
                    if (i == 0) {
                        pv1.setIconRes(getIconRes(pv1.getY(), true));
                    }else {
                        pv1.setIconRes(getIconRes(pv1.getY(), false));
                    }
                    pv1.setColorRes(getColorRes(pv1.getY()));
                    dailyPoints.add(pv1);
                }
            } catch (Exception e) {
                Log.e("zzzzz", "空气图表异常 " + e.toString());
            }
        }
        LineChartData aqiData = buildChartData(dailyPoints, dailyAxisValues);
        chartView.setLineChartData(aqiData);
        Viewport v = new Viewport(chartView.getMaximumViewport());
        v.bottom = 0f;

        // Same headroom rule as showHourly.
        if (maxAQI >= 80)
            v.top = maxAQI + 20;
        else
            v.top = maxAQI + 30;
        chartView.setMaximumViewport(v);
        chartView.setCurrentViewport(v);
        chartView.setCurrentViewportWithAnimation(v);
        chartView.setHook(this);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Delegates unchanged to FrameLayout's interception.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onChartDraw(Canvas canvas) {
        super.onChartDraw(canvas);

        // Both axis ends are read again on every draw and stored in the inherited fields.
        axisStart = chartView.getAxesRenderer().getLeftAxisStart();
        axisEnd = chartView.getAxesRenderer().getLeftAxisEnd();

        List<Float> labelPositions = chartView.getAxesRenderer().getLeftLabelPositions();
        float[] labelValues = charArraysToFloats(chartView.getAxesRenderer().getLeftLabelTexts());

        // Bands need at least two label positions and every label text parsed as a number;
        // otherwise nothing is drawn and levelText keeps its visibility.
        if (labelPositions.size() < 2 || labelValues == null) {
            return;
        }

        // For axis labels 0 to 160 at y 500 down to 100, this returns [100, 125, 250, 375, 500]
        // with levelValues [160, 151, 101, 51, 0], which colour the segments low-orange,
        // low-orange, yellow, light-green and green.
        List<Float> chartPanels = interpolatePoints(thresholds, labelPositions, labelValues);
        float startY = axisStart.y;
        float stopY;

        Resources resources = getResources();
        int count = chartPanels.size();
        for(int i=0; i<count; i++){
            paint.setColor(resources.getColor(getColorRes(levelValues.get(i))));

            stopY = chartPanels.get(i);

            // Each segment starts where the previous one ended (axisStart.y for the first) and is
            // shifted left by xOffset.
            canvas.drawLine(axisStart.x - xOffset, startY, axisEnd.x - xOffset, stopY, paint);
            startY = stopY;
        }

        // The level text is hidden once the bands are drawn.
        levelText.setVisibility(GONE);
    }


}
