/*
 * A Dialog that takes its content view and cancel setting in the constructor, applies them in
 * onCreate, and lets callers size and position its window. show runs only when forceShow is set or
 * the owning context is an Activity that is not finishing. Both show and dismiss catch any
 * exception from the base class instead of letting it propagate.
 */
package com.nortaren.weatherlike.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 显示和关闭时捕获异常的Dialog
 */
public class KDialog extends Dialog {
    private Window window = null;
    private View contentView = null;
    private boolean cancelable = true;
    private Context ownerContext = null;

    public KDialog(Context context, int theme, View view, boolean cancel) {
        super(context, theme);
        contentView = view;
        // The window is taken once, here, and setSize and setPosition both write to this cached
        // reference.
        window = getWindow();
        ownerContext = context;
        cancelable = cancel;
    }

    public void setSize(int width, int height) {
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width;
            // A height of 0 or less keeps the window's current height; the width is always
            // applied.
            if (height > 0) {
                params.height = height;
            }
            window.setAttributes(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(contentView);

        // cancel false only stops outside touches from cancelling; back-key cancelling stays as
        // the base Dialog sets it.
        if (!cancelable) {
            setCanceledOnTouchOutside(false);
        }
    }

    public void setPosition(int gravity, int x, int y) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = x;
        lp.y = y;
        lp.gravity = gravity;
        window.setAttributes(lp);
    }

    /**
     * 为true时不检查所属Activity的状态
     */
    private boolean forceShow = false;

    @Override
    public void show() {
        if (forceShow || canShow()) {
            try {
                super.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    private boolean canShow() {
        boolean ret = false;
        if (ownerContext != null) {
            // A context that is not an Activity always gives false, so such a dialog does not pass
            // this check.
            if (ownerContext instanceof Activity) {
                ret = !((Activity) ownerContext).isFinishing();
            }
        }
        return ret;
    }
}
