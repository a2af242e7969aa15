/*
 * Screen for writing and uploading a post in two text parts, an upper one capped at 100 characters
 * and a lower one capped at 80. initListener attaches a length-limiting watcher to each field and
 * registers a submit callback on the hosting MainActivity. When that callback fires, it hides the
 * keyboard and calls sentPost. sentPost requires a logged-in user and two non-empty fields,
 * uploads them through the shared BmobPostUitl instance, and on success shows MainFragment. onStop
 * drops the static progress-bar reference.
 */
package com.example.unknowntext.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.example.unknowntext.App;
import com.example.unknowntext.BaseFragment;
import com.example.unknowntext.R;
import com.example.unknowntext.activity.MainActivity;
import com.example.unknowntext.bmobutil.BmobPostUitl;
import com.example.unknowntext.custom.widget.CustomProgressBar;
import com.example.unknowntext.util.CommontUtil;
import com.example.unknowntext.util.ToastFactory;

/**
 * @ClassName: SentTextFragment
 * @Description: 上传碎片
 */

public class SentTextFragment extends BaseFragment implements View.OnClickListener {

	/** 上路输入框 */
	private EditText mEditUp;

	/** 提示 */
	private TextView mMaxTipUp, mMaxtipDown;

	/** 输入框 */
	private EditText mEditDown;

	@Override
	protected int setLayout() {
		return R.layout.fragment_sent_text;
	}

	@Override
	protected void initView(View view) {
		mEditUp = (EditText) view.findViewById(R.id.sent_text_edit_up);
		mMaxTipUp = (TextView) view.findViewById(R.id.sent_text_max_up);
		mMaxtipDown = (TextView) view.findViewById(R.id.sent_text_max_down);
		mEditDown = (EditText) view.findViewById(R.id.sent_text_edit_down);
	}

	@Override
	protected void initListener() {
		// 提示文字
		mEditUp.addTextChangedListener(new textWatcherListener(100, 1));
		// Type 1 ties a watcher to the upper field and its counter, and type 2 to the lower ones,
		// so each number must match the field the watcher is added to.
		mEditDown.addTextChangedListener(new textWatcherListener(80, 2));
		mEditUp.setFocusable(true);
		mEditUp.setFocusableInTouchMode(true);
		mEditUp.requestFocus();
		// 完成设置
		setCommitOnclickCallBack();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 对提交按钮设置监听事件
	 */
	private void setCommitOnclickCallBack() {
		// Only a MainActivity host can deliver the submit click. Under any other activity no
		// callback is registered, so the post cannot be sent.
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.setOnclickListener(new MainActivity.onClickListener() {

				@Override
				public void onClick() {
					// 隐藏软盘
					CommontUtil.hideSoftInputView(getActivity());
					// 提交
					sentPost();
				}
			});
		}
	}

	/**
	 * 切换Fragment
	 * 
	 * @param fragment
	 *            要切换的Fragment对象
	 * @param contentName
	 *            Fragment的标题
	 */
	private void switchFragment(Fragment fragment, String contentName) {
		// Under any other host activity the switch is silently skipped.
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.switchConent(fragment, contentName);
		}
	}

	/**
	 * 
	 * @Description: 发送内容
	 */
	private void sentPost() {
		// 检测是否已经登录
		if (BmobUser.getCurrentUser(getActivity()) == null) {
			// After the toast the login screen opens, and the typed text is left in place.
			ToastFactory.getToast(getActivity(), "提交失败,您还没有登录").show();
			startActivity(new Intent(getActivity(), TabLoginFragmentActivity.class));
		} else {
			// 获取
			String content = mEditUp.getText().toString();
			String contentEnd = mEditDown.getText().toString();
			// Both parts are required, and neither is trimmed, so a field holding only spaces
			// passes this check.
			if (content.isEmpty() || contentEnd.isEmpty()) {
				ToastFactory.getToast(getActivity(), "您还没有输入内容呢").show();
			} else {
				// The callbacks close this bar, even when onStop has dropped the shared reference.
				final CustomProgressBar progressBar = CustomProgressBar.getInstance(getActivity());
				progressBar.showProgress("上传中...");
				// The listener is set on the shared BmobPostUitl instance just before the request
				// below is issued.
				BmobPostUitl.getInstance().setOnSentPostListener(new BmobPostUitl.requestBmobForSentPost() {

					@Override
					public void onSuccess() {
						if (getActivity() == null) return; // the page was left while the upload ran
						ToastFactory.getToast(getActivity(), "上传成功").show();
						// The shared static index is reset to 0 before MainFragment replaces this
						// screen.
						App.slippingMenuCurrentIndex = 0;
						switchFragment(new MainFragment(), getString(R.string.app_name));
						progressBar.onCancel();
					}

					@Override
					public void onError() {
						if (getActivity() == null) return;
						ToastFactory.getToast(getActivity(), getString(R.string.update_failure)).show();
						progressBar.onCancel();
					}
				});
				// 提交
				BmobPostUitl.getInstance().requestBmobForSentPost(getActivity(), false, null, content, contentEnd);
			}
		}
	}

	/**
	 * @ClassName: textWatcherListener
	 * @Description: 输入字数限制
	 */
	private class textWatcherListener implements TextWatcher {
		/** 起始位置 记录光标 */
		private int editStart;
		/** 结束位置 */
		private int editEnd;
		/** 临时字符串 */
		private CharSequence temp;
		/** 最大限制输入长度 */
		private int maxLength;
		/**
		 * A value of 1 selects the upper field and counter, and any other value selects the lower
		 * ones.
		 */
		private int type;

		/**
		 * 
		 * @param maxLength
		 *            最大限制长度
		 * @param type
		 *            第几个editext
		 */
		private textWatcherListener(int maxLength, int type) {
			this.maxLength = maxLength;
			this.type = type;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// 记录输入内容
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		/**
		 * Example: with maxLength 100 and 95 characters, the counter reads 还能输入5个字.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			// 当前监听的输入框
			EditText editText = type == 1 ? mEditUp : mEditDown;
			// 获取光标所以在的位置
			editStart = editText.getSelectionStart();
			// 获取终点位置
			editEnd = editText.getSelectionEnd();
			// 如果当前字符长度还没有达到最大输入限制值
			if (temp.length() <= maxLength) {
				if (type == 1) {
					mMaxTipUp.setText("还能输入" + (maxLength - temp.length()) + "个字");
				} else {
					mMaxtipDown.setText("还能输入" + (maxLength - temp.length()) + "个字");
				}
				// 如果当前字符串已经达到最大输入限制
			} else {
				// 删除光标前一个字符
				s.delete(editStart - 1, editEnd);
				// Over the limit, delete removes the character before the cursor plus any selected
				// range up to editEnd. setText on the same field then fires this watcher again on
				// the shortened text, which refreshes the counter.
				int tempSelection = editStart;
				editText.setText(s);
				// 把光标移动到删除字符前
				editText.setSelection(tempSelection);
			}
		}
	}

	/**
	 * This runs on every stop, not only after an upload, and clears the static field so it no
	 * longer refers to a bar opened from this screen.
	 */
	@Override
	public void onStop() {
		if (CustomProgressBar.mCustomProgressBar != null) {
			CustomProgressBar.mCustomProgressBar = null;
		}
		super.onStop();
	}
}
