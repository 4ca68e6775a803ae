package com.nortaren.weatherlike.holder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.bean.WeatherForecastBean;
import com.nortaren.weatherlike.listener.IntCallback;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.util.DensityUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Base card holding one line chart. Subclasses supply thresholds in descending order and fill the
 * chart in showHourly or showDaily.
 */
public abstract class ICardItem extends FrameLayout implements lecho.lib.hellocharts.view.ChartDrawHook {

    protected abstract Integer[] getThresholds();

    public ICardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ICardItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getCityName(){
        return WeatherManager.getInstance().getCityName(cityKey);
    }

    public void setItemClickListener(IntCallback clickListener) {
        itemClickListener = clickListener;
    }

    /**
     * thresholds must be assigned before setViewType, because the show methods run inside this
     * constructor and colour points by threshold. Subclass fields are not yet initialised at that
     * point. The layout argument only selects hourly or daily; the inflated layout is always the
     * same.
     */
    public ICardItem(int layout, Context context) {
        super(context);
        locale = Locale.getDefault().toString();
        thresholds = getThresholds();
        rootView = LayoutInflater.from(context).inflate(R.layout.air_quality_item_layout, this);
        levelText = rootView.findViewById(R.id.level_tv);
        chartView = rootView.findViewById(R.id.line_chart);
        setViewType(layout);
    }

    public void reset(){
    }

    View rootView;

    protected Date hourDate;
    protected Date dayDate;

    protected String locale;
    protected TextView levelText;
    protected WeatherForecastBean.ResultBean.HourlyBean hourlyBean;
    protected WeatherForecastBean.ResultBean.DailyBean dailyBean;
    protected Integer[] thresholds;
    /**
     * Horizontal shift, in pixels, applied to the band segments drawn over the axis.
     */
    protected int xOffset = DensityUtils.dpToPx(15);
    /**
     * Rebuilt on every interpolatePoints call and read by the draw hook by index.
     */
    protected List<Integer> levelValues = new ArrayList<>();

    PointF axisStart, axisEnd;
    lecho.lib.hellocharts.view.LineChartView chartView;
    String cityKey;
    IntCallback itemClickListener;

    protected static void logDebug(String msg){
        Log.d("qqqqq",msg);
    }

    public void showHourly(){

    }

    public void showDaily(){

    }

    /**
     * Builds a single-line chart with grey axes. It also disables scrolling on chartView as a side
     * effect.
     */
    public LineChartData buildChartData(List<PointValue> values, List<AxisValue> axisValues) {
        List<Line> lines = new ArrayList<>();
        Line line = new Line(values);
        line.setColor(lecho.lib.hellocharts.util.ChartUtils.LINE_COLOR);
        line.setShape(ValueShape.RES);
        line.setCubic(true);
        line.setFilled(false);
        line.setHasLabels(true);
        line.setHasLabelsOnlyForSelected(false);
        line.setHasLines(true);
        line.setHasPoints(true);
        line.setPointColor(lecho.lib.hellocharts.util.ChartUtils.POINT_COLOR);

        lines.add(line);
        LineChartData data = new LineChartData(lines);
        Axis axisY = new Axis();
        axisY.setTextColor(Color.GRAY);
        axisY.setLineColor(Color.parseColor("#e0e0e0"));
        axisY.setValues(axisValues);
        axisY.setHasSeparationLine(false);
        axisY.setHasLines(true);
        Axis axisX = new Axis();
        axisX.setHasLines(true);
        axisX.setTextColor(Color.GRAY);
        axisX.setHasSeparationLine(false);
        axisX.setLineColor(Color.parseColor("#e0e0e0"));
        data.setAxisXBottom(axisY);
        data.setAxisYLeft(axisX);
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        data.setValueLabelsTextColor(Color.GRAY);
        chartView.setScrollEnabled(false);
        return data;
    }

    /**
     * Returns the y positions where the colour bands for the given thresholds begin and end,
     * and fills levelValues with one sample value per band.
     */
    protected List<Float> interpolatePoints(final Integer[] thresholds, final List<Float> rawValues, final float[] chartAxisTextY) {
        levelValues.clear();
        int rawSize = rawValues.size();
        int lvCount = chartAxisTextY.length;
        int size = thresholds.length;
        float min = rawValues.get(rawSize - 1);
        float max = rawValues.get(0);
        float top = chartAxisTextY[lvCount - 1];

        final float dFactor = (max - min) / top;

        List<Float> outValues = new ArrayList<>();
        // When top is at or below the lowest bound, only one band below that bound is drawn. A
        // second band is added when top equals the bound exactly.
        if (top <= thresholds[size - 1]) {
            int maxLvl = thresholds[thresholds.length - 1];
            if (top == thresholds[size - 1]) {
                outValues.add(min);
                levelValues.add(maxLvl + 1);
            }

            outValues.add(rawValues.get(0));
            levelValues.add(maxLvl - 1);
        } else {
            int biggerIdx = 0;
            // Terminates because top exceeds the smallest bound in this branch.
            while (thresholds[biggerIdx] > top)
                biggerIdx++;

            outValues.add(min + dFactor * (top - thresholds[biggerIdx]));

            levelValues.add(thresholds[biggerIdx] + 1);
            biggerIdx++;

            for (int i = biggerIdx; i < size; i++) {
                outValues.add(min + dFactor * (top - thresholds[i]));
                levelValues.add(thresholds[i] + 1);
            }

            // add min
            outValues.add(0, min);
            levelValues.add(0, (int) top);

            //add bottom
            outValues.add(max);
            // Appends the value 0; it is not an index.
            levelValues.add(0);
        }

        return outValues;
    }

    // Drawing hook invoked by the chart view.
    @Override
    public void onChartDraw(Canvas canvas) {
    }

    /**
     * Returns null if any label fails to parse, which makes the draw hook skip drawing. An empty
     * list gives an empty array.
     */
    protected float[] charArraysToFloats(List<char[]> input){
        float[] output;
        try {
            int count = input.size();
            output = new float[count];

            for(int i=0; i<count;i++){
                String s = String.valueOf(input.get(i));
                output[i] = Float.parseFloat(s);
            }
        } catch (Exception e) {
            output = null;
            Log.e("zzzzz", "charArr_2_FloatArr 异常 " + e.toString());
        }

        return output;
    }

    /**
     * 1 selects hourly; every other value selects daily.
     */
    public void setViewType(int layout) {
        if (layout == 1) {
            showHourly();
        } else {
            showDaily();
        }
    }
}
