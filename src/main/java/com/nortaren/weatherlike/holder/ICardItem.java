/*
 * Base class for the chart cards: a FrameLayout that inflates one chart layout, plots one cubic
 * line and serves as the chart's draw hook. The (viewType, context) constructor reads the locale
 * and the subclass thresholds, inflates the layout and finds the level text and chart. It then
 * calls setViewType, which runs the subclass's showHourly or showDaily. Subclasses build points
 * and pass them to buildChartData. While drawing, they parse the left-axis labels with
 * charArraysToFloats and turn thresholds into band boundaries with interpolatePoints, which also
 * refills the shared levelValues list.
 */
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
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ChartDrawHook;
import lecho.lib.hellocharts.view.LineChartView;

public abstract class ICardItem extends FrameLayout implements ChartDrawHook {

    /**
     * Called from the constructor before subclass fields are assigned, so the result must not
     * depend on them; limits must be in descending order.
     */
    protected abstract Integer[] getThresholds();

    /**
     * This constructor and the next inflate nothing and set neither thresholds nor chartView, both
     * of which the show methods and onChartDraw use.
     */
    public ICardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ICardItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getCityName(){
        // Resolves the stored cityKey to a name through WeatherManager.
        return WeatherManager.getInstance().getCityName(cityKey);
    }

    public void setItemClickListener(IntCallback clickListener) {
        itemClickListener = clickListener;
    }

    /**
     * thresholds must be assigned before setViewType, because the show methods run inside this
     * constructor and colour points by threshold. Subclass fields are not yet initialised at that
     * point. The viewType argument only selects hourly or daily; the inflated layout is always
     * the same.
     */
    public ICardItem(int viewType, Context context) {
        super(context);
        // Produces a form such as "en_US"; subclasses compare it case-insensitively with "en_us"
        // and "en_au".
        locale = Locale.getDefault().toString();
        thresholds = getThresholds();
        rootView = LayoutInflater.from(context).inflate(R.layout.air_quality_item_layout, this);
        levelText = rootView.findViewById(R.id.level_tv);
        chartView = rootView.findViewById(R.id.line_chart);
        setViewType(viewType);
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
     * Shifts the band segments 15dp left of the left axis.
     */
    protected int xOffset = DensityUtils.dpToPx(15);
    /**
     * Rebuilt by interpolatePoints; entry i holds a sample value that picks the colour of boundary
     * segment i.
     */
    protected List<Integer> levelValues = new ArrayList<>();

    PointF axisStart, axisEnd;
    LineChartView chartView;
    String cityKey;
    IntCallback itemClickListener;

    protected static void logDebug(String msg){
        Log.d("qqqqq",msg);
    }

    public void showHourly(){

    }

    public void showDaily(){

    }

    public LineChartData buildChartData(List<PointValue> values, List<AxisValue> axisValues) {
        List<Line> lines = new ArrayList<>();
        Line line = new Line(values);
        line.setColor(ChartUtils.LINE_COLOR);
        // Points use ValueShape.RES; the show methods set an icon and colour resource on every
        // PointValue before passing it in.
        line.setShape(ValueShape.RES);
        line.setCubic(true);
        line.setFilled(false);
        line.setHasLabels(true);
        line.setHasLabelsOnlyForSelected(false);
        line.setHasLines(true);
        line.setHasPoints(true);
        line.setPointColor(ChartUtils.POINT_COLOR);

        lines.add(line);
        LineChartData data = new LineChartData(lines);
        Axis axisX = new Axis();
        axisX.setTextColor(Color.GRAY);
        axisX.setLineColor(Color.parseColor("#e0e0e0"));
        axisX.setValues(axisValues);
        axisX.setHasSeparationLine(false);
        axisX.setHasLines(true);
        Axis axisY = new Axis();
        axisY.setHasLines(true);
        axisY.setTextColor(Color.GRAY);
        axisY.setHasSeparationLine(false);
        axisY.setLineColor(Color.parseColor("#e0e0e0"));
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        // A base value of negative infinity, combined with setFilled(false).
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        data.setValueLabelsTextColor(Color.GRAY);
        // Side effect: every call turns off scrolling on the chart view.
        chartView.setScrollEnabled(false);
        return data;
    }

    /**
     * Returns the y positions where the colour bands for the given thresholds begin and end,
     * and fills levelValues with one sample value per band.
     */
    protected List<Float> interpolatePoints(final Integer[] thresholds, final List<Float> labelPositions, final float[] labelValues) {
        // Cleared first so that repeated draws do not accumulate levels.
        levelValues.clear();
        int positionCount = labelPositions.size();
        int valueCount = labelValues.length;
        int size = thresholds.length;
        // min is the last label position and max the first; top is the value of the last label.
        float min = labelPositions.get(positionCount - 1);
        float max = labelPositions.get(0);
        float top = labelValues[valueCount - 1];

        // Pixels per unit. It is only used in the else branch, where top is above the smallest
        // threshold and therefore non-zero for the positive limits shown.
        final float dFactor = (max - min) / top;

        List<Float> outValues = new ArrayList<>();
        // With top at or below the smallest threshold there is one segment, or two when they are
        // equal. For humidity with top 20, this gives [first position] with levelValues [29].
        if (top <= thresholds[size - 1]) {
            int maxLvl = thresholds[thresholds.length - 1];
            if (top == thresholds[size - 1]) {
                outValues.add(min);
                levelValues.add(maxLvl + 1);
            }

            outValues.add(labelPositions.get(0));
            levelValues.add(maxLvl - 1);
        } else {
            int biggerIdx = 0;
            // This stops because top exceeds the last threshold, and it skips every limit above
            // the axis top.
            while (thresholds[biggerIdx] > top)
                biggerIdx++;

            // A threshold t maps to min + dFactor·(top − t). With min 100, dFactor 2.5 and top
            // 160, 150 maps to 125.
            outValues.add(min + dFactor * (top - thresholds[biggerIdx]));

            levelValues.add(thresholds[biggerIdx] + 1);
            biggerIdx++;

            for (int i = biggerIdx; i < size; i++) {
                outValues.add(min + dFactor * (top - thresholds[i]));
                levelValues.add(thresholds[i] + 1);
            }

            // add min
            outValues.add(0, min);
            // The top boundary is inserted first, with the axis top value as its level.
            levelValues.add(0, (int) top);

            //add bottom
            outValues.add(max);
            // The single-argument add appends the boxed 0, pairing the bottom position with level
            // 0.
            levelValues.add(0);
        }

        return outValues;
    }

    // Drawing hook invoked by the chart view.
    @Override
    public void onChartDraw(Canvas canvas) {
    }

    /**
     * Parses each label text as a float; if any text fails, the whole result is null, which
     * onChartDraw treats as "draw no bands".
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
     * 1 selects hourly; any other value selects daily.
     */
    public void setViewType(int viewType) {
        if (viewType == 1) {
            showHourly();
        } else {
            showDaily();
        }
    }
}
