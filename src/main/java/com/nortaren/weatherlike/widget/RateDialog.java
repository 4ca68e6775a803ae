/*
 * Shows a 300x255 dp rating prompt built from rate_dialog inside a new KDialog each time it is
 * called. OK dismisses it, stores false through setNeverShowDlg, and opens the store page for the
 * app's package through AppRater; cancel or a touch outside only closes it.
 */
package com.nortaren.weatherlike.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.util.AppRater;
import com.nortaren.weatherlike.util.DensityUtils;

public class RateDialog {
    public static void showRateDialog(Context mContext) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.rate_dialog, null);
        final KDialog dialog = new KDialog(mContext,R.style.commondialog, view, true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setSize(DensityUtils.dpToPx(300), DensityUtils.dpToPx(255));
        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Stored before the store is opened, using the app-wide prefs rather than the
                // passed context.
                CityPrefs.getPrefs().setNeverShowDlg(false);
                AppRater.openStore(App.getInstance(), "com.nortaren.weatherlike");
            }
        });

        view.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
