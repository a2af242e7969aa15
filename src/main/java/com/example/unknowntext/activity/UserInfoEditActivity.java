/*
 * Shows the logged-in Bmob user's profile and sends each editable row to EditInfoActivity, passing
 * the current value and the sex flag. setData fills the views once from BmobUser.getCurrentUser,
 * and onActivityResult writes the returned "text" extra into the row chosen by request code. The
 * sex checkbox is saved to the server straight away through BmobUtil. The back button returns
 * nick, signature and sex to the caller as a RESULT_OK result.
 */
package com.example.unknowntext.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.example.unknowntext.BaseActivity;
import com.example.unknowntext.R;
import com.example.unknowntext.bmobutil.BmobUtil;
import com.example.unknowntext.custom.widget.CustomProgressBar;
import com.example.unknowntext.data.User;

public class UserInfoEditActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView mActionBarBack;
	private TextView mActionBarTitle;
	private ImageView mActionBarSubmit;
	private RelativeLayout mNickLayout;
	private RelativeLayout mPhoneLayout;
	private RelativeLayout mEmailLayout;
	private RelativeLayout mSignatureLayout;
	private TextView mUsername;
	private TextView mNick;
	private TextView mPhone;
	private TextView mEmail;
	private TextView mSignature;
	private CheckBox mSex;
	private Button mChangeUserPsw;
	/**
	 * Local copy of the sex flag; flipped on each checkbox click and sent along with every edit
	 * request.
	 */
	private boolean isMale;
	/**
	 * The four request codes tell onActivityResult which row a returned value belongs to.
	 */
	private final int REQUEST_CODE_NICK = 0;
	private final int REQUEST_CODE_PHONE = 1;
	private final int REQUEST_CODE_EMAIL = 2;
	private final int REQUEST_CODE_SIGNATURE = 3;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_user_info_edit);
		mActionBarBack = (ImageView) findViewById(R.id.action_bar_back);
		mActionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		mActionBarSubmit = (ImageView) findViewById(R.id.action_bar_submit);
		mNickLayout = (RelativeLayout) findViewById(R.id.user_edit_nick_layout);
		mPhoneLayout = (RelativeLayout) findViewById(R.id.user_edit_phone_layout);
		mEmailLayout = (RelativeLayout) findViewById(R.id.user_edit_email_layout);
		mSignatureLayout = (RelativeLayout) findViewById(R.id.user_edit_signature_layout);
		mUsername = (TextView) findViewById(R.id.user_edit_username);
		mNick = (TextView) findViewById(R.id.user_edit_nick);
		mPhone = (TextView) findViewById(R.id.user_edit_phone);
		mEmail = (TextView) findViewById(R.id.user_edit_email);
		mSignature = (TextView) findViewById(R.id.user_edit_signature);
		mSex = (CheckBox) findViewById(R.id.user_edit_sex);
		mChangeUserPsw = (Button) findViewById(R.id.change_user_psw);
	}

	@Override
	protected void initListener() {
		mActionBarBack.setOnClickListener(this);
		mNickLayout.setOnClickListener(this);
		mPhoneLayout.setOnClickListener(this);
		mEmailLayout.setOnClickListener(this);
		mSignatureLayout.setOnClickListener(this);
		mChangeUserPsw.setOnClickListener(this);
		mActionBarTitle.setText("个人信息");
		mActionBarSubmit.setVisibility(View.GONE);
		mSex.setOnClickListener(this);

		setData();
	}

	private void setData() {
		// With no logged-in user every view keeps its layout default.
		User user = BmobUser.getCurrentUser(this, User.class);
		if (user != null) {
			mUsername.setText(user.getUsername());
			mNick.setText(user.getNick() == null ? "" : user.getNick());
			// A null verification flag shows the "未绑定" placeholder; the phone and email rows turn
			// that placeholder back into an empty string before editing.
			mPhone.setText(user.getMobilePhoneNumberVerified() != null ? user
					.getMobilePhoneNumber() : "未绑定");
			mEmail.setText(user.getEmailVerified() != null ? user.getEmail()
					: "未绑定");
			mSignature.setText(user.getSignature());
			isMale = user.isSex();
			mSex.setChecked(isMale);
			mSex.setBackgroundResource(isMale ? R.drawable.ic_male
					: R.drawable.ic_female);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		// A fresh intent and bundle are built for each click, though the sex and password cases do
		// not use them.
		Intent intent = new Intent(this, EditInfoActivity.class);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		// 点击导航栏的返回按钮时,把当前信息作为结果返回给上一页
		case R.id.action_bar_back:
			// Sends the values now on screen, so edits returned earlier from EditInfoActivity
			// reach the caller.
			bundle.putString("nick", mNick.getText().toString());
			bundle.putString("signature", mSignature.getText().toString());
			bundle.putBoolean("sex", mSex.isChecked());
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.user_edit_nick_layout:
			bundle.putString("nick", mNick.getText().toString());
			bundle.putBoolean("sex", isMale);
			intent.putExtras(bundle);
			overridePendingTransition(0, R.anim.zoomin);
			startActivityForResult(intent, REQUEST_CODE_NICK);
			break;
		case R.id.user_edit_sex:
			// isMale mirrors the checkbox. The background has to be swapped by hand to match
			// it.
			if (isMale) {
				isMale = false;
			} else {
				isMale = true;
			}
			mSex.setBackgroundResource(isMale ? R.drawable.ic_male
					: R.drawable.ic_female);

			// The icon flips even without a logged-in user; the server update is sent only when
			// there is one.
			User user = BmobUser.getCurrentUser(this, User.class);
			if (user != null) {
				BmobUtil.getInstance().requestBmobForUpdataUserInfo(this,
						2, isMale,
						isMale ? "男" : "女");
			}
			break;
		case R.id.user_edit_phone_layout:
			// An unbound phone is passed as an empty string rather than the placeholder text.
			bundle.putString("phone",
					mPhone.getText().equals("未绑定") ? ""
							: mPhone.getText().toString());
			bundle.putBoolean("sex", isMale);
			intent.putExtras(bundle);
			overridePendingTransition(0, R.anim.zoomin);
			startActivityForResult(intent, REQUEST_CODE_PHONE);
			break;
		case R.id.user_edit_email_layout:
			bundle.putString("email",
					mEmail.getText().equals("未绑定") ? ""
							: mEmail.getText().toString());
			bundle.putBoolean("sex", isMale);
			intent.putExtras(bundle);
			overridePendingTransition(0, R.anim.zoomin);
			startActivityForResult(intent, REQUEST_CODE_EMAIL);
			break;
		case R.id.user_edit_signature_layout:
			bundle.putString("signature", mSignature.getText().toString());
			bundle.putBoolean("sex", isMale);
			intent.putExtras(bundle);
			overridePendingTransition(0, R.anim.zoomin);
			startActivityForResult(intent, REQUEST_CODE_SIGNATURE);
			break;
		case R.id.change_user_psw:
			overridePendingTransition(0, R.anim.zoomin);
			// Started without a request code, so nothing comes back to onActivityResult.
			startActivity(new Intent(this, ChangeUserPswActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit leaves the views unchanged; each case reads the same "text" extra.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_NICK:
				mNick.setText(data.getStringExtra("text"));
				break;
			case REQUEST_CODE_PHONE:
				mPhone.setText(data.getStringExtra("text"));
				break;
			case REQUEST_CODE_EMAIL:
				mEmail.setText(data.getStringExtra("text"));
				break;
			case REQUEST_CODE_SIGNATURE:
				mSignature.setText(data.getStringExtra("text"));
				break;
			}
		}
	}

	@Override
	public void onStop() {
		// Drops the static progress bar reference each time this screen stops.
		if (CustomProgressBar.mCustomProgressBar != null) {
			CustomProgressBar.mCustomProgressBar = null;
		}
		super.onStop();
	}

}
