/*
 * Shows a share sheet through a second AlertDialog built in the constructor, while the
 * ShareAlertDialog object is kept as a shared instance and acts as click listener. showDialog
 * displays that inner dialog, sets its content, sizes it to the screen width and the content's
 * measured height at the bottom, and wires each button to onClick. onClick routes each tap to the
 * callback, shows a toast, or cancels. Cancelling the inner dialog by any means calls this
 * object's cancel, which clears the shared instance so the next getInstance builds a fresh one.
 */
package com.example.unknowntext.custom.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.example.unknowntext.App;
import com.example.unknowntext.R;
import com.example.unknowntext.util.ToastFactory;

public class ShareAlertDialog extends AlertDialog implements View.OnClickListener{
	
	public interface shareCallBack {
		void wxFriendOnClick();
		void wxPyOnClick();
		void weiBoOnClick();
		void emailOnClick();
		void snsOnClick();
	}
	
	private ImageButton mWxFriend, mWxPy, mWeibo, mQzone, mQQ, mSns, mEmail;
	public  shareCallBack callBack;
	private AlertDialog mDialog;
	private LinearLayout layout;
	private Button mCancel;
	public static ShareAlertDialog mShareAlertDialog;
	public ShareAlertDialog(Context context) {
		super(context);
		// This inner dialog is the one that appears on screen; the code here never shows the outer
		// object.
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel();
			}
		});
	}
	
	/**
	 * Later calls return the first instance and ignore their context, until the shown dialog is
	 * cancelled: its listener calls cancel() on this object, which clears the field.
	 */
	public static ShareAlertDialog getInstance(Context context) {
		if (mShareAlertDialog == null) {
			mShareAlertDialog = new ShareAlertDialog(context);
		}
		return mShareAlertDialog;
	}
	/**
	 * Reports the share row's natural height with no size limits; layout is assigned only in
	 * showDialog, so this must run after it.
	 */
	public int measure() {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		layout.measure(w, h);
		return layout.getMeasuredHeight();
	}

	public void showDialog() {
		mDialog.show();
		Window window = mDialog.getWindow();
		window.setContentView(R.layout.custom_alert_dialog_for_share);
		mWxFriend = (ImageButton) window.findViewById(R.id.share_friend);
		mWxPy = (ImageButton) window.findViewById(R.id.share_wx_py);
		mWeibo = (ImageButton) window.findViewById(R.id.share_weibo);
		mQzone = (ImageButton) window.findViewById(R.id.share_q_zone);
		mQQ = (ImageButton) window.findViewById(R.id.share_qq);
		mSns = (ImageButton) window.findViewById(R.id.share_sns);
		mEmail = (ImageButton) window.findViewById(R.id.share_email);
		layout = (LinearLayout) window.findViewById(R.id.share_layout);
		mCancel = (Button) window.findViewById(R.id.share_cancel);
		// Measuring needs the content set and looked up first, which is why sizing follows show
		// and setContentView.
		window.setLayout(App.w, measure());
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_anim);
		
		mWxFriend.setOnClickListener(this);
		mWxPy.setOnClickListener(this);
		mWeibo.setOnClickListener(this);
		mQzone.setOnClickListener(this);
		mQQ.setOnClickListener(this);
		mSns.setOnClickListener(this);
		mEmail.setOnClickListener(this);
		mCancel.setOnClickListener(this);
	}
	public void setShareListener(shareCallBack callBack) {
		this.callBack = callBack;
	}
	@Override
	public void onClick(View v) {
		// Four buttons forward to callBack without a null check, so setShareListener must be
		// called before the sheet can be tapped; three others only show a toast.
		switch (v.getId()) {
		case R.id.share_friend:
			callBack.wxFriendOnClick();
			break;
		case R.id.share_wx_py:
			callBack.wxPyOnClick();
			break;
		case R.id.share_weibo:
			ToastFactory.getToast(v.getContext(),"暂不支持微博格式分享").show();
			break;
		case R.id.share_q_zone:
			ToastFactory.getToast(v.getContext(),"暂不支持QQ空间格式分享").show();
			break;
		case R.id.share_qq:
			ToastFactory.getToast(v.getContext(),"暂不支持QQ格式分享").show();
			break;
		case R.id.share_sns:
			callBack.snsOnClick();
			break;
		case R.id.share_email:
			callBack.emailOnClick();
			break;
		case R.id.share_cancel:
			// Goes through the cancel listener set in the constructor, which clears the shared
			// instance.
			mDialog.cancel();
			break;
		}
	}
	@Override
	public void cancel() {
		// Cleared before super.cancel so that getInstance returns a new dialog afterwards.
		mShareAlertDialog = null;
		super.cancel();
	}
}
