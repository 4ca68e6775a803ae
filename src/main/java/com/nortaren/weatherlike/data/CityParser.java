/*
 * Turns Google geocoding JSON into city records or stored coordinates. Both entry points ignore
 * the body unless its status is OK.
 */
package com.nortaren.weatherlike.data;

import com.nortaren.weatherlike.bean.CityNode;
import com.nortaren.weatherlike.bean.GoogleCitybean;
import com.common.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class CityParser {
    public static ArrayList<CityNode> parseCityNodes(String str) {

        ArrayList<CityNode> list = new ArrayList<>();

        // Null or empty input yields an empty list instead of a parse attempt.
        if (str == null || str.equals(""))
            return list;

        GoogleCitybean geoBean = JsonParser.parse(str,GoogleCitybean.class);
        if (geoBean != null && "OK".equals(geoBean.getStatus())) {

            for (GoogleCitybean.ResultsBean bean : geoBean.getResults()) {
                CityNode node = new CityNode();
                node.setLongitude(bean.getGeometry().getLocation().getLng());
                node.setLatitude(bean.getGeometry().getLocation().getLat());
                node.setCountry(buildCountry(bean.getAddress_components()));
                // The formatted address serves as the original data, the display name and the city
                // code alike.
                node.setOriginalData(bean.getFormatted_address());
                node.setCityName(node.getOriginalData());
                node.setCityCode(node.getCityName());
                list.add(node);
            }
        }
        return list;
    }

    /**
     * Every result writes to the same cityCode keys, so the last result's coordinates are the ones
     * left stored.
     */
    public static void storeCoordinates(String cityCode, String jsonStr) {
        GoogleCitybean geoBean = JsonParser.parse(jsonStr,GoogleCitybean.class);
        if (geoBean != null && "OK".equals(geoBean.getStatus())) {
            for (GoogleCitybean.ResultsBean bean : geoBean.getResults()) {
                CityPrefs.getPrefs().setLongitude(cityCode, bean.getGeometry().getLocation().getLng());
                CityPrefs.getPrefs().setLatitude(cityCode, bean.getGeometry().getLocation().getLat());
            }
        }
    }

    /**
     * Walks the components from last to first and joins, without separators, the short names of
     * those that are neither a first-level admin area nor a locality. For example, [route X,
     * locality Paris, country FR, postal 75001] gives 75001FRX.
     */
    private static String buildCountry(List<GoogleCitybean.ResultsBean.AddressComponentsBean> components) {
        StringBuilder country = new StringBuilder();
        int size = components.size();

        for (int count = size; count > 0; count--) {
            GoogleCitybean.ResultsBean.AddressComponentsBean component = components.get(count -1);
            if (!component.getTypes().contains("administrative_area_level_1")
                    && !component.getTypes().contains("locality")) {
                country.append(component.getShort_name());
            }
        }
        return country.toString();
    }

}
