/*
 * Shows a two-button confirmation AlertDialog and forwards each tap to one static listener. The
 * listener is read only when a button is pressed, so it may be set before or after showDialog.
 * Every open dialog uses the most recently set one.
 */
package com.example.unknowntext.custom.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框: 按钮点击时交给最近一次 setOnClickListener 设置的监听(可在 showDialog 之后设置)
 */
public class CustomSelectorDialog {
	private static onClick mOnClick;

	public interface onClick {
		void onOkClick(DialogInterface dialog);

		void onCancelClick(DialogInterface dialog);
	}

	public static void setOnClickListener(onClick onClick) {
		mOnClick = onClick;
	}

	public static void showDialog(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is passed along so the listener can dismiss it or keep it.
						mOnClick.onOkClick(dialog);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mOnClick.onCancelClick(dialog);
					}
				}).show();
	}
}
