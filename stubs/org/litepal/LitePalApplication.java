// Stands in for LitePal 1.x (org.litepal.LitePalApplication): keeps the context the database opens with.
package org.litepal;

import android.content.Context;

public class LitePalApplication {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        // Before initialize has run, this stub returns null, while LitePal throws a
        // GlobalException.
        return sContext;
    }
}
