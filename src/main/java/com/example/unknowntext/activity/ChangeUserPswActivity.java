/*
 * Lets the signed-in user change their password. The confirm button stays disabled until the
 * new-password field holds at least 6 characters. On click the inputs are checked locally, then
 * against a locally stored password when one exists. The old password is then verified by logging
 * in again through BmobUtil, and only after login succeeds is the change request sent. Each
 * BmobUtil listener is set on the singleton before its request starts.
 */
package com.example.unknowntext.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.example.unknowntext.BaseActivity;
import com.example.unknowntext.R;
import com.example.unknowntext.bmobutil.BmobUtil;
import com.example.unknowntext.custom.widget.CustomProgressBar;
import com.example.unknowntext.data.User;
import com.example.unknowntext.db.DatabaseUtil;
import com.example.unknowntext.util.StringUtil;
import com.example.unknowntext.util.ToastFactory;

/**
 * 
 * @ClassName: ChangeUserPswActivity
 * @Description: 修改用户密码界面
 */
public class ChangeUserPswActivity extends BaseActivity implements View.OnClickListener {
	// 标题
	private TextView mActionbarTitle;
	// 返回按钮
	private ImageView mActionbarBack;
	// 提交
	private ImageView mActionbarCommit;
	// 原密码
	private EditText mPswEdit;
	// 新密码
	private EditText mNewPswEdit;
	// 确定修改
	private Button mCommit;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_change_user_psw);
		mActionbarTitle = (TextView) findViewById(R.id.action_bar_title);
		mActionbarBack = (ImageView) findViewById(R.id.action_bar_back);
		mActionbarCommit = (ImageView) findViewById(R.id.action_bar_submit);
		mPswEdit = (EditText) findViewById(R.id.change_user_psw_oldedit);
		mNewPswEdit = (EditText) findViewById(R.id.change_user_psw_newedit);
		mCommit = (Button) findViewById(R.id.change_user_psw_commit);
	}

	@Override
	protected void initListener() {
		mActionbarBack.setOnClickListener(this);
		mCommit.setOnClickListener(this);
		mNewPswEdit.addTextChangedListener(new TextWatchLisnter());
		mActionbarTitle.setText(getString(R.string.changepsw));
		mActionbarCommit.setVisibility(View.GONE);
		// Disabled at start; TextWatchLisnter enables it once the new-password field reaches 6
		// characters.
		mCommit.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			finish();
			// No enter animation; the closing screen plays zoomout.
			overridePendingTransition(0, R.anim.zoomout);
			break;
		//确定修改密码
		case R.id.change_user_psw_commit:
			// Trimmed, so surrounding spaces are not part of either password.
			final String password = mPswEdit.getText().toString().trim();
			final String newPassword = mNewPswEdit.getText().toString().trim();
			if (password.isEmpty()) {
				ToastFactory.getToast(this, "原密码不能为空").show();
				mPswEdit.setFocusable(true);
				mPswEdit.setFocusableInTouchMode(true);
				mPswEdit.requestFocus();
				break;
			}
			// A 5-character old password is rejected here, while 6 characters pass.
			if (password.length() < 6) {
				ToastFactory.getToast(this, "原密码长度要大于6位").show();
				mPswEdit.setFocusable(true);
				mPswEdit.setFocusableInTouchMode(true);
				mPswEdit.requestFocus();
				break;
			}
			// The new password's format rule lives in StringUtil.isPassWord and runs only at click
			// time.
			if (!StringUtil.isPassWord(newPassword)) {
				ToastFactory.getToast(this, "密码格式错误").show();
				mNewPswEdit.setFocusable(true);
				mNewPswEdit.setFocusableInTouchMode(true);
				mNewPswEdit.requestFocus();
				break;
			}
			if (newPassword.equals(password)) {
				ToastFactory.getToast(this, "新密码与原密码不能相同").show();
				mNewPswEdit.setFocusable(true);
				mNewPswEdit.setFocusableInTouchMode(true);
				mNewPswEdit.requestFocus();
				break;
			}
			User user=BmobUser.getCurrentUser(this, User.class);
			// The local comparison happens only when the database has an entry for this username;
			// otherwise the server login check alone decides.
			if (DatabaseUtil.getInstance(this).isExistUser(user.getUsername())) {
				if(!password.equals(DatabaseUtil.getInstance(this).queryUser(user.getUsername()).getPassword())){
					ToastFactory.getToast(this, "原密码不正确,请重新输入").show();
					break;
				}
			}
			
			// Shown before any network call; each callback path below cancels it.
			CustomProgressBar.getInstance(this).showProgress("正在修改密码...");
			// The login listener is set before the login request starts, so the result reaches it.
			// The change request is issued only from its onSuccess.
			BmobUtil.getInstance().setOnLoginListener(
					new BmobUtil.requestBmobForLoginCallBack() {

						@Override
						public void onSuccess() {
							BmobUtil.getInstance().setOnChangeUserPswListener(
									new BmobUtil.requestBmobForChangeUserPsw() {

										@Override
										public void onSuccess() {
											// Stores the current user with the new password, so
											// later local checks compare against the new value.
											DatabaseUtil
													.getInstance(
															ChangeUserPswActivity.this)
													.InertUser(BmobUser
															.getCurrentUser(
																	ChangeUserPswActivity.this,
																	User.class),newPassword);
											ToastFactory
													.getToast(
															ChangeUserPswActivity.this,
															"密码修改成功")
													.show();
											CustomProgressBar.getInstance(
													ChangeUserPswActivity.this)
													.onCancel();
											overridePendingTransition(
													0,
													R.anim.zoomout);
											finish();
										}

										@Override
										public void onFailure() {
											ToastFactory
													.getToast(
															ChangeUserPswActivity.this,
															"密码修改失败")
													.show();
											CustomProgressBar.getInstance(
													ChangeUserPswActivity.this)
													.onCancel();
										}
									});
							BmobUtil.getInstance()
									.requestBmobForChangeUserPsw(
											ChangeUserPswActivity.this,
											newPassword);
						}

						// Any login failure is reported as a wrong old password.
						@Override
						public void onFailure() {
							CustomProgressBar.getInstance(
									ChangeUserPswActivity.this).onCancel();
							ToastFactory.getToast(ChangeUserPswActivity.this,
									"原密码不正确,请重新输入").show();
						}
					});
			// Logs in again with the current username and the typed old password to verify it on
			// the server.
			BmobUtil.getInstance().requestBomobForLoginWithPhone(
					this,BmobUser.getCurrentUser(this).getUsername(),  password);
			break;
		default:
			break;
		}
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
			// Checks only the length of the new password; with 5 characters the button stays off,
			// and with 6 it turns on.
			if (s.length() < 6) {
				mCommit.setEnabled(false);
			} else {
				mCommit.setEnabled(true);
			}
		}

	}
	/**
	 * 销毁进度条
	 */
	@Override
	public void onStop() {
		// Drops the static CustomProgressBar reference when this screen stops.
		if (CustomProgressBar.mCustomProgressBar != null) {
			CustomProgressBar.mCustomProgressBar = null;
		}
		super.onStop();
	}
}
