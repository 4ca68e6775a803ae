/*
 * Settings screen for the rain reminder. One seek bar picks a lead-time index (0 = off, 1–3 = 30
 * min, 1 h, 1.5 h) and another picks an index into the rain-probability labels. Both indices are
 * read from CityPrefs on create and written back by saveAndFinish. saveAndFinish also returns the
 * chosen label strings with result code 0x02; it runs on the back view, the back key or the home
 * key. The probability row is hidden whenever the lead time is 0.
 */
package com.nortaren.weatherlike.activites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.base.LogUtils;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.util.WeatherUnits;
import com.nortaren.weatherlike.view.LghSeekBar;

import java.util.ArrayList;
import java.util.Collections;

public class NoticeBeforeRainSetting extends Activity{

    private TextView noticeTimeText, probText;
    private LghSeekBar timeSeekBar, probSeekBar;

    private final ArrayList<String> timeOptions = new ArrayList<>();
    private final ArrayList<String> probOptions = new ArrayList<>();

    /**
     * Both fields are overwritten in onCreate from CityPrefs. Later code treats -1 as not yet
     * chosen.
     */
    private int selectedTime = 1;
    private int selectedProb = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_before_rain_setting_layout);

        // The label lists must be filled before setLabels below, and before any index lookup into
        // them.
        Collections.addAll(timeOptions, WeatherUnits.getSelectTimeOptions());
        Collections.addAll(probOptions, WeatherUnits.getProbRainUnits());

        selectedTime = CityPrefs.getPrefs().getRainBeforeTime();
        selectedProb = CityPrefs.getPrefs().getProbBeforeTime();

        LogUtils.warn("aaaaa", "时间和湿度 " + selectedTime + " ----- " + selectedProb);

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });

        noticeTimeText = (TextView)this.findViewById(R.id.notice_time);
        probText = (TextView)this.findViewById(R.id.probability_of_rain);

        timeSeekBar = (LghSeekBar) this.findViewById(R.id.myCustomSeekBar_1);
        probSeekBar = (LghSeekBar) this.findViewById(R.id.myCustomSeekBar_2);

        timeSeekBar.setLabels(timeOptions);
        probSeekBar.setLabels(probOptions);



        timeSeekBar.setResponseOnTouch(new LghSeekBar.OnProgressListener() {
            @Override
            public void onProgressChosen(int progress) {
                // The seek bar position is used directly as the lead-time index. Position 0 means
                // off, so the probability row is hidden.
                selectedTime = progress;
                noticeTimeText.setText(getTimeText(selectedTime));

                if (progress == 0) {
                    findViewById(R.id.pro_container).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.pro_container).setVisibility(View.VISIBLE);
                }
            }
        });


        probSeekBar.setResponseOnTouch(new LghSeekBar.OnProgressListener() {
            @Override
            public void onProgressChosen(int progress) {
                selectedProb = progress;
                // The position indexes probOptions, so it must stay below the number of
                // probability labels.
                probText.setText(probOptions.get(selectedProb));

            }
        });

        // An unset value (-1) shows the defaults, lead time 1 (30 min) and probability index 2.
        // The fields themselves stay -1 until a bar is moved.
        noticeTimeText.setText(getTimeText(selectedTime == -1 ? 1 : selectedTime));
        probText.setText(probOptions.get(selectedProb == -1 ? 2 : selectedProb));

        // With -1 both bars show defaults. With 0 the probability bar is left unpositioned and its
        // row hidden. Otherwise both bars are restored from the stored indices.
        if (selectedTime == -1) {
            timeSeekBar.setProgress(1);
            probSeekBar.setProgress(selectedProb == -1 ? 2 : selectedProb);


        } else if (selectedTime == 0){
            timeSeekBar.setProgress(selectedTime);
            findViewById(R.id.pro_container).setVisibility(View.GONE);
        } else {
            timeSeekBar.setProgress(selectedTime);
            probSeekBar.setProgress(selectedProb == -1 ? 2 : selectedProb);

        }



    }

    /**
     * Indices 1–3 format the shared "selected" string with an amount and unit, e.g. 2 gives "1"
     * plus the hour text. Index 0 and anything else, including -1, give the close text.
     */
    private String getTimeText(int time) {
        String result;
        switch (time) {
            case 0:
                result = getString(R.string.select_Close);
                break;
            case 1:
                result = String.format(
                        getString(R.string.setting_notice_rain_Notice_time_selected),
                        "30" + getString(R.string.select_min));
                break;
            case 2:
                result = String.format(
                        getString(R.string.setting_notice_rain_Notice_time_selected),
                        "1" + getString(R.string.select_hour));
                break;
            case 3:
                result = String.format(
                        getString(R.string.setting_notice_rain_Notice_time_selected),
                        "1.5" + getString(R.string.select_hour));
                break;
            default:
                result = getString(R.string.select_Close);
                break;

        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For home and back, super is not called. The screen saves and finishes itself, so the
        // default back handling does not run.
        switch (keyCode){
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:{
                saveAndFinish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void saveAndFinish() {
        Intent intent = new Intent();

        // Turning the reminder off also stores a probability index of 0.
        if (selectedTime == 0) {
            selectedProb = 0;
        }
        LogUtils.warn("aaaaa", "下雨提醒返回 " + selectedTime + " ==== " + selectedProb);

        // Both branches store the raw indices. With -1 the stored values stay -1, but the result
        // reports timeOptions[1] and, for an unset probability, probOptions[2]. For example (-1,
        // -1) stores -1 and -1 and returns the 30-minute and index-2 labels.
        if (selectedTime == -1) {
            CityPrefs.getPrefs().setRainBeforeTime(selectedTime);
            CityPrefs.getPrefs().setProbBeforeTime(selectedProb);
            intent.putExtra("rain", timeOptions.get(1));
            intent.putExtra("prob", probOptions.get(selectedProb == -1 ? 2 : selectedProb) );
            setResult(0x02, intent);
            finish();
        } else {
            CityPrefs.getPrefs().setRainBeforeTime(selectedTime);
            CityPrefs.getPrefs().setProbBeforeTime(selectedProb);
            intent.putExtra("rain", timeOptions.get(selectedTime));
            intent.putExtra("prob", probOptions.get(selectedProb == -1 ? 2 : selectedProb) );
            setResult(0x02, intent);
            finish();
        }
    }

}
