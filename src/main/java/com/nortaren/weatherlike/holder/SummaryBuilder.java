/*
 * Builds the text summary for one city from its WeatherDataModel snapshot. Rain, air quality, wind
 * and humidity checks each yield one sentence or "", and a temperature trend over the first three
 * days adds a closing sentence. buildSummary joins these parts and falls back to a random
 * good-weather line when all four checks are empty. It picks an icon by the same priority, and for
 * the current city it publishes the headline, subtext, warning flag and icon through static
 * SystemUtils fields and CityPrefs. showAlert separately writes a typhoon warning into the given
 * views.
 */
package com.nortaren.weatherlike.holder;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.bean.WeatherDataModel;
import com.nortaren.weatherlike.bean.WeatherForecastBean;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.util.SystemUtils;
import com.nortaren.weatherlike.util.TimeFormatUtils;
import com.nortaren.weatherlike.util.WeatherResourceHelper;
import com.nortaren.weatherlike.util.WeatherSnapshot;
import com.nortaren.weatherlike.view.ExpandTextView;

import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 今日摘要
 */
public class SummaryBuilder {
    /**
     * Compared in isCurrentCity to decide whether results are published to the shared SystemUtils
     * fields and CityPrefs.
     */
    public String cityName;
    private WeatherDataModel dataModel;

    public SummaryBuilder(String cityName, WeatherDataModel dataModel) {
        this.cityName = cityName;
        this.dataModel = dataModel;
        // Creates the snapshot once so later calls can read mDataCalc freely; the model object is
        // shared, so the calling holder sees it too.
        if (dataModel.mDataCalc == null) {
            dataModel.mDataCalc = new WeatherSnapshot(dataModel);
        }
    }

    /**
     * Returns null while the snapshot is not ready; otherwise the summary or good-weather line
     * followed by the trend sentence. iv may be null, in which case the icon is still chosen and
     * published.
     */
    public String buildSummary(boolean isDaytime, ImageView iv) {
        if (dataModel.mDataCalc.isReady()) {
            String rainText = getRainSummary(isDaytime);
            String airText = getAirQualitySummary(isDaytime);
            String  windText= getWindSummary(isDaytime);
            String   humidityText = getHumiditySummary(isDaytime);
            // Concatenated in rank order rain, air, wind, humidity; a part is "" when its check
            // found nothing.
            String summaryText = rainText + airText + windText + humidityText;
            String goodText = "";
            if (summaryText.equals("")) {
                goodText = getRandomGoodSummary();
            }
            // Index 0 holds "up", "down" or null; index 1 holds the trend sentence or "".
            String[] tempResult = getTemperatureTrend();
            if (!TextUtils.isEmpty(summaryText)) {
                // summaryContent gets the first non-empty part in rank order, and summarySubContent gets
                // the parts after it plus the trend text. Example: rain "", air "A", wind "W",
                // humidity "" gives summaryContent "A" and summarySubContent "W" + trend.
                if (!rainText.equals("") && isCurrentCity()) {
                    SystemUtils.summaryContent = rainText;
                    SystemUtils.summarySubContent = airText + windText + humidityText + tempResult[1];
                }else if (!airText.equals("") &&  isCurrentCity()) {
                    SystemUtils.summaryContent = airText;
                    SystemUtils.summarySubContent = windText + humidityText + tempResult[1];
                }else if (!windText.equals("") &&  isCurrentCity()) {
                    SystemUtils.summaryContent = windText;
                    SystemUtils.summarySubContent = humidityText + tempResult[1];
                }else if (!humidityText.equals("") &&  isCurrentCity()) {
                    SystemUtils.summaryContent = humidityText;
                    SystemUtils.summarySubContent = tempResult[1];
                }

                // Same selection as the chain above, but it also sets summaryHasWarning whenever
                // a warning part exists.
                if (!rainText.equals("") && isCurrentCity()) {
                    SystemUtils.summaryHasWarning = true;
                    SystemUtils.summaryContent = rainText;
                    SystemUtils.summarySubContent = airText + windText + humidityText + tempResult[1];
                }else if (!airText.equals("") && isCurrentCity()) {
                    SystemUtils.summaryHasWarning = true;
                    SystemUtils.summaryContent = airText;
                    SystemUtils.summarySubContent = windText + humidityText + tempResult[1];
                }else if (!windText.equals("") && isCurrentCity()) {
                    SystemUtils.summaryHasWarning = true;
                    SystemUtils.summaryContent = windText;
                    SystemUtils.summarySubContent = humidityText + tempResult[1];
                }else if (!humidityText.equals("") && isCurrentCity()) {
                    SystemUtils.summaryHasWarning = true;
                    SystemUtils.summaryContent = humidityText;
                    SystemUtils.summarySubContent = tempResult[1];
                }
            }else{
                // With no warning the good-weather line is the headline, and summaryHasWarning is
                // set to false.
                if (isCurrentCity()) {
                    SystemUtils.summaryContent = goodText;
                    SystemUtils.summarySubContent = tempResult[1];
                }
                if (isCurrentCity()) {
                    SystemUtils.summaryHasWarning = false;
                    SystemUtils.summaryContent = goodText;
                    SystemUtils.summarySubContent = tempResult[1];
                }
                // With every part empty the result is the good-weather line plus the trend, for
                // example good line "G" and trend "T" return "GT".
                summaryText = goodText;
            }
            // Only the current city writes to CityPrefs; the rain-only text is written just when
            // rain was found, so otherwise the stored value stays.
            if ( isCurrentCity()) {
                if (!rainText.equals("")) {
                    CityPrefs.getPrefs().setSummaryOnlyRainContent(rainText);
                }
                CityPrefs.getPrefs().setSummaryContent(SystemUtils.summaryContent);
                CityPrefs.getPrefs().setSummarySubContent(SystemUtils.summarySubContent);
            }

            // goodText is non-empty only when all four parts are empty, which matches the icon
            // priority.
            int icon = pickSummaryIcon( rainText, airText, windText, humidityText, goodText, tempResult[0]);
            if (iv != null) {
                iv.setImageResource(icon);
            }
            return summaryText + tempResult[1];
        } else {
            return null;
        }
    }

    /**
     * Compares with the stored city code while locatedCity is "", otherwise with
     * locatedCity. cityName must be non-null.
     */
    public boolean isCurrentCity() {
        return SystemUtils.locatedCity.equals("") ? cityName.equals(CityPrefs.getPrefs().getCityCode())
                : cityName.equals(SystemUtils.locatedCity);
    }

    /**
     * Alerts are allowed only for language setting 1, or for 0 when the default locale's country
     * is CN in either case; any other setting returns false. On a match the icon and text are
     * overwritten, so iv and tv must be non-null.
     */
    public boolean showAlert(ImageView iv,ExpandTextView tv) {
        int status = CityPrefs.getPrefs().getLanguageUnit();
        if (status == 1 || status == 0) {
            // with status 0 alerts are only shown for China
            if (status == 0) {
                String str = Locale.getDefault().getCountry();
                if (str != null) {
                    if (!(str.equals("cn") || str.equals("CN"))) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
        // Entries are scanned in list order, and the first with code 0101 to 0104 wins. Its code
        // picks the blue, yellow, orange or red typhoon drawable, while other codes are skipped. A
        // status other than "ok", or an empty list, gives false.
        if (dataModel.mAlertBean != null) {
            if (dataModel.mAlertBean.getStatus().equals("ok")) {
                int len = dataModel.mAlertBean.getContent().size();
                List<WeatherForecastBean.ResultBean.AlertBean.ContentBean> contentBeen = dataModel.mAlertBean.getContent();
                for (int i = 0; i < len; i++){
                    switch (contentBeen.get(i).getCode()) {
                        case "0104":
                            iv.setImageResource(R.drawable.w_warn_typhoon_red);
                            tv.setText(contentBeen.get(i).getDescription());
                            return true;
                        case "0103":
                            iv.setImageResource(R.drawable.w_warn_typhoon_orange);
                            tv.setText(contentBeen.get(i).getDescription());
                            return true;
                        case "0102":
                            iv.setImageResource(R.drawable.w_warn_typhoon_yellow);
                            tv.setText(contentBeen.get(i).getDescription());
                            return true;
                        case "0101":
                            iv.setImageResource(R.drawable.w_warn_typhoon_blue);
                            tv.setText(contentBeen.get(i).getDescription());
                            return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * Same priority as buildSummary's headline. The trend branch is reached only when good is
     * empty too, and any value other than "up" selects the falling icon.
     */
    private int pickSummaryIcon(String rain, String airquality, String wind, String humidity, String good,
                                String temperature) {
        int iconId;

        String key;

        if (rain.length() > 0) {
            key = "SUMMARY_RAIN";
        } else if (airquality.length() > 0) {
            key = "SUMMARY_AQI";
        } else if (wind.length() > 0) {
            key = "SUMMARY_WIND";
        } else if (humidity.length() > 0) {
            key = "SUMMARY_HUMIDITY";
        } else if (good.length() > 0) {
            key = "SUMMARY_GOOD";
        } else {
            if (temperature.equals("up")) {
                key = "SUMMARY_TEMPUP";
            } else {
                key = "SUMMARY_TEMPDOWN";
            }
        }
        iconId = WeatherResourceHelper.getSkyIcon(key);
        // Only the current city publishes its icon id through SystemUtils.summaryIconRes.
        if ( isCurrentCity()) {
            // Skipped for other cities, so the shared field keeps the current city's icon.
            SystemUtils.summaryIconRes = iconId;
        }
        return iconId;
    }



    /**
     * Returns the wind text for the first sampled hour with speed of at least 50, else "". For
     * example, in daytime with tomorrowStart 8 hours after localTime, hours 0 and 5 are checked
     * and hour 11 stops the loop.
     */
    private String getWindSummary(boolean isDaytime) {
        String summary = "";
        for (int i = 0; i < dataModel.mDataCalc.hourlyCount; i += 6) {
            Long tempTime = dataModel.mDataCalc.localTime.getTime() + i * 60 * 60 * 1000;
            if (isDaytime) {
                if (tempTime > dataModel.mDataCalc.tomorrowStart.getTime()) {
                    break;
                }
            } else {
                // At night, hours before tomorrowStart are skipped, but the scan continues up to
                // hourlyCount.
                if (tempTime < dataModel.mDataCalc.tomorrowStart.getTime()) {
                    continue;
                }
            }

            if (dataModel.mDataCalc.hourlyWindSpeed[i] >= 50f) {
                return App.getInstance().getString(R.string.summary_wind);
            }
            // after the first hour continue with 5, 11, 17, ...
            if (i == 0) {
                i = -1;
            }
        }
        return summary;
    }

    /**
     * Returns the text for the first sampled hour above 0.8 or below 0.3, else "". Daytime checks
     * hours up to tomorrowStart; night checks only hours from tomorrowStart on.
     */
    private String getHumiditySummary(boolean isDaytime) {
        String summary = "";
        Long tempTime;
        for (int i = 0; i < dataModel.mDataCalc.hourlyCount; i += 6) {
            tempTime = dataModel.mDataCalc.localTime.getTime() + i * 60 * 60 * 1000;
            if (isDaytime) {
                if (tempTime > dataModel.mDataCalc.tomorrowStart.getTime()) {
                    break;
                }
            } else {
                if (tempTime < dataModel.mDataCalc.tomorrowStart.getTime()) {
                    continue;
                }
            }
            // Humidity is a fraction: 0.85 reports high, 0.25 reports low, and 0.5 moves on to the
            // next sample.
            if (dataModel.mDataCalc.hourlyHumidity[i] > 0.8) {
                return App.getInstance().getString(R.string.summary_humidity_high);
            }else if (dataModel.mDataCalc.hourlyHumidity[i] < 0.3) {
                return App.getInstance().getString(R.string.summary_humidity_low);
            }
            // after the first hour continue with 5, 11, 17, ...
            if (i == 0) {
                i = -1;
            }
        }
        return summary;
    }

    /**
     * Compares day pairs (0,1), (0,2) and (1,2), and the first pair whose later max or min is at
     * least 4 degrees higher or lower sets the text; a rise is tested before a drop. For example,
     * max 20 then 25 is a rise, and since 25 is at least 10, up_2 is chosen. A drop uses drop_2
     * when the later max is below 26 and its min below 20, else drop_1. Each daily array needs
     * three entries.
     */
    private String[] getTemperatureTrend() {
        int counter = 0;
        int textId = 0;
        String[] temp = new String[2];
        if (dataModel != null) {
            for (int i = 0; i < 2; i++) {
                for (int j = i + 1; j < 3; j++) {
                    if (dataModel.mDataCalc.dailyMaxTemp[j] >= dataModel.mDataCalc.dailyMaxTemp[i] + 4
                            || dataModel.mDataCalc.dailyMinTemp[j] >= dataModel.mDataCalc.dailyMinTemp[i] + 4) {
                        if (dataModel.mDataCalc.dailyMaxTemp[j] >= 36) {
                            textId = R.string.summary_temperature_up_1;
                        }else if (dataModel.mDataCalc.dailyMaxTemp[j] >= 10) {
                            textId = R.string.summary_temperature_up_2;
                        }else {
                            textId = R.string.summary_temperature_up_3;
                        }
                        temp[0] = "up";
                        break;
                    } else if (dataModel.mDataCalc.dailyMaxTemp[j] <= dataModel.mDataCalc.dailyMaxTemp[i] - 4
                            || dataModel.mDataCalc.dailyMinTemp[j] <= dataModel.mDataCalc.dailyMinTemp[i] - 4) {
                        if (dataModel.mDataCalc.dailyMaxTemp[j] < 26 && dataModel.mDataCalc.dailyMinTemp[j] < 20) {
                            textId = R.string.summary_temperature_drop_2;
                        } else {
                            textId = R.string.summary_temperature_drop_1;
                        }
                        temp[0] = "down";
                        break;
                    } else {
                        counter++;
                        // counter counts pairs with no 4-degree change; the third such pair ends
                        // the inner loop.
                        if (counter > 2) {
                            break;
                        }
                    }
                }
                // 0 means no trend yet; any chosen id also ends the outer loop.
                if (textId > 0) {
                    break;
                }
            }
        }
        if (textId > 0) {
            temp[1] = App.getInstance().getString(textId);
        } else {
            temp[1] = "";
        }
        return temp;
    }

    private String getRandomGoodSummary() {
        // A new Random per call, so the good-weather line can change between refreshes of the same
        // data.
        Random random = new Random();
        // one of two consecutive good-weather strings
        int sum = 2131230878 + random.nextInt(2);
        return App.getInstance().getString(sum);
    }


    /**
     * By day the minute-level forecast is tried first; at night, or when it finds no change, the
     * hourly forecast is used.
     */
    private String getRainSummary(boolean isDaytime) {
        String rain = "";
        if (isDaytime) {
            rain = getRainForecast();
        }
        if (rain.equals("")) {
            rain = getRainForecastWithin(isDaytime);
        }
        return rain;
    }

    /**
     * Scans minute entries from observationTime. When it is raining now, the first dry minute
     * gives the stop time; otherwise the first rainy minute gives the start time. For example,
     * rain through minute 11 and dry at minute 12 reports a stop at observationTime plus 12
     * minutes; no change within minutelyCount gives "".
     */
    private String getRainForecast() {
        String rain = "";
        if (dataModel != null) {
            String tempString;
            if (dataModel.mDataCalc.currentSkycon.toLowerCase().contains("rain")) {
                for (int i = 0; i < dataModel.mDataCalc.minutelyCount; i++) {
                    if (!dataModel.mDataCalc.minutelySkycons[i].toLowerCase().contains("rain")) {

                        tempString = TimeFormatUtils.formatTimeWithPattern(dataModel.mDataCalc.observationTime.getTime() + i * 60 * 1000);
                        return String.format(App.getInstance().getString(R.string.summary_rain_stop), tempString);
                    }
                }
            } else {
                for (int i = 0; i < dataModel.mDataCalc.minutelyCount; i++) {
                    dataModel.mDataCalc.minutelySkycons[i].toLowerCase();
                    if (dataModel.mDataCalc.minutelySkycons[i].toLowerCase().contains("rain")) {
                        tempString = TimeFormatUtils.formatTimeWithPattern(dataModel.mDataCalc.observationTime.getTime() + i * 60 * 1000);
                        return String.format(App.getInstance().getString(R.string.summary_rain_will_hour), tempString);
                    }
                }
            }
        }
        return rain;
    }

    /**
     * Hourly version within the day or night window. When raining, the first dry hour gives the
     * stop text. Because tempString is set before the window check, a daytime scan without a dry
     * hour reports the first hour past tomorrowStart. If hourlyCount is 0 it formats an empty
     * time.
     */
    private String getRainForecastWithin(boolean isDaytime) {
        String rain = "";
        Boolean willpass = Boolean.valueOf(true);
        if (this.dataModel != null) {
            String tempString = "";
            if (this.dataModel.mDataCalc.currentSkycon.toLowerCase().contains("rain")) {
                int i = 0;
                while (true) {
                    if (i >= this.dataModel.mDataCalc.hourlyCount) {
                        break;
                    }
                    // The hour offset is computed in int and only then widened to long.
                    Long tempTime = Long.valueOf(this.dataModel.mDataCalc.localTime.getTime() + ((long) (i * 60 * 60 * 1000)));
                    tempString = TimeFormatUtils.formatTimeWithPattern(tempTime);
                    if (isDaytime) {
                        if (tempTime.longValue() > this.dataModel.mDataCalc.tomorrowStart.getTime()) {
                            break;
                        }
                    } else if (tempTime.longValue() < this.dataModel.mDataCalc.tomorrowStart.getTime()) {
                        i++;
                        continue;
                    }
                    if (!this.dataModel.mDataCalc.hourlySkycons[i].toLowerCase().contains("rain")) {
                        rain = String.format(App.getInstance().getString(R.string.summary_rain_stop), tempString);
                        willpass = Boolean.valueOf(false);
                        break;
                    }
                    i++;
                }
                // no dry hour found: report the last checked hour
                if (rain.equals("") && willpass.booleanValue()) {
                    rain = String.format(App.getInstance().getString(R.string.summary_rain_stop), tempString);
                }
            } else {
                // Not raining now: the first rainy hour in the window gives the start text; none
                // gives "".
                for (int i = 0; i < this.dataModel.mDataCalc.hourlyCount; i++) {
                    Long tempTime = Long.valueOf(this.dataModel.mDataCalc.localTime.getTime() + ((long) (i * 60 * 60 * 1000)));
                    if (isDaytime) {
                        if (tempTime.longValue() > this.dataModel.mDataCalc.tomorrowStart.getTime()) {
                            break;
                        }
                    } else if (tempTime.longValue() < this.dataModel.mDataCalc.tomorrowStart.getTime()) {
                        continue;
                    }
                    if (this.dataModel.mDataCalc.hourlySkycons[i].toLowerCase().contains("rain")) {
                        tempString = TimeFormatUtils.formatTimeWithPattern(tempTime);
                        rain = String.format(App.getInstance().getString(R.string.summary_rain_will_hour), tempString);
                        break;
                    }
                }
            }
        }
        return rain;
    }

    /**
     * Runs four passes with thresholds 250, 200, 150 and 100 over the same sampled hours, and the
     * first pass with any hour at or above its threshold wins, so the worst level found is
     * reported. For example, samples 120 and 180 fail the first two passes, and pass three matches
     * 180 and returns lev_1.
     */
    private String getAirQualitySummary(boolean isDaytime) {
        String airText = "";

        for (int index2 = 0; index2 < 4; index2++) {
            for (int i = 0; i < dataModel.mDataCalc.hourlyCount; i += 6) {
                Long tempTime = dataModel.mDataCalc.localTime.getTime() + i * 60 * 60 * 1000;

                if (isDaytime) {
                    if (tempTime > dataModel.mDataCalc.tomorrowStart.getTime()) {
                        break;
                    }
                } else {
                    if (tempTime < dataModel.mDataCalc.tomorrowStart.getTime()) {
                        continue;
                    }
                }

                if (dataModel.mDataCalc.hourlyAqi[i] >= 250 - index2 * 50) {
                    if (index2 == 0) {
                        airText = App.getInstance().getString(R.string.summary_air_lev_3);
                        // The break leaves only the hour loop; the return after it ends the
                        // passes.
                        break;
                    } else if (index2 == 1) {
                        airText = App.getInstance().getString(R.string.summary_air_lev_2);
                        break;
                    } else if (index2 == 2) {
                        airText = App.getInstance().getString(R.string.summary_air_lev_1);
                        break;
                    } else {
                        airText = App.getInstance().getString(R.string.summary_air_lev_0);
                        break;
                    }
                }
                // after the first hour continue with 5, 11, 17, ...
                if (i == 0) {
                    i = -1;
                }
            }
            if (airText.length() > 0) {
                return airText;
            }
        }
        return airText;
    }
}
