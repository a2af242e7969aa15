/*
 * Settings screen whose buttons clear caches, share the app, open feedback and about pages, check
 * for updates and log out, all dispatched in onClick by view id. Cache clearing runs on a worker
 * thread and reports back through handler, which shows a completion message and closes the
 * progress bar after fixed delays. Sharing first loads the download link from a Bmob AppVersion
 * row, then opens ShareAlertDialog, whose callbacks send one shared text to each target. onStop
 * clears the static ShareAlertDialog and CustomProgressBar references.
 */
package com.example.unknowntext.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.BmobUpdateListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.update.BmobUpdateAgent;
import cn.bmob.v3.update.UpdateResponse;

import com.example.unknowntext.App;
import com.example.unknowntext.BaseFragment;
import com.example.unknowntext.R;
import com.example.unknowntext.activity.AboutActivity;
import com.example.unknowntext.activity.FeedBackActivity;
import com.example.unknowntext.custom.widget.CustomProgressBar;
import com.example.unknowntext.custom.widget.ShareAlertDialog;
import com.example.unknowntext.util.NetUtils;
import com.example.unknowntext.util.ShareUtil;
import com.example.unknowntext.util.ToastFactory;
import com.example.unknowntext.wxapi.WXEntryActivity;
import com.example.unknowntext.wxapi.WXUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @ClassName: SettingFragment
 * @Description: 设置界面
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

	/** 清理缓存,分享,反馈 */
	private Button mClearCache, mShare, mFeedBack;

	/** 退出 */
	private Button mExit;

	/** 关于 */
	private Button mAbout;

	/** 检测更新 */
	private Button mUpdate;

	/** 清除缓存 */
	private ImageLoader imageLoader;

	@Override
	protected int setLayout() {
		return R.layout.fragment_setting;
	}

	@Override
	protected void initView(View view) {
		mClearCache = (Button) view.findViewById(R.id.setting_clear_cache);
		mShare = (Button) view.findViewById(R.id.setting_share);
		mFeedBack = (Button) view.findViewById(R.id.setting_feeback);
		mAbout = (Button) view.findViewById(R.id.setting_about);
		mExit = (Button) view.findViewById(R.id.setting_exit);
		mUpdate = (Button) view.findViewById(R.id.setting_check_update);
		// ImageLoader.getInstance returns the process-wide loader, so clearing through it empties
		// the caches that the whole app uses.
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	protected void initListener() {
		mClearCache.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mFeedBack.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mExit.setOnClickListener(this);
		mUpdate.setOnClickListener(this);

		// 如果没有登录就隐藏退出按钮
		if (BmobUser.getCurrentUser(getActivity()) == null) {
			// Visibility is decided once, when the listeners are set, and is not updated while
			// this screen stays open.
			mExit.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 清除缓存
		case R.id.setting_clear_cache:
			// The bar opened here is closed later by handler, after ClearCacheThread finishes.
			CustomProgressBar.getInstance(getActivity()).showProgress("正在清理缓存...");
			new ClearCacheThread().start();
			break;

		// 反馈
		case R.id.setting_feeback:
			startActivity(new Intent(getActivity(), FeedBackActivity.class));
			// The transition is applied right after startActivity: 0 gives no enter animation, and
			// zoomin is used for exit.
			getActivity().overridePendingTransition(0, R.anim.zoomin);
			break;
		// 检测更新
		case R.id.setting_check_update:
			// 检测是否有网
			if (!NetUtils.isConnected(getActivity())) {
				ToastFactory.getToast(getActivity(), getString(R.string.connetion_failure)).show();
			} else {
				BmobUpdateAgent.setUpdateListener(new BmobUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
						// Only status 1 gets a toast here, and every other status is ignored by
						// this listener.
						switch (updateStatus) {
						case 1: // 版本无更新
							ToastFactory.getToast(getActivity(), "暂无更新").show();
							break;
						default:
							break;
						}
					}
				});
				// 非wifi环境也可强制更新
				BmobUpdateAgent.setUpdateOnlyWifi(false);
				// The listener and the Wi-Fi flag are set before update so that they apply to this
				// check.
				BmobUpdateAgent.update(getActivity());
			}
			break;
		// 分享
		case R.id.setting_share:
			// 检测是否有网
			if (NetUtils.isConnected(getActivity())) {
				share();
			} else {
				ToastFactory.getToast(getActivity(), getString(R.string.connetion_failure)).show();
			}
			break;
		// 关于
		case R.id.setting_about:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			getActivity().overridePendingTransition(0, R.anim.zoomin);
			break;
		// 退出
		case R.id.setting_exit:
			// 退出当前账户
			BmobUser.logOut(getActivity());
			// 清空所有缓存数据
			App.checkingData.clear();
			App.checkedFailureData.clear();
			App.checkedSuccessData.clear();
			App.myCommentData.clear();
			App.likesData.clear();
			// After logout, the account's App data collections are emptied so nothing from the
			// previous account remains. Then the main list is shown.
			switchFragment(new MainFragment(), getActivity(), "点开全文");
			break;
		default:
			break;
		}
	}

	/**
	 * 分享
	 */
	private void share() {
		BmobQuery<AppVersion> query = new BmobQuery<AppVersion>();
		// The row id is fixed, so sharing depends on that single AppVersion record existing.
		query.addWhereEqualTo("objectId", "0cdbc794eb");
		query.findObjects(getActivity(), new FindListener<AppVersion>() {

			// This expects the row to exist: data.get(0) throws on an empty result. On onError
			// the share dialog never opens and the connection message is shown.
			@Override
			public void onSuccess(List<AppVersion> data) {
				// App下载url
				final String url = data.get(0).getAndroid_url();
				// Every share target gets this same text with the URL appended as is, so a null
				// URL shows up as the word null.
				final String content = "发现一个很有趣的App，赶快来下载吧！下载地址: " + url;
				// The replacement share-result callback does nothing, so a completed WeChat share
				// has no follow-up here.
				WXEntryActivity.setOnShareResult(new WXEntryActivity.ShareResultCallBack() {

					@Override
					public void onShareSucceed() {

					}
				});
				// Both calls go through ShareAlertDialog.getInstance, whose static
				// mShareAlertDialog field onStop clears.
				ShareAlertDialog.getInstance(getActivity()).showDialog();
				ShareAlertDialog.getInstance(getActivity()).setShareListener(new ShareAlertDialog.shareCallBack() {

					@Override
					public void wxPyOnClick() {
						// 分享给朋友圈
						new WXUtils(wxapi).shareImageAndTextToWx(getActivity(), content, url, "点开全文", false);
					}

					@Override
					public void wxFriendOnClick() {
						// 分享给微信好友
						new WXUtils(wxapi).shareImageAndTextToWx(getActivity(), content, url, "点开全文", true);
					}

					@Override
					public void weiBoOnClick() {
					}

					@Override
					public void snsOnClick() {
						// 分享到短信
						ShareUtil.sendSMS(content, getActivity());
					}

					@Override
					public void emailOnClick() {
						// 分享到邮箱
						ShareUtil.sendMail(getActivity(), content);
					}
				});

			}

			@Override
			public void onError(int errorCode, String message) {
				// Any query error gets the same connection-failure message, whatever its
				// errorCode.
				ToastFactory.getToast(getActivity(), getString(R.string.connetion_failure)).show();
			}
		});
	}

	/**
	 * 清除缓存
	 * 
	 */
	private class ClearCacheThread extends Thread {

		@Override
		public void run() {
			// This runs off the main thread, so clearing the disk cache does not block the UI.
			// Views are not touched here; what 0 is posted to handler instead.
			super.run();
			// 清除Bmob缓存
			BmobQuery.clearAllCachedResults(getActivity());
			// 清除ImageLoader缓存
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();
			Message msg = new Message();
			msg.what = 0;
			// Timing: 1200 ms after clearing ends, handler shows 清理完成, and 1000 ms after that the
			// bar closes, about 2.2 s in total.
			handler.sendMessageDelayed(msg, 1200);
		}
	}

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * the fragment, and the worker thread posts to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				CustomProgressBar.getInstance(getActivity()).showProgress("清理完成");
				// The same handler schedules the cancel, so completion text and dismissal both run
				// on its looper.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// 取消进度条
						CustomProgressBar.getInstance(getActivity()).onCancel();
					}
				}, 1000);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 远程数据库获取更新信息的Bean
	 * 
	 */
	class AppVersion extends BmobObject {
		private static final long serialVersionUID = 1L;
		/**
		 * share reads this through getAndroid_url to build the download link.
		 */
		private String android_url;

		public String getAndroid_url() {
			return android_url;
		}

		public void setAndroid_url(String android_url) {
			this.android_url = android_url;
		}

	}

	/**
	 * Both static references are cleared on every stop, whether or not a dialog or bar was opened
	 * from this screen.
	 */
	@Override
	public void onStop() {
		if (ShareAlertDialog.mShareAlertDialog != null) {
			ShareAlertDialog.mShareAlertDialog = null;
		}
		if (CustomProgressBar.mCustomProgressBar != null) {
			CustomProgressBar.mCustomProgressBar = null;
		}
		super.onStop();
	}
}
