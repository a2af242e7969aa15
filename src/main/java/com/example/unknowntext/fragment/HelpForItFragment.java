/*
 * Shows one shared post at a time for the signed-in user to vote on as good or bad, then shows the
 * vote percentages and moves on to the next post. setData hides the page, asks BmobPostUitl for a
 * post, and in its callback fills the views and registers a swipe detector with MainActivity. A
 * vote goes through helpForIt, whose callback runs success; a long left swipe goes through
 * doResult. Both paths store the current post's id through Sputil and call setData again, which
 * passes that stored id into the next request. The isSlidding and sliddingTime fields tie the
 * delayed auto-advance after a vote to the swipe path.
 */
package com.example.unknowntext.fragment;

import android.content.Intent;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.example.unknowntext.BaseFragment;
import com.example.unknowntext.R;
import com.example.unknowntext.activity.MainActivity;
import com.example.unknowntext.bmobutil.BmobPostUitl;
import com.example.unknowntext.bmobutil.BmobUtil;
import com.example.unknowntext.custom.widget.CustomProgressBar;
import com.example.unknowntext.data.Checking;
import com.example.unknowntext.data.User;
import com.example.unknowntext.util.DateUtils;
import com.example.unknowntext.util.NetUtils;
import com.example.unknowntext.util.PicUtil;
import com.example.unknowntext.util.Sputil;
import com.example.unknowntext.util.StringUtil;
import com.example.unknowntext.util.ToastFactory;

public class HelpForItFragment extends BaseFragment implements OnClickListener {

	private GestureDetector gestureDetector;
	private MainActivity.MyOnTouchListener myOnTouchListener;
	private ProgressBar mGoodProBar;
	private ProgressBar mBadProBar;
	private ImageView mUserIcon;
	private LinearLayout mGoodLayout;
	private LinearLayout mBadLayout;
	private LinearLayout mGoodPercenLayout;
	private LinearLayout mBadPercenLayout;
	private LinearLayout mContentArea;
	private TextView mUserName;
	private TextView mGoodPercen;
	private TextView mBadPercen;
	private TextView mDate;
	private TextView mText;
	private TextView mTextEnd;
	private TextView mOpen;
	private TextView mTips;
	private TextView mGoodAnim;
	private TextView mBadAnim;
	private Checking checking;
	/**
	 * Set by helpForIt to the counts sent with the vote, which success then displays.
	 */
	private int checkedPeople;
	private int goodPercen;
	private int badPercen;
	/**
	 * Time of the last accepted swipe; 0 until then, so the first swipe always passes the 4000 ms
	 * check in doResult.
	 */
	private long sliddingTime;
	/**
	 * True once a swipe or onStop has happened, which stops the delayed reload posted by success.
	 */
	private boolean isSlidding;
	private Animation animation;
	/**
	 * Never changed in this class, so every request asks for page 0.
	 */
	private int currentPage = 0;

	@Override
	protected int setLayout() {
		return R.layout.fragment_helpforit;
	}

	@Override
	protected void initView(View view) {
		mGoodPercenLayout = (LinearLayout) view.findViewById(R.id.help_for_it_goodpercen_layout);
		mBadPercenLayout = (LinearLayout) view.findViewById(R.id.help_for_it_badpercen_layout);
		mContentArea = (LinearLayout) view.findViewById(R.id.content_area);
		mGoodProBar = (ProgressBar) view.findViewById(R.id.help_for_it_good_pro);
		mBadProBar = (ProgressBar) view.findViewById(R.id.help_for_it_bad_pro);
		mUserIcon = (ImageView) view.findViewById(R.id.help_for_it_headpic);
		mGoodLayout = (LinearLayout) view.findViewById(R.id.help_for_it_good_layout);
		mBadLayout = (LinearLayout) view.findViewById(R.id.help_for_it_bad_layout);
		mUserName = (TextView) view.findViewById(R.id.help_for_it_username);
		mGoodPercen = (TextView) view.findViewById(R.id.help_for_it_good_percen);
		mBadPercen = (TextView) view.findViewById(R.id.help_for_it_bad_percen);
		mDate = (TextView) view.findViewById(R.id.help_for_it_date);
		mText = (TextView) view.findViewById(R.id.help_for_it_text);
		mTextEnd = (TextView) view.findViewById(R.id.help_for_it_end);
		mOpen = (TextView) view.findViewById(R.id.help_for_it_open_text);
		mTips = (TextView) view.findViewById(R.id.help_for_it_tips);
		mGoodAnim = (TextView) view.findViewById(R.id.help_for_it_good_percen_anim);
		mBadAnim = (TextView) view.findViewById(R.id.help_for_it_bad_percen_anim);
	}

	@Override
	protected void initListener() {
		mOpen.setOnClickListener(this);
		mGoodLayout.setOnClickListener(this);
		mBadLayout.setOnClickListener(this);
		// Runs after the listeners are set, so the first post loads as soon as the page is ready.
		setData();
	}

	@SuppressWarnings("deprecation")
	private void setData() {
		mGoodPercenLayout.setVisibility(View.GONE);
		mBadPercenLayout.setVisibility(View.GONE);
		mGoodLayout.setVisibility(View.GONE);
		mBadLayout.setVisibility(View.GONE);
		mContentArea.setVisibility(View.GONE);
		mTips.setVisibility(View.GONE);
		CustomProgressBar.getInstance(getActivity())
				.showProgress(getString(R.string.loading));
		if (BmobUser.getCurrentUser(getActivity()) == null) {
			CustomProgressBar.getInstance(getActivity()).onCancel();
			ToastFactory.getToast(getActivity(),
					getString(R.string.not_login)).show();
			getActivity().overridePendingTransition(0, R.anim.zoomin);
			startActivity(new Intent(getActivity(),
					TabLoginFragmentActivity.class));
		} else {
			if (!NetUtils.isConnected(getActivity())) {
				CustomProgressBar.getInstance(getActivity()).onCancel();
				ToastFactory.getToast(getActivity(),
						getString(R.string.connetion_failure)).show();
			} else {

				// Resets the expand toggle's label for the new post, because mTextEnd is hidden
				// again in onSuccess.
				if (mOpen.getText().toString()
						.equals(getString(R.string.back_text)))
					mOpen.setText(getString(R.string.full_text));
				// The callback is registered before the request is sent, so the reply is delivered
				// to this fragment.
				BmobPostUitl.getInstance().setOnHelpForItListener(
						new BmobPostUitl.requestBmobForHelpForIt() {

							@Override
							public void onSuccess(Checking helpForIt) {
								CustomProgressBar.getInstance(getActivity())
										.onCancel();
								mContentArea.setVisibility(View.VISIBLE);
								User user = helpForIt.getAuthor();
								String url=BmobUtil.getInstance().SignURL(getActivity(), user.getHeadpic(), user.getHeadpicFileName());
								new PicUtil.AsyncTaskDownImg(mUserIcon)
										.execute(url);
								// Falls back to a formatted username when the nickname is empty.
								if (user.getNick().isEmpty())
									mUserName.setText(StringUtil
											.userNameFormat(user.getUsername()));
								else
									mUserName.setText(user.getNick());
								mDate.setText(
										DateUtils.getLastTime(helpForIt.getCreatedAt()));
								mText.setText(helpForIt.getText());
								// The blank lines push the ending text well below the main text
								// when it is expanded.
								mTextEnd.setText("\n\n\n\n\n\n"
										+ helpForIt.getTextend());
								mTextEnd.setVisibility(View.GONE);
								mGoodLayout.setVisibility(View.VISIBLE);
								mBadLayout.setVisibility(View.VISIBLE);
								mTips.setVisibility(View.VISIBLE);
								checking = helpForIt;
								// The detector is created only once a post has arrived, because
								// the touch listener below calls it and doResult reads checking.
								gestureDetector = new GestureDetector(
										getActivity(), onGestureListener);
								onTouchEvent();
							}

							@Override
							public void onError() {
								CustomProgressBar.getInstance(getActivity())
										.onCancel();
								// With no post loaded, the swipe listener is also removed from
								// MainActivity, so doResult cannot run against an old post.
								mContentArea.setVisibility(View.GONE);
								if (myOnTouchListener != null)
									((MainActivity) getActivity())
											.unregisterMyOnTouchListener();
								ToastFactory.getToast(getActivity(),
												getString(R.string.so_for_no_content))
										.show();
							}
						});
				BmobPostUitl.getInstance().requestBmobForHelpForIt(
						getActivity(), currentPage, new Sputil(getActivity()).getHelpForIt());
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_for_it_open_text:
			if (mTextEnd.getVisibility() == View.GONE) {
				// Toggles whether the ending text is shown and relabels the toggle to match.
				mOpen.setText("收起");
				mTextEnd.setVisibility(View.VISIBLE);
			} else {
				mOpen.setText("全文");
				mTextEnd.setVisibility(View.GONE);
			}
			break;
		case R.id.help_for_it_good_layout:
			// A vote sends the request and plays the "+1" animation on the chosen side right away,
			// without waiting for the server.
			helpForIt(true);
			mGoodAnim.setText("+1");
			startLikeAnim(mGoodAnim);
			break;
		case R.id.help_for_it_bad_layout:
			helpForIt(false);
			mBadAnim.setText("+1");
			startLikeAnim(mBadAnim);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Clears the swipe state so that the 3000 ms reload below will run unless a new swipe sets
	 * isSlidding again in the meantime.
	 */
	private void success() {
		isSlidding = false;
		sliddingTime = 0;
		mGoodPercenLayout.setVisibility(View.VISIBLE);
		mBadPercenLayout.setVisibility(View.VISIBLE);
		// Stores this post's id, which setData passes to the next request.
		new Sputil(getActivity()).setHelpForIt(checking.getObjectId());
		// Animates both bars up to the new percentages on a separate thread, while the labels are
		// set at once.
		new DoProgressBad(goodPercen, badPercen).start();
		mGoodPercen.setText(goodPercen + "%");
		mBadPercen.setText(badPercen + "%");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isSlidding) {
					setData();
					mGoodLayout.setClickable(true);
					mBadLayout.setClickable(true);
				}
			}
		}, 3000);
	}

	private void helpForIt(final boolean isGood) {
		// Both buttons stay disabled until the vote fails, a swipe happens, or the post-vote
		// reload re-enables them, so a post cannot be voted on twice.
		mGoodLayout.setClickable(false);
		mBadLayout.setClickable(false);
		BmobPostUitl.getInstance().setOnCheckItListener(
				new BmobPostUitl.requestBmobForCheckIt() {
					@Override
					public void onSuccess() {
						success();
					}

					@Override
					public void onError() {
						mGoodLayout.setClickable(true);
						mBadLayout.setClickable(true);
						ToastFactory.getToast(getActivity(), "网络错误").show();
					}

					@Override
					public void onComplete() {
						success();
					}
				});
		// The fields are pre-incremented in place, so they hold the sent values. For example, 10
		// people at 60% good and 40% bad become 11, 61 and 39 for a good vote, or 11, 59 and 41
		// for a bad one.
		checkedPeople = checking.getCheckedPeople();
		goodPercen = checking.getGoodPercen();
		badPercen = checking.getBadPercen();
		BmobPostUitl.getInstance().requestBmobForCheckIt(
				isGood, getActivity(), checking, ++checkedPeople,
				isGood ? ++goodPercen : --goodPercen,
				isGood ? --badPercen : ++badPercen);
	}

	public void onTouchEvent() {
		// Forwards every touch that MainActivity passes on to gestureDetector, which calls
		// onGestureListener.
		myOnTouchListener = new MainActivity.MyOnTouchListener() {
			public boolean onTouch(MotionEvent ev) {
				return gestureDetector.onTouchEvent(ev);
			}
		};
		((MainActivity) getActivity()).registerMyOnTouchListener(myOnTouchListener);
	}

	//	滑动手势监听器
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A negative value means a leftward fling. For example, a fling from x=500 to x=300
			// gives -200, which is past the -180 pixel threshold and skips to the next post.
			float slidingDistance = e2.getX() - e1.getX();
			System.out.println(slidingDistance);
			if (slidingDistance < -180) {
				doResult(0);
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	};
	
	/**
	 * 滑动事件处理
	 */
	public void doResult(int action) {
		switch (action) {
		case 0:
			// Accepts at most one swipe every 4000 ms. A faster second swipe is ignored.
			if (System.currentTimeMillis() - sliddingTime > 4000) {
				sliddingTime = System.currentTimeMillis();
				// Marks the post as handled without a vote, so the next request moves past it.
				new Sputil(getActivity()).setHelpForIt(checking.getObjectId());
				// Set before setData, so a reload that success posted for a vote on this post will
				// not run again.
				isSlidding = true;
				setData();
				mGoodLayout.setClickable(true);
				mBadLayout.setClickable(true);
			}
			break;
		}
	}
	public void startLikeAnim(final TextView textview) {
		// The label is shown, animated, and then hidden after 1400 ms.
		animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.like_animation);
		textview.setVisibility(View.VISIBLE);
		textview.startAnimation(animation);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				textview.setVisibility(View.INVISIBLE);
			}
		}, 1400);

	}
	
	private class DoProgressBad extends Thread {
		private int i;
		private int good_percen;
		private int bad_percen;

		private DoProgressBad(int good_percen, int bad_percen) {
			this.good_percen = good_percen;
			this.bad_percen = bad_percen;
		}

		@Override
		public void run() {
			super.run();
			// Counts one step every 20 ms up to the larger of the two values, and each bar stops
			// at its own value. For 61 and 39, both bars rise together to 39, then only the good
			// bar continues to 61, which takes about 1.2 seconds in all.
			while (i < good_percen || i < bad_percen) {
				i++;
				if (i <= good_percen)
					mGoodProBar.setProgress(i);
				if (i <= bad_percen)
					mBadProBar.setProgress(i);
				try {
					Thread.sleep(20);
				} catch (Exception e) {
				}
			}
		}

	}
	
	@Override
	public void onStop() {
		// Removes the swipe hook and sets isSlidding, so neither a swipe nor the pending post-vote
		// reload acts on the stopped fragment.
		if (myOnTouchListener != null)
			((MainActivity) getActivity()).unregisterMyOnTouchListener();
		if (CustomProgressBar.mCustomProgressBar != null)
			CustomProgressBar.mCustomProgressBar = null;
		isSlidding = true;
		super.onStop();
	}

}
