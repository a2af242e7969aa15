/*
 * Collects free-text feedback and submits it through BmobElseUtil when the title bar's submit icon
 * is tapped. On success the returned Feedback is appended to the shared App.feedback list and the
 * screen closes. On failure the screen stays open with the text intact, so it can be sent again.
 */
package com.example.unknowntext.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.unknowntext.App;
import com.example.unknowntext.BaseActivity;
import com.example.unknowntext.R;
import com.example.unknowntext.bmobutil.BmobElseUtil;
import com.example.unknowntext.custom.widget.CustomProgressBar;
import com.example.unknowntext.data.Feedback;

/**
 * 意见反馈: 输入内容后点击标题栏的提交发送
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mActionBarBack, mActionBarSubmit;
	private TextView mActionBarTitle;
	private EditText mFeedbackEdit;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_feedback);
		mActionBarBack = (ImageView) findViewById(R.id.action_bar_back);
		mActionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		mActionBarSubmit = (ImageView) findViewById(R.id.action_bar_submit);
		mFeedbackEdit = (EditText) findViewById(R.id.feedback_edit);
	}

	@Override
	protected void initListener() {
		mActionBarBack.setOnClickListener(this);
		mActionBarSubmit.setOnClickListener(this);
		mActionBarTitle.setText("意见反馈");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			finish();
			overridePendingTransition(R.anim.zoomout, 0);
			break;
		case R.id.action_bar_submit:
			sendFeedback();
			break;
		}
	}

	private void sendFeedback() {
		String content = mFeedbackEdit.getText().toString().trim();
		// Whitespace-only input counts as empty, because the text is trimmed first.
		if (content.isEmpty()) {
			toast("您还没有输入内容呢");
			return;
		}
		CustomProgressBar.getInstance(this).showProgress("提交中...");
		// The listener is placed on the singleton before the request is made, so it is in place
		// when the result arrives.
		BmobElseUtil.getInstance().setOnSendFeedbackListener(new BmobElseUtil.requstBmobForSendFeedback() {
			@Override
			public void onSuccess(Feedback feedback) {
				CustomProgressBar.getInstance(FeedBackActivity.this).onCancel();
				App.feedback.add(feedback);
				toast("反馈成功,感谢您的支持");
				finish();
				overridePendingTransition(R.anim.zoomout, 0);
			}

			@Override
			public void onError() {
				CustomProgressBar.getInstance(FeedBackActivity.this).onCancel();
				toast("反馈失败,请稍后再试");
			}
		});
		BmobElseUtil.getInstance().requstBmobForSendFeedback(this, content);
	}

	@Override
	public void onStop() {
		// Clears the shared progress dialog so the next getInstance builds one for a live screen.
		if (CustomProgressBar.mCustomProgressBar != null) {
			CustomProgressBar.mCustomProgressBar = null;
		}
		super.onStop();
	}
}
