/*
 * Stores one Java-serialized object per key as a file in the app's files directory and reads it
 * back; failures are logged or printed, never thrown. Save and load must build the key the same
 * way, because the key is used as the file name.
 */
package com.nortaren.weatherlike.data;

import android.util.Log;

import com.nortaren.weatherlike.core.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileCache<T> {
    /**
     * Overwrites any file already stored under the key. The object must be Serializable; otherwise
     * writing fails and the failure is only logged.
     */
    public void saveObject(T object, String key){
        File cacheFile = new File(App.getInstance().getFilesDir(), key);
        FileOutputStream fieldOut = null;
        try {
            fieldOut = new FileOutputStream(cacheFile);
            ObjectOutputStream writeout = new ObjectOutputStream(fieldOut);
            writeout.writeObject(object);
            Log.d("zzzzz", "保存天气信息到文件成功 " + cacheFile.getAbsolutePath() +" key 是 "+key);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("zzzzz", "保存天气信息到文件失败 " + e.toString()+" key 是 "+key);
        }
        try { if (fieldOut != null) fieldOut.close(); } catch (IOException e) { }
    }
    @SuppressWarnings("unchecked")
    public T loadObject(String key) {
        T object = null;
        File cacheFile = new File(App.getInstance().getFilesDir(), key);
        if (cacheFile.exists()) {
            FileInputStream fine = null;
            try {
                fine = new FileInputStream(cacheFile);
                ObjectInputStream filein = new ObjectInputStream(fine);
                object = (T) filein.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try { if (fine != null) fine.close(); } catch (IOException e) { }
        }
        return object;
    }
    /**
     * Joins the two decimal hash codes, so hashes 123 and -45 give "123-45". Both arguments must
     * be non-null.
     */
    public static String buildCacheKey(String keyPre, String keyLast){
        return ""+keyPre.hashCode()+keyLast.hashCode();
    }
}
