/*
 * Starts Android share flows from the given context: an email send intent wrapped in an app
 * chooser, and an SMS compose screen prefilled with the message.
 */
package com.example.unknowntext.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ShareUtil {
	/**
	 * 通过email进行分享
	 *
	 */
	public static void sendMail(Context ctx, String emailBody) {
		Intent email = new Intent(Intent.ACTION_SEND);
		String emailSubject = "共享软件";
		email.setType("plain/text");
		email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		email.putExtra(Intent.EXTRA_TEXT, emailBody);
		ctx.startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
	}

	/**
	 * 通过sms进行短信分享
	 *
	 */
	public static void sendSMS(String msg, Context ctx) {
		// No recipient is given, so the user picks one in the SMS app.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", msg);
		ctx.startActivity(intent);
	}
}
