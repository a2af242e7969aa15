/*
 * Binds the shared App.userInfo list of posts to the personal-center list, one recycled row per
 * post showing its text, fold-out ending, time and like, comment and share counts. getView caches
 * each row's views in a ViewHolder, fills them through setCheckData and the count checks, then
 * attaches click listeners for comments, likes, folding and sharing. Like state comes from the
 * local database, and likes and shares are reported through BmobUtil. Liking and every share
 * target except Weibo first require a logged-in BmobUser; otherwise the user sees a toast, and
 * share targets also open the login screen.
 */
package com.example.unknowntext.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.example.unknowntext.App;
import com.example.unknowntext.R;
import com.example.unknowntext.activity.CommentActivity;
import com.example.unknowntext.activity.UserInfoActivity;
import com.example.unknowntext.bmobutil.BmobUtil;
import com.example.unknowntext.custom.widget.ShareAlertDialog;
import com.example.unknowntext.data.MainData;
import com.example.unknowntext.data.User;
import com.example.unknowntext.db.DatabaseUtil;
import com.example.unknowntext.fragment.TabLoginFragmentActivity;
import com.example.unknowntext.util.DateUtils;
import com.example.unknowntext.util.ShareUtil;
import com.example.unknowntext.util.StringUtil;
import com.example.unknowntext.util.ToastFactory;
import com.example.unknowntext.wxapi.WXEntryActivity;
import com.example.unknowntext.wxapi.WXUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;

// 个人中心的适配器
public class UserInfoAdapter extends BaseAdapter {

	/**
	 * Host activity: used for strings, starting activities, the database, toasts and the share
	 * dialog.
	 */
	private UserInfoActivity mActivity;
	private LayoutInflater inflater;
	/**
	 * WeChat API handle, passed to each new WXUtils when sharing to WeChat.
	 */
	private IWXAPI wxapi;

	public UserInfoAdapter(UserInfoActivity activity, IWXAPI wxapi) {
		this.wxapi = wxapi;
		this.mActivity = activity;
		// Built once here so that getView does not create an inflater for every row.
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// Reads the global list on each call, so changes to App.userInfo appear after the adapter
		// is notified.
		return App.userInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return App.userInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}


	/*
	 * 点赞动画
	 */
	private Animation animation;

	/**
	 * Only a new row inflates its layout and looks up its views; a recycled row takes its
	 * ViewHolder from the tag. Because rows are reused, every value below is set in both branches
	 * of each check, so no state carries over from an earlier post.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the root's layout parameters from XML are not
			// applied.
			convertView = inflater.inflate(
					R.layout.user_center_listview_content, null);
			holder.text = (TextView) convertView
					.findViewById(R.id.user_center_text);
			holder.textEnd = (TextView) convertView
					.findViewById(R.id.user_center_text_end);
			holder.open = (TextView) convertView
					.findViewById(R.id.user_center_open_text);
			holder.date = (TextView) convertView
					.findViewById(R.id.user_center_date);
			holder.likeNum = (TextView) convertView
					.findViewById(R.id.user_center_like_num);
			holder.likeAnim = (TextView) convertView
					.findViewById(R.id.user_center_like_anim);
			holder.commentNum = (TextView) convertView
					.findViewById(R.id.user_center_comment_num);
			holder.shareNum = (TextView) convertView
					.findViewById(R.id.user_center_share_num);
			holder.commentImg = (ImageView) convertView
					.findViewById(R.id.user_center_comment);
			holder.shareImg = (ImageView) convertView
					.findViewById(R.id.user_center_share);
			holder.likeImg = (ImageView) convertView
					.findViewById(R.id.user_center_like);
			holder.like_layout = (LinearLayout) convertView
					.findViewById(R.id.user_center_like_layout);
			holder.comment_layout = (LinearLayout) convertView
					.findViewById(R.id.user_center_comment_layout);
			holder.share_layout = (LinearLayout) convertView
					.findViewById(R.id.user_center_share_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MainData mData = App.userInfo.get(position);

		setCheckData(holder, mData);

		// A zero count shows a label string instead of a number, e.g. 0 comments shows
		// R.string.comment and 3 shows "3".
		if (mData.getCommentCount() > 0) {
			holder.commentNum.setText(mData.getCommentCount().toString());
		} else {
			holder.commentNum.setText(mActivity.getString(R.string.comment));
		}

		if (mData.getShare() > 0) {
			holder.shareNum.setText(mData.getShare().toString());
		} else {
			holder.shareNum.setText(mActivity.getString(R.string.share));
		}

		if (mData.getPraise() > 0) {
			holder.likeNum.setText(mData.getPraise().toString());
		} else {
			holder.likeNum.setText(mActivity.getString(R.string.love));
		}

		// The local database decides whether this post counts as liked. That sets the pressed or
		// normal heart and its text color.
		if (DatabaseUtil.getInstance(mActivity).isPraise(mData)) {
			holder.likeImg.setBackgroundResource(R.drawable.ic_love_pressed);
			holder.likeNum.setTextColor(Color.parseColor("#e64040"));
		} else {
			holder.likeImg.setBackgroundResource(R.drawable.ic_love_normal);
			holder.likeNum.setTextColor(Color.parseColor("#cccccc"));
		}

		share(holder,mData);
		
		holder.comment_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Comment data is cleared before CommentActivity opens, so comments from the
				// previous post are not shown. The position is passed along with the post.
				App.commentData.clear();
				Intent intent = new Intent(mActivity, CommentActivity.class);
				intent.putExtra("data", mData);
				intent.putExtra("position", position);
				mActivity.startActivity(intent);
			}
		});

		// A final copy of the holder, so the anonymous listeners below can reach this row's views.
		final ViewHolder holderFinal = holder;
		holder.like_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				User user = BmobUser.getCurrentUser(mActivity, User.class);
				if (user == null) {
					ToastFactory.getToast(mActivity,
							mActivity.getString(R.string.not_login)).show();
					return;
				}
				// A like is only sent when the database says the post is not yet liked. The row
				// then shows praise plus one (4 becomes "5") at once and plays the floating
				// animation.
				if (!DatabaseUtil.getInstance(mActivity).isPraise(mData)) {
					holderFinal.likeNum.setText((mData.getPraise() + 1) + "");
					holderFinal.likeImg
							.setBackgroundResource(R.drawable.ic_love_pressed);
					holderFinal.likeNum.setTextColor(Color.parseColor("#e64040"));

					BmobUtil.getInstance().requestBmobForPraise(mActivity,
							mData);
					startLikeAnim(holderFinal.likeAnim);
				}
			}
		});

		// Recycled rows may have been left expanded, so every bind resets the fold to collapsed
		// with the label "全文".
		holder.open.setText("全文");
		holder.textEnd.setVisibility(View.GONE);

		holder.open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle is posted to the view's queue, and it flips between showing the
				// ending with "收起" and hiding it with "全文".
				holderFinal.textEnd.post(new Runnable() {
					public void run() {
						if (holderFinal.textEnd.getVisibility() == View.GONE) {
							holderFinal.open.setText("收起");
							holderFinal.textEnd.setVisibility(View.VISIBLE);
						} else {
							holderFinal.open.setText("全文");
							holderFinal.textEnd.setVisibility(View.GONE);
						}
					}
				});
			}
		});

		return convertView;
	}

	/**
	 * Sets the main text with two trailing newlines and the time since creation. It loads the
	 * ending with six leading newlines but keeps it hidden until the open label is tapped.
	 */
	public void setCheckData(ViewHolder holder, MainData mData) {
		// 设置文本内容
		holder.text.setText(mData.getText() + "\n\n");
		// 设置创建时间
		holder.date.setText(DateUtils.getLastTime(mData.getCreatedAt()));
		// 设置折叠的后半部分文本
		String textEnd = mData.getTextend();
		holder.textEnd.setText("\n\n\n\n\n\n" + textEnd);
		holder.textEnd.setVisibility(View.GONE);
	}

	public void startLikeAnim(final TextView textview) {
		// Loads a fresh animation on each like and stores it in the shared field, overwriting the
		// previous one.
		animation = AnimationUtils.loadAnimation(mActivity, R.anim.like_animation);
		textview.setVisibility(View.VISIBLE);
		textview.startAnimation(animation);

		Handler handle = new Handler();
		// The Handler posts to the calling thread's looper, and the like label is hidden again
		// 1400 ms after the animation starts.
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				textview.setVisibility(View.INVISIBLE);
			}
		}, 1400);
	}

	/*
	 * 分享
	 */
	private void share(final ViewHolder holder, final MainData mData) {
		// Each tap registers a new success callback on WXEntryActivity and a new listener on the
		// single dialog instance, so the most recent row's post is what gets shared and counted.
		holder.share_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WXEntryActivity
						.setOnShareResult(new WXEntryActivity.ShareResultCallBack() {

							@Override
							public void onShareSucceed() {
								// On success the row shows the share count plus one and reports
								// the share through BmobUtil.
								holder.shareNum.setText((mData.getShare() + 1)
										+ "");
								BmobUtil.getInstance().requereBmobForShare(
										mActivity, mData);
							}
						});
				// The dialog is shown first and its listener is replaced afterwards. Both calls go
				// through getInstance, so they work on the same dialog.
				ShareAlertDialog.getInstance(mActivity).showDialog();
				ShareAlertDialog.getInstance(mActivity)
						.setShareListener(new ShareAlertDialog.shareCallBack() {
							@Override
							public void wxPyOnClick() {
								if (BmobUser.getCurrentUser(mActivity) != null) {
									// Builds the shared text from the main text and its ending.
									// This target passes false, and wxFriendOnClick passes true,
									// to updateWXStatus.
									new WXUtils(wxapi).updateWXStatus(
											StringUtil.createUnknownText(
													mData.getText(),
													mData.getTextend()),
											"点开全文", false);
								} else {
									ToastFactory.getToast(mActivity,
											"请先登录,再进行分享").show();
									mActivity.startActivity(new Intent(
											mActivity,
											TabLoginFragmentActivity.class));
								}
							}

							@Override
							public void wxFriendOnClick() {
								if (BmobUser.getCurrentUser(mActivity) != null) {
									new WXUtils(wxapi).updateWXStatus(
											StringUtil.createUnknownText(
													mData.getText(),
													mData.getTextend()),
											"点开全文", true);
								} else {
									ToastFactory.getToast(mActivity,
											"请先登录,再进行分享").show();
									mActivity.startActivity(new Intent(
											mActivity,
											TabLoginFragmentActivity.class));
								}
							}

							@Override
							public void weiBoOnClick() {
								if (BmobUser.getCurrentUser(mActivity) == null) {
									ToastFactory.getToast(mActivity,
											"请先登录,再进行分享").show();
									mActivity.startActivity(new Intent(
											mActivity,
											TabLoginFragmentActivity.class));
								}
							}

							@Override
							public void snsOnClick() {
								if (BmobUser.getCurrentUser(mActivity) != null) {
									// Sends the same combined text by SMS through ShareUtil.
									ShareUtil.sendSMS(StringUtil
											.createUnknownText(mData.getText(),
													mData.getTextend()),
											mActivity);
								} else {
									ToastFactory.getToast(mActivity,
											"请先登录,再进行分享").show();
									mActivity.startActivity(new Intent(
											mActivity,
											TabLoginFragmentActivity.class));
								}
							}

							@Override
							public void emailOnClick() {
								if (BmobUser.getCurrentUser(mActivity) != null) {
									// Sends the combined text by mail through ShareUtil.
									ShareUtil
											.sendMail(
													mActivity,
													StringUtil
															.createUnknownText(
																	mData.getText(),
																	mData.getTextend()));
								} else {
									ToastFactory.getToast(mActivity,
											"请先登录,再进行分享").show();
									mActivity.startActivity(new Intent(
											mActivity,
											TabLoginFragmentActivity.class));
								}
							}
						});
			}
		});
	}

	// 存放控件
	public static class ViewHolder {
		/**
		 * Views of a single row, looked up once in getView and kept in the row's tag.
		 */
		TextView text,open, textEnd;
		TextView date;
		TextView likeNum, commentNum, shareNum;
		ImageView commentImg, shareImg, likeImg;
		CheckBox delete;
		LinearLayout like_layout, share_layout, comment_layout;
		TextView likeAnim;
	}
}
