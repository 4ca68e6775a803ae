// Stands in for LitePal 1.x (org.litepal.tablemanager.Connector): one SQLite database over SQLiteOpenHelper.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

public class Connector {

    private static SQLiteOpenHelper sHelper;
    private static Context sHelperContext;

    /**
     * Opens (or creates) the database. The tables are made by DataSupport on first use of each
     * model class. A new context given to LitePalApplication.initialize opens a new helper.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        if (sHelper == null || sHelperContext != context) {
            sHelperContext = context;
            // Name and version are fixed and both callbacks are empty here; LitePal reads the name
            // and version from litepal.xml and builds the mapped tables.
            sHelper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }
}
