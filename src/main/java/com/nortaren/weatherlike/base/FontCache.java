/*
 * Loads typefaces from assets once per path and returns the cached one on later calls.
 */
package com.nortaren.weatherlike.base;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface load(Context context, String path){
        synchronized (cache){
            // A failed load returns null and caches nothing, so the next call for that path tries
            // the asset again.
            if(!cache.containsKey(path)){
                try{
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), path);
                    cache.put(path, typeface);
                }catch (Exception e){
                    return null;
                }
            }
            return cache.get(path);
        }
    }
}
