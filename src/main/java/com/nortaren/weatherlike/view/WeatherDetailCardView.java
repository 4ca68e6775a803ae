/*
 * Shows four weather details (humidity, UV, car wash, cold risk) in a LinearLayout. Each detail
 * has a label, a value and a description, found by id once inflation finishes. setWeatherDetails
 * formats each value and description through DetailTexts and puts a level-coloured icon above the
 * value. An input out of range shows "--" with no icon. The view must be inflated from a layout
 * holding all twelve ids before setWeatherDetails is called, or the fields are still null.
 */
package com.nortaren.weatherlike.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.util.DetailTexts;

public class WeatherDetailCardView extends LinearLayout {
    private StyleTextView humidityText;
    private StyleTextView humidityValue;
    private StyleTextView humidityDescription;
    private StyleTextView uvText;
    private StyleTextView uvValue;
    private StyleTextView uvDescription;
    private StyleTextView carWashText;
    private StyleTextView carWashValue;
    private StyleTextView carWashDescription;
    private StyleTextView coldRiskText;
    private StyleTextView coldRiskValue;
    private StyleTextView coldRiskDescription;
    private Context context;

    public WeatherDetailCardView(Context context) {
        super(context);
        this.context=context;
    }

    public WeatherDetailCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    /**
     * The three-argument constructor is marked for the Honeycomb API level.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WeatherDetailCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only after inflation, so the lookups happen here rather than in the
        // constructors.
        this.humidityText = (StyleTextView) this.findViewById(R.id.detail_humidity);
        this.humidityValue = (StyleTextView) this.findViewById(R.id.detail_humidity_value);
        this.humidityDescription = (StyleTextView) this.findViewById(R.id.detail_humidity_description);
        this.uvText = (StyleTextView) this.findViewById(R.id.detail_uv);
        this.uvValue = (StyleTextView) this.findViewById(R.id.detail_uv_value);
        this.uvDescription = (StyleTextView) this.findViewById(R.id.detail_uv_description);
        this.carWashText = (StyleTextView) this.findViewById(R.id.detail_car_wash);
        this.carWashValue = (StyleTextView) this.findViewById(R.id.detail_car_wash_value);
        this.carWashDescription = (StyleTextView) this.findViewById(R.id.detail_car_wash_description);
        this.coldRiskText = (StyleTextView) this.findViewById(R.id.detail_cold_risk);
        this.coldRiskValue = (StyleTextView) this.findViewById(R.id.detail_cold_risk_value);
        this.coldRiskDescription = (StyleTextView) this.findViewById(R.id.detail_cold_risk_description);
    }

    /**
     * Picks the humidity icon on a 0 to 1 scale: below 0.3 yellow, 0.3 to 0.8 green, above 0.8 up
     * to 1.0 red, above 1.0 yellow again; for example 0.65 gives green and 0.9 gives red.
     */
    Drawable getHumidityIcon(double des){
        if(des < 0.3){
            return getResources().getDrawable(R.drawable.ico_detail_humility_yellow);
        }else if(des <=0.8 ){
            return getResources().getDrawable(R.drawable.ico_detail_humility_green);
        }else if(des <=1.0 ){
            return getResources().getDrawable(R.drawable.ico_detail_humility_red);
        }else{
            return getResources().getDrawable(R.drawable.ico_detail_humility_yellow);
        }
    }
    /**
     * UV index 1 or less gives green, 2 to 4 yellow, 5 red, and 6 or more yellow;
     * setWeatherDetails only calls this with a positive index.
     */
    Drawable getUvIcon(int i){
        if(i <= 1){
            return getResources().getDrawable(R.drawable.ico_detail_uvindex_green);
        }else if(i == 2){
            return getResources().getDrawable(R.drawable.ico_detail_uvindex_yellow);
        }else if(i == 3){
            return getResources().getDrawable(R.drawable.ico_detail_uvindex_yellow);
        }else if(i == 4){
            return getResources().getDrawable(R.drawable.ico_detail_uvindex_yellow);
        }else if(i == 5){
            return getResources().getDrawable(R.drawable.ico_detail_uvindex_red);
        }else{
            return getResources().getDrawable(R.drawable.ico_detail_uvindex_yellow);
        }
    }

    /**
     * Car wash level 1 gives green, 2 and 3 yellow, 4 red, and any other value yellow.
     */
    Drawable getCarWashIcon(int i){
        if(i == 1){
            return getResources().getDrawable(R.drawable.ico_detail_carwash_green);
        }else if(i == 2){
            return getResources().getDrawable(R.drawable.ico_detail_carwash_yellow);
        }else if(i == 3){
            return getResources().getDrawable(R.drawable.ico_detail_carwash_yellow);
        }else if(i == 4){
            return getResources().getDrawable(R.drawable.ico_detail_carwash_red);
        }else{
            return getResources().getDrawable(R.drawable.ico_detail_carwash_yellow);
        }

    }

    /**
     * Cold risk up to 1 gives green, 2 and 3 yellow, 4 red, and anything above 4 yellow.
     */
    Drawable getColdRiskIcon(int i){
        if(i <= 1){
            return getResources().getDrawable(R.drawable.ico_detail_coldrisk_green);
        }else if(i <= 2){
            return getResources().getDrawable(R.drawable.ico_detail_coldrisk_yellow);
        }else if(i <= 3){
            return getResources().getDrawable(R.drawable.ico_detail_coldrisk_yellow);
        }else if(i <= 4){
            return getResources().getDrawable(R.drawable.ico_detail_coldrisk_red);
        }else{
            return getResources().getDrawable(R.drawable.ico_detail_coldrisk_yellow);
        }
    }

    /**
     * The four blocks are independent, and each one overwrites both text and icon so nothing from
     * an earlier call stays. The humidity test !(humidity >= 0) is also true for NaN, because
     * every comparison with NaN is false, so NaN shows the placeholders too. The other three
     * values count as missing at zero or below.
     */
    public void setWeatherDetails(double humidity, int uvIndex, int carWash, int coldRisk) {
        //humidity - 湿度
        if (!(humidity >= 0) || humidity == -100) {
            //未获取到或者没调到
            this.humidityValue.setText("--");
            // The placeholder branches also take away the icon an earlier call set.
            this.humidityValue.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            this.humidityDescription.setText("--");
        } else {
            // Only reached for humidity of 0 or more; the same value picks the icon below.
            this.humidityValue.setText(DetailTexts.formatPercent(humidity));
            String humidityDes = DetailTexts.humidityLevelText(humidity);
            this.humidityDescription.setText(humidityDes);
            // The icon goes in the top slot, so it is drawn above the value text at its intrinsic
            // size.
            this.humidityValue.setCompoundDrawablesWithIntrinsicBounds(null,getHumidityIcon(humidity),null,null);
        }

        //UV - 紫外线
        if (uvIndex <= 0) {
            //未获取到或者没调到
            this.uvValue.setText("--");
            this.uvValue.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            this.uvDescription.setText("--");
        } else {
            // The value text is made by DetailTexts.cloudCoverPercent from the UV index, and the
            // description by DetailTexts.uvIndexText.
            this.uvValue.setText(DetailTexts.cloudCoverPercent(uvIndex));
            String uvDes = DetailTexts.uvIndexText(uvIndex);
            this.uvDescription.setText(uvDes);
            this.uvValue.setCompoundDrawablesWithIntrinsicBounds(null,getUvIcon(uvIndex),null,null);
        }

        //coldRisk --感冒
        if (coldRisk <= 0) {
            //未获取到或者没调到
            this.coldRiskValue.setText("--");
            this.coldRiskValue.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            this.coldRiskDescription.setText("--");
        } else {
            // The value text is made by DetailTexts.cloudinessPercent from the cold risk level.
            this.coldRiskValue.setText( DetailTexts.cloudinessPercent(coldRisk));
            String coldRiskDes = DetailTexts.coldIndexText(coldRisk);
            this.coldRiskDescription.setText(coldRiskDes);
            this.coldRiskValue.setCompoundDrawablesWithIntrinsicBounds(null,getColdRiskIcon(coldRisk),null,null);
        }

        //carWash --洗车
        if (carWash <= 0) {
            //未获取到或者没调到
            this.carWashValue.setText("--");
            this.carWashValue.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            this.carWashDescription.setText("--");
        } else {
            // The value text is made by DetailTexts.precipitationPercent from the car wash level.
            this.carWashValue.setText(DetailTexts.precipitationPercent(carWash));
            String carWashDes = DetailTexts.carWashText(carWash);
            this.carWashDescription.setText(carWashDes);
            this.carWashValue.setCompoundDrawablesWithIntrinsicBounds(null,getCarWashIcon(carWash),null,null);
        }

    }

}
