/*
 * Shared set of string entries with add, remove and count operations, where a duplicate entry is
 * stored once.
 */
package com.nortaren.weatherlike.data;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class DataRegistry {

    private Set<String> entries = new HashSet<>();

    /**
     * Public, so code can also create separate registries apart from the shared one.
     */
    public DataRegistry() {

    }

    private static final class RegistryHolder {
        private final static DataRegistry instance = new DataRegistry();
    }

    public static DataRegistry getInstance() {
        return RegistryHolder.instance;
    }

    public int size(){
        return entries.size();
    }

    public void register(String entry){
        entries.add(entry);
    }

    public void unregister(String entry) {
        // Logs whether the entry was present. Removing an absent entry changes nothing.
        if(entries.remove(entry)) {
            Log.d("zzzzz"," KDataManagerWrap 移除 " + entry +" 成功" );
        }else{
            Log.d("zzzzz"," KDataManagerWrap 移除 " + entry +" 失败" );
        }
    }

}
