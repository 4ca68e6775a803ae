/*
 * Converts wind speeds into the unit chosen in settings and sorts numeric region codes into
 * groups. convertWindSpeeds and convertDailyWindSpeeds read the unit index from CityPrefs, copy
 * the list with deepCopy, then rewrite each copied speed through convertWindSpeed, so the caller's
 * list keeps its original values. getRegionGroup stands on its own and returns a group number from
 * 0 to 4.
 */
package com.nortaren.weatherlike.util;

import android.support.annotation.NonNull;

import com.nortaren.weatherlike.bean.WeatherForecastBean;
import com.nortaren.weatherlike.data.CityPrefs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class WindSpeedConverter {

    /**
     * Listed codes return 3, 0, 2 or 4; any other code, including negatives, returns 1.
     */
    public static int getRegionGroup(int mcc) {
        switch (mcc) {
            case 202:
            case 204:
            case 278:
            case 454:
            case 455:
            case 460:
            case 461:
            case 466:
                return 3;
            case 440:
            case 441:
            case 450:
                return 0;
            case 242:
                return 0; // 挪威
            case 234:
            case 235:
            case 310:
            case 311:
            case 312:
            case 313:
            case 314:
            case 315:
            case 316:
            case 330:
            case 332:
            case 344:
            case 346:
            case 348:
            case 352:
            case 356:
            case 358:
            case 360:
            case 364:
            case 366:
            case 376:
            case 414:
            case 534:
            case 535:
            case 544:
                return 2;
            case 404:
            case 405:
            case 406:
                return 4; // 印度
            default:
                return 1;
        }
    }

    /**
     * Index 1 returns the speed unchanged. Indexes 0, 2 and 4 scale it: 36 becomes about 10.08 at
     * index 0, 10 becomes about 6.21 at index 2, and 18 becomes about 9.72 at index 4. Index 3
     * maps the speed to an integer band from 0 to 12, with each threshold as an exclusive upper
     * bound, so 25 gives 4 and 118 gives 12. Negative indexes and indexes above 4 give 0.
     */
    public static float convertWindSpeed(float speed, int index) {
        if (index < 0) {
            return 0;
        } else if (index == 0) {
            return (float) (speed * 0.28);
        } else if (index == 3) {
            if (speed < 1) {
                return 0;
            } else if (speed < 7) {
                return 1;
            } else if (speed < 13) {
                return 2;
            } else if (speed < 20) {
                return 3;
            } else if (speed < 31) {
                return 4;
            } else if (speed < 41) {
                return 5;
            } else if (speed < 52) {
                return 6;
            } else if (speed < 63) {
                return 7;
            } else if (speed < 76) {
                return 8;
            } else if (speed < 88) {
                return 9;
            } else if (speed < 104) {
                return 10;
            } else if (speed < 118) {
                return 11;
            } else {
                return 12;
            }
        } else if (index == 4) {
            return (float) (speed * 0.54);
        } else if (index == 2) {
            return (float) (speed * 0.6213712);
        } else if (index == 1) {
            return speed;
        }
        return 0;
    }

    /**
     * Each copied element's speed is overwritten in place. If the copy fails, deepCopy returns
     * null, which this loop then dereferences.
     */
    public static <T extends WeatherForecastBean.ResultBean.HourlyBean.WindBean> List<T> convertWindSpeeds(List<T> windSpeeds) {
        int regionType = CityPrefs.getPrefs().getWindSpeedUnit();
        List<T> destList = deepCopy(windSpeeds);
        for (T t : destList) {
            t.setSpeed(convertWindSpeed(t.getSpeed(), regionType));
        }
        return destList;
    }

    /**
     * Only the avg wind's speed is converted; the other fields of each daily wind are copied
     * unchanged.
     */
    public static <T extends WeatherForecastBean.ResultBean.DailyBean.WindBeanX> List<T> convertDailyWindSpeeds(List<T> windSpeeds) {
        int regionType = CityPrefs.getPrefs().getWindSpeedUnit();
        List<T> destList = deepCopy(windSpeeds);
        for (T t : destList) {
            t.getAvg().setSpeed(convertWindSpeed(t.getAvg().getSpeed(), regionType));
        }
        return destList;
    }

    // Deep copy through Java serialization so the source list is left unchanged
    @NonNull
    private static <T> List<T> deepCopy(List<T> src) {
        // writeObject serializes the whole object graph, so the list and every element class must
        // implement Serializable; otherwise a NotSerializableException, which is an IOException,
        // lands in the catch below.
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(src);

            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream inStream = new ObjectInputStream(byteIn);
            List<T> dest = (List<T>) inStream.readObject();
            return dest;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Either failure is printed and null is returned.
        return null;
    }


}
