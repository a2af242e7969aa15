/*
 * Provides one app-wide progress dialog, held in a public static field and built lazily by
 * getInstance with the Context of its first caller. Screens show it with showProgress and dismiss
 * it with onCancel. They null the field in onStop so that the next getInstance creates a dialog
 * for the new screen.
 */
package com.example.unknowntext.custom.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 全局共用的进度对话框: 界面在 onStop 中把 mCustomProgressBar 置空, 之后 getInstance 才会新建
 */
public class CustomProgressBar extends Dialog {
	public static CustomProgressBar mCustomProgressBar;
	private TextView mMessage;

	private CustomProgressBar(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		LinearLayout layout = new LinearLayout(context);
		// Converts 16 dp to pixels; for example, density 2.0 gives 32 px, used for all four sides
		// and for the gap before the text.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(new ProgressBar(context));
		mMessage = new TextView(context);
		mMessage.setPadding(padding, 0, 0, 0);
		layout.addView(mMessage);
		setContentView(layout);
	}

	public static CustomProgressBar getInstance(Context context) {
		if (mCustomProgressBar == null) {
			mCustomProgressBar = new CustomProgressBar(context);
		}
		return mCustomProgressBar;
	}

	/** 显示进度框, 已显示时只更新提示文字 */
	public void showProgress(String message) {
		mMessage.setText(message);
		if (!isShowing()) {
			show();
		}
	}

	public void onCancel() {
		if (isShowing()) {
			cancel();
		}
	}
}
