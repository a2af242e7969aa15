/*
 * Edits one profile field (nickname, phone, email or signature), picked by which extra the caller
 * sent, and returns the new value to the caller as a "text" extra with RESULT_OK. getData chooses
 * the field, fills the EditText, and sets flag along with a length-limiting TextWatchLisnter.
 * onClick then validates the input according to flag. An unchanged value or a new signature closes
 * the screen in the same click, while a new nickname, phone or email first goes through BmobUtil
 * callbacks that close the screen later. A new phone number also passes through
 * RegisterCodeActivity, whose result onActivityResult stores.
 */
package com.example.unknowntext.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.unknowntext.BaseActivity;
import com.example.unknowntext.R;
import com.example.unknowntext.bmobutil.BmobUtil;
import com.example.unknowntext.custom.widget.CustomProgressBar;
import com.example.unknowntext.util.PicUtil;
import com.example.unknowntext.util.StringUtil;
import com.example.unknowntext.util.ToastFactory;

/**
 * 修改个人信息的activity(昵称,手机号,电子邮箱,签名),根据传来的key来设定初始显示内容和功能
 * 用于改变的ImageView对应个人信息设置的四个条目
 */

public class EditInfoActivity extends BaseActivity implements View.OnClickListener{
	/**actionbar布局控件*/
	private ImageView mActionBarBack,mActionBarSubmit;
	/**中心标题控件*/
	private TextView mActionBarTitle;
	/**编辑框控件,Edittext*/
	private EditText mEdit;
	/**昵称*/
	private String nick;
	/**是否立即返回输入的文本并关闭界面,默认为否*/
	private boolean finishWithText;
	/**手机号码*/
	private String phone;
	/**电子邮箱*/
	private String Email;
	/**个性签名*/
	private String signature;
	/**区分触发修改的是个人信息设置中的哪个item标志*/
	private int flag;
	/**接收从父控件传递过来的数据*/
	private Bundle bundle;
	/**跳转重置手机号码Activity标识*/
	private final int REQUEST_CODE_RESET_PHONE = 0;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_edit);
		mActionBarBack = (ImageView) findViewById(R.id.action_bar_back);
		mActionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		mActionBarSubmit = (ImageView) findViewById(R.id.action_bar_submit);
		mEdit = (EditText) findViewById(R.id.edit_info_edit);
		// getData uses mEdit and mActionBarTitle, so it must run after they are bound above.
		getData();
	}
		
	/**
	 * 利用Intent获取对应item的文字并利用该文字的key区分调用用户的哪一个item,并且根据不同的
	 * item添加不同的属性(EditText高度/标题/输入监听/)
	 */
	private void getData() {
		Intent i = getIntent();
		bundle = i.getExtras();
		// The first key with a non-null value decides the field, checked in the order nick, phone,
		// email, signature; if none is present, flag keeps its default 0 and no watcher is added.
		if (bundle.getString("nick") != null) {
			flag = 0;
			nick = bundle.getString("nick");
			mEdit.setText(bundle.getString("nick"));
			mActionBarTitle.setText("昵称");
			mEdit.setGravity(Gravity.CENTER);
			mEdit.setSelection(mEdit.getText().length());
			mEdit.setHeight(PicUtil.dip2px(this,42));
			// The nickname is capped at 12 characters; the other fields use 11 for phone, 25 for
			// email and 60 for signature.
			mEdit.addTextChangedListener(new TextWatchLisnter(12));
		} else if (bundle.getString("phone") != null) {
			flag = 1;
			phone = bundle.getString("phone");
			mEdit.setText(bundle.getString("phone"));
			mActionBarTitle.setText("绑定手机");
			mEdit.setGravity(Gravity.CENTER);
			mEdit.setSelection(mEdit.getText().length());
			mEdit.setHeight(PicUtil.dip2px(this, 42));
			mEdit.addTextChangedListener(new TextWatchLisnter(11));
		} else if (bundle.getString("email") != null) {
			flag = 2;
			Email = bundle.getString("email");
			mEdit.setText(bundle.getString("email"));
			mActionBarTitle.setText("绑定邮箱");
			mEdit.setGravity(Gravity.CENTER);
			mEdit.setSelection(mEdit.getText().length());
			mEdit.setHeight(PicUtil.dip2px(this, 42));
			mEdit.addTextChangedListener(new TextWatchLisnter(25));
		} else if (bundle.getString("signature") != null) {
			flag = 3;
			signature = bundle.getString("signature");
			mEdit.setText(bundle.getString("signature"));
			mActionBarTitle.setText("签名");
			mEdit.setSelection(mEdit.getText().length());
			// The signature alone keeps the default gravity and gets a 78dp box instead of 42dp.
			mEdit.setHeight(PicUtil.dip2px(this, 78));
			mEdit.addTextChangedListener(new TextWatchLisnter(60));
		}
	}

	@Override
	protected void initListener() {
		mActionBarSubmit.setOnClickListener(this);
		mActionBarBack.setOnClickListener(this);
	}

	
	/**
	 * 按钮监听的实现
	 * 
	 * 只设置了actionbar后退和完成控件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			finish();
			// Calling overridePendingTransition after finish plays the zoomout animation as this
			// screen leaves.
			overridePendingTransition(0,R.anim.zoomout);
			break;
		case R.id.action_bar_submit:
			// finishWithText is set by the four cases to return the text and close right
			// away. The async branches leave it alone and close from their callbacks instead.
			final String data = mEdit.getText().toString();
			switch (flag) {
			case 0:
				// Nickname checks run in order: any space, fewer than two characters, then
				// StringUtil.isNickName. The first failure shows a toast and returns with the
				// screen still open.
				if (data.indexOf(" ") != -1) {
					ToastFactory.getToast(this, "昵称不能包含空格").show();
					return;
				} else if (data.toCharArray().length < 2) {
					ToastFactory.getToast(this, "昵称不能少于两个字符").show();
					return;
				} else if (!StringUtil.isNickName(data)) {
					ToastFactory.getToast(this, "昵称不能含有除下划线以外的符号").show();
					return;
				} else if (!data.equals(nick)) {
					BmobUtil.getInstance().setOnIsExistNick(new BmobUtil.requestBmobForIsExistNick() {
						
						@Override
						public void onError() {
							ToastFactory.getToast(EditInfoActivity.this, "网络错误").show();
						}
						
						@Override
						public void onComplete(boolean isExist) {
							if (!isExist) {
								// Sends the update with 1 and the caller's sex flag, then returns
								// the trimmed nickname and closes right after issuing it.
								BmobUtil.getInstance().requestBmobForUpdataUserInfo(EditInfoActivity.this, 1, bundle.getBoolean("sex"), data);
								Intent intent = new Intent();
								intent.putExtra("text", data.trim());
								setResult(RESULT_OK, intent);
								finish();
							} else {
								ToastFactory.getToast(EditInfoActivity.this,"该昵称已存在").show();
								finishWithText = false;
								return;
							}
						}
					});
					BmobUtil.getInstance().requestBmobForIsExistNick(EditInfoActivity.this, data);
				} else {
					finishWithText = true;
				}
				break;
			case 1:
				// The number must pass StringUtil.isMobile before anything else; an unchanged
				// number then closes the screen at once.
				if (!StringUtil.isMobile(data)) {
					ToastFactory.getToast(EditInfoActivity.this, "您输入手机号码格式不正确").show();
					return;
				}else if (data.equals(phone)) {
					finishWithText = true;
				}else {
					// A new number must not belong to an existing user. If it is free, an SMS code
					// is sent, and on success RegisterCodeActivity is opened with resetphone set;
					// its result arrives in onActivityResult.
					BmobUtil.getInstance().setOnIsExistUserListener(new BmobUtil.requestBmobForIsExistUser() {
						
						@Override
						public void isExistUser(boolean isExist) {
							if (isExist) {
								ToastFactory.getToast(EditInfoActivity.this, "您输入手机号码已经被绑定过").show();
								return;
							} else {
								CustomProgressBar.getInstance(EditInfoActivity.this).showProgress("验证码发送中,请稍后...");
								BmobUtil.getInstance().setOnRegisterCode(new BmobUtil.requestBmobForRegisterCode() {
										
									@Override
									public void onSuccess() {
										Intent intent = new Intent(EditInfoActivity.this, RegisterCodeActivity.class);
										intent.putExtra("phone", data);
										intent.putExtra("resetphone", true);
										// The progress bar is closed before the code screen
										// starts; on failure the Bmob error code is shown and this
										// screen stays open.
										CustomProgressBar.getInstance(EditInfoActivity.this).onCancel();
										EditInfoActivity.this.overridePendingTransition(0, R.anim.zoomin);
										startActivityForResult(intent,REQUEST_CODE_RESET_PHONE);
									}
										
									@Override
									public void onFailure(String code) {
										ToastFactory.getToast(EditInfoActivity.this, "错误代码: " + code).show();
										CustomProgressBar.getInstance(EditInfoActivity.this).onCancel();
									}
								});
								BmobUtil.getInstance().requestBmobForSendSMSCode(EditInfoActivity.this, data, false);
							}
						}
					});
					BmobUtil.getInstance().requestBmobForIsExistUser(EditInfoActivity.this, data);
					// Skips the shared exit below. The screen closes only from the callbacks and the code screen's result.
					return;
				}
				break;
			case 2:
				// The email must pass StringUtil.isEmail; an unchanged address closes the screen
				// at once.
				if (!StringUtil.isEmail(data)) {
					ToastFactory.getToast(this, "您输入邮箱格式不正确").show();
					return;
				} else if (data.equals(Email)) {
					finishWithText = true;
				} else {
					// The bar is shown before the existence check and is closed in both outcomes
					// of the callback.
					CustomProgressBar.getInstance(this).showProgress("正在发送验证邮件...");
					BmobUtil.getInstance().setOnIsExistUserListener(new BmobUtil.requestBmobForIsExistUser() {
						
						@Override
						public void isExistUser(boolean isExist) {
							if (isExist) {
								ToastFactory.getToast(EditInfoActivity.this, "您输入邮箱已经被绑定过").show();
								CustomProgressBar.getInstance(EditInfoActivity.this).onCancel();
							} else {
								// Here sex comes from getIntent().getBooleanExtra with default
								// true, while the nickname and signature paths use
								// bundle.getBoolean, which gives false when the key is absent.
								BmobUtil.getInstance().requestBmobForUpdataUserInfo(EditInfoActivity.this, 5, getIntent().getBooleanExtra("sex", true), data.trim());
								ToastFactory.getToast(EditInfoActivity.this,"绑定邮箱成功").show();
								CustomProgressBar.getInstance(EditInfoActivity.this).onCancel();
								Intent intent = new Intent();
								intent.putExtra("text", data);
								setResult(RESULT_OK,intent);
								finish();
							}
						}
					});
					BmobUtil.getInstance().requestBmobForIsExistUser(this, data);
					return;
				}
				break;
			case 3:
				// The signature has no format check; a changed one is sent with 3, and the screen
				// closes in the same click.
				if (data.equals(signature)) {
					finishWithText = true;
				} else {
					BmobUtil.getInstance().requestBmobForUpdataUserInfo(this, 3, bundle.getBoolean("sex"), data);
					finishWithText = true;
				}
				break;
			default:
				break;
			}
			// This is the shared exit for outcomes decided within the click: it returns the
			// trimmed text to the caller.
			if (finishWithText) {
				Intent intent = new Intent();
				intent.putExtra("text", data.trim());
				setResult(RESULT_OK, intent);
				finish();
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request that comes back with RESULT_OK is handled as a confirmed phone change: the
		// returned "text" extra is sent with 4 and passed back trimmed. Other result codes leave
		// this screen open.
		if (resultCode == RESULT_OK) {
			BmobUtil.getInstance().requestBmobForUpdataUserInfo(this, 4, getIntent().getBooleanExtra("sex", true), data.getStringExtra("text"));
			ToastFactory.getToast(EditInfoActivity.this,"绑定成功").show();
			Intent intent = new Intent();
			intent.putExtra("text", data.getStringExtra("text").trim());
			setResult(RESULT_OK,intent);
			finish();
		}
	}
	
	@Override
	public void onStop() {
		if (CustomProgressBar.mCustomProgressBar != null) {
			CustomProgressBar.mCustomProgressBar = null;
		}
		super.onStop();
	}
	
	/**
	 * 自定义文本监听类 实现文本输入的监听 (字数限制,完成按钮点亮熄灭)
	 */
	public class TextWatchLisnter implements TextWatcher{
		
		/**用以判断输入据首部的start*/
		private int editStart;
		/**用以判断输入据首部的end*/
		private int editEnd;
		/**临时保存输入数据*/
		private CharSequence temp;
		/**限制文本长度*/
		private int maxLength;
		
		public TextWatchLisnter(int length) {
			// maxLength is the character cap chosen per field in getData.
			maxLength = length;
		}
		
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// temp keeps the sequence handed to the watcher, and afterTextChanged reads its
			// length.
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = mEdit.getSelectionStart();
			editEnd = mEdit.getSelectionEnd();
			// Empty text hides the submit button, so an empty value cannot be submitted. Otherwise
			// the button shows, and once the length passes maxLength the character before the
			// cursor is deleted and the edited text is set back into the field.
			if (temp.length() <= 0) {
				mActionBarSubmit.setVisibility(View.GONE);
			} else {
				mActionBarSubmit.setVisibility(View.VISIBLE);
				if (temp.length() > maxLength) {
					s.delete(editStart-1, editEnd);
					int tempSession = editStart;
					mEdit.setText(s);
					mEdit.setSelection(tempSession);
				}
			}
		}
	}
}
