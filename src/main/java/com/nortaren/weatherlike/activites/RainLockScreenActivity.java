/*
 * Full-screen rain alert shown over the lock screen. On creation it records the show time and
 * marks the alert as shown today in CityPrefs. It fills its texts and images from values already
 * stored there and plays the default notification sound. The detail button opens MainActivity;
 * cancel just finishes.
 */
package com.nortaren.weatherlike.activites;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.data.CityPrefs;

public class RainLockScreenActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags are added before setContentView so the window can appear above the keyguard,
        // dismiss it and turn the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.rain_lock_screen_layout);
        // Both values are written on every creation, before any view is touched.
        CityPrefs.getPrefs().setLockScreenTime(System.currentTimeMillis());
        CityPrefs.getPrefs().setStopShowLockScreenToday(true);
        findViewById(R.id.lock_screen_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RainLockScreenActivity.this, MainActivity.class);
                // MainActivity.onNewIntent returns early for this extra, so an existing main
                // screen is brought forward without being recreated.
                intent.putExtra("fromLockScreen", true);
                startActivity(intent);
            }
        });

        findViewById(R.id.lock_screen_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.time_warning)).setText(CityPrefs.getPrefs().getSummaryDescription());
        ((TextView)findViewById(R.id.lock_screen_rain_prob)).setText(getString(R.string.rain_pop_Probability)+": "+CityPrefs.getPrefs().getRainMaxProb() + "％" );
        ((ImageView)findViewById(R.id.lock_screen_bg)).setImageResource(CityPrefs.getPrefs().getRealTimeBgImageId());
        ImageView iconView = ((ImageView)findViewById(R.id.lock_screen_rain_icon)) ;
        int widgetIcon = CityPrefs.getPrefs().getLastWidgetIcon();
        // The widget variant of the rain warning icon is swapped for its full-size drawable. Any
        // other stored icon is shown as is.
        iconView.setImageResource(widgetIcon == R.drawable.w_warn_rain_widget ? R.drawable.w_warn_rain : widgetIcon);


        playDefaultRingtone();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A repeat launch only refreshes the stored time. The texts and images set in onCreate are
        // not reloaded.
        CityPrefs.getPrefs().setLockScreenTime(System.currentTimeMillis());
    }

    void playDefaultRingtone(){
        Uri myUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone myRingtone = RingtoneManager.getRingtone(getApplicationContext(), myUri);
        myRingtone.play();
    }

}
