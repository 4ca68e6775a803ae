/*
 * Builds a centred KDialog from common_dialog_layout and lets callers fill in a title, a message
 * and cancel/OK buttons before calling show. The constructor inflates the layout and looks up the
 * four views once. Each String setter writes text and makes its view visible, and each resource-id
 * overload resolves the string first and does nothing if it is empty. If inflation returns null,
 * the views and dialog stay null and every call does nothing.
 */
package com.nortaren.weatherlike.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nortaren.weatherlike.R;

public class CommonDialog {

    private Context context;
    private View contentView;
    /**
     * Stays null when inflation fails; show and dismiss check for that.
     */
    private KDialog dialog;
    private TextView messageView, titleView, cancelButton, okButton ;

    public CommonDialog(Context context) {
        this.context = context;
        initView();

    }
    private void initView() {
        contentView = LayoutInflater
                .from(context).inflate(R.layout.common_dialog_layout, null);
        if (contentView != null) {
            titleView = (TextView) contentView.findViewById(R.id.common_dialog_title);
            messageView = (TextView) contentView.findViewById(R.id.common_dialog_msg);
            cancelButton = (TextView) contentView.findViewById(R.id.button_cancel);
            okButton = (TextView) contentView.findViewById(R.id.button_ok);
            // Centred without offset, and a touch outside the dialog cancels it.
            dialog = new KDialog(context, R.style.commondialog, contentView, true);
            dialog.setPosition(Gravity.CENTER, 0, 0);
            dialog.setCanceledOnTouchOutside(true);
        }
    }
    public void setTitle(int resId) {
        String title = context.getResources().getString(resId);
        // An empty resource string leaves the title exactly as it was, including its visibility.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }
    public void setTitle(String string) {
        if (titleView != null) {
            titleView.setText(string);
            // Nothing in this class hides a view again, so once set it stays visible for the life
            // of the dialog.
            titleView.setVisibility(View.VISIBLE);
        }
    }
    public void setMessage(int resId) {
        String title = context.getResources().getString(resId);
        if (!TextUtils.isEmpty(title)) {
            setMessage(title);
        }
    }
    public void setMessage(String string) {
        if (messageView != null) {
            messageView.setText(string);
            messageView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Same resolve-then-delegate pattern as setTitle(int); an empty string leaves the button and
     * its listener untouched.
     */
    public void setCancelButton(int resId, View.OnClickListener listener) {
        String title = context.getResources().getString(resId);
        if (!TextUtils.isEmpty(title)) {
            setCancelButton(title,listener);
        }
    }
    public void setCancelButton(String string, View.OnClickListener listener) {
        if (cancelButton != null) {
            cancelButton.setText(string);
            // The listener is the only click handler set here, so it must call dismiss() itself if
            // the dialog should close.
            cancelButton.setOnClickListener(listener);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }
    public void setOkButton(int resId, View.OnClickListener listener) {
        String title = context.getResources().getString(resId);
        if (!TextUtils.isEmpty(title)) {
            setOkButton(title,listener);
        }
    }
    public void setOkButton(String string, View.OnClickListener listener) {
        if (okButton != null) {
            okButton.setText(string);
            okButton.setOnClickListener(listener);
            okButton.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Can be called more than once; each call goes to the same KDialog instance.
     */
    public void show() {
        if(dialog != null) {
            dialog.show();
        }
    }
    public void dismiss() {
        if(dialog != null) {
            dialog.dismiss();
        }
    }
}
