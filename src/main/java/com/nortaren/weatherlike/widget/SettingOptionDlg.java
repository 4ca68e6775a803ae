/*
 * Builds a single-choice options popup. The constructor inflates the layout. addOption appends one
 * radio button per option, with ids 0, 1, 2 and so on and the value stored as its tag. selectIndex
 * or selectValue checks one button, and showDialog puts the view in an AlertDialog created on
 * first use. Clicking an option checks it, passes its value to the listener and closes the dialog.
 * Options can only be added when the constructor received a live activity, since optionGroup is
 * found only then.
 */
package com.nortaren.weatherlike.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.util.SystemUtils;

/**
 * 设置弹窗
 */
public class SettingOptionDlg implements DialogInterface.OnKeyListener {
	private RadioGroup        optionGroup         = null;
	/**
	 * Id for the next button; ids follow insertion order, which lets selectIndex and selectValue
	 * address buttons by index.
	 */
	private int               nextId              = 0;
	/**
	 * Value of the last clicked option, or -1 before any click.
	 */
	private int               selectedValue       = -1;

	private Button            cancelButton;

	public interface OptionSelectListener {
		public abstract void onOptionSelected(int index);
	}

	private OptionSelectListener listener = null;

	private int             selectedIndex = 0;
	Context context = null;
	View view = null;
	AlertDialog dialog = null;

	public SettingOptionDlg(Activity activity) {
		if (activity != null) {
			context = activity;
			view = LayoutInflater.from(context).inflate(
				R.layout.setting_option_layout, null);

			// For a finishing activity, optionGroup stays null, so addOption returns false and
			// selectIndex and selectValue do nothing.
			if (!activity.isFinishing()) {
				initViews();
			}
		}
	}

	public void setCancelVisibility(int visibility) {
		// The cancel button is looked up on the first call and reused after that; each call sets a
		// new click listener.
		if (cancelButton == null)
			cancelButton = (Button) view.findViewById(R.id.setting_option_cancel);
		cancelButton.setVisibility(visibility);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
	}

	/**
	 * 设置选项选择监听器
	 *
	 * @param listener OptionSelectListener
	 */
	public void setOptionSelectListener(OptionSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * 添加一个选项
	 *
	 * @param text  options text
	 * @param value 选项的值
	 * @return true for add successfully, and false for fail.
	 */
	public boolean addOption(String text, int value) {
		if (optionGroup != null) {
			View v = LayoutInflater.from(context).inflate(
				R.layout.setting_option_item, null);
			RadioButton btn = (RadioButton) v.findViewById(R.id.option_btn);
			btn.setId(nextId);
			btn.setText(text);
			// The value is boxed into an Integer tag, which selectValue and the click listener
			// unbox.
			btn.setTag(value);
			btn.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

			btn.setOnClickListener(new OptionClickListener());
			// The whole inflated item is added as a child; the button inside it is found later by
			// its id.
			optionGroup.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ));
			++ nextId;
			return true;
		} else
			return false;
	}

	public void selectIndex(int index) {
		selectedIndex = index;
		if (optionGroup != null)
			optionGroup.check(index);
	}

	public void selectValue(int value) {
		if (optionGroup == null)
			return;
		for (int i = 0; i < optionGroup.getChildCount(); ++i) {
			// Finds buttons by id i, relying on ids 0 to n-1 from addOption. Example: with values
			// 10, 20 and 30 added in that order, selectValue(20) checks id 1.
			View child = optionGroup.findViewById(i);
			if (child != null && child instanceof RadioButton) {
				if (child.getTag() != null && (Integer) child.getTag() == value) {
					optionGroup.check(i);
					selectedIndex = i;
					break;
				}
			}
		}

	}

	private void initViews() {
		optionGroup = (RadioGroup) view.findViewById(R.id.option_rg);
		view.setFocusableInTouchMode(true);

	}

	public void showDialog(Activity activity) {
		if (activity != null) {
			if (dialog == null) {
				// The dialog is created once and reused on later calls, even when a different
				// activity is passed.
				dialog = new AlertDialog.Builder(activity).create();
			}
			if (!dialog.isShowing() && !activity.isFinishing()) {
				// The content view is set after show(), and the window width after that, from
				// SystemUtils.screenWidth minus 100.
				dialog.show();
				dialog.setContentView(view);
				dialog.setCanceledOnTouchOutside(true);
				Window window = dialog.getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				// Example: with screenWidth 1080, the dialog is 980 px wide.
				params.width = SystemUtils.screenWidth - 100;
				window.setAttributes(params);
			}
		}
	}

	public void setTitle(String title) {
		TextView tv = (TextView) view.findViewById(R.id.option_title);
		tv.setText(title);
	}

	private class OptionClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The check is cleared and set again by hand, so only the clicked option stays
			// checked.
			optionGroup.clearCheck();
			RadioButton rb = (RadioButton) v;
			rb.setChecked(true);
			SettingOptionDlg.this.optionGroup.check(v.getId());
			if (v != null && rb.getTag() != null) {
				selectedValue = (Integer) rb.getTag();
				if (listener != null) {
					listener.onOptionSelected(selectedValue);
				}
			}
			// The dialog closes even when the tag is missing and the listener is not called.
			dismissDialog();
		}
	}


	private void dismissDialog() {
		// Does nothing before showDialog has created the dialog or while it is not showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
		}

		// Returning false leaves all key handling, including back, to the dialog.
		return false;
	}
}
