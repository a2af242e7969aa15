/*
 * Collects a password for a phone-number registration, then registers and logs the user in through
 * the BmobUtil singleton using the "phone" extra of the launching Intent. The enter button stays
 * disabled until the field holds at least six characters. Pressing it runs finishRegister, which
 * sets a register callback before sending the request. On success that callback sets a login
 * callback and then starts the phone login with the same password. Back asks for confirmation and,
 * on OK, clears the stack kept by ActivityManagerUtils.
 */
package com.example.unknowntext.activity;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.unknowntext.BaseActivity;
import com.example.unknowntext.R;
import com.example.unknowntext.bmobutil.BmobUtil;
import com.example.unknowntext.custom.widget.CustomProgressBar;
import com.example.unknowntext.custom.widget.CustomSelectorDialog;
import com.example.unknowntext.util.ActivityManagerUtils;
import com.example.unknowntext.util.StringUtil;
import com.example.unknowntext.util.ToastFactory;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

	private Button mSetpswEnter;
	private ImageView mSetpswLogo;
	private ImageView mSetpswLogoTips;
	private EditText mSetpsw;
	private LinearLayout mSetpswTipsLayout;
	/**
	 * True after a tips click has shown figure_two; each further click flips it and swaps the
	 * figure drawable back.
	 */
	private boolean isLogo;
	private ImageView mActionbarBack;
	private ImageView mActionbarSubmit;
	private TextView mActionbarTitle;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_set_password);
		mSetpswEnter = (Button) findViewById(R.id.set_psw_enter);
		mSetpswTipsLayout = (LinearLayout) findViewById(R.id.set_psw_tips_layout);
		mSetpsw = (EditText) findViewById(R.id.set_psw);
		mSetpswLogo = (ImageView) findViewById(R.id.set_psw_logo);
		mSetpswLogoTips = (ImageView) findViewById(R.id.set_psw_logo_tips);
		mActionbarTitle = (TextView) findViewById(R.id.action_bar_title);
		mActionbarBack = (ImageView) findViewById(R.id.action_bar_back);
		mActionbarSubmit = (ImageView) findViewById(R.id.action_bar_submit);

		// Joins the managed stack only when a phone number was passed, so removeAllActivity on
		// back also closes this screen in that case.
		if (getIntent().getStringExtra("phone") != null) {
			// 加入堆栈管理
			ActivityManagerUtils.getInstance().addActivity(this);
		}
	}

	@Override
	protected void initListener() {
		mSetpswEnter.setOnClickListener(this);
		mSetpswTipsLayout.setOnClickListener(this);
		mSetpsw.addTextChangedListener(new TextWatchLisnter());
		mActionbarBack.setVisibility(View.GONE);
		mActionbarSubmit.setVisibility(View.GONE);
		mActionbarTitle.setText("设置密码");
		// Starts disabled; TextWatchLisnter turns it on once the text reaches six characters.
		mSetpswEnter.setEnabled(false);

	}

	public void finishRegister() {
		// Trimmed, so surrounding spaces are neither checked nor sent, while the watcher counts
		// the raw length.
		final String psw = mSetpsw.getText().toString().trim();
		// 匹配密码格式
		if (StringUtil.isPassWord(psw)) {
			CustomProgressBar.getInstance(SetPasswordActivity.this).showProgress("提交中,请稍后...");
			// The register callback is set on the singleton before the request below is sent, so
			// the result has a receiver.
			BmobUtil.getInstance()
					.setOnRegisterForPhoneListener(
							new BmobUtil.requestBmobForRegisterForPhoneCallback() {

								@Override
								public void onSuccessForPhone() {
									ToastFactory.getToast(
											SetPasswordActivity.this,
											"注册成功").show();
									CustomProgressBar.getInstance(
											SetPasswordActivity.this)
											.showProgress("正在登录...");
									// The login callback must be in place before the login request
									// starts.
									loginCallBack();
									BmobUtil.getInstance()
											.requestBomobForLoginWithPhone(
													SetPasswordActivity.this,
													getIntent().getStringExtra(
															"phone"), psw);
									// Closes right after the login request starts, so the login
									// callback's own finish runs on a screen that is already
									// finishing.
									finish();
									overridePendingTransition(0,
											R.anim.zoomout);
								}

								@Override
								public void onFailureForPhone() {
									ToastFactory
											.getToast(SetPasswordActivity.this,
													"注册失败").show();
									// Only the progress bar is dismissed; the screen stays open so
									// the user can try again.
									CustomProgressBar.getInstance(
											SetPasswordActivity.this)
											.onCancel();
								}
							});
			BmobUtil.getInstance().requestBmobForRegister(
					SetPasswordActivity.this,
					getIntent().getStringExtra("phone"), psw);
		} else {
			ToastFactory.getToast(SetPasswordActivity.this, "密码格式错误").show();
			// Focus returns to the field so the user can correct the format at once.
			mSetpsw.setFocusable(true);
			mSetpsw.setFocusableInTouchMode(true);
			mSetpsw.requestFocus();
		}

	}

	public void loginCallBack() {
		// 登录完成回调结果的接口
		BmobUtil.getInstance().setOnLoginListener(
				new BmobUtil.requestBmobForLoginCallBack() {

					@Override
					public void onSuccess() {
						CustomProgressBar.getInstance(SetPasswordActivity.this)
								.onCancel();
						ToastFactory.getToast(SetPasswordActivity.this, "登录成功")
								.show();
						finish();
					}

					@Override
					public void onFailure() {
						CustomProgressBar.getInstance(SetPasswordActivity.this)
								.onCancel();
						ToastFactory.getToast(SetPasswordActivity.this, "登录失败")
								.show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_psw_tips_layout: {
			// Both branches set the same tips drawable; only the figure alternates between
			// figure_one and figure_two.
			if (!isLogo) {
				isLogo = true;
				mSetpswLogoTips.setBackgroundResource(R.drawable.figure_tip_one);
				mSetpswLogo.setBackgroundResource(R.drawable.figure_two);
			} else {
				isLogo = false;
				mSetpswLogoTips
						.setBackgroundResource(R.drawable.figure_tip_one);
				mSetpswLogo.setBackgroundResource(R.drawable.figure_one);
			}
		}
			break;
		case R.id.set_psw_enter:
			finishRegister();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		CustomSelectorDialog
				.setOnClickListener(new CustomSelectorDialog.onClick() {

					@Override
					public void onOkClick(DialogInterface dialog) {
						// Calls the superclass directly, since calling this.onBackPressed would
						// only show the dialog again.
						SetPasswordActivity.super.onBackPressed();
						ActivityManagerUtils.getInstance().removeAllActivity();
						dialog.dismiss();
					}

					@Override
					public void onCancelClick(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
		CustomSelectorDialog.showDialog(this, "仅差最后一步啦!\n是否放弃注册?");

	}

	public class TextWatchLisnter implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// For example, 5 characters disables the button and 6 enables it.
			if (s.length() < 6) {
				mSetpswEnter.setEnabled(false);
			} else {
				mSetpswEnter.setEnabled(true);
			}

		}

	}

	@Override
	public void onStop() {
		// The static progress bar reference is dropped on every stop, whether or not a request is
		// still running.
		if (CustomProgressBar.mCustomProgressBar != null) {
			CustomProgressBar.mCustomProgressBar = null;
		}
		super.onStop();
	}
}
