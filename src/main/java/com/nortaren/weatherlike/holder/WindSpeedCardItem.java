/*
 * Wind-speed chart card for the selected city, drawn either as up to five daily averages or as
 * hourly samples every six hours across up to 36 hours. Each point gets a text label, an icon and
 * a line colour from five descending speed cuts chosen by the wind unit setting in CityPrefs.
 * getIconForMode writes those cuts into the shared thresholds field, so for each point it runs
 * before getColorForSpeed, and onChartDraw later reuses the last cuts to draw coloured level
 * segments beside the left axis.
 */
package com.nortaren.weatherlike.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.bean.WeatherForecastBean;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.data.AppSettings;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.util.DensityUtils;
import com.nortaren.weatherlike.util.WeatherUnits;
import com.nortaren.weatherlike.util.WindSpeedConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.model.PointValue;

public final class WindSpeedCardItem extends ICardItem {
    /**
     * One paint reused for every level segment; its colour is reset per segment in onChartDraw.
     */
    private Paint linePaint = new Paint();
    /**
     * Set from mode by the first constructor; the XML constructor leaves it 0.
     */
    private int viewType = 0;

    public WindSpeedCardItem(int mode, Context context) {
        super(mode, context);
        viewType = mode;
        init();
    }

    public WindSpeedCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected Integer[] getThresholds() {
        // Cuts run from highest to lowest, index 0 bounding the top band; these equal the unit
        // mode 1 cuts.
        return new Integer[]{100, 80, 60, 40, 20};
    }

    void init() {
        linePaint.setColor(Color.GREEN);
        linePaint.setStrokeWidth(DensityUtils.dpToPx(4.0f));
        levelText.setVisibility(View.VISIBLE);
    }

    public void reset2() {

    }

    /**
     * Only a card built with mode 1 gets view type 1. A card built through the XML constructor
     * keeps viewType 0.
     */
    public void onUnitChanged() {
        logDebug("风力收到单位修改消息");
        // Any mode other than 1, such as 2 or 3, also falls back to view type 0.
        if(viewType == 1)
            setViewType(1);
        else
            setViewType(0);
    }

    //单位切换后，需要切换显示文字与图片
    private int getIconForMode(float value, boolean isCurrent,int unitMode) {
        int icon;
        // Known unit modes replace the shared thresholds before ranking, and modes 2 and 4 use the
        // same cuts; any other mode keeps the previous cuts and returns the plain green icon
        // without ranking.
        switch (unitMode) {
            case 0:
                thresholds = new Integer[]{25, 20, 15, 10, 5};
                icon = getIconForLevel(value, isCurrent);
                break;

            case 1:
                thresholds = new Integer[]{100, 80, 60, 40, 20};
                icon = getIconForLevel(value, isCurrent);
                break;

            case 2:
                thresholds = new Integer[]{50, 40, 30, 20, 10};
                icon = getIconForLevel(value, isCurrent);
                break;

            case 3:
                thresholds = new Integer[]{10, 8, 6, 4, 2};
                icon = getIconForLevel(value, isCurrent);
                break;

            case 4:
                thresholds = new Integer[]{50, 40, 30, 20, 10};
                icon = getIconForLevel(value, isCurrent);
                break;

            default:
                icon = R.drawable.ico_others_comm_green;
                break;
        }
        return icon;
    }

    private int getIconForLevel(float value, boolean isCurrent) {
        int icon;

        // Bands are tested from the lowest cut upward, each cut belonging to the band above it:
        // with cuts {25, 20, 15, 10, 5}, 12 gets the yellow icon, 5 the light green one and 25 or
        // more the red one.
        if (value < thresholds[4]) {
            icon = isCurrent ? R.drawable.ico_others_current_green : R.drawable.ico_others_comm_green;
        } else if (value < thresholds[3]) {
            icon = isCurrent ? R.drawable.ico_others_current_lightgreen : R.drawable.ico_others_comm_lightgreen;
        } else if (value < thresholds[2]) {
            icon = isCurrent ? R.drawable.ico_others_current_yellow : R.drawable.ico_others_comm_yellow;
        } else if (value < thresholds[1]) {
            icon = isCurrent ? R.drawable.ico_others_current_amber : R.drawable.ico_others_comm_amber;
        } else if (value < thresholds[0]) {
            icon = isCurrent ? R.drawable.ico_others_current_orange : R.drawable.ico_others_comm_orange;
        } else {
            icon = isCurrent ? R.drawable.ico_others_current_red : R.drawable.ico_others_comm_red;
        }

        return icon;
    }

    private int getColorForSpeed(float speed) {
        // Same bands as getIconForLevel, mapped to six line colour resources: with the mode 1
        // cuts, 45 is not below 20 or 40 but is below 60, so it gets the third colour.
        if (speed < thresholds[4])
            return R.color.color_line_wind_green_0_5;

        if (speed < thresholds[3])
            return R.color.color_line_wind_green_5_10;

        if (speed < thresholds[2])
            return R.color.color_line_wind_green_10_15;

        if (speed < thresholds[1])
            return R.color.color_line_wind_green_15_20;

        if (speed < thresholds[0])
            return R.color.color_line_wind_green_20_25;

        return R.color.color_line_wind_green_25_;
    }

    @Override
    public void showDaily() {

        String cityCode = AppSettings.getInstance().getSelectedCity();
        WeatherForecastBean.ResultBean.DailyBean dailyBean = WeatherManager.getInstance().getDaily(cityCode);
        List<PointValue> values = new ArrayList<>();
        List<lecho.lib.hellocharts.model.AxisValue> axisXValues = new ArrayList<>();
        // Starts at 0, so with no data the viewport top below ends at 1.
        int maxSpeed = 0;
        int minSpeed = 1000;

        if (dailyBean != null) {
            List<WeatherForecastBean.ResultBean.DailyBean.WindBeanX> windSpeeds = WindSpeedConverter.convertDailyWindSpeeds(dailyBean.getWind());
            int size = Math.min(windSpeeds.size(), 5);//完整显示5天，有4天的数据显示4天，如果大于5天，也只显示5天

            int unitType = CityPrefs.getPrefs().getWindSpeedUnit();
            boolean zeroDecimal = unitType == 3;//只有整数，如4
            // Any exception, such as a date that fails to parse, stops the loop; the points added
            // so far are still charted.
            try {
                for (int i = 0; i < size; ++i) {
                    String date;
                    if (i == 0) {
                        date = App.getInstance().getString(R.string.tt_today);
                    } else {
                        // Stored in the inherited dayDate field; each later day's date string is
                        // parsed and shown in the day-month pattern from WeatherUnits.
                        dayDate = WeatherUnits.dateFormat.parse(windSpeeds.get(i).getDate());
                        SimpleDateFormat dayFormat = new SimpleDateFormat(WeatherUnits.getDayMonthPattern());
                        date = dayFormat.format(dayDate);
                    }
                    // The x value is the day index, so day 0 sits at x = 0.
                    axisXValues.add(new lecho.lib.hellocharts.model.AxisValue(i, date.toCharArray()));
                    // The cast truncates, so 12.7 counts as 12 toward the viewport top.
                    maxSpeed = Math.max(maxSpeed, (int) windSpeeds.get(i).getAvg().getSpeed());
                    minSpeed = Math.min(minSpeed, (int) windSpeeds.get(i).getAvg().getSpeed());

                    float originalValue = windSpeeds.get(i).getAvg().getSpeed();
                    PointValue v1 = new PointValue(i, windSpeeds.get(i).getAvg().getSpeed());
                    String text;
                    // Below 10, one decimal is shown; a result of four or more characters loses
                    // its last two, so 9.96 formats as 10.0 and is cut to 10.
                    if (!zeroDecimal && originalValue < 10) {
                        text = String.format(Locale.getDefault(), "%.1f", originalValue);
                        if (text.length() >= 4) {
                            text = text.substring(0, text.length() - 2);
                        }
                    } else {
                        // Otherwise the value is truncated, for example 12.7 shows as 12; unit 3
                        // always takes this branch.
                        text = ((int) originalValue) + "";
                    }
                    v1.setLabel(text);
                    // Only the first day gets the current-style icon.
                    if (i == 0) { //当前
                        v1.setIconRes(getIconForMode(v1.getY(), true,unitType));
                    } else {
                        v1.setIconRes(getIconForMode(v1.getY(), false,unitType));
                    }
                    // Uses the cuts that getIconForMode just stored for this unit.
                    v1.setColorRes(getColorForSpeed(v1.getY()));
                    values.add(v1);
                }
            } catch (Exception e) {
                Log.e("zzzzz", "湿度图表异常 " + e.toString());
            }
        }

        lecho.lib.hellocharts.model.LineChartData mChartData = buildChartData(values, axisXValues);

        //设置数据
        chartView.setLineChartData(mChartData);

        // 设置视角
        final Viewport v = new Viewport(chartView.getMaximumViewport());
        // The axis starts at 0 and the top gets headroom of 10 above a maximum over 10, else 1: a
        // maximum of 14 gives 24, 10 gives 11 and 7 gives 8.
        v.bottom = 0;

        if (maxSpeed > 10) {
            maxSpeed += 10;
            v.top = maxSpeed;
        } else {
            maxSpeed += 1;
            v.top = maxSpeed;
        }

        chartView.setMaximumViewport(v);
        chartView.setCurrentViewportWithAnimation(v);

        chartView.setHook(this);
    }

    @Override
    public void showHourly() {

        String cityCode = AppSettings.getInstance().getSelectedCity();
        hourlyBean = WeatherManager.getInstance().getHourly(cityCode);
        List<PointValue> values = new ArrayList<>();
        List<lecho.lib.hellocharts.model.AxisValue> axisXValues = new ArrayList<>();
        int maxSpeed = 0;
        int minSpeed = 1000;

        if (hourlyBean != null) {
            List<WeatherForecastBean.ResultBean.HourlyBean.WindBean> winds = WindSpeedConverter.convertWindSpeeds(hourlyBean.getWind());
            int unitMode = CityPrefs.getPrefs().getWindSpeedUnit();
            int size = Math.min(winds.size(), 36);
            boolean zeroDecimal = CityPrefs.getPrefs().getWindSpeedUnit() == 3;
            int unitType = CityPrefs.getPrefs().getWindSpeedUnit();
            // The loop starts at 0 and steps by 5 once, then by 6, so 36 entries give indices 0,
            // 5, 11, 17, 23, 29 and 35, seven points.
            try {
                // 第一个点之后每隔6小时取一个点
                for (int i = 0; i < size; i = i == 0 ? i + 5 : i + 6) {
                    String date;
                    float value;

                    if (i == 0) {
                        date = App.getInstance().getString(R.string.weather_hour_now);
                        // The now point prefers the manager's stored speed for this city,
                        // converted to the chosen unit, and falls back to the first hourly entry
                        // when that is zero or below.
                        value = WindSpeedConverter.convertWindSpeed(WeatherManager.getInstance().windSpeedByCity.get(cityCode), unitMode);
                        if (value <= 0)
                            value = winds.get(i).getSpeed();
                    } else {
                        hourDate = WeatherUnits.dateTimeFormat.parse(winds.get(i).getDatetime());
                        // The inherited locale string picks the format: en_us and en_au get
                        // 12-hour labels such as 3 PM, all others 24-hour labels such as 15:00.
                        date = !"en_us".equalsIgnoreCase(locale) && !"en_au".equalsIgnoreCase(locale)
                                ? new SimpleDateFormat("HH:mm").format(hourDate)
                                : new SimpleDateFormat("h a").format(hourDate);
                        value = winds.get(i).getSpeed();
                    }
                    axisXValues.add(new lecho.lib.hellocharts.model.AxisValue(i, date.toCharArray()));
                    // Truncated after the comparison, so 7.8 raises the maximum only to 7.
                    maxSpeed = (int) Math.max(maxSpeed, value);
                    minSpeed = (int) Math.min(minSpeed, value);

                    PointValue v1;
                    if(i == 0) {
                        v1 = new PointValue(i, value);
                        v1.setIconRes(getIconForMode(v1.getY(), true, unitType));
                    } else {
                        v1 = new PointValue(i, value);
                        v1.setIconRes(getIconForMode(v1.getY(), false, unitType));
                    }
                    String text;
                    if (!zeroDecimal && value < 10) {
                        text = String.format(Locale.getDefault(), "%.1f", value);
                        if (text.length() >= 4){
                            text = text.substring(0, text.length() - 2);
                        }
                    } else {
                        text = ((int) value) + "";
                    }
                    v1.setLabel(text);
                    v1.setColorRes(getColorForSpeed(v1.getY()));
                    values.add(v1);
                }
            } catch (Exception e) {
                Log.e("zzzzz", "湿度图表异常 " + e.toString());
            }
        }

        lecho.lib.hellocharts.model.LineChartData mChartData = buildChartData(values, axisXValues);

        //设置数据
        chartView.setLineChartData(mChartData);
        chartView.setScrollEnabled(true);

        // 设置视角
        final Viewport v = new Viewport(chartView.getMaximumViewport());
        v.bottom = 0;

        if (maxSpeed > 10) {
            maxSpeed += 10;
            v.top = maxSpeed;
        } else {
            maxSpeed += 1;
            v.top = maxSpeed;
        }

        chartView.setMaximumViewport(v);
        // The viewport is set outright and then animated to the same bounds.
        chartView.setCurrentViewport(v);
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
        // With fewer than two axis labels or label texts that yield no values, no segments are
        // drawn and levelText keeps its previous text.
        if (labelPositions.size() < 2 || labelValues == null) {
            return;
        }
        // Segments chain: each starts at the y where the last one ended, the first at the axis
        // start.
        float previousPoint = axisStart.y;
        Log.d("xxxxx", "风力重绘");
        // points comes from the last stored thresholds plus the axis label positions and values,
        // and one segment is drawn per entry.
        List<Float> points = interpolatePoints(thresholds, labelPositions, labelValues);
        Resources resources = getResources();
        for (int i = 0, size = points.size(); i < size; ++i) {
            // Each segment's colour comes from levelValues at the same index, truncated to int, so
            // levelValues needs at least as many entries as points.
            linePaint.setColor(resources.getColor(getColorForSpeed((float) levelValues.get(i).intValue())));

            float newPoint = points.get(i);
            // The segment spans the axis horizontally, shifted left by xOffset, and slopes from
            // the previous y to the new one.
            canvas.drawLine(axisStart.x - xOffset, previousPoint, axisEnd.x - xOffset, newPoint, linePaint);
            previousPoint = newPoint;
        }
        levelText.setText(WeatherUnits.getWindSpeedUnit());
    }
}
