/*
 * Shows one user's profile header and their posts in a PullZoomListView, with the user given by
 * the "userObject" Intent extra. initListener reads that id, then setAdapter wires refresh and
 * load-more to BmobPostUitl and sends the first page request, and setUserInfo fills the header
 * through BmobUtil. dataCallback sets the listener that ends the list's refresh and load-more
 * states once posts arrive or fail. Post requests run only while the static UserCenterAdapter.type
 * is 0.
 */
package com.example.unknowntext.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.unknowntext.BaseActivity;
import com.example.unknowntext.R;
import com.example.unknowntext.adapter.UserCenterAdapter;
import com.example.unknowntext.adapter.UserInfoAdapter;
import com.example.unknowntext.bmobutil.BmobPostUitl;
import com.example.unknowntext.bmobutil.BmobUtil;
import com.example.unknowntext.custom.widget.PullZoomListView;
import com.example.unknowntext.data.User;
import com.example.unknowntext.util.NetUtils;
import com.example.unknowntext.util.PicUtil;
import com.example.unknowntext.util.StringUtil;
import com.example.unknowntext.util.ToastFactory;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	/** 导航栏返回按钮 **/
	private ImageView mBack;
	private View mHeadView;
	private ImageView mHeadPic;
	private ImageView mMore;
	private ImageView mHeadBg;
	private TextView mUserName;
	private ImageView mSex;
	private TextView mSignature;
	private PullZoomListView mUserInfoListView;
	private UserInfoAdapter mAdapter;
	/**
	 * Id of the profile owner; when null no header request is made and a failure toast is shown.
	 */
	private String userObject;

	@Override
	protected void initView() {
		setContentView(R.layout.user_info_listview);
		mUserInfoListView = (PullZoomListView) findViewById(R.id.user_info_list);
		mHeadView = mUserInfoListView.getHeadView();
		mBack = (ImageView) mHeadView.findViewById(R.id.user_center_back);
		mHeadBg = (ImageView) mHeadView.findViewById(R.id.user_center_head_bg);
		mHeadPic = (ImageView) mHeadView.findViewById(R.id.user_center_headpic);
		mUserName = (TextView) mHeadView
				.findViewById(R.id.user_center_username);
		mSignature = (TextView) mHeadView
				.findViewById(R.id.user_center_signature_text);
		mMore = (ImageView) mHeadView.findViewById(R.id.user_center_more);
		mSex = (ImageView) mHeadView.findViewById(R.id.user_center_sex);
		mUserInfoListView.getHeaderImageView().setImageResource(
				R.drawable.bg_user_center_two);
		mMore.setVisibility(View.GONE);

	}

	@Override
	protected void initListener() {
		mBack.setOnClickListener(this);
		mHeadPic.setOnClickListener(this);
		// Shows the refresh state at once; dataCallback's success or error handler clears it.
		mUserInfoListView.onStartRefresh(true);

		// Must be read before setAdapter and setUserInfo, which both pass it on.
		userObject = getIntent().getStringExtra("userObject");

		setAdapter();
		setUserInfo();

	}

	public void setAdapter() {
		mUserInfoListView
				.setOnRefreshListener(new PullZoomListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						setUserInfo();
						// The type flag is static and shared; when it is not 0 a pull only reloads
						// the header, not the posts.
						if (UserCenterAdapter.type == 0) {
							// 刷新时重新获取帖子数据
							BmobPostUitl.getInstance()
									.requestBmobForGetMyTextData(
											UserInfoActivity.this,
											false,
											0,
											BmobPostUitl.STATE_REFRESH,
											userObject, mUserInfoListView);
							// Here the listener is set after the request is sent, while the first
							// load in this method sets it before.
							dataCallback();

						}
					}
				});
		mUserInfoListView
				.setonLoadMoreListener(new PullZoomListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						if (UserCenterAdapter.type == 0) {
							// 加载下一页帖子数据
							BmobPostUitl.getInstance()
									.requestBmobForGetMyTextData(
											UserInfoActivity.this,
											false,
											BmobPostUitl.MyTextDataCurPage,
											BmobPostUitl.STATE_MORE,
											userObject, mUserInfoListView);
							// Load-more passes BmobPostUitl.MyTextDataCurPage and STATE_MORE, where refresh
							// passes 0 and STATE_REFRESH.
							dataCallback();

						}

					}
				});

		// First page: page 0 with STATE_REFRESH, the same arguments a pull-to-refresh uses.
		dataCallback();
		BmobPostUitl.getInstance().requestBmobForGetMyTextData(
				UserInfoActivity.this, false, 0,
				BmobPostUitl.STATE_REFRESH,
				userObject, mUserInfoListView);
		mAdapter = new UserInfoAdapter(this,wxapi);
		mUserInfoListView.setAdapter(mAdapter);
	}

	/**
	 * 设置用户信息
	 */
	private void setUserInfo() {
		if (userObject != null) {
			BmobUtil.getInstance().requestBmobForGetUserInfo(this, userObject,
					new BmobUtil.IgetUserInfoListener() {

						@Override
						public void onSuccess(User user) {
							// A null or empty nick falls back to the formatted username.
							if (user.getNick() != null
									&& !user.getNick().isEmpty()) {
								mUserName.setText(user.getNick());
							} else {
								mUserName.setText(StringUtil.userNameFormat(user
										.getUsername()));
							}
							// The avatar is fetched only when a headpic value is present and the
							// device is online, using the URL SignURL returns for that file.
							if (!user.getHeadpic().isEmpty()
									&& NetUtils.isConnected(UserInfoActivity.this)) {
								new PicUtil.AsyncTaskDownUserIcon(mHeadPic, user
										.getUsername())
										.execute(BmobUtil
												.getInstance()
												.SignURL(UserInfoActivity.this,
														user.getHeadpic(),
														user.getHeadpicFileName()));
							}
							mSignature.setText(user.getSignature());
							// A true sex flag shows the male icon, false the female one.
							mSex.setBackgroundResource(user.isSex() ? R.drawable.ic_user_male
									: R.drawable.ic_user_female);

						}

						@Override
						public void onFailure() {
							ToastFactory
									.getToast(UserInfoActivity.this, "获取用户信息失败")
									.show();
						}

					});
		} else {
			// Same toast as a failed request, so a missing id looks like a network failure.
			ToastFactory.getToast(UserInfoActivity.this, "获取用户信息失败").show();
		}
	}

	private void dataCallback() {
		// 获取刷新,加载更多后的数据
		BmobPostUitl.getInstance().setOnGetMyTextDataListener(
				new BmobPostUitl.requestBmobForGetMyTextData() {

					@Override
					public void onSuccess() {
						// 刷新UI,结束刷新和加载更多状态
						mUserInfoListView.invalidateViews();
						mUserInfoListView.onStartRefresh(false);
						mUserInfoListView.onRefreshComplete();
						mUserInfoListView.onLoadMoreComplete();
						mMore.setVisibility(View.GONE);

					}

					@Override
					public void onError() {
						ToastFactory.getToast(UserInfoActivity.this, "网络连接失败")
								.show();
						mUserInfoListView.onStartRefresh(false);
						mUserInfoListView.onRefreshComplete();
						mUserInfoListView.stopLoadMore();
						mMore.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes with the zoomout animation that other screens also use.
		case R.id.user_center_back:
			finish();
			overridePendingTransition(0, R.anim.zoomout);
			break;
		default:
			break;
		}
	}
}
