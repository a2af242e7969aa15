/*
 * Verification-code screen that runs in one of two modes, chosen by the "isResetPsw" extra. With
 * the value "isresetpsw", it shows a password field and submits the code and new password to reset
 * the password. Without the extra, it verifies a registration code for the "phone" extra and
 * starts a 60-second resend countdown. initView finds the views and calls setData; initListener
 * wires up the clicks and the text watcher. Each BmobUtil result arrives through a listener that
 * is set on the singleton just before the matching request. A verified registration code either
 * returns the phone to the caller or opens SetPasswordActivity.
 */
package com.example.unknowntext.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.unknowntext.BaseActivity;
import com.example.unknowntext.R;
import com.example.unknowntext.bmobutil.BmobUtil;
import com.example.unknowntext.custom.widget.CustomProgressBar;
import com.example.unknowntext.fragment.TabLoginFragmentActivity;
import com.example.unknowntext.util.ActivityManagerUtils;
import com.example.unknowntext.util.PicUtil;
import com.example.unknowntext.util.StringUtil;
import com.example.unknowntext.util.ToastFactory;

public class RegisterCodeActivity extends BaseActivity implements View.OnClickListener{
	private TextView mRegister_phone;
	private EditText mRegister_code;
	private Button mRegister_next;
	private TextView mRegister_resend_code;
	private EditText mRegister_psw;
	private FrameLayout mRegister_psw_layout;
	private TextView mActionBarTitle;
	private ImageView mActionBarBack;
	private ImageView mActionBarSubmit;
	
	/**
	 * Starts false and becomes true only when a countdown finishes. A resend click consumes it and
	 * restarts the countdown.
	 */
	private boolean isAbleResendSMS;
	
	/**
	 * Decided in setData; it selects the branch taken in verifyCode.
	 */
	private boolean isResetPsw;

	/**
	 * 初始化Activity的时候调用
	 * 1.查找各个控件
	 * 2.加载数据
	 */
	@Override
	protected void initView() {
		// The layout is set here so that the findViewById calls below resolve.
		setContentView(R.layout.activity_register_code);
		
		mRegister_phone = (TextView)findViewById(R.id.register_phone);
		mRegister_code = (EditText)findViewById(R.id.register_code);
		mRegister_psw = (EditText)findViewById(R.id.register_reset_psw);
		mRegister_resend_code = (TextView)findViewById(R.id.register_resend_code);
		mRegister_psw_layout = (FrameLayout)findViewById(R.id.register_psw_layout);
		mRegister_next = (Button)findViewById(R.id.register_next);
		
		mActionBarTitle = (TextView)findViewById(R.id.action_bar_title);
		mActionBarBack = (ImageView)findViewById(R.id.action_bar_back);
		mActionBarSubmit = (ImageView)findViewById(R.id.action_bar_submit);
		
		ActivityManagerUtils.getInstance().addActivity(this);
		
		// Called after every view is found, because setData writes to them.
		setData();
	}

	/**
	 * 获取传递过来的数据
	 */
	public void setData() {
		final Intent intent = getIntent();
		mRegister_phone.setText("+86 "+intent.getStringExtra("phone"));
		mActionBarSubmit.setVisibility(View.GONE);
		mActionBarTitle.setText("填写验证码");
		
		// The field starts empty, so the button stays disabled until the watcher sees at least six
		// characters.
		if (mRegister_code.getText().toString().isEmpty())
			mRegister_next.setEnabled(false);
		
		// If the extra is present but has any other value, isResetPsw keeps its default of false
		// and no countdown starts.
		if(intent.getStringExtra("isResetPsw")!=null) {
			if(intent.getStringExtra("isResetPsw").equals("isresetpsw")) {
				// 忘记密码的验证码
				isResetPsw = true;
				mRegister_code.setBackgroundResource(R.drawable.edit_shape_top);
				// The padding is given in dp and converted to pixels: 70 on the left and 10 on the
				// right.
				mRegister_code.setPadding(PicUtil.dip2px(this, 70), 0, PicUtil.dip2px(this, 10), 0);
				mRegister_psw_layout.setVisibility(View.VISIBLE);
				
				// The resend link is hidden in reset mode, so no countdown is needed there.
				mRegister_resend_code.setVisibility(View.GONE);
				mRegister_next.setText("提交");
			}
		} else {
			isResetPsw = false;
			
			// Runs for 60000 ms with a tick every 1000 ms, so the label counts down from roughly
			// 59s and then onFinish enables the resend.
			new MyCountTimer(60000, 1000).start();
		}
	}
	
	/**
	 * 为需要单击处理的控件设置单击事件监听器
	 */
	@Override
	protected void initListener() {
		mRegister_next.setOnClickListener(this);
		mRegister_resend_code.setOnClickListener(this);
		mRegister_code.setOnClickListener(this);
		mActionBarBack.setOnClickListener(this);
		
		mRegister_code.addTextChangedListener(new TextWatchLisnter());
	}
	
	/**
	 * 提交验证码
	 */
	private void verifyCode() {
		// The code is trimmed before it is sent; the watcher's length check counts the untrimmed
		// text.
		final String codeStr = mRegister_code.getText().toString().trim();
		final Intent intent = getIntent();
		if(isResetPsw) {
			String pswString = mRegister_psw.getText().toString().trim();
			if(pswString.isEmpty())
				ToastFactory.getToast(this, "密码不能小于六位").show();
			else if(!StringUtil.isPassWord(pswString)) {
				ToastFactory.getToast(this, "密码不能包含符号").show();
				
				mRegister_psw.setFocusable(true);
				mRegister_psw.setFocusableInTouchMode(true);
				mRegister_psw.requestFocus();
			} else {
				CustomProgressBar.getInstance(this).showProgress("正在验证,请稍后...");
				//调用重置密码接口
				BmobUtil.getInstance().setOnForgetPswToSMSListener(new BmobUtil.requestBmobForForgetPswToSentSMSCode() {
					
					@Override
					public void onSuccess() {
						CustomProgressBar.getInstance(RegisterCodeActivity.this).onCancel();
						ToastFactory.getToast(RegisterCodeActivity.this, "修改密码成功").show();
						// 转到登录
						overridePendingTransition(0, R.anim.zoomin);
						startActivity(new Intent(RegisterCodeActivity.this, TabLoginFragmentActivity.class));
						finish();
					}
					
					@Override
					public void onFailure() {
						CustomProgressBar.getInstance(RegisterCodeActivity.this).onCancel();
						ToastFactory.getToast(RegisterCodeActivity.this, "验证码错误或已过期").show();
					}
				});
				// Sends the entered code together with the new password in a single request.
				BmobUtil.getInstance().requestBmobForForgetPswToSentSMSCode(this, codeStr, pswString);
			}
		} else {
			CustomProgressBar.getInstance(this).showProgress("正在验证,请稍后...");
			// 注册验证码
			BmobUtil.getInstance().setOnVeriFySMSCodeListener(new BmobUtil.requestBmobForVerifySMSCode() {
				
				@Override
				public void onSuccess() {
					Bundle bundle = getIntent().getExtras();
					// When changing the phone number, the number is returned to the caller with
					// RESULT_OK instead of moving on to set a password.
					if(bundle.getBoolean("resetphone")) {
						Intent resultIntent = new Intent();
						// Falls back to an empty string if the "phone" extra is absent.
						resultIntent.putExtra("text", getIntent().getExtras().getString("phone", ""));
						RegisterCodeActivity.this.setResult(RESULT_OK, resultIntent);
						CustomProgressBar.getInstance(RegisterCodeActivity.this).onCancel();
						finish();
					} else {
						CustomProgressBar.getInstance(RegisterCodeActivity.this).onCancel();
						// 转到设置密码界面
						
						Intent intentToSetPsw = new Intent(RegisterCodeActivity.this, SetPasswordActivity.class);
						// The phone number is passed on so that the password screen knows which
						// account to set.
						intentToSetPsw.putExtra("phone", intent.getStringExtra("phone"));
						overridePendingTransition(0, R.anim.zoomin);
						startActivity(intentToSetPsw);
						finish();
					}
				}
				
				@Override
				public void onFailure(String state) {
					CustomProgressBar.getInstance(RegisterCodeActivity.this).onCancel();
					ToastFactory.getToast(RegisterCodeActivity.this, "验证码错误").show();
					
					// The text stays red until the next edit, when the watcher's onTextChanged
					// turns it black again.
					mRegister_code.setTextColor(getResources().getColor(R.color.myred));
					mRegister_code.setFocusable(true);
					mRegister_code.setFocusableInTouchMode(true);
					mRegister_code.requestFocus();
				}
			});
			BmobUtil.getInstance().requestBmobForVerifySMSCode(this, intent.getStringExtra("phone"), codeStr);
		}
	}

	/**
	 * 重新发送验证码的等待时间计时器
	 */
	public class MyCountTimer extends CountDownTimer{

		public MyCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates; for example, 45300 ms left shows "重新发送(45s)".
			mRegister_resend_code.setText("重新发送"+"("+millisUntilFinished/1000+"s"+")");
		}

		@Override
		public void onFinish() {
			mRegister_resend_code.setText("重新发送");
			mRegister_resend_code.setTextColor(0x7f0099cc);
			// Re-enables the link, and the flag set below lets the next click request a new code.
			mRegister_resend_code.setEnabled(true);
			
			isAbleResendSMS = true;
		}
	}

	/**
	 * 为需要单击事件增加单击处理的逻辑
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			finish();
			break;
		case R.id.register_resend_code:
			// If a resend is not allowed yet, this is the only effect of the click.
			mRegister_resend_code.setEnabled(true);
			if (isAbleResendSMS) {
				// 重新发送按钮只能点击一次
				mRegister_resend_code.setEnabled(false);
				isAbleResendSMS = false;
				mRegister_resend_code.setTextColor(0x7f999999);

				new MyCountTimer(60000, 1000).start();
				
				// 重新发送验证码
				resendSMSCode();
			}
			break;
		case R.id.register_next:
			verifyCode();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 重新发送验证码
	 */
	private void resendSMSCode() {
		CustomProgressBar.getInstance(this).showProgress("验证码发送中,请稍后...");
		BmobUtil.getInstance().setOnRegisterCode(new BmobUtil.requestBmobForRegisterCode() {
			
			@Override
			public void onSuccess() {
				CustomProgressBar.getInstance(RegisterCodeActivity.this).onCancel();
			}
			
			@Override
			public void onFailure(String state) {
				ToastFactory.getToast(RegisterCodeActivity.this, "错误代码: "+state).show();
				CustomProgressBar.getInstance(RegisterCodeActivity.this).onCancel();
			}
		});
		// 发送验证码
		BmobUtil.getInstance().requestBmobForSendSMSCode(this, getIntent().getStringExtra("phone"), false);
	}

	public class TextWatchLisnter implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			mRegister_code.setTextColor(getResources().getColor(R.color.black));
		}

		@Override
		public void afterTextChanged(Editable s) {
			// For example, five characters keep the button disabled and six or more enable it; the
			// length counts untrimmed characters.
			if(s.length()<6) {
				mRegister_next.setEnabled(false);
			} else {
				mRegister_next.setEnabled(true);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// After the normal back handling, it asks ActivityManagerUtils to remove every tracked
		// activity, including this one, which initView registered.
		super.onBackPressed();
		// 移除掉所有的activity
		ActivityManagerUtils.getInstance().removeAllActivity();
	}
	@Override
	public void onStop() {
		// Drops the static progress bar reference before the activity stops.
		if (CustomProgressBar.mCustomProgressBar != null)
			CustomProgressBar.mCustomProgressBar = null;
		super.onStop();
	}
}
