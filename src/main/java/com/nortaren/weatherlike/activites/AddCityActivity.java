/*
 * Lets the user find a city by typing, geocode the text on a background thread, and add a listed
 * match as a manually added city. Each change in the search box calls searchCity, which lets only
 * one AsyncTask run at a time, guarded by isSearching. When a task ends on the UI thread, it fills
 * the list or the no-match view, then searches again if the box text changed in the meantime. A
 * tap runs CityItemClickListener. It checks the network, fills a blank city name from the search
 * text and refuses a city code already stored unless the name was typed. It then saves the city,
 * stores its coordinates and country in CityPrefs keyed by name, and reports the search through
 * ApiClient. Last it finishes the screen and posts a ValueSource event with value 3 carrying the
 * city name.
 */
package com.nortaren.weatherlike.activites;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortaren.weatherlike.MVPBaseActivity;
import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.ViewPresenter;
import com.nortaren.weatherlike.BasePresenter;
import com.nortaren.weatherlike.adapter.KAddCityAdapt;
import com.nortaren.weatherlike.bean.CityNode;
import com.nortaren.weatherlike.data.ApiClient;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.GeoCoder;
import com.nortaren.weatherlike.db.WeatherDbOperate;
import com.nortaren.weatherlike.base.LogUtils;
import com.nortaren.weatherlike.model.ValueSource;
import com.nortaren.weatherlike.util.SystemUtils;
import com.nortaren.weatherlike.util.ToastUtil;
import com.nortaren.weatherlike.view.WeatherViewMarker;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class AddCityActivity extends MVPBaseActivity implements View.OnClickListener, WeatherViewMarker {
    /**
     * Set true when searchCity starts a task and false in showResults. Both searchCity callers,
     * onTextChanged and onPostExecute, run on the UI thread, so no other thread touches this flag.
     */
    boolean isSearching;
    private EditText searchEdit;
    private TextView noMatchView;
    private ListView listView;
    private KAddCityAdapt adapter;
    /**
     * Written by SearchTextWatcher: true when the search box text is empty, false otherwise.
     */
    boolean sEmpty = true;//搜索框是否空白

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_city);
        // The screen finishes on the first touch event, such as a finger down, with no need for a
        // full click. Returning false leaves the event unconsumed.
        findViewById(R.id.tv_back).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });
        initViews();
        searchEdit.setFocusable(true);  //开始状态，EditText获取焦点
        searchEdit.requestFocus();
    }

    protected ViewPresenter buildPresenter() {
        return new ViewPresenter(this);
    }

    /**
     * 初始化布局及控件
     */
    private void initViews() {

        searchEdit = (EditText) findViewById(R.id.search_city_edit_tv);
        //监听输入文字改变
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        //无匹配城市提示View
        noMatchView = (TextView) findViewById(R.id.no_matched_city_tv);

        listView = (ListView) findViewById(R.id.lv_search_city);
        adapter = new KAddCityAdapt();
        listView.setAdapter(adapter);
        //给ListView设置事件监听器
        listView.setOnItemClickListener(new CityItemClickListener());


    }


    /**
     * 处理城市搜索
     *
     * @param keyword
     */
    private void searchCity(final String keyword) {
        // Only one geocode runs at a time. Text typed while a search is in flight is searched when
        // that search ends.
        if (isSearching) {
            LogUtils.warn("AddcityActivity", "handleSearchCity busy");
            return;
        }
        isSearching = true;
        // The geocode runs in doInBackground off the UI thread. Only onPostExecute and showResults
        // touch views.
        new AsyncTask<Void, Void, List<CityNode>>() {
            @Override
            protected List<CityNode> doInBackground(Void... params) {
                return searchInBackground(params);
            }

            @Override
            protected void onPostExecute(List<CityNode> list) {
                // showResults clears isSearching before the re-search below, so that call is not
                // refused as busy. For example, a task for "Par" ends while the box holds "Paris":
                // the list shows the "Par" results, then "Paris" is searched.
                showResults(list);
                String text = searchEdit.getText().toString();
                // Nothing is re-searched if the box is now empty or still equals the keyword of
                // this task, so an unchanged box ends the chain.
                if (!TextUtils.isEmpty(text) && !text.equals(keyword)) {
                    searchCity(text);
                }
            }

            protected List<CityNode> searchInBackground(Void... params) {
                // Runs on the worker thread with the keyword captured when this task was created,
                // not the current box text.
                List<CityNode> list = GeoCoder.geocodeAddress(keyword, true);
                return list;
            }

            protected void showResults(List<CityNode> list) {
                // A non-empty result replaces the adapter contents and scrolls to the first row.
                // An empty one hides the list and shows the no-match text.
                if (list.size() != 0) {
                    adapter.setCities(list);
                    listView.setSelection(0);
                    listView.setVisibility(View.VISIBLE);
                    noMatchView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    noMatchView.setText(R.string.no_matched_city);
                    noMatchView.setVisibility(View.VISIBLE);
                }
                // Cleared only here, on the UI thread, after the views are updated. Until then
                // searchCity leaves new keystrokes to onPostExecute.
                isSearching = false;
            }

        }.execute();
    }

    /**
     * 城市搜索上报
     *
     * @param cityNode
     * @param upLoadCityName
     */
    private void reportSearchCity(CityNode cityNode, String upLoadCityName) {
        // Sends the chosen name, coordinates, MCC and a language tag to the server. The tag joins
        // the default language with the lowercased location country, so "en" and "US" give
        // "en-us". Both listeners only log the result.
        ApiClient.requestCitySearch(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("zzzzz", "搜索上报 成功 返回值 " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("zzzzz", "搜索上报 失败 返回值 " + error.toString());
            }
        }, "cityname", upLoadCityName,
                "lng", cityNode.getLongitude()+"",
                "lat", cityNode.getLatitude()+"",
                "mcc", CityPrefs.getPrefs().getMcc()+"",
                "language", Locale.getDefault().getLanguage() + "-"
                        + CityPrefs.getPrefs().getLocationCountry().toLowerCase());

    }

    /**
     * 用搜索框的文字作为城市名和城市代码并保存
     *
     * @param cityNode
     */
    private void saveCustomCity(CityNode cityNode) {
        // The trimmed search text becomes both the name and the code, and the node is saved at
        // once. The click handler then saves it again after setting TYPE_MANUAL.
        String keyword = searchEdit.getText().toString().trim();
        cityNode.setCityName(keyword);
        cityNode.setCityCode(keyword);
        WeatherDbOperate.getInstance().saveCity(cityNode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            default:
                break;
        }
    }

    /**
     * 搜素结果的点击事件
     */
    private class CityItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
            // Without a connection the tap only shows a toast and nothing is saved.
            if (!SystemUtils.isConnected(AddCityActivity.this)) {
                ToastUtil.show(AddCityActivity.this, getString(R.string.network_unavailable));
                return;
            }
            //获取选中item的城市，并执行添加操作
            final CityNode cityNode = (CityNode) adapter.getItem(i);

            if (cityNode != null) {
                boolean typedName;
                // A null name is filled from the search box before the trim check below, so that
                // check never sees null. typedName marks a city named from the typed text.
                if (null == cityNode.getCityName()) {// 城市名为空
                    saveCustomCity(cityNode);
                    typedName = true;
                } else typedName = false;
                // Catches names that are blank after trimming, such as "  ", and replaces them
                // with the search text the same way a null name is replaced.
                if (cityNode.getCityName().trim().equals("")) {
                    saveCustomCity(cityNode);
                    typedName = true;
                }
                Log.d("zzzzz", "AddCityActivity 添加城市 " + cityNode.toString());


                // A duplicate code is refused only for names the geocoder supplied. A typed name's
                // code is the search text, which saveCustomCity has just passed to saveCity.
                if (WeatherDbOperate.getInstance().countByCityCode(cityNode.getCityCode()) > 0 && !typedName) {
                    ToastUtil.show(AddCityActivity.this, String.format(getString(R.string.city_already_added), cityNode.getCityName()));
                    return;
                }

                cityNode.setType(CityNode.TYPE_MANUAL);
                WeatherDbOperate.getInstance().saveCity(cityNode);
                Log.e("zzzzz", "搜索设置经纬度 " + cityNode.toString());
                // Latitude, longitude and, below, country are stored per city name, so two cities
                // with the same name share one entry.
                CityPrefs.getPrefs().setLatitude(cityNode.getCityName(), cityNode.getLatitude());
                CityPrefs.getPrefs().setLongitude(cityNode.getCityName(), cityNode.getLongitude());
                String upLoadCityName = cityNode.getCityName();
                Log.e("zzzzz", "搜索上报 upLoadCityName " + upLoadCityName);
                reportSearchCity(cityNode, upLoadCityName);
                CityPrefs.getPrefs().setCountry(cityNode.getCityName(), cityNode.getCountry());
                ToastUtil.show(AddCityActivity.this, String.format(getString(R.string.city_added_success), cityNode.getCityName()));
                // finish() does not stop this method, so the event below is still posted after the
                // screen is told to close.
                finish();

                // getItem reads the name from the captured cityNode when a subscriber calls it,
                // not when the event is posted.
                EventBus.getDefault().post(new ValueSource() {
                    @Override
                    public int getValue() {
                        return 3;
                    }

                    @Override
                    public Object getItem() {
                        return name();
                    }

                    public String name() {
                        return cityNode.getCityName();
                    }
                });
            }
        }
    }


    /**
     * EditText输入框监听
     *
     */
    class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Runs on every edit. Each non-empty text starts a search or, if one is running, is
            // picked up by that search's onPostExecute.
            String keyword = charSequence.toString();
            if (!TextUtils.isEmpty(keyword)) {
                sEmpty = false;
                searchCity(keyword);
            } else {
                sEmpty = true;
                // Clearing the box hides both the results and the no-match text, leaving an empty
                // screen.
                listView.setVisibility(View.GONE);
                noMatchView.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

}
