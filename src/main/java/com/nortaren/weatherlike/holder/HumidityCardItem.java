/*
 * Draws a humidity line chart in percent for the selected city, hourly or daily, and picks point
 * icons and colours by the 30 and 80 percent limits. The show methods read fractional humidity
 * from WeatherManager, multiply it by 100, truncate it to whole percents and label each point with
 * a "%" suffix. They build the chart through ICardItem.buildChartData, set a viewport from 0 to
 * the peak plus headroom and register this card as draw hook. onChartDraw then paints coloured
 * band segments beside the left axis, using the boundaries that interpolatePoints computes from
 * the thresholds.
 */
package com.nortaren.weatherlike.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import com.nortaren.weatherlike.R;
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
 * 湿度卡片
 */

public final class HumidityCardItem extends ICardItem {

    /**
     * Reused for every band segment; its colour is changed per segment in onChartDraw.
     */
    private Paint paint = new Paint();

    /**
     * The super constructor runs the show method before paint is assigned here; paint is only used
     * when the chart draws.
     */
    public HumidityCardItem(int viewType, Context context) {
        super(viewType,context);
        initPaint();
    }

    public HumidityCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    @Override
    protected Integer[] getThresholds() {
        // Descending order is required by interpolatePoints; getColorRes reads thresholds[0] as 80
        // and thresholds[1] as 30.
        return new Integer[] { 80, 30 };
    }

    void initPaint(){
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(DensityUtils.dpToPx(4));
    }

    @Override
    public void showHourly() {
        int maxHumi = 0;
        int min = 1000;
        String cityName = AppSettings.getInstance().getSelectedCity();
        hourlyBean = WeatherManager.getInstance().getHourly(cityName);
        List<PointValue> values = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        if (hourlyBean != null) {

            // At most 36 hourly entries are considered.
            int size = Math.min(hourlyBean.getHumidity().size(), 3*12);
            // The step is 5 after the first point and 6 after that, giving indices 0, 5, 11, 17,
            // 23, 29 and 35 when 36 entries exist.
            for (int i = 0; i < size; ) {
                try {
                    String hour;
                    float humidity;
                    if (i==0) {
                        hour = App.getInstance().getString(R.string.weather_hour_now);
                        // The first point prefers the per-city value held in humidityByCity. It falls
                        // back to the hourly entry when that value is zero or negative.
                        humidity = WeatherManager.getInstance().humidityByCity.get(cityName);
                        if (humidity<=0)
                            humidity = hourlyBean.getHumidity().get(i).getValue();
                        // Logs the first point already scaled to percent.
                        logDebug("湿度第一个点是： " +humidity*100);
                    }else {
                        hourDate = WeatherUnits.dateTimeFormat.parse(hourlyBean.getHumidity().get(i).getDatetime());
                        // A 12-hour label for en_US and en_AU, 24-hour "HH:mm" elsewhere.
                        hour = "en_us".equalsIgnoreCase(locale) || "en_au".equalsIgnoreCase(locale) ?
                                new SimpleDateFormat("h a").format(hourDate) : new SimpleDateFormat("HH:mm").format(hourDate);
                        humidity = hourlyBean.getHumidity().get(i).getValue();
                    }

                    AxisValue axisValue = new AxisValue(i, hour.toCharArray());
                    axisValues.add(axisValue);

                    // The source value is a fraction; 0.657 becomes 65 after truncation.
                    int humidity_int = (int) (humidity*100);

                    maxHumi = Math.max(maxHumi,humidity_int);
                    min = Math.min(min,humidity_int);


                    PointValue pv1 = new PointValue(i, humidity_int);
                    // Each point shows its whole percent, for example "65%".
                    pv1.setLabel(humidity_int + "%");
                    if (i == 0) {
                        pv1.setIconRes(getIconRes(pv1.getY(), true));
                    }else {
                        pv1.setIconRes(getIconRes(pv1.getY(), false));
                    }
                    pv1.setColorRes(getColorRes(pv1.getY()));
                    values.add(pv1);

                    i = i == 0 ? i+5 : i+6;
                } catch (Exception e) {
                    // The first failure ends the loop, and the points built so far are kept.
                    Log.e("zzzzz", "湿度图表异常 " + e.toString());
                    break;
                }
            }
        }
        LineChartData humidityData = buildChartData(values, axisValues);
        chartView.setLineChartData(humidityData);
        // Copy of the maximum viewport, so only bottom and top are replaced.
        Viewport v = new Viewport(chartView.getMaximumViewport());

        v.bottom = 0f;

        // A peak above 90 gets 30 of headroom, otherwise 20: 95 gives 125 and 60 gives 80. Unlike
        // the AQI card, setCurrentViewport is not called here, only the animated form.
        if (maxHumi > 90)
            v.top = maxHumi + 30;
        else
            v.top = maxHumi + 20;
        chartView.setMaximumViewport(v);
        chartView.setCurrentViewportWithAnimation(v);

        chartView.setHook(this);
    }

    /**
     * Uses literal limits: 30 gives the green icon and 80 the light-blue one, since each band
     * includes its lower limit.
     */
    private int getIconRes(float value,boolean isCurrent){
        int resID;
        if (value < 30) {
            resID = isCurrent ? R.drawable.ico_others_current_yellow : R.drawable.ico_others_comm_yellow;
        }else if (value < 80){
            resID = isCurrent ? R.drawable.ico_others_current_green : R.drawable.ico_others_comm_green;
        }else {
            resID = isCurrent ? R.drawable.ico_others_current_lightblue : R.drawable.ico_others_comm_lightblue;
        }
        return resID;
    }

    /**
     * For levelValues from onChartDraw, 81 gives the 80-and-above colour and 31 the 30-to-80
     * colour.
     */
    private int getColorRes(float value){
        int resID;
        if (value < thresholds[1]) {
            resID = R.color.color_line_humi_30;
        }else if (value < thresholds[0]){
            resID = R.color.color_line_humi_30_80;
        }else {
            resID = R.color.color_line_humi_80_;
        }
        return resID;
    }

    @Override
    public void showDaily() {
        // Unlike the AQI card, the daily data is kept in the inherited dailyBean field.
        dailyBean = WeatherManager.getInstance().getDaily(AppSettings.getInstance().getSelectedCity());
        List<PointValue> values = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();

        int maxHumi = 0, min = 1000;
        if (dailyBean != null) {
            // At most five days; index 0 is labelled as today.
            int size = Math.min(dailyBean.getHumidity().size(), 5);
            for (int i = 0; i < size; i++) {
                // The try sits inside the loop, but break still ends the loop at the first
                // failure.
                try {
                    String day;
                    if (i == 0) {
                        day = App.getInstance().getString(R.string.tt_today);
                    } else {
                        dayDate = WeatherUnits.dateFormat.parse(dailyBean.getHumidity().get(i).getDate());
                        day = new SimpleDateFormat(WeatherUnits.getDayMonthPattern()).format(dayDate);
                    }
                    AxisValue axisValue = new AxisValue(i, day.toCharArray());
                    axisValues.add(axisValue);

                    // The maximum is taken from the daily average scaled to percent and truncated,
                    // like humidity_int.
                    maxHumi = Math.max(maxHumi, (int) (dailyBean.getHumidity().get(i).getAvg()*100));
                    min = (int) Math.min(min, dailyBean.getHumidity().get(i).getAvg()*100);

                    int humidity_int = (int) (dailyBean.getHumidity().get(i).getAvg()*100);

                    PointValue pv1 = new PointValue(i, humidity_int);
                    pv1.setLabel(humidity_int + "%");
                    if (i == 0) {
                        pv1.setIconRes(getIconRes(pv1.getY(), true));
                    }else {
                        pv1.setIconRes(getIconRes(pv1.getY(), false));
                    }
                    pv1.setColorRes(getColorRes(pv1.getY()));
                    values.add(pv1);
                } catch (Exception e) {
                    Log.e("zzzzz", "湿度图表异常 " + e.toString());
                    break;
                }
            }
        }
        LineChartData humidityData = buildChartData(values, axisValues);
        chartView.setLineChartData(humidityData);
        Viewport v = new Viewport(chartView.getMaximumViewport());
        v.bottom = 0f;

        // The daily rule switches at 95 instead of 90: 96 gives a top of 126, and 95 gives 115.
        if (maxHumi > 95)
            v.top = maxHumi + 30;
        else
            v.top = maxHumi + 20;
        chartView.setMaximumViewport(v);
        chartView.setCurrentViewportWithAnimation(v);
        chartView.setHook(this);
    }

    @Override
    public void onChartDraw(Canvas canvas) {
        super.onChartDraw(canvas);

        axisStart = chartView.getAxesRenderer().getLeftAxisStart();
        axisEnd = chartView.getAxesRenderer().getLeftAxisEnd();

        List<Float> labelPositions = chartView.getAxesRenderer().getLeftLabelPositions();
        float[] labelValues = charArraysToFloats(chartView.getAxesRenderer().getLeftLabelTexts());

        // Without at least two parsed numeric labels, no bands are drawn and levelText stays as it
        // was.
        if (labelPositions.size() < 2 || labelValues == null) {
            return;
        }

        // With axis labels up to 100, the boundaries are the top position, the y for 80, the y for
        // 30 and the bottom, with levelValues [100, 81, 31, 0].
        List<Float> chartPanels = interpolatePoints(thresholds, labelPositions, labelValues);
        float startY = axisStart.y;
        float stopY;

        Resources resources = getResources();
        int count = chartPanels.size();
        for(int i=0; i<count; i++){
            paint.setColor(resources.getColor(getColorRes(levelValues.get(i))));

            stopY = chartPanels.get(i);

            // Each segment runs from the previous boundary to the next one, offset left by
            // xOffset.
            canvas.drawLine(axisStart.x - xOffset, startY, axisEnd.x - xOffset, stopY, paint);
            startY = stopY;
        }

        // Hidden once the bands are drawn.
        levelText.setVisibility(GONE);
    }
}
