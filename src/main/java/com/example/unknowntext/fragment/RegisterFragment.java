/*
 * Registration screen where the user signs up either with a mobile number or with an email and
 * password, and switches between the two by tapping the tip area. onCreateView inflates the
 * layout, then initView binds the widgets and initListener routes clicks on the submit button and
 * tip layout to onClick. A tip click flips isPhone and sends a message to handler, which swaps the
 * visible inputs, images and focus. Submitting calls register. It validates the fields for the
 * active mode and then uses the shared BmobUtil instance. The phone path checks whether the number
 * is taken and sends an SMS code before opening RegisterCodeActivity, while the email path
 * registers directly.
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
import com.example.unknowntext.custom.widget.EditTextWithDelete;
import com.example.unknowntext.custom.widget.PagerSlidingTabStrip;
import com.example.unknowntext.util.NetUtils;
import com.example.unknowntext.util.StringUtil;
import com.example.unknowntext.util.ToastFactory;

/**
 * @ClassName: RegisterFragment
 * @Description: 注册页面
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {

	/** 界面 */
	private View mRegisterView;

	/** 注册输入框 */
	private EditText mPhoneEdit, mEmailEdit, mPswEdit;

	/** 注册按钮 */
	private Button mRegisterEnter;

	/** 提示 */
	private ImageView mTips;

	/** 手机竖线布局 */
	private FrameLayout mRegister_phone_layout;

	/** LOgo */
	private ImageView mLogo;

	/** 点击提示按钮布局 */
	private LinearLayout mTipLayout;

	/** 是不是选择电话提示 */
	private boolean isPhone = true;

	/**
	 * Order matters here: initView needs mRegisterView to be inflated first, since it looks up
	 * every widget in it, and initListener needs the buttons that initView found.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRegisterView = inflater.inflate(R.layout.fragment_register, container,
				false);
		initView();
		initListener();
		return mRegisterView;
	}

	protected void initView() {
		// The three inputs are cast to EditTextWithDelete but stored as plain EditText, so only
		// EditText methods are used on them in this class.
		mPhoneEdit = (EditTextWithDelete) mRegisterView
				.findViewById(R.id.register_phone);
		mEmailEdit = (EditTextWithDelete) mRegisterView
				.findViewById(R.id.register_email);
		mPswEdit = (EditTextWithDelete) mRegisterView
				.findViewById(R.id.register_psw);
		mRegisterEnter = (Button) mRegisterView
				.findViewById(R.id.register_enter);
		mTips = (ImageView) mRegisterView.findViewById(R.id.register_tips);
		mLogo = (ImageView) mRegisterView.findViewById(R.id.register_logo);
		mTipLayout = (LinearLayout) mRegisterView
				.findViewById(R.id.register_tips_layout);
		mRegister_phone_layout = (FrameLayout) mRegisterView
				.findViewById(R.id.register_phone_layout);
	}

	protected void initListener() {
		// Both listeners point at this fragment, and onClick tells the two views apart by id.
		mRegisterEnter.setOnClickListener(this);
		mTipLayout.setOnClickListener(this);
	}

	/**
	 * 提交注册
	 */
	private void register() {
		// Offline, nothing is validated or sent, and the only feedback is the connection-failure
		// toast.
		if (!NetUtils.isConnected(getActivity())) {
			ToastFactory.getToast(getActivity(),
					getString(R.string.connetion_failure)).show();
		} else {
			String account;
			// The account comes from whichever field matches the current mode and is trimmed, so
			// input made only of spaces counts as empty.
			if (isPhone) {
				account = mPhoneEdit.getText().toString().trim();
			} else {
				account = mEmailEdit.getText().toString().trim();
			}
			// 电话
			if (isPhone) {
				if (account.isEmpty()) {
					ToastFactory.getToast(getActivity(), "手机号码不能为空")
							.show();
				} else {
					// The format check only runs on a non-empty number, and a failure stops here
					// without any network call.
					if (!StringUtil.isMobile(account)) {
						ToastFactory.getToast(getActivity(), "手机号码格式错误")
								.show();
					} else {
						CustomProgressBar.getInstance(getActivity())
								.showProgress("验证中...");
						// 检查号码是不是被注册
						final String phoneNumber = account;
						// The existence listener is registered on the shared BmobUtil instance
						// before requestBmobForIsExistUser is called below. The SMS request is
						// only issued from the not-found branch, so the two network steps run
						// strictly one after the other.
						BmobUtil.getInstance().setOnIsExistUserListener(
								new BmobUtil.requestBmobForIsExistUser() {

									@Override
									public void isExistUser(boolean isExistUser) {
										// 已经存在
										if (isExistUser) {
											CustomProgressBar
													.getInstance(
															getActivity())
													.onCancel();
											ToastFactory.getToast(
													getActivity(),
													"注册失败,该手机号码已经被注册")
													.show();
										} else {
											// The open progress bar is reused with a new message
											// instead of being closed between the check and the
											// SMS step.
											CustomProgressBar
													.getInstance(getActivity())
													.showProgress(
															"验证码发送中,请稍后...");
											BmobUtil.getInstance()
													.setOnRegisterCode(
															new BmobUtil.requestBmobForRegisterCode() {

																@Override
																public void onSuccess() {
																	// 跳转到验证码界面
																	Intent intent = new Intent(
																			getActivity(),
																			RegisterCodeActivity.class);
																	// The number is passed to the code screen as the
																	// string extra "phone".
																	intent.putExtra(
																			"phone",
																			phoneNumber);
																	CustomProgressBar
																			.getInstance(
																					getActivity())
																			.onCancel();
																	getActivity()
																			.overridePendingTransition(
																					0,
																					R.anim.zoomin);
																	startActivity(intent);
																	// Finishing the hosting activity removes this form
																	// from the back stack once the code screen has
																	// started.
																	getActivity()
																			.finish();
																}

																@Override
																public void onFailure(
																		String state) {
																	// Every SMS failure shows the same fixed text, and
																	// the state string passed in is not displayed.
																	ToastFactory
																			.getToast(
																					getActivity(),
																					"错误代码: 0x01")
																			.show();
																	CustomProgressBar
																			.getInstance(
																					getActivity())
																			.onCancel();
																}
															});
											// This call is made only after setOnRegisterCode has
											// installed the callbacks above.
											BmobUtil.getInstance()
													.requestBmobForSendSMSCode(
															getActivity(),
															phoneNumber, false);
										}
									}
								});
						// This starts the phone flow, and everything after it happens inside the
						// isExistUser callback.
						BmobUtil.getInstance().requestBmobForIsExistUser(
								getActivity(), account);
					}
				}
			}

			// 邮箱
			else {
				String email = mEmailEdit.getText().toString().trim();
				String psw = mPswEdit.getText().toString().trim();
				// This message appears only when both fields are blank. If just one is blank, the
				// format checks run instead, so a valid email with an empty password goes on to
				// isPassWord.
				if (email.isEmpty() && psw.isEmpty()) {
					ToastFactory.getToast(getActivity(), "您还没填写邮箱和密码")
							.show();
				} else {
					if (!StringUtil.isEmail(email)) {
						ToastFactory.getToast(getActivity(), "邮箱格式错误").show();
					} else {
						if (!StringUtil.isPassWord(psw)) {
							ToastFactory.getToast(getActivity(), "密码格式错误")
									.show();
							// Focus moves to the password field so it can be corrected, while an
							// email format error moves no focus.
							mPswEdit.setFocusable(true);
							mPswEdit.setFocusableInTouchMode(true);
							mPswEdit.requestFocus();
						} else {
							CustomProgressBar.getInstance(getActivity())
									.showProgress("注册中,请稍后...");
							// The email listener is set on the shared BmobUtil instance before
							// requestBmobForRegister is called below.
							BmobUtil.getInstance()
									.setOnRegisterForEmailListener(
											new BmobUtil.requestBmobForRegisterForEmailCallBack() {

												@Override
												public void onSuccessForEmail() {
													// 清空
													mEmailEdit.setText("");
													mPswEdit.setText("");
													mPhoneEdit.setText("");
													// These two static calls select page 2 and then page
													// 0, so the strip ends on page 0.
													PagerSlidingTabStrip
															.setCurrentPage(2);
													PagerSlidingTabStrip
															.setCurrentPage(0);
													ToastFactory
															.getToast(
																	getActivity(),
																	"已发送验证邮件到您的邮箱")
															.show();
													CustomProgressBar
															.getInstance(
																	getActivity())
															.onCancel();
												}

												@Override
												public void onFailureForEmail() {
													CustomProgressBar
															.getInstance(
																	getActivity())
															.onCancel();
													// The callback carries no error detail, so the
													// already-registered message is the only failure
													// text shown.
													ToastFactory.getToast(
															getActivity(),
															"注册失败,该邮箱已经被注册")
															.show();

												}
											});
							BmobUtil.getInstance().requestBmobForRegister(
									getActivity(), email, psw);
						}
					}
				}
			}
		}
	}

	/**
	 * This Handler is created without a Looper argument, so it binds to the looper of the thread
	 * that constructs the fragment. what 0 shows the email and password fields and hides the phone
	 * layout, 1 does the reverse, and 2 cancels the progress bar.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 切换到Email
			case 0:
				mTips.setBackgroundResource(R.drawable.figure_tip_phone);
				mLogo.setBackgroundResource(R.drawable.figure_one);
				mRegister_phone_layout.setVisibility(View.GONE);
				mEmailEdit.setVisibility(View.VISIBLE);
				mPswEdit.setVisibility(View.VISIBLE);
				// Focus goes to the first field of the mode that was just shown.
				mEmailEdit.setFocusable(true);
				mEmailEdit.setFocusableInTouchMode(true);
				mEmailEdit.requestFocus();
				break;
			// 切换到电话
			case 1:
				mTips.setBackgroundResource(R.drawable.figure_tip_email);
				mLogo.setBackgroundResource(R.drawable.figure_two);
				mRegister_phone_layout.setVisibility(View.VISIBLE);
				mEmailEdit.setVisibility(View.GONE);
				mPswEdit.setVisibility(View.GONE);
				mPhoneEdit.setFocusable(true);
				mPhoneEdit.setFocusableInTouchMode(true);
				mPhoneEdit.requestFocus();
				break;
			// 取消进度条
			case 2:
				CustomProgressBar.getInstance(getActivity()).cancel();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// isPhone is flipped before the message is sent, so register() already uses the new mode
		// even if handler has not redrawn the fields yet. Starting from true, the first tap sends
		// what 0.
		switch (v.getId()) {
		case R.id.register_tips_layout:
			Message msg = new Message();
			if (isPhone) {
				isPhone = false;
				msg.what = 0;
			} else {
				isPhone = true;
				msg.what = 1;
			}
			handler.sendMessage(msg);
			break;
		case R.id.register_enter:
			register();
			break;

		default:
			break;
		}
	}

}
