/*
 * Shows short toasts with a custom layout through one shared Toast and one Handler. Each call
 * swaps in a fresh view, cancels any pending hide and schedules hideRunnable again, so rapid calls
 * keep a single toast on screen and restart the 1500 ms timer. Once hideRunnable runs, the toast
 * is cancelled and cleared, and the next call builds a new one.
 */
package com.nortaren.weatherlike.util;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.base.LogUtils;

public class ToastUtil {


    /**
     * Created with no Looper argument, so it binds to the thread that first loads this class, and
     * that thread must have a Looper.
     */
    private static final Handler handler = new Handler();
    private static Toast toast;
    private final static Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                toast.cancel();
                toast = null;
            } catch (Exception exception) {
                LogUtils.info("ToastUtil", "run方法出现错误：" + exception.toString());
            }
        }
    };


    public static void show(Context context, String message) {
        // Uses the application context, so the shared toast does not hold on to the caller's
        // activity.
        showToast(context.getApplicationContext(), message, Toast.LENGTH_SHORT, 1500);
    }

    private static void showToast(Context context, String message, int duration, int hideDelay) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A throwaway LinearLayout parent with attachToRoot false lets the layout root's params
        // resolve without attaching the view anywhere.
        View layout = inflater.inflate(R.layout.toast, new LinearLayout(context), false);
        final TextView text = (TextView) layout.findViewById(R.id.toast_tv);
        text.setText(message);
        handler.removeCallbacks(hideRunnable);
        // Duration and offset are set only when the toast is built, so a reused toast keeps its
        // first settings.
        if (toast == null) {
            toast = new Toast(context);
            toast.setDuration(duration);
            // 115 dp below the centre: at density 2.75 that is 316 px.
            float dpi = context.getResources().getDisplayMetrics().density;
            toast.setGravity(Gravity.CENTER, 0, (int) (115 * dpi));
            toast.setView(layout);
        } else {
            toast.setView(layout);
        }
        handler.postDelayed(hideRunnable, hideDelay);
        toast.show();
    }
}
