/*
 * Read-only mirror of the forecast answer, filled by a parser that sets fields by JSON key, since
 * there are no constructors and almost no setters. result splits into four sections: minutely and
 * hourly hold lists of steps, daily holds lists of days, and alert holds warnings. The sections
 * are separate lists rather than rows, so a reader pairs entries across lists by each entry's
 * datetime or date where it has one. Absent keys keep Java defaults: null for objects and 0 for
 * numbers.
 */
package com.nortaren.weatherlike.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Caiyun v2 forecast.json. Field names are the JSON keys.
 */
public class WeatherForecastBean implements Serializable {
    /**
     * The top-level status string. Check it, and that result is non-null, before reading any
     * section.
     */
    private String status;
    private ResultBean result;

    public String getStatus() {
        return status;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean implements Serializable {
        private HourlyBean hourly;
        private DailyBean daily;
        private MinutelyBean minutely;
        /**
         * Each of the four sections is null when its key is absent, independently of the others.
         */
        private AlertBean alert;

        public HourlyBean getHourly() {
            return hourly;
        }

        public DailyBean getDaily() {
            return daily;
        }

        public MinutelyBean getMinutely() {
            return minutely;
        }

        public AlertBean getAlert() {
            return alert;
        }

        public static class MinutelyBean implements Serializable {
            /**
             * Boxed element types, so these lists may hold null elements, and unboxing such an
             * element into a double or float throws NullPointerException.
             */
            private List<Double> probability;
            /**
             * Entries carry no timestamp, so the position is the only time key: index 0 is the
             * first step and index 10 the eleventh. The step length is not stored here.
             */
            private List<Float> precipitation_2h;

            public List<Double> getProbability() {
                return probability;
            }

            public List<Float> getPrecipitation_2h() {
                return precipitation_2h;
            }
        }

        public static class HourlyBean implements Serializable {
            /**
             * skycon keeps the sky state as a string code, so an unfamiliar code passes through
             * unchanged to whatever maps it to an icon.
             */
            private List<SkyconBean> skycon;
            /**
             * cloudrate, precipitation, temperature and humidity all use ValueBean. The unit of
             * its float value depends only on which list holds it.
             */
            private List<ValueBean> cloudrate;
            private List<ValueBean> precipitation;
            private List<ValueBean> temperature;
            /**
             * Hourly aqi is an int, while daily aqi below is a float average in AvgBean.
             */
            private List<AqiBean> aqi;
            private List<ValueBean> humidity;
            private List<WindBean> wind;

            public List<SkyconBean> getSkycon() {
                return skycon;
            }

            public List<ValueBean> getCloudrate() {
                return cloudrate;
            }

            public List<ValueBean> getPrecipitation() {
                return precipitation;
            }

            public List<ValueBean> getTemperature() {
                return temperature;
            }

            public List<AqiBean> getAqi() {
                return aqi;
            }

            public List<ValueBean> getHumidity() {
                return humidity;
            }

            public List<WindBean> getWind() {
                return wind;
            }

            public static class SkyconBean implements Serializable {
                private String value;
                /**
                 * datetime is kept as the raw string; nothing here parses it or checks its format.
                 */
                private String datetime;

                public String getValue() {
                    return value;
                }

                public String getDatetime() {
                    return datetime;
                }
            }

            public static class ValueBean implements Serializable {
                private float value;
                private String datetime;

                public float getValue() {
                    return value;
                }

                public String getDatetime() {
                    return datetime;
                }
            }

            public static class AqiBean implements Serializable {
                private int value;
                private String datetime;

                public int getValue() {
                    return value;
                }

                public String getDatetime() {
                    return datetime;
                }
            }

            public static class WindBean implements Serializable {
                private float speed;
                private float direction;
                private String datetime;

                public float getSpeed() {
                    return speed;
                }

                /**
                 * The only setter in the hourly beans. speed can be rewritten in place after
                 * parsing, and every holder of this object sees the new value; direction keeps the
                 * parsed one.
                 */
                public void setSpeed(float speed) {
                    this.speed = speed;
                }

                public float getDirection() {
                    return direction;
                }

                public String getDatetime() {
                    return datetime;
                }
            }
        }

        public static class DailyBean implements Serializable {
            /**
             * daily has its own status, separate from the top-level one.
             */
            private String status;
            /**
             * For each day, astro gives a date plus nested sunrise and sunset objects, each
             * holding only a time string.
             */
            private List<AstroBean> astro;
            /**
             * coldRisk, ultraviolet and carWashing share IndexBean, whose index is a string rather
             * than a number type.
             */
            private List<IndexBean> coldRisk;
            /**
             * There is one TemperatureBeanX per day, with max, min and avg as floats, tied to its
             * day by the date string.
             */
            private List<TemperatureBeanX> temperature;
            /**
             * cloudrate, aqi, humidity and precipitation share AvgBean, which has fields only for
             * date and avg.
             */
            private List<AvgBean> cloudrate;
            private List<AvgBean> aqi;
            private List<AvgBean> humidity;
            private List<IndexBean> ultraviolet;
            private List<IndexBean> carWashing;
            private List<AvgBean> precipitation;
            /**
             * wind nests its average in WindAvgBean, so a day's speed is read as
             * getAvg().getSpeed(), and avg can be null.
             */
            private List<WindBeanX> wind;
            /**
             * SkyconBeanX has no date, so index 0 holds the first day's sky code and index 1 the
             * second.
             */
            private List<SkyconBeanX> skycon;

            public String getStatus() {
                return status;
            }

            public List<AstroBean> getAstro() {
                return astro;
            }

            public List<IndexBean> getColdRisk() {
                return coldRisk;
            }

            public List<TemperatureBeanX> getTemperature() {
                return temperature;
            }

            public List<AvgBean> getCloudrate() {
                return cloudrate;
            }

            public List<AvgBean> getAqi() {
                return aqi;
            }

            public List<AvgBean> getHumidity() {
                return humidity;
            }

            public List<IndexBean> getUltraviolet() {
                return ultraviolet;
            }

            public List<IndexBean> getCarWashing() {
                return carWashing;
            }

            public List<AvgBean> getPrecipitation() {
                return precipitation;
            }

            public List<WindBeanX> getWind() {
                return wind;
            }

            public List<SkyconBeanX> getSkycon() {
                return skycon;
            }

            public static class AstroBean implements Serializable {
                private String date;
                private TimeBean sunrise;
                private TimeBean sunset;

                public String getDate() {
                    return date;
                }

                public TimeBean getSunrise() {
                    return sunrise;
                }

                public TimeBean getSunset() {
                    return sunset;
                }
            }

            public static class TimeBean implements Serializable {
                private String time;

                public String getTime() {
                    return time;
                }
            }

            public static class IndexBean implements Serializable {
                private String index;

                public String getIndex() {
                    return index;
                }
            }

            public static class TemperatureBeanX implements Serializable {
                private String date;
                private float max;
                private float min;
                private float avg;

                public String getDate() {
                    return date;
                }

                public float getMax() {
                    return max;
                }

                public float getMin() {
                    return min;
                }

                public float getAvg() {
                    return avg;
                }
            }

            public static class AvgBean implements Serializable {
                private String date;
                private float avg;

                public String getDate() {
                    return date;
                }

                public float getAvg() {
                    return avg;
                }
            }

            public static class WindBeanX implements Serializable {
                private String date;
                private WindAvgBean avg;

                public String getDate() {
                    return date;
                }

                public WindAvgBean getAvg() {
                    return avg;
                }
            }

            public static class WindAvgBean implements Serializable {
                private float speed;
                private float direction;

                public float getSpeed() {
                    return speed;
                }

                /**
                 * Like the hourly WindBean, this is the only setter here: speed can be overwritten
                 * after parsing, but direction cannot.
                 */
                public void setSpeed(float speed) {
                    this.speed = speed;
                }

                public float getDirection() {
                    return direction;
                }
            }

            public static class SkyconBeanX implements Serializable {
                private String value;

                public String getValue() {
                    return value;
                }
            }
        }

        public static class AlertBean implements Serializable {
            /**
             * alert.status and content both come straight from the JSON, and content is null, not
             * empty, when its key is absent.
             */
            private String status;
            private List<ContentBean> content;

            public String getStatus() {
                return status;
            }

            public List<ContentBean> getContent() {
                return content;
            }

            public static class ContentBean implements Serializable {
                /**
                 * code and description are kept as the raw strings of each warning.
                 */
                private String code;
                private String description;

                public String getCode() {
                    return code;
                }

                public String getDescription() {
                    return description;
                }
            }
        }
    }
}
