/*
 * Stores and reads CityNode rows through LitePal, keyed by city code, behind one lazily created
 * instance whose constructor opens the database. saveCity updates rows that share the city code or
 * inserts a new row. loadCities never returns an empty list.
 */
package com.nortaren.weatherlike.db;

import android.util.Log;

import com.nortaren.weatherlike.bean.CityNode;

import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class WeatherDbOperate {

    private static WeatherDbOperate instance;

    private WeatherDbOperate(){
        Connector.getDatabase();
    }

    public synchronized static WeatherDbOperate getInstance(){
        if(instance == null){
            instance = new WeatherDbOperate();
        }
        return instance;
    }

    public boolean saveCity(CityNode city){
        boolean save = true;
        // When the code already exists, every row with that code is updated from city and true is
        // returned; otherwise the result of saveFast is returned.
        int count = countByCityCode(city.getCityCode());
        if(count > 0){
            Log.d("zzzzz","WeatherDBOperate 保存成功 "+city.toString());
            updateCityCode(city, city.getCityCode());
        }else{
            Log.d("zzzzz","WeatherDBOperate 保存失败 "+city.toString());
            if(city.saveFast() == true){
                save = true;
            }else{
                save = false;
            }
        }

        return save;
    }

    public void updateCityCode(CityNode city, String cityCode){
        if(city != null){
            city.updateAll("cityCode = ?", cityCode);
        }
    }

    /**
     * An empty table yields a list holding one unsaved TYPE_AUTO placeholder whose code and name
     * are both "WeatherClear".
     */
    public List<CityNode> loadCities(){
        List<CityNode> cityList = DataSupport.findAll(CityNode.class);
        boolean isNull = cityList.isEmpty();
        if(isNull == true){
            CityNode node = new CityNode();
            node.setType(CityNode.TYPE_AUTO);
            node.setCityCode("WeatherClear");
            node.setCityName("WeatherClear");
            cityList.add(node);
        }
        return cityList;
    }

    public boolean deleteByCityCode(String cityCode){
        boolean deleted = true;
        // Returns true only when at least one row matched the code.
        int count = DataSupport.deleteAll(CityNode.class, "cityCode = ?", cityCode);
        if (count > 0) {
            deleted = true;
        } else {
            deleted = false;
        }
        return deleted;
    }

    public int countByCityCode(String cityCode) {

        int count = DataSupport.where("cityCode = ?", cityCode).count(CityNode.class);
        return count;
    }

    public int countByType(int type){
        // The type is passed as text, so type 2 is queried as "2".
        int count = DataSupport.where("type = ?", Integer.toString(type)).count(CityNode.class);
        return count;
    }
}
