/*
 * Shows the signed-in user's own posts in a pull-zoom list, in three tabs backed by the shared
 * lists App.checkedSuccessData, App.checkingData and App.checkedFailureData. The static field type
 * picks the tab, and row 0 is always the tab header, so every content row maps to list index
 * position - 1. A tab click sets type, restyles the header and sets a brand-new adapter on the
 * list, which also clears the static selection lists. When a tab's list is empty it is loaded
 * through BmobPostUitl, whose success callback installs a fresh adapter again. Each row binds the
 * like, comment, share, expand and delete-checkbox handlers for its entry.
 */
package com.example.unknowntext.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.example.unknowntext.App;
import com.example.unknowntext.R;
import com.example.unknowntext.activity.CommentActivity;
import com.example.unknowntext.activity.UserInfoCenterActivity;
import com.example.unknowntext.activity.reupdateActivity;
import com.example.unknowntext.bmobutil.BmobPostUitl;
import com.example.unknowntext.bmobutil.BmobPostUitl.requestBmobForGetCheckingData;
import com.example.unknowntext.bmobutil.BmobUtil;
import com.example.unknowntext.custom.widget.PullZoomListView;
import com.example.unknowntext.custom.widget.ShareAlertDialog;
import com.example.unknowntext.custom.widget.ShareAlertDialog.shareCallBack;
import com.example.unknowntext.data.Checking;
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

import java.util.ArrayList;
import java.util.List;

public class UserCenterAdapter extends BaseAdapter
{
	/**
	 * Value returned by getViewTypeCount; getItemViewType only ever produces 0 (header) or 1
	 * (content row).
	 */
	private final int MAX_TYPE_LAYOUT = 3;
	private final int DIVIDER_TYPE = 0;
	/** 选择按钮所调状态值 */
	public static int type = 0;
	/**
	 * Object ids of rows ticked for deletion, kept in the same order as checkedItems; static, so
	 * the activity can read them without holding this adapter.
	 */
	public static List<String> checkedDeleteId;
	/**
	 * The row objects themselves (MainData or Checking, depending on the tab) ticked for deletion,
	 * parallel to checkedDeleteId.
	 */
	public static List<Object> checkedItems;
	private IWXAPI wxapi;
	private LayoutInflater inflater;
	private UserInfoCenterActivity mActivity;
	private PullZoomListView mUserCenterListView;
	private Animation animation;

	/**
	 * A new instance is built on every tab switch and every data reload, so anything kept per
	 * instance lasts only until the next switch; the shared state lives in the static fields and
	 * in App.
	 */
	public UserCenterAdapter(UserInfoCenterActivity mActivity,
			IWXAPI wxapi, PullZoomListView mUserCenterListView)
	{

		this.wxapi = wxapi;
		this.mActivity = mActivity;
		this.mUserCenterListView = mUserCenterListView;
		// Both selection lists are replaced here, so installing any new adapter drops every
		// pending delete selection.
		UserCenterAdapter.checkedDeleteId = new ArrayList<String>();
		UserCenterAdapter.checkedItems = new ArrayList<Object>();
		inflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getItemViewType(int position)
	{
		// Position 0 is the tab header in every tab; every other position is a post row.
		if (position == 0)
		{
			return DIVIDER_TYPE;
		} else
		{
			return 1;
		}
	}

	@Override
	public int getViewTypeCount()
	{
		return MAX_TYPE_LAYOUT;
	}

	@Override
	public int getCount()
	{
		// One extra row is always counted for the header, so a null list still yields 1 row and a
		// list of 5 yields 6. An unknown type falls through to 0 rows.
		switch (type)
		{
		case 0:
			return App.checkedSuccessData == null ? 1 : App.checkedSuccessData
					.size() + 1;
		case 1:
			return App.checkingData == null ? 1 : App.checkingData.size() + 1;
		case 2:
			return App.checkedFailureData == null ? 1
					: App.checkedFailureData.size() + 1;

		}
		return 0;
	}

	@Override
	public Object getItem(int position)
	{
		Object object = null;
		switch (type)
		{
		case 0:

			object = App.checkedSuccessData.get(position);
			break;
		case 1:
			object = App.checkingData.get(position);
			break;
		case 2:
			object = App.checkedFailureData.get(position);
			break;
		}
		return object;
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the raw list position, header included, so the header's id is 0.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		DividerHolder dividerHolder = null;
		int viewType = getItemViewType(position);
		// The header and post rows use different layouts and holder classes, and the view type
		// keeps a recycled view from being reused for the other kind.
		if (viewType == DIVIDER_TYPE)
		{

			// A recycled convertView already carries its holder in its tag, so the findViewById
			// lookups run only when the view is first inflated.
			if (convertView == null)
			{
				dividerHolder = new DividerHolder();
				convertView = inflater.inflate(R.layout.user_center_listview_tab_content, null);
				dividerHolder.checkedSuccess = (RadioButton) convertView.findViewById(R.id.user_center_checked_success);
				dividerHolder.checking = (RadioButton) convertView.findViewById(R.id.user_center_checking);
				dividerHolder.checkedFailure = (RadioButton) convertView.findViewById(R.id.user_center_checked_failure);
				dividerHolder.checkedSuccessView = convertView.findViewById(R.id.checked_success_view);
				dividerHolder.checkingView = convertView.findViewById(R.id.checking_view);
				dividerHolder.checkedFailureView = convertView.findViewById(R.id.checked_failure_view);
				convertView.setTag(dividerHolder);
			} else
			{
				dividerHolder = (DividerHolder) convertView.getTag();
			}
			// 加载不同情况下显示的RadioButton样式
			switch (UserCenterAdapter.type)
			{
			// In each array, index 0 is the success tab, 1 the checking tab and 2 the failure tab;
			// only the entry for the current type is highlighted, shown and checked.
			case 0:
				setRadioButtonStyle(dividerHolder, new int[]
				{ R.color.myblue, R.color.gray, R.color.gray }, new int[]
				{ View.VISIBLE, View.GONE, View.GONE }, new boolean[]
				{ true, false, false });
				break;
			case 1:
				setRadioButtonStyle(dividerHolder, new int[]
				{ R.color.gray, R.color.mygreen, R.color.gray }, new int[]
				{ View.GONE, View.VISIBLE, View.GONE }, new boolean[]
				{ false, true, false });
				break;
			case 2:
				setRadioButtonStyle(dividerHolder, new int[]
				{ R.color.gray, R.color.gray, R.color.myred }, new int[]
				{ View.GONE, View.GONE, View.VISIBLE }, new boolean[]
				{ false, false, true });
				break;

			}
			// Copied into a final local so the anonymous click listeners below can capture it.
			final DividerHolder holder = dividerHolder;
			// RadioButton的监听事件
			dividerHolder.checkedSuccess.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// type is set before the adapter is replaced, because the new adapter reads it
					// in getCount and getView.
					type = 0;
					setRadioButtonStyle(holder, new int[]
					{ R.color.myblue, R.color.gray, R.color.gray }, new int[]
					{ View.VISIBLE, View.GONE, View.GONE }, new boolean[]
					{ true, false, false });
					mUserCenterListView.setAdapter(new UserCenterAdapter(
							mActivity, wxapi, mUserCenterListView));
					// Load-more stays on only while the list holds at least a full set of pages;
					// e.g. with MyTextDataCurPage 2, 18 items give 18 >= 18 and start it, while 15
					// items stop it.
					if (App.checkedSuccessData.size()>= BmobPostUitl.MyTextDataCurPage * 9)
					{
						mUserCenterListView.startLoadMore();
						
					}else
					{
						mUserCenterListView.stopLoadMore();
					}
					// Leaving the current tab also hides the activity's delete bar, matching the
					// selection lists the new adapter has just cleared.
					mActivity.cancelDeleteLayout();
				}
			});
			dividerHolder.checking.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					type = 1;
					setRadioButtonStyle(holder, new int[]
					{ R.color.gray, R.color.mygreen, R.color.gray }, new int[]
					{ View.GONE, View.VISIBLE, View.GONE }, new boolean[]
					{ false, true, false });
					// The listener is registered before any request starts, so a response always
					// finds it; on success it installs a fresh adapter for the loaded list and
					// ends the refresh indicator.
					BmobPostUitl.getInstance()
							.setOnGetCheckingDataListener(
									new requestBmobForGetCheckingData()
									{

										@Override
										public void onSuccess()
										{
											mUserCenterListView.setAdapter(new UserCenterAdapter(
													mActivity, wxapi,
													mUserCenterListView));
											mUserCenterListView.onStartRefresh(false);
										}

										@Override
										public void onError()
										{
											
										}
									});
					// Only an empty list triggers a network load; otherwise the rows already
					// cached in App are shown at once, with no request.
					if (App.checkingData.isEmpty())
					{
						mUserCenterListView.onStartRefresh(true);
						// A new list object is put in place before the request, which is called
						// here with 0 as its second argument and STATE_REFRESH.
						App.checkingData = new ArrayList<com.example.unknowntext.data.Checking>();
						BmobPostUitl
								.getInstance()
								.requestBmobForGetCheckingData(
										mActivity, 0,BmobPostUitl.STATE_REFRESH,0,mUserCenterListView);
					} else
					{
						// Same page-fill test as the success tab, but it uses CheckingDataCurPage.
						if (App.checkingData.size()>= BmobPostUitl.CheckingDataCurPage * 9)
						{
							mUserCenterListView.startLoadMore();
						}else
						{
							mUserCenterListView.stopLoadMore();
						}
						
						mUserCenterListView
								.setAdapter(new UserCenterAdapter(mActivity,
										wxapi, mUserCenterListView));
					}
					mActivity.cancelDeleteLayout();
				}
			});
			dividerHolder.checkedFailure
					.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// Mirrors the checking tab, using checkedFailureData,
							// failureDataCurPage and 2 as the second request argument.
							type = 2;
							setRadioButtonStyle(holder, new int[]
							{ R.color.gray, R.color.gray, R.color.myred },
									new int[]
									{ View.GONE, View.GONE, View.VISIBLE }, new boolean[]
									{ false, false, true });
							BmobPostUitl
									.getInstance()
									.setOnGetCheckingDataListener(
											new requestBmobForGetCheckingData()
											{

												@Override
												public void onSuccess()
												{
													mUserCenterListView.setAdapter(new UserCenterAdapter(
															mActivity, wxapi,
															mUserCenterListView));
													mUserCenterListView.onStartRefresh(false);
												}

												@Override
												public void onError()
												{
													
												}
											});
							if (App.checkedFailureData.isEmpty())
							{
								mUserCenterListView.onStartRefresh(true);
								App.checkedFailureData = new ArrayList<com.example.unknowntext.data.Checking>();
								BmobPostUitl.getInstance()
								.requestBmobForGetCheckingData(
										mActivity, 2,BmobPostUitl.STATE_REFRESH,0,mUserCenterListView);
							} else
							{
								if (App.checkedFailureData.size()>=BmobPostUitl.failureDataCurPage * 9)
								{
									mUserCenterListView.startLoadMore();
								}else
								{
									mUserCenterListView.stopLoadMore();
								}
								
								mUserCenterListView
										.setAdapter(new UserCenterAdapter(
												mActivity, wxapi,
												mUserCenterListView));
							}
							mActivity.cancelDeleteLayout();
						}
					});

		} else
		{
			// Post row: one layout is shared by all three tabs, and per-tab parts such as the
			// failure feedback and reupdate button are shown or hidden below.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.user_center_listview_content,
						null);
				viewHolder.text = (TextView) convertView
						.findViewById(R.id.user_center_text);
				viewHolder.textEnd = (TextView) convertView
						.findViewById(R.id.user_center_text_end);
				viewHolder.open = (TextView) convertView
						.findViewById(R.id.user_center_open_text);
				viewHolder.date = (TextView) convertView
						.findViewById(R.id.user_center_date);
				viewHolder.likeNum = (TextView) convertView
						.findViewById(R.id.user_center_like_num);
				viewHolder.likeAnim = (TextView) convertView
						.findViewById(R.id.user_center_like_anim);
				viewHolder.commentNum = (TextView) convertView
						.findViewById(R.id.user_center_comment_num);
				viewHolder.shareNum = (TextView) convertView
						.findViewById(R.id.user_center_share_num);
				viewHolder.failureFeedback = (TextView) convertView
						.findViewById(R.id.user_center_failure_feedback);
				viewHolder.reupdate = (TextView) convertView
						.findViewById(R.id.user_center_reupdate);
				viewHolder.commentImg = (ImageView) convertView
						.findViewById(R.id.user_center_comment);
				viewHolder.shareImg = (ImageView) convertView
						.findViewById(R.id.user_center_share);
				viewHolder.likeImg = (ImageView) convertView
						.findViewById(R.id.user_center_like);
				viewHolder.delete = (CheckBox) convertView
						.findViewById(R.id.user_center_delete);
				viewHolder.like_layout=(LinearLayout) convertView.findViewById(R.id.user_center_like_layout);
				viewHolder.comment_layout=(LinearLayout) convertView.findViewById(R.id.user_center_comment_layout);
				viewHolder.share_layout=(LinearLayout) convertView.findViewById(R.id.user_center_share_layout);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each branch reads its entry at position - 1 because of the header; e.g. position 3
			// shows list index 2.
			if (type == 0)
			{
				final MainData mData = App.checkedSuccessData.get(position - 1);
				setCheckData(viewHolder, mData, null);
				// Each counter shows its number only when it is above zero; otherwise the row
				// shows the plain action label from resources.
				if (mData.getCommentCount()>0)
				{
					viewHolder.commentNum.setText(mData.getCommentCount()
							.toString());
				} else
				{
					viewHolder.commentNum.setText(mActivity
							.getString(R.string.comment));
				}
				if (mData.getShare()>0)
				{
					viewHolder.shareNum.setText(mData.getShare().toString());
				} else
				{
					viewHolder.shareNum.setText(mActivity
							.getString(R.string.share));
				}
				if (mData.getPraise()>0)
				{
					viewHolder.likeNum
							.setText(mData.getPraise().toString());
				} else
				{
					viewHolder.likeNum.setText(mActivity
							.getString(R.string.love));
				}
				viewHolder.failureFeedback.setVisibility(View.GONE);
				viewHolder.reupdate.setVisibility(View.GONE);
				// The liked state comes from the local database through DatabaseUtil, so it holds
				// on this device even if the server count changes.
				if (DatabaseUtil.getInstance(mActivity).isPraise(mData))
				{
					viewHolder.likeImg
							.setBackgroundResource(R.drawable.ic_love_pressed);
					viewHolder.likeNum.setTextColor(Color.parseColor("#e64040"));
				} else
				{
					viewHolder.likeImg
							.setBackgroundResource(R.drawable.ic_love_normal);
					viewHolder.likeNum.setTextColor(Color.parseColor("#cccccc"));
				}
				final ViewHolder holder = viewHolder;
				viewHolder.like_layout.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// A logged-out user gets only a toast, and nothing is sent to the server.
						if (BmobUser.getCurrentUser(mActivity, User.class) == null)
						{
							ToastFactory.getToast(mActivity,
									mActivity.getString(R.string.not_login))
									.show();
						} else
						{
							// A post already liked on this device ignores further taps, so one
							// user can't add more likes from here.
							if (!DatabaseUtil.getInstance(mActivity)
									.isPraise(mData))
							{
								// The shown count is raised by one at once, without waiting for
								// the server. mData itself isn't changed here, so the next bind
								// shows whatever getPraise returns then.
								holder.likeNum.setText(new StringBuilder().append(mData.getPraise()+1).toString());
								holder.likeImg
										.setBackgroundResource(R.drawable.ic_love_pressed);
								holder.likeNum.setTextColor(Color.parseColor("#e64040"));
								// The like request goes out only after the row has been restyled,
								// and the floating like animation plays at the same time.
								BmobUtil.getInstance().requestBmobForPraise(
										mActivity, mData);
								startLikeAnim(holder.likeAnim);
							}
						}

					}
				});
				// For published posts the Checking argument is null, which share uses to allow the
				// share-count update.
				share(viewHolder, null, mData);
				
				viewHolder.comment_layout.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// The shared comment cache is cleared first, so the comment screen doesn't
						// show comments left over from a previously opened post.
						App.commentData.clear();
						Intent intent=new Intent(mActivity,CommentActivity.class);
						intent.putExtra("data", mData);
						// This passes the list position with the header included, whereas the
						// reupdate intent below passes position - 1.
						intent.putExtra("position", position);
						mActivity.startActivity(intent);
					}
				});
			} else if (type == 1)
			{
				// Entries under review can't be liked or commented on yet; setLikeCommentClick
				// replaces those handlers with a toast.
				final Checking mChecking = App.checkingData.get(position - 1);
				viewHolder.failureFeedback.setVisibility(View.GONE);
				viewHolder.reupdate.setVisibility(View.GONE);
				setCheckData(viewHolder,null, mChecking);
				share(viewHolder, mChecking, null);
				setLikeCommentClick(viewHolder);
				
			} else if (type == 2)
			{
				final Checking mCheckedFailure = App.checkedFailureData
						.get(position - 1);
				// Only rejected entries show the reviewer's feedback and the button to resubmit.
				viewHolder.failureFeedback.setVisibility(View.VISIBLE);
				viewHolder.reupdate.setVisibility(View.VISIBLE);
				setCheckData(viewHolder,null, mCheckedFailure);
				viewHolder.failureFeedback.setText(mCheckedFailure
						.getCheckFeedBack());
				share(viewHolder, mCheckedFailure, null);
				setLikeCommentClick(viewHolder);
				viewHolder.reupdate.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(mActivity,
								reupdateActivity.class);
						// The resubmit screen gets the text, the hidden ending, the object id and
						// the list index (position - 1), without the header offset.
						intent.putExtra("text", mCheckedFailure.getText());
						intent.putExtra("textEnd", mCheckedFailure.getTextend());
						intent.putExtra("objectId",
								mCheckedFailure.getObjectId());
						intent.putExtra("position", position - 1);
						mActivity.startActivity(intent);
						mActivity.overridePendingTransition(R.anim.zoomin, 0);

					}
				});
			}
			// Per-row checkbox visibility and checked state are kept in the activity, keyed by
			// list index; before those maps exist the box is hidden and unticked.
			viewHolder.delete
					.setVisibility(mActivity.visibleCheckBox == null ? View.GONE
							: mActivity.visibleCheckBox.get(position - 1));
			viewHolder.delete
					.setChecked(mActivity.isChecked == null ? false
							: mActivity.isChecked.get(position - 1));
			// The handler reads type when the box is tapped rather than when it was bound, and
			// type changes together with the adapter.
			viewHolder.delete.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					
					// Toggling keeps isChecked, checkedDeleteId and checkedItems in step.
					// Removal goes by object id and by the row object, so duplicates are never
					// added for a row that is already ticked.
					if (mActivity.isChecked.get(position - 1))
					{
						mActivity.isChecked.put(position - 1, false);
						// The object id and the row object are removed together, so the two static
						// lists stay the same length.
						if (type == 0)
						{
							UserCenterAdapter.checkedDeleteId
									.remove(App.checkedSuccessData
											.get(position - 1).getObjectId());
							UserCenterAdapter.checkedItems.remove(App.checkedSuccessData.get(position-1));
							
						} else if (type == 1)
						{
							UserCenterAdapter.checkedDeleteId
									.remove(App.checkingData
											.get(position - 1).getObjectId());
							UserCenterAdapter.checkedItems.remove(App.checkingData.get(position-1));
						} else if (type == 2)
						{
							UserCenterAdapter.checkedDeleteId
									.remove(App.checkedFailureData
											.get(position - 1).getObjectId());
							UserCenterAdapter.checkedItems.remove(App.checkedFailureData.get(position-1));
						}
					} else
					{
						// The activity's map is updated first, so a rebind during scrolling shows
						// the tick that matches the selection lists.
						mActivity.isChecked.put(position - 1, true);
						if (type == 0)
						{
							UserCenterAdapter.checkedDeleteId
									.add(App.checkedSuccessData
											.get(position - 1).getObjectId());
							UserCenterAdapter.checkedItems.add(App.checkedSuccessData.get(position-1));
						} else if (type == 1)
						{
							UserCenterAdapter.checkedDeleteId
									.add(App.checkingData
											.get(position - 1).getObjectId());
							UserCenterAdapter.checkedItems.add(App.checkingData
									.get(position - 1));
						} else if (type == 2)
						{
							UserCenterAdapter.checkedDeleteId
									.add(App.checkedFailureData
											.get(position - 1).getObjectId());
							UserCenterAdapter.checkedItems.add(App.checkedFailureData.get(position-1));
						}
					}
					
				}
			});
			//全文和收起监听事件
			viewHolder.open.setText("全文");
			// A recycled view may still be expanded from an earlier row, so every bind resets it
			// to the collapsed label and hides the ending.
			viewHolder.textEnd.setVisibility(View.GONE);
			final ViewHolder holder=viewHolder;
			viewHolder.open.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// The toggle is posted to the view's message queue and runs after the click
					// handling returns; it reads the current visibility at that moment.
					holder.textEnd.post(new Runnable()
					{
						
						@Override
						public void run()
						{
							// A hidden ending means the row is collapsed, so the tap expands it
							// and switches the label; any other state collapses it again.
							if (holder.textEnd.getVisibility()==View.GONE)
							{
								holder.open.setText("收起");
								holder.textEnd.setVisibility(View.VISIBLE);
							}else
							{
								holder.open.setText("全文");
								holder.textEnd.setVisibility(View.GONE);
							}
						}
					});
				}
			});
		}
		return convertView;
	}
	/**
	 * Caches one post row's child views in the row's tag, so a recycled row can be rebound without
	 * further findViewById calls.
	 */
	public static class ViewHolder
	{
		TextView text;
		TextView textEnd;
		TextView open;
		TextView date;
		TextView likeNum;
		TextView likeAnim;
		TextView commentNum;
		TextView shareNum;
		TextView failureFeedback;
		TextView reupdate;
		ImageView commentImg;
		ImageView shareImg;
		ImageView likeImg;
		CheckBox delete;
		LinearLayout  like_layout;
		LinearLayout  comment_layout;
		LinearLayout  share_layout;
	}
	/**数据展示方法*/
	public void setCheckData(ViewHolder viewHolder,MainData mData,Checking mChecking)
	{
		// Reads mData when type is 0 and mChecking otherwise, so the caller must pass a non-null
		// object for the current tab; two newlines are added after the main text.
		viewHolder.text.setText(type==0?mData.getText()+"\n\n":mChecking.getText()+"\n\n");
		viewHolder.date.setText(DateUtils.getLastTime(type==0?mData.getCreatedAt():mChecking.getCreatedAt()));
		// The ending text comes from the same object, with six newlines put before it.
		String str=type==0?mData.getTextend():mChecking.getTextend();
		viewHolder.textEnd.setText("\n\n\n\n\n\n"+str);
		// The ending starts hidden; the open label in getView toggles it.
		viewHolder.textEnd.setVisibility(View.GONE);
	}
	/**
	 * Caches the header row's three tab buttons and the three views under them, stored in the
	 * header view's tag.
	 */
	public static class DividerHolder
	{
		RadioButton checking;
		RadioButton checkedSuccess;
		RadioButton checkedFailure;
		View checkedSuccessView;
		View checkingView;
		View checkedFailureView;
	}
	// 不同RadioButton所对应样式
	public void setRadioButtonStyle(DividerHolder dividerHolder, int[] color,
			int[] visible, boolean[] radio)
	{
		// Each of the three arrays needs at least three entries, in the order success, checking,
		// failure. Colours are resource ids resolved here via getColor, not colour values.
		dividerHolder.checkedSuccess.setChecked(radio[0]);
		dividerHolder.checking.setChecked(radio[1]);
		dividerHolder.checkedFailure.setChecked(radio[2]);
		dividerHolder.checkedSuccess.setTextColor(mActivity.getResources()
				.getColor(color[0]));
		dividerHolder.checking.setTextColor(mActivity.getResources().getColor(
				color[1]));
		dividerHolder.checkedFailure.setTextColor(mActivity.getResources()
				.getColor(color[2]));
		dividerHolder.checkedSuccessView.setVisibility(visible[0]);
		dividerHolder.checkingView.setVisibility(visible[1]);
		dividerHolder.checkedFailureView.setVisibility(visible[2]);
	}
	/**点赞和评论控件的监听*/
	private void setLikeCommentClick(ViewHolder holder)
	{
		// Both like and comment are replaced with the same toast for entries not yet published, so
		// no server call happens for them.
		holder.like_layout.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				ToastFactory.getToast(mActivity, "发表成功才能点赞和评论").show();
			}
		});
		holder.comment_layout.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				ToastFactory.getToast(mActivity, "发表成功才能点赞和评论").show();
			}
		});
	}
/**点赞动画*/
	public void startLikeAnim(final TextView textview)
	{
		// The animation is loaded again on each tap and kept in the field, replacing any earlier
		// one.
		animation = AnimationUtils.loadAnimation(mActivity,
				R.anim.like_animation);
		textview.setVisibility(View.VISIBLE);
		textview.startAnimation(animation);
		// Hides the floating view 1400 ms later through a Handler bound to the calling thread's
		// looper, here the UI thread that ran the click.
		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				textview.setVisibility(View.INVISIBLE);
			}
		}, 1400L);

	}
/**分享*/
	private void share(final ViewHolder holder,final Checking checking,final MainData mData)
	{
		// The share handlers capture this row's holder and data, so every bind rebinds them to the
		// current entry.
		holder.share_layout.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The share-result callback is set again on each tap, before the dialog opens, so
				// the result goes to the post tapped last.
				WXEntryActivity.setOnShareResult(new WXEntryActivity.ShareResultCallBack()
				{
					
					@Override
					public void onShareSucceed()
					{
						// Only published posts, where checking is null, get the count raised by
						// one in the row and the share reported to the server.
						if (checking==null)
						{
							holder.shareNum.setText(new StringBuilder().append(mData.getShare()+1).toString());
							BmobUtil.getInstance().requereBmobForShare(mActivity, mData);
						}
					}
				});
				// One dialog instance is shared, so its listener is swapped on each tap and the
				// buttons act on this row's entry.
				ShareAlertDialog.getInstance(mActivity).showDialog();
				ShareAlertDialog.getInstance(mActivity).setShareListener(new shareCallBack()
				{
					
					@Override
					public void wxPyOnClick()
					{
						// Every share target first needs a logged-in user; without one the user
						// gets a toast and the login screen.
						if (BmobUser.getCurrentUser(mActivity)==null)
						{
							ToastFactory.getToast(mActivity,
									"请先登录,再进行分享").show();
							mActivity.startActivity(new Intent(mActivity,TabLoginFragmentActivity.class));
						} else
						{
							if (checking==null)
							{
								// Builds the share text from the main text and ending with
								// StringUtil.createUnknownText; this button passes false as the
								// last argument.
								new WXUtils(wxapi).updateWXStatus(
										StringUtil.createUnknownText(
												mData.getText(), mData.getTextend()),
										"点开全文", false);	
							}else
							{
								new WXUtils(wxapi).updateWXStatus(
										StringUtil.createUnknownText(
												checking.getText(), checking.getTextend()),
										"点开全文", false);	
							}
						
							
						}
					}
					
					@Override
					public void wxFriendOnClick()
					{
						// Same as the previous target, but it passes true as the last argument to
						// updateWXStatus.
						if (BmobUser.getCurrentUser(mActivity)==null)
						{
							ToastFactory.getToast(mActivity,
									"请先登录,再进行分享").show();
							mActivity.startActivity(new Intent(mActivity,TabLoginFragmentActivity.class));
						} else
						{
							if (checking==null)
							{
								new WXUtils(wxapi).updateWXStatus(
										StringUtil.createUnknownText(mData.getText(), mData
												.getTextend()), "点开全文", true);
							}else
							{
								new WXUtils(wxapi).updateWXStatus(
										StringUtil.createUnknownText(checking.getText(), checking
												.getTextend()), "点开全文", true);
							}
						}
					}
					
					@Override
					public void weiBoOnClick()
					{
						// When a user is logged in, this target does nothing more than the login
						// check.
						if (BmobUser.getCurrentUser(mActivity)==null)
						{
							ToastFactory.getToast(mActivity,
									"请先登录,再进行分享").show();
							mActivity.startActivity(new Intent(mActivity,TabLoginFragmentActivity.class));
						} 
					}
					
					@Override
					public void snsOnClick()
					{
						if (BmobUser.getCurrentUser(mActivity)==null)
						{
							ToastFactory.getToast(mActivity,
									"请先登录,再进行分享").show();
							mActivity.startActivity(new Intent(mActivity,TabLoginFragmentActivity.class));
						} else
						{
							if (checking==null)
							{
								// Sends the text built by createUnknownText through
								// ShareUtil.sendSMS, from whichever object this row holds.
								ShareUtil
								.sendSMS(StringUtil.createUnknownText(mData.getText(), mData
										.getTextend()), mActivity);
							}else
							{
								ShareUtil
								.sendSMS(StringUtil.createUnknownText(checking.getText(), checking
										.getTextend()), mActivity);
							}
						}
					}
					
					@Override
					public void emailOnClick()
					{
						if (BmobUser.getCurrentUser(mActivity)==null)
						{
							ToastFactory.getToast(mActivity,
									"请先登录,再进行分享").show();
							mActivity.startActivity(new Intent(mActivity,TabLoginFragmentActivity.class));
						} else
						{
							if (checking==null)
							{
								// Builds the mail body the same way and hands it to
								// ShareUtil.sendMail.
								ShareUtil.sendMail(mActivity,
										StringUtil.createUnknownText(mData.getText(), mData
												.getTextend()));
							}else
							{
								ShareUtil.sendMail(mActivity,
										StringUtil.createUnknownText(checking.getText(), checking
												.getTextend()));
							}
							
						}
					}
				});
			}
		});
	}
}
