/*
 * Shows an about screen. initView binds the views, and initListener wires the back button, sets
 * the title, hides the submit icon and calls setData. setData asks Bmob for About records only
 * when the network is connected, then fills the content and version views from the first record.
 */
package com.example.unknowntext.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.example.unknowntext.BaseActivity;
import com.example.unknowntext.R;
import com.example.unknowntext.util.NetUtils;

import java.util.List;

/**
 * 
 * @ClassName: AboutActivity
 * @Description: 关于界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	// 标题
	private TextView mActionbarTitle;
	// 返回按钮
	private ImageView mActionbarBack;
	// 提交
	private ImageView mActionbarCommit;

	private TextView mContent;

	private TextView mVersion;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_about);
		mActionbarTitle = (TextView) findViewById(R.id.action_bar_title);
		mActionbarBack = (ImageView) findViewById(R.id.action_bar_back);
		mActionbarCommit = (ImageView) findViewById(R.id.action_bar_submit);
		mContent = (TextView) findViewById(R.id.about_content);
		mVersion = (TextView) findViewById(R.id.about_version);
	}

	@Override
	protected void initListener() {
		mActionbarBack.setOnClickListener(this);
		mActionbarTitle.setText("关于");
		mActionbarCommit.setVisibility(View.GONE);
		setData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Record type the query returns; only its content and version fields are read into the screen.
	 */
	public class About extends BmobObject {
		private static final long serialVersionUID = 1L;
		private String content;
		private String version;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

	}

	public void setData() {
		// When offline no request is made, and the text views keep whatever the layout gives them.
		if (NetUtils.isConnected(this)) {
			// No conditions are added, so records of this type come back unfiltered, and only the
			// first one is shown.
			BmobQuery<About> query = new BmobQuery<About>();
			query.findObjects(this, new FindListener<About>() {

				@Override
				public void onSuccess(List<About> data) {
					// A null or empty result leaves both views unchanged.
					if (data == null || data.isEmpty()) {
						return;
					}
					mContent.setText(data.get(0).getContent());
					mVersion.setText(data.get(0).getVersion());
				}

				// Errors are ignored; the views keep their current text.
				@Override
				public void onError(int errorCode, String message) {

				}
			});
		}
	}
}
