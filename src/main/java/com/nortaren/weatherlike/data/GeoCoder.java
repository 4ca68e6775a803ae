/*
 * Turns an address into candidate cities, and coordinates into a city, country code and short
 * address, by calling the Google geocoding web API through a Volley queue. Both lookups build a
 * URL on the China host or the global host depending on inChina, add the current language code,
 * and pass it to requestWithHeaders, which blocks the caller until a result arrives. Failures of
 * any kind are printed and swallowed. geocodeAddress then returns an empty list, and
 * reverseGeocode returns a LocationData holding whatever fields were set before the failure.
 */
package com.nortaren.weatherlike.data;

import com.nortaren.weatherlike.base.LogUtils;
import com.nortaren.weatherlike.bean.CityNode;
import com.nortaren.weatherlike.bean.GoogleCitybean;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.location.LocationData;
import com.nortaren.weatherlike.util.WeatherUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.common.json.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class GeoCoder {

    public static ArrayList<CityNode> geocodeAddress(String address,boolean inChina) {
        final ArrayList<CityNode> cityNodes = new ArrayList<>(0);
        // A null address returns the empty list at once, without any network call.
        if (address == null) {
            return cityNodes;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(inChina?"https://maps.google.cn/maps/api/geocode/json?":"https://maps.googleapis.com/maps/api/geocode/json?");
        // URL-encoding keeps spaces, commas and non-ASCII text in the address from breaking the
        // query string.
        sb.append("address=").append(WeatherUtils.urlEncode(address));
        sb.append("&language=").append(WeatherUtils.getLanguageCode());
        try {
            final String response = requestWithHeaders(Request.Method.GET,sb.toString());
            return CityParser.parseCityNodes(response);
        } catch (Exception e) {
            // Any failure, whether from the request or from CityParser, falls through to the empty
            // list below.
            e.printStackTrace();
        }
        return cityNodes;
    }

    // params holds header names and values in alternating order
    public static String requestWithHeaders(int method, String url, String...params) 
            throws InterruptedException, ExecutionException {
        // The future serves as both success and error listener: a response completes get() with
        // the body, while an error makes get() throw ExecutionException.
        final RequestFuture<String> future = RequestFuture.newFuture();
        final StringRequest request = new StringRequest(
                method, url, future, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                if (params != null) {
                    // Names and values are read in pairs, so params must have an even length: for
                    // ("Accept", "application/json") the loop runs once, with i = 0.
                    for (int i = 0; i<params.length; i+=2) {
                        headers.put(params[i], params[i+1]);
                    }
                }
                return headers;
            }
        };
        // Linking the request to the future lets cancelling the future also cancel the queued
        // request.
        future.setRequest(request);
        // With caching on, a repeated identical URL may be answered from Volley's cache instead of
        // the network.
        request.setShouldCache(true);
        com.android.volley.extra.RequestQueueHolder.getInstance(App.getInstance()).getRequestQueue().add(request);
        // Waits on the calling thread, with no time limit, until the queue delivers a result or an
        // error.
        return future.get();
    }

    /**
     * Arguments come as lon then lat, but the query sends latitude first: reverseGeocode(2.35,
     * 48.85, false) asks for latlng=48.85,2.35.
     */
    public static LocationData  reverseGeocode(double lon, double lat,boolean inChina) {
        LocationData mLocationData=new LocationData();
        StringBuilder cityBuilder=new StringBuilder();
        StringBuilder sb = new StringBuilder();
        sb.append(inChina?"https://maps.google.cn/maps/api/geocode/json?":"https://maps.googleapis.com/maps/api/geocode/json?");
        sb.append("latlng=").append(lat).append(",").append(lon);
        sb.append("&language=").append(WeatherUtils.getLanguageCode());
        LogUtils.info("Weather.CityName", "requestCityName ....." + sb);
        try {
            final String response = requestWithHeaders(Request.Method.GET,sb.toString());
            List<GoogleCitybean.ResultsBean.AddressComponentsBean> mList_new=new ArrayList<GoogleCitybean.ResultsBean.AddressComponentsBean>();
            GoogleCitybean mGoogleCitybean = JsonParser.parse(response, GoogleCitybean.class);
            // Any status other than OK, or a body that parses to null, leaves mLocationData empty.
            if (mGoogleCitybean != null && "OK".equals(mGoogleCitybean.getStatus())) {
                // only the first result is used
                Iterator<GoogleCitybean.ResultsBean> mResultIterator=mGoogleCitybean.getResults().iterator();
                if (mResultIterator.hasNext()) {
                    List<GoogleCitybean.ResultsBean.AddressComponentsBean> addressList = mResultIterator.next().getAddress_components();
                    int mNumcount=0;
                    for (int i1=0;i1<addressList.size();i1++){
                        GoogleCitybean.ResultsBean.AddressComponentsBean mAddressComponentsBean = addressList.get(i1);
                        // The order of the branches decides each component's fate. Street numbers
                        // are only counted, and a political locality sets the city and is kept. A
                        // country gives the short country code and is dropped, postal codes are
                        // dropped, and all others are kept in response order.
                        if (mAddressComponentsBean.getTypes().contains("street_number")) {
                            mNumcount++;

                        } else if (mAddressComponentsBean.getTypes().contains("locality") && mAddressComponentsBean.getTypes().contains("political")) {
                            mLocationData.setCity(mAddressComponentsBean.getLong_name());
                            mList_new.add(mAddressComponentsBean);

                        } else if (mAddressComponentsBean.getTypes().contains("country")) {
                            mLocationData.setCountryCode(mAddressComponentsBean.getShort_name());
                        }  else if (mAddressComponentsBean.getTypes().contains("postal_code")) {
                            // postal codes are left out of the address
                        } else {
                            mList_new.add(mAddressComponentsBean);
                        }
                    }
                }
                // The address joins the first two kept components with " , ": kept [route "Main
                // St", locality "Springfield"] gives "Main St , Springfield". With one kept
                // component the text ends in " , ", and with none the address stays unset.
                if (0<mList_new.size()){
                    cityBuilder.append(mList_new.get(0).getLong_name());
                    cityBuilder.append(" , ");
                    if (mList_new.size()>1) {
                        cityBuilder.append(mList_new.get(1).getLong_name());
                    }
                    mLocationData.setAddress(cityBuilder.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
       return mLocationData;
    }
}
