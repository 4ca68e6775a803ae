/*
 * Read-only mirror of the current-conditions answer, filled by a parser that sets fields by JSON
 * key. It is one flat result of current values, with precipitation and wind nested one level
 * deeper.
 */
package com.nortaren.weatherlike.bean;

import java.io.Serializable;

/**
 * Caiyun v2 realtime.json. Field names are the JSON keys.
 */
public class WeatherRealTimeBean implements Serializable {
    private String status;
    private int server_time;
    /**
     * result is null when its key is absent, so check it and status before reading any values.
     */
    private ResultBean result;

    public String getStatus() {
        return status;
    }

    public int getServer_time() {
        return server_time;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean implements Serializable {
        /**
         * A float: the test data's 24.3 for Tokyo shows as 24 on the city page.
         */
        private float temperature;
        private String skycon;
        private float cloudrate;
        private int aqi;
        private float humidity;
        private PrecipitationBean precipitation;
        private WindBean wind;

        public float getTemperature() {
            return temperature;
        }

        public String getSkycon() {
            return skycon;
        }

        public float getCloudrate() {
            return cloudrate;
        }

        public int getAqi() {
            return aqi;
        }

        /**
         * The only setter in these beans. aqi can be replaced after parsing, and as an int it
         * takes WAQIBean's aqi unchanged.
         */
        public void setAqi(int aqi) {
            this.aqi = aqi;
        }

        public float getHumidity() {
            return humidity;
        }

        public PrecipitationBean getPrecipitation() {
            return precipitation;
        }

        public WindBean getWind() {
            return wind;
        }

        public static class PrecipitationBean implements Serializable {
            /**
             * Intensity sits two levels down, at precipitation.local.intensity, and either level
             * can be null.
             */
            private LocalBean local;

            public LocalBean getLocal() {
                return local;
            }

            public static class LocalBean implements Serializable {
                private float intensity;

                public float getIntensity() {
                    return intensity;
                }
            }
        }

        public static class WindBean implements Serializable {
            private float speed;
            /**
             * Wind speed and direction are floats as parsed, with no unit conversion here.
             */
            private float direction;

            public float getSpeed() {
                return speed;
            }

            public float getDirection() {
                return direction;
            }
        }
    }
}
