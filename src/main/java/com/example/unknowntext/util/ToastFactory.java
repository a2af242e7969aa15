/*
 * Builds a Toast of short duration; the caller decides when to show it.
 */
package com.example.unknowntext.util;

import android.content.Context;
import android.widget.Toast;

public class ToastFactory {
	/**
	 * 生成一个短时显示的Toast,由调用者show()
	 */
	public static Toast getToast(Context context, String text) {
		return Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}
}
