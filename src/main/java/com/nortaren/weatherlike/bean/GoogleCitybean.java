/*
 * Read-only mirror of a geocoding answer. Each nested class stands for one JSON object and each
 * List for one array, and with getters only they are filled by a parser that sets fields by name.
 * The nested classes are Serializable as well, because serializing the outer object also
 * serializes them.
 */
package com.nortaren.weatherlike.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Google geocode JSON. Field names are the JSON keys.
 */
public class GoogleCitybean implements Serializable {
    private String status;
    /**
     * A field whose key is absent keeps its Java default, which is null here. So status, results
     * and every nested object need a check before use.
     */
    private List<ResultsBean> results;

    public String getStatus() {
        return status;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean implements Serializable {
        private String formatted_address;
        private GeometryBean geometry;
        private List<AddressComponentsBean> address_components;

        public String getFormatted_address() {
            return formatted_address;
        }

        public GeometryBean getGeometry() {
            return geometry;
        }

        public List<AddressComponentsBean> getAddress_components() {
            return address_components;
        }

        public static class GeometryBean implements Serializable {
            private LocationBean location;

            public LocationBean getLocation() {
                return location;
            }

            public static class LocationBean implements Serializable {
                private double lat;
                /**
                 * Plain doubles with no rounding. AddCityTest expects Tokyo's 35.6762 and 139.6503
                 * to reach CityPrefs unchanged, to within 1e-9.
                 */
                private double lng;

                public double getLat() {
                    return lat;
                }

                public double getLng() {
                    return lng;
                }
            }
        }

        public static class AddressComponentsBean implements Serializable {
            private String long_name;
            private String short_name;
            private List<String> types;

            public String getLong_name() {
                return long_name;
            }

            public String getShort_name() {
                return short_name;
            }

            public List<String> getTypes() {
                return types;
            }
        }
    }
}
