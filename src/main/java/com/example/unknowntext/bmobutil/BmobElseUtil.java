/*
 * Saves user feedback to the Bmob backend and, once the save succeeds, pushes the same text to
 * installations flagged as developer devices. The caller registers a requstBmobForSendFeedback
 * listener first. requstBmobForSendFeedback then reports the result through that listener, and
 * only on success calls sendMessage. The listener lives on a lazily created singleton, so every
 * caller shares it.
 */
package com.example.unknowntext.bmobutil;

import android.content.Context;

import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobPushManager;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.SaveListener;

import com.example.unknowntext.data.Feedback;

public class BmobElseUtil
{
	private static BmobElseUtil mBmobElseUtil;
	
	public static BmobElseUtil getInstance() {
		if(mBmobElseUtil == null)
			mBmobElseUtil = new BmobElseUtil();
		return mBmobElseUtil;
	}

	public requstBmobForSendFeedback sf;
	
	public interface requstBmobForSendFeedback {
		public void onSuccess(Feedback feedback);
		public void onError();
	}
	
	public void setOnSendFeedbackListener(requstBmobForSendFeedback sf)
	{
		this.sf = sf;
	}
	
	public void requstBmobForSendFeedback(final Context context, final String content) {
		final Feedback feedback = new Feedback();
		feedback.setContent(content);
		feedback.save(context, new SaveListener()
		{
			
			@Override
			public void onSuccess()
			{
				// The listener is told before the push is sent, and the push has no callback, so
				// its outcome never reaches the caller.
				sf.onSuccess(feedback);
				sendMessage(context, content);
			}
			
			@Override
			public void onFailure(int errorCode, String message)
			{
				sf.onError();
			}
		});
	}
	
	// 推送消息给开发者设备
	public void sendMessage(Context context, String message)
	{
		BmobPushManager<BmobInstallation> bmobPush = new BmobPushManager<BmobInstallation>(context);  
		BmobQuery<BmobInstallation> query = BmobInstallation.getQuery();  
		// Only BmobInstallation rows whose isDeveloper column is true receive the raw feedback
		// text.
		query.addWhereEqualTo("isDeveloper", true);  
		bmobPush.setQuery(query); 
		bmobPush.pushMessage(message); 
	}
}
