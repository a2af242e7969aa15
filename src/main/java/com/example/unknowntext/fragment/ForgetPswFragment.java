/*
 * Lets a user recover a password by phone or by email, switched by tapping the tips layout.
 * onClick flips isPhone and sends a message to handler, which swaps the images and shows the
 * matching input. The enter button runs forgetPsw, which validates the chosen input and then makes
 * BmobUtil calls, each time setting a listener on the shared BmobUtil instance before issuing the
 * request. The phone path checks that the number is registered, sends an SMS code and opens
 * RegisterCodeActivity; the email path asks for a reset mail. A shared CustomProgressBar shows
 * progress during each request and is dismissed on each of its results.
 */
package com.example.unknowntext.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.unknowntext.R;
import com.example.unknowntext.activity.RegisterCodeActivity;
import com.example.unknowntext.bmobutil.BmobUtil;
import com.example.unknowntext.custom.widget.CustomProgressBar;
import com.example.unknowntext.util.StringUtil;
import com.example.unknowntext.util.ToastFactory;

public class ForgetPswFragment extends Fragment implements View.OnClickListener {

	private View mForgetPswView;
	private EditText mForgetPswEmailEdit;// 找回密码邮箱
	private EditText mForgetPswPhoneEdit; // 找回密码的手机号码
	private FrameLayout mForgetPswPhoneLayout;//手机找回布局
	private ImageView mForgetPswTipsIv; // 切换找回密码方式提示
	private ImageView mForgetPswLogoIv;
	private Button mForgetPswEnterBtn;
	private LinearLayout mForgetPswTipsLayout;
	/**
	 * Starts true, so the first tap on the tips layout switches to email; forgetPsw reads it to
	 * pick the path.
	 */
	private boolean isPhone = true; //判断是否是手机找回，否则是邮箱
	/**
	 * Bound to the looper of the thread that builds the fragment; message 0 shows the email input
	 * and message 1 the phone input.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Email mode: the tip image now offers switching back to phone, and focus moves to
				// the email field.
				mForgetPswTipsIv.setBackgroundResource(R.drawable.figure_tip_forget_phone);
				mForgetPswLogoIv.setBackgroundResource(R.drawable.figure_one);
				mForgetPswPhoneLayout.setVisibility(View.GONE);
				mForgetPswEmailEdit.setVisibility(View.VISIBLE);
				mForgetPswEmailEdit.setFocusable(true);
				mForgetPswEmailEdit.setFocusableInTouchMode(true);
				mForgetPswEmailEdit.requestFocus();
				break;
			case 1:
				// Phone mode, the mirror of case 0: the email field is hidden and focus moves to
				// the phone field.
				mForgetPswTipsIv.setBackgroundResource(R.drawable.figure_tip_forget_email);
				mForgetPswLogoIv.setBackgroundResource(R.drawable.figure_two);
				mForgetPswEmailEdit.setVisibility(View.GONE);
				mForgetPswPhoneLayout.setVisibility(View.VISIBLE);
				mForgetPswPhoneEdit.setFocusable(true);
				mForgetPswPhoneEdit.setFocusableInTouchMode(true);
				mForgetPswPhoneEdit.requestFocus();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mForgetPswView = inflater.inflate(R.layout.fragment_forget_psw,
				container, false);
		// initView must run before initListener, because the listeners are attached to views that
		// initView looks up.
		initView();
		initListener();
		return mForgetPswView;
	}

	/**
	 * 初始化操作
	 */
	protected void initView() {
		mForgetPswPhoneEdit = (EditText) mForgetPswView
				.findViewById(R.id.forget_psw_phone);
		mForgetPswEmailEdit = (EditText) mForgetPswView
				.findViewById(R.id.forget_psw_email);
		mForgetPswTipsIv = (ImageView) mForgetPswView
				.findViewById(R.id.forget_psw_tips);
		mForgetPswLogoIv = (ImageView) mForgetPswView
				.findViewById(R.id.forget_psw_logo);
		mForgetPswEnterBtn = (Button) mForgetPswView
				.findViewById(R.id.forget_psw_enter);
		mForgetPswTipsLayout = (LinearLayout) mForgetPswView
				.findViewById(R.id.forget_psw_tips_layout);
		mForgetPswPhoneLayout = (FrameLayout) mForgetPswView.findViewById(R.id.forget_psw_phone_layout);
	}

	// 初始化监听
	protected void initListener() {
		mForgetPswEnterBtn.setOnClickListener(this);
		mForgetPswTipsLayout.setOnClickListener(this);
	}

	/***
	 * 找回密码
	 */
	private void forgetPsw() {
		if (isPhone) {
			// 手机找回
			final String phone = mForgetPswPhoneEdit
					.getText().toString().trim();
			// The text is trimmed first, so a number made only of spaces counts as empty.
			if (phone.isEmpty()) {
				// 手机号码不能为空
				ToastFactory.getToast(getActivity(), "手机号码不能为空").show();
			} else if (!StringUtil.isMobile(phone)) {
				// 手机号码格式错误
				ToastFactory.getToast(getActivity(), "手机号码格式错误").show();
			} else {
				// 判断是否存在该用户
				CustomProgressBar.getInstance(getActivity()).showProgress(
						"验证中...");
				// First step of the phone path: this listener handles the existence result, and
				// the request is issued by the call after it.
				BmobUtil.getInstance()
						.setOnIsExistUserListener(
								new BmobUtil.requestBmobForIsExistUser() {
									@Override
									public void isExistUser(boolean isExistUser) {
										// The progress text changes before the branch, so the
										// not-registered case shows it briefly before cancelling.
										CustomProgressBar.getInstance(getActivity()).showProgress(
												"验证码发送中...");
										if (isExistUser) {
											// 发送验证码（手机）
											BmobUtil
													.getInstance()
													.setOnRegisterCode(
															new BmobUtil.requestBmobForRegisterCode() {
																@Override
																public void onSuccess() {
																	// 验证码发送成功
																	Intent intent = new Intent(
																			getActivity(),
																			RegisterCodeActivity.class);
																	// The next activity receives the number and the
																	// isResetPsw extra; the progress bar is cancelled
																	// before leaving, and the host activity is finished,
																	// so Back does not return here.
																	intent.putExtra(
																			"phone",
																			phone);
																	intent.putExtra(
																			"isResetPsw",
																			"isresetpsw");
																	CustomProgressBar.getInstance(getActivity())
																			.onCancel();
																	startActivity(intent);
																	getActivity()
																			.finish();
																}

																@Override
																public void onFailure(
																		String state) {
																	ToastFactory
																			.getToast(
																					getActivity(),
																					"错误代码: "
																							+ state)
																			.show();
																	CustomProgressBar
																			.getInstance(
																					getActivity())
																			.onCancel();
																}
															});

											// Issued only after the code listener above is set,
											// and only for a number reported as registered.
											BmobUtil.getInstance()
													.requestBmobForSendSMSCode(
															getActivity(),
															phone,
															true);

										} else {
											// 不存在该用户
											ToastFactory
													.getToast(getActivity(),
															"很抱歉,该手机没有注册")
													.show();
											CustomProgressBar.getInstance(
													getActivity()).onCancel();
										}

									}
								});

				// Starts the existence check handled by the listener above; everything after this
				// point runs inside the callbacks.
				BmobUtil.getInstance().requestBmobForIsExistUser(getActivity(),
						phone);
			}
		} else {
			// 邮箱找回
			final String email = mForgetPswEmailEdit
					.getText().toString().trim();
			if (email.isEmpty()) {
				// 邮箱不能为空
				ToastFactory.getToast(getActivity(), "邮箱不能为空").show();
			} else if (!StringUtil.isEmail(email)) {
				// 邮箱格式错误
				ToastFactory.getToast(getActivity(), "邮箱格式错误").show();
			} else {
				// 判断是否存在该用户
				CustomProgressBar.getInstance(getActivity()).showProgress(
						"验证中...");
				// Email path: a single request, with its listener set first, as on the phone path.
				BmobUtil.getInstance()
						.setOnForgetPswToEmailListener(
								new BmobUtil.requestBmobForForgetPswToSenterEmail() {
									@Override
									public void onSuccess() {
										// 发送成功
										CustomProgressBar.getInstance(
												getActivity()).showProgress(
												"已发送邮件发您的邮箱,请登录邮箱查看邮件并通过提示找回密码");
										// 定时取消进度条
										final Handler handler = new Handler();
										Runnable runnable = new Runnable() {
											@Override
											public void run() {
												CustomProgressBar.getInstance(
														getActivity())
														.onCancel();
											}
										};
										handler.postDelayed(runnable, 5000);
									}

									@Override
									public void onFailure() {
										// 发送失败
										ToastFactory
												.getToast(getActivity(),
														"找回密码失败,您邮箱未注册")
												.show();
										CustomProgressBar.getInstance(
												getActivity()).onCancel();

									}
								});

				BmobUtil.getInstance().requestBmobForForgetPswToSentEmail(
						getActivity(), email);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_psw_tips_layout:
			// 切换找回方式
			Message msg = new Message();
			// Each tap flips the mode and sends the code for the new one: leaving phone sends 0
			// (email view), and leaving email sends 1 (phone view).
			if (isPhone) {
				isPhone = false;
				msg .what = 0;
			} else {
				isPhone = true;
				msg .what = 1;
			}
			handler.sendMessage(msg);
			break;
		case R.id.forget_psw_enter:
			// 找回密码
			forgetPsw();
			break;
		default:
			break;
		}
	}


	@Override
	public void onStop() {
		// Drops the static CustomProgressBar reference when the fragment stops, before the
		// superclass call.
		if (CustomProgressBar.mCustomProgressBar != null) {
			CustomProgressBar.mCustomProgressBar = null;
		}

		super.onStop();
	}

}
