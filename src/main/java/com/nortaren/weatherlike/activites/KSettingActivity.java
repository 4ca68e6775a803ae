/*
 * A settings screen for the temperature unit, wind-speed unit, language, morning notice, pre-rain
 * notice and widget clock format, each shown as a summary text read from CityPrefs. onCreate wires
 * the row clicks to onClick and fills the summaries. onClick builds a new SettingOptionDlg for the
 * chosen setting and shows it. Each dialog's listener writes the choice to CityPrefs, updates the
 * summary and, for most settings, posts an EventBus event. The pre-rain row opens
 * NoticeBeforeRainSetting for a result under request code 12. Picking a language applies the
 * locale and restarts MainActivity.
 */
package com.nortaren.weatherlike.activites;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.event.LanguageChangedEvent;
import com.nortaren.weatherlike.event.WidgetClockEvent;
import com.nortaren.weatherlike.model.NameHolder;
import com.nortaren.weatherlike.model.ValueSource;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.data.AppSettings;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.util.DensityUtils;
import com.nortaren.weatherlike.util.LocaleMapper;
import com.nortaren.weatherlike.util.WeatherUnits;
import com.nortaren.weatherlike.util.WeatherUtils;
import com.nortaren.weatherlike.widget.SettingOptionDlg;
import com.nortaren.weatherlike.widget.swipeback.app.SwipeBackActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class KSettingActivity extends SwipeBackActivity implements View.OnClickListener {
    TextView temperatureUnitView;//温度提示
    TextView windSpeedUnitView;//风速提示
    TextView beforeRainView;//下雨前提示提示
    TextView morningNoticeView;//每日提示
    TextView widgetTimeView;//widget提示
    SettingOptionDlg temperatureDlg;
    SettingOptionDlg windSpeedDlg;
    SettingOptionDlg morningDlg;
    SettingOptionDlg clockDlg;
    TextView languageUnitView;//语言提示
    SettingOptionDlg languageDlg;//语言对话框


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEdge(1);
        setContentView(R.layout.activity_set);
        findViewById(R.id.ln_temperature).setOnClickListener(this);
        findViewById(R.id.ln_wind_speed).setOnClickListener(this);
        findViewById(R.id.ln_language).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.widget_time_set_container).setOnClickListener(this);
        LinearLayout noticeMorning = (LinearLayout) findViewById(R.id.notice_every_morning_container);

        // When isMccAllowed is false, the pre-rain row is hidden and the morning row's height is
        // set to 84 dp.
        if (WeatherManager.getInstance().isMccAllowed(getApplicationContext())) {
            findViewById(R.id.before_rain_container).setOnClickListener(this);
        } else {
            findViewById(R.id.before_rain_container).setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) noticeMorning.getLayoutParams();
            params.height = DensityUtils.dpToPx(84.0F);
        }
        noticeMorning.setOnClickListener(this);
        temperatureUnitView = (TextView) findViewById(R.id.tv_unit);
        windSpeedUnitView = (TextView) findViewById(R.id.tv_wind_speed_unit);
        languageUnitView = (TextView) findViewById(R.id.tv_language_unit);//语言提示
        beforeRainView = (TextView) findViewById(R.id.before_rain);
        morningNoticeView = (TextView) findViewById(R.id.notice_every_morning);
        widgetTimeView = (TextView) findViewById(R.id.widget_time_set);
        // true means the 24-hour format. This matches index 1 in the clock dialog.
        if (CityPrefs.getPrefs().isWidgetTimeSet()) {
            widgetTimeView.setText(R.string.setting_widget_clock_24hour);//是否24小时

        } else {
            widgetTimeView.setText(R.string.setting_widget_clock_12hour);//是否24小时

        }

        temperatureUnitView.setText(getTemperatureUnit());
        windSpeedUnitView.setText(WeatherUnits.getWindSpeedUnit());
        // The stored morning-notice value is an index into the same array the morning dialog
        // lists, so both show the same text.
        morningNoticeView.setText(WeatherUnits.getNoticeMorningUnits()[CityPrefs.getPrefs().getNoticeEveryMorning()]);
        //根据语言选择下标
        int languageIndex = CityPrefs.getPrefs().getLanguageUnit();
        Log.e("aaaaa", "语言下标 " + languageIndex);
        if (languageIndex == 0) {
            languageUnitView.setText(getString(R.string.automatic));
            String c = Locale.getDefault().getCountry();
            Log.e("aaaaa", "语言" + c);
            if (c != null) {
                Log.e("aaaaa", "c!=null" + c);
                if (c.equals("cn") || c.equals("CN")) {
                    Log.e("aaaaa", "显示" + c);
                    findViewById(R.id.widget_tips_container).setVisibility(View.VISIBLE);//此时才显示
                    findViewById(R.id.widget_tips_container).setOnClickListener(this);
                } else {
                    findViewById(R.id.widget_tips_container).setVisibility(View.GONE);
                }
            }
        } else {
            languageUnitView.setText(WeatherUnits.getLanguageName());
            if (languageIndex == 1 ||
                    languageIndex == 2) {
                findViewById(R.id.widget_tips_container).setVisibility(View.VISIBLE);//此时才显示
                findViewById(R.id.widget_tips_container).setOnClickListener(this);
            } else {
                findViewById(R.id.widget_tips_container).setVisibility(View.GONE);
            }

        }

        // rain 0 shows the closed text. rain -1 uses time option 1, and any other value is itself
        // the time-option index. prob -1 uses rain option 2, otherwise prob is the index. For
        // example, rain 3 and prob -1 give option 3, a comma, then rain option 2.
        int rain = CityPrefs.getPrefs().getRainBeforeTime();
        int prob = CityPrefs.getPrefs().getProbBeforeTime();
        ArrayList<String> arr = new ArrayList<>();
        ArrayList<String> arr2 = new ArrayList<>();
        Collections.addAll(arr, WeatherUnits.getSelectTimeOptions());
        Collections.addAll(arr2, WeatherUnits.getProbRainUnits());
        if (rain == -1) {
            String rainText = arr.get(1);
            rainText = rainText + ",";
            if (prob == -1) rainText = rainText + arr2.get(2);
            else rainText = rainText + arr2.get(prob);
            beforeRainView.setText(rainText);
        } else if (rain == 0) {
            beforeRainView.setText(getString(R.string.select_Close));
        } else {
            String rainText = arr.get(rain);
            rainText = rainText + ",";
            if (prob == -1) rainText = rainText + arr2.get(2);
            else rainText = rainText + arr2.get(prob);
            beforeRainView.setText(rainText);
        }

    }

    private String getTemperatureUnit() {
        boolean fahrenheit = CityPrefs.getPrefs().isFahrenheit();//是否使用华氏度
        return App.getInstance().getString(fahrenheit ? R.string.setting_fahrenheit_txt
                : R.string.setting_celsius_txt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back://退出
                finish();
                break;
            case R.id.ln_temperature://摄氏度和华氏度
                showTemperatureDialog();
                // The dialog is rebuilt on every tap, so it starts from the current CityPrefs
                // value.
                temperatureDlg.showDialog(this);
                break;
            case R.id.ln_wind_speed://风速
                showWindSpeedDialog();
                windSpeedDlg.showDialog(this);
                break;
            case R.id.ln_language://语言
                showLanguageDialog();
                languageDlg.showDialog(this);
                break;
            case R.id.notice_every_morning_container:
                showMorningNoticeDialog();
                if (morningDlg != null) {
                    morningDlg.showDialog(this);
                }
                break;
            case R.id.before_rain_container:
                Intent intent = new Intent(this, NoticeBeforeRainSetting.class);
                // Request code 12 is the case onActivityResult handles to refresh the pre-rain
                // summary.
                startActivityForResult(intent, 12);
                break;
            case R.id.widget_time_set_container:
                showClockDialog();
                if (clockDlg != null) {
                    clockDlg.showDialog(this);
                }
                break;
            case R.id.widget_tips_container://启动网页
                Intent intent1 = new Intent(this,KFeedBackActivity.class);
                // KFeedBackActivity reads the "url" and "title" extras in onCreate and uses the
                // given title for any address other than its privacy page.
                intent1.putExtra("url", "http://faq.example/cn/");
                intent1.putExtra("title", "解决方案");
                startActivity(intent1);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent, such as after backing out of the pre-rain screen, leaves the summary as
        // it was.
        if (null == data) {
            return;
        }
        switch (requestCode) {
            case 12:


                String rain, prob;
                rain = data.getStringExtra("rain");
                prob = data.getStringExtra("prob");

                // A rain value of "0" shows the closed text. Otherwise the returned rain and prob
                // strings are joined with a comma, the same layout onCreate builds.
                if(rain.equals("0")){
                    beforeRainView.setText(getString(R.string.select_Close));

                }else {
                    beforeRainView.setText(rain+","+prob);
                }


                break;

            default:
                break;
        }
    }

    //温度
    private void showTemperatureDialog() {
        temperatureDlg = new SettingOptionDlg(this);
        temperatureDlg.setTitle(getString(R.string.set_temperature));
        String txt1 = getString(R.string.setting_fahrenheit_txt);
        String txt2 = getString(R.string.setting_celsius_txt);
        // With &&, the Celsius option is added only if the Fahrenheit one succeeded. If either
        // fails, the dialog is dropped.
        boolean addOptionResult = temperatureDlg.addOption(txt1, 0)
                && temperatureDlg.addOption(txt2, 1);
        if (addOptionResult) {
            boolean fahrenheit = CityPrefs.getPrefs().isFahrenheit();
            // Option 0 is Fahrenheit and option 1 is Celsius, matching the order the options were
            // added.
            int val = fahrenheit ? 0 : 1;
            temperatureDlg.selectValue(val);
            temperatureDlg.setOptionSelectListener(new SettingOptionDlg.OptionSelectListener() {
                @Override
                public void onOptionSelected(int option) {
                    if (option == 0) {
                        CityPrefs.getPrefs().setFahrenheit(true);
                        temperatureUnitView.setText(getString(R.string.setting_fahrenheit_txt));
                    } else {
                        CityPrefs.getPrefs().setFahrenheit(false);
                        temperatureUnitView.setText(getString(R.string.setting_celsius_txt));
                    }
                    // Posts value 1 with the selected city name, then refreshes the home-screen
                    // widgets so they show the new unit.
                    EventBus.getDefault().post(new ValueSource() {
                        @Override
                        public int getValue() {
                            return 1;
                        }

                        @Override
                        public Object getItem() {
                            return name();
                        }

                        public String name() {
                            return AppSettings.getInstance().getSelectedCity();
                        }
                    });
                    WeatherUtils.sendWeatherWidgetUpdate();//widgets更改
                }
            });
        } else {
            temperatureDlg = null;
        }
    }

    //风速
    private void showWindSpeedDialog() {
        final String[] units = WeatherUnits.getWindSpeedUnits();
        if (units == null || units.length == 0 || isFinishing()) {
            return;
        }
        windSpeedDlg = new SettingOptionDlg(this);
        windSpeedDlg.setTitle(getString(R.string.set_wind_speed));
        for (int i = 0; i < units.length; i++) {
            windSpeedDlg.addOption(units[i], i);
        }
        // The stored wind-speed value is a position in the units array, and the listener below
        // stores that same position.
        windSpeedDlg.selectIndex(CityPrefs.getPrefs().getWindSpeedUnit());
        windSpeedDlg.setOptionSelectListener(new SettingOptionDlg.OptionSelectListener() {
            @Override
            public void onOptionSelected(int index) {
                windSpeedUnitView.setText(units[index]);
                CityPrefs.getPrefs().setWindSpeedUnit(index);
                EventBus.getDefault().post(new ValueSource() {
                    @Override
                    public int getValue() {
                        return 1;
                    }

                    @Override
                    public Object getItem() {
                        return name();
                    }

                    public String name() {
                        return AppSettings.getInstance().getSelectedCity();

                    }
                });
                Log.d("qqqqq", "发送");
                // A sticky event stays in EventBus, so subscribers that register later still
                // receive NameHolder("0").
                EventBus.getDefault().postSticky(new NameHolder("0"));
            }
        });
    }

    //是否24小时
    private void showClockDialog() {
        if (isFinishing()) {
            return;
        }
        clockDlg = new SettingOptionDlg(this);
        clockDlg.setTitle(getString(R.string.setting_widget_clock_title));
        final String[] units = new String[2];
        units[0] = getString(R.string.setting_widget_clock_12hour);
        units[1] = getString(R.string.setting_widget_clock_24hour);
        clockDlg.addOption(units[0], 0);
        clockDlg.addOption(units[1], 1);
        clockDlg.selectIndex(CityPrefs.getPrefs().isWidgetTimeSet() ? 1 : 0);
        clockDlg.setOptionSelectListener(new SettingOptionDlg.OptionSelectListener() {
            @Override
            public void onOptionSelected(int index) {
                widgetTimeView.setText(units[index]);
                // Index 0 is 12-hour. Any other index stores the 24-hour format, and
                // WidgetClockEvent tells listeners to redraw.
                CityPrefs.getPrefs().setWidgetTimeSet(index != 0);
                EventBus.getDefault().post(new WidgetClockEvent());
            }
        });
    }

    //修改语言
    private void showLanguageDialog() {
        final String[] units = WeatherUnits.getLanguageUnits();
        languageDlg = new SettingOptionDlg(this);
        languageDlg.setTitle(getString(R.string.language));
        for (int i = 0; i < units.length; i++) {
            languageDlg.addOption(units[i], i);
        }
        languageDlg.selectIndex(CityPrefs.getPrefs().getLanguageUnit());
        languageDlg.setOptionSelectListener(new SettingOptionDlg.OptionSelectListener() {
            @Override
            public void onOptionSelected(int index) {
                languageUnitView.setText(units[index]);
                CityPrefs.getPrefs().setLanguageUnit(index);
                Log.e("aaaaa", "设置的语言下标 " + index);
                // The locale is applied and a sticky LanguageChangedEvent is posted before this
                // screen finishes. MainActivity is then started again, so its views are built
                // under the new language.
                LocaleMapper.applyLocale(index, getApplicationContext(), true);
                EventBus.getDefault().postSticky(new LanguageChangedEvent());
                finish();
                startActivity(new Intent(KSettingActivity.this, MainActivity.class));

            }
        });
    }

    private void showMorningNoticeDialog() {
        final String[] units = WeatherUnits.getNoticeMorningUnits();
        if (units == null || units.length == 0 || isFinishing()) {
            return;
        }
        morningDlg = new SettingOptionDlg(this);
        morningDlg.setCancelVisibility(View.GONE);
        morningDlg.setTitle(getString(R.string.setting_pop_morning_title));
        for (int i = 0; i < units.length; i++) {
            morningDlg.addOption(units[i], i);
        }
        morningDlg.selectIndex(CityPrefs.getPrefs().getNoticeEveryMorning());
        morningDlg.setOptionSelectListener(new SettingOptionDlg.OptionSelectListener() {
            @Override
            public void onOptionSelected(int index) {
                // The chosen index is stored as it is. onCreate uses it later to pick the summary
                // text from the same array.
                CityPrefs.getPrefs().setNoticeEveryMorning(index);
                morningNoticeView.setText(units[index]);
            }
        });
    }
}
