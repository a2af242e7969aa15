/*
 * Binds a list of posts to the rows of a ListView and reuses each inflated row through a
 * ViewHolder stored in its tag. Each getView call fills the author name, counters, date, body and
 * a hidden tail, and the avatar, which is loaded through a signed URL. It takes the praise look
 * from the local database, then sets click handlers for sharing, author info, comments, praise and
 * expanding the text. The static isOpen list holds each row's expanded state: getView reads it and
 * the expand handler writes it. Praise and share change the row's text at once, then call BmobUtil
 * to update the server.
 */
package com.example.unknowntext.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MainAdapter extends BaseAdapter {
	/**
	 * Static, so every MainAdapter shares one list, and the list outlives any adapter. Index i
	 * says whether row i shows its tail text.
	 */
	public static ArrayList<Boolean> isOpen = new ArrayList<Boolean>();
	/**
	 * Only the reference is kept, so later changes the caller makes to this list show up on the
	 * next getView.
	 */
	private ArrayList<MainData> data;
	private Context mContext;
	private IWXAPI wxapi;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Fades in each avatar URL only the first time it loads.
	 */
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;
	
	public MainAdapter(Context context,ArrayList<MainData> data,IWXAPI wxapi) {
		this.data = data;
		this.wxapi = wxapi;
		mContext = context;
		animateFirstListener = new AnimateFirstDisplayListener();
		// The default user drawable stands in while an avatar loads, when its URI is empty and
		// when loading fails. Bitmaps are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_user_default)
		.showImageForEmptyUri(R.drawable.ic_user_default)
		.showImageOnFail(R.drawable.ic_user_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		// The inflater field is declared further down. It is created once here so that getView
		// does not build one for each row.
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, so it follows the position, not the post.
		return position;
	}

	private LayoutInflater inflater;
	// Animation
	private Animation animation;
	
	// ViewHolder
	public static class ViewHolder{
		/**
		 * These fields are set once, when a row is inflated. A recycled row gets them back from
		 * its view tag.
		 */
		TextView userName;
		TextView text;
		TextView textEnd;
		TextView open;
		TextView date;
		TextView share;
		TextView commentNum;
		TextView praise;
		TextView praiseAnim;
		ImageView praiseImg;
		ImageView uesrIcon;
		ImageView favImg;
		LinearLayout main_praise_layout;
		LinearLayout main_share_layout;
		LinearLayout main_comment_layout;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final ViewHolder holder;
		// A null v means nothing can be recycled, so a new row is inflated and its holder is
		// attached as the tag.
		if(v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.main_listview_content, null);
			
			holder.text = (TextView) v.findViewById(R.id.main_text);
			holder.textEnd = (TextView) v.findViewById(R.id.main_text_end);
			holder.open = (TextView) v.findViewById(R.id.main_open_text);
			holder.date = (TextView) v.findViewById(R.id.main_date);
			holder.share = (TextView) v.findViewById(R.id.main_share_num);
			holder.praise = (TextView)v.findViewById(R.id.main_praise_num);
			holder.commentNum = (TextView) v.findViewById(R.id.main_comment_num);
			holder.praiseImg = (ImageView) v.findViewById(R.id.main_praise_img);
			holder.main_praise_layout = (LinearLayout) v.findViewById(R.id.main_praise_layout);
			holder.main_share_layout = (LinearLayout) v.findViewById(R.id.main_share_layout);
			holder.main_comment_layout = (LinearLayout) v.findViewById(R.id.main_comment_layout);
			holder.favImg = (ImageView) v.findViewById(R.id.main_fav);
			holder.uesrIcon = (ImageView) v.findViewById(R.id.main_headpic);
			holder.userName = (TextView) v.findViewById(R.id.main_username);
			holder.praiseAnim = (TextView)v.findViewById(R.id.main_praise_anim);
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder)v.getTag();
		}
		
		// Rows are recycled, so every text, image and listener below is set again on each bind.
		// Otherwise the previous post's values and handlers would stay on the row.
		final MainData mData = data.get(position);
		// An empty nickname falls back to the formatted username. getNick() must not return null
		// here.
		if(mData.getAuthor().getNick().isEmpty()) {
			holder.userName.setText(StringUtil.userNameFormat(mData.getAuthor().getUsername()));
		} else {
			holder.userName.setText(mData.getAuthor().getNick());
		}
		
		// A count above zero shows the number; zero shows a label from resources instead. For
		// example, commentCount 3 shows "3" and 0 shows the comment string. The share and praise
		// counts below follow the same rule.
		if (mData.getCommentCount() > 0) {
			holder.commentNum.setText(mData.getCommentCount().toString());
		} else {
			holder.commentNum.setText(mContext.getString(R.string.comment));
		}
		if (mData.getShare() > 0) {
			holder.share.setText(mData.getShare().toString());
		} else {
			holder.share.setText(mContext.getString(R.string.share));
		}
		
		if (mData.getPraise() > 0) {
			holder.praise.setText(mData.getPraise().toString());
		} else {
			holder.praise.setText(mContext.getString(R.string.love));
		}
		
		// The body gets two trailing newlines and the tail six leading ones.
		holder.text.setText(mData.getText()+"\n\n");
		holder.date.setText(DateUtils.getLastTime(mData.getCreatedAt()));
		holder.textEnd.setText("\n\n\n\n\n\n"+mData.getTextend());
		// Each bind resets the row to collapsed. The isOpen check further down then restores the
		// expanded state.
		holder.textEnd.setVisibility(View.GONE);
		holder.open.setText("全文");
		
		
		/*
		 * 头像Icon
		 */
		if((mData.getAuthor().getHeadpic() == null) || mData.getAuthor().getHeadpic().isEmpty()) {
			holder.uesrIcon.setImageResource(R.drawable.user_icon_default_main);
		} else {
			String url = mData.getAuthor().getHeadpic();
			String fileName = mData.getAuthor().getHeadpicFileName();

			imageLoader
					.displayImage(
							BmobUtil.getInstance().SignURL(mContext,url,fileName),
							holder.uesrIcon,
							options,
							animateFirstListener);
		}
		
		// 查看数据库中的点赞信息
		if(DatabaseUtil.getInstance(mContext).isPraise(mData)) {
			holder.praiseImg.setBackgroundResource(R.drawable.ic_love_pressed);
			holder.praise.setTextColor(Color.parseColor("#e64040"));
		} else {
			holder.praiseImg.setBackgroundResource(R.drawable.ic_love_normal);
			holder.praise.setTextColor(Color.parseColor("#cccccc"));
		}
		
		// 分享
		holder.main_share_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Registered before the dialog opens. When sharing succeeds, the row shows share +
				// 1 and the server is asked to record the share.
				WXEntryActivity.setOnShareResult(new WXEntryActivity.ShareResultCallBack() {
					
					@Override
					public void onShareSucceed() {
						holder.share.setText((mData.getShare()+1) + "");
						BmobUtil.getInstance().requereBmobForShare(mContext, mData);
					}
				});
				
				// Each channel below first checks for a logged-in user. With no user it shows a
				// toast and opens the login screen.
				ShareAlertDialog.getInstance(mContext).showDialog();
				ShareAlertDialog.getInstance(mContext).setShareListener(new ShareAlertDialog.shareCallBack() {
					
					@Override
					public void wxPyOnClick() {
						// Both WeChat handlers send the text that createUnknownText builds from
						// the body and tail. This one passes false as the last argument and
						// wxFriendOnClick passes true.
						if (null != BmobUser.getCurrentUser(mContext)) {
							WXUtils wxUtils = new WXUtils(wxapi);
							wxUtils.updateWXStatus(
									StringUtil.createUnknownText(mData
											.getText(), mData.getTextend()),
									"点开全文", false);
						} else {
							ToastFactory.getToast(mContext, "请先登录,再进行分享")
									.show();
							mContext.startActivity(new Intent(
									mContext,TabLoginFragmentActivity.class));
						}
					}
					
					@Override
					public void wxFriendOnClick() {
						if (null != BmobUser.getCurrentUser(mContext)) {
							WXUtils wxUtils = new WXUtils(wxapi);
							wxUtils.updateWXStatus(
									StringUtil.createUnknownText(mData
											.getText(), mData.getTextend()),
									"点开全文", true);
						} else {
							ToastFactory.getToast(mContext, "请先登录,再进行分享")
									.show();
							mContext.startActivity(new Intent(
									mContext,TabLoginFragmentActivity.class));
						}
					}
					
					@Override
					public void weiBoOnClick() {
						// Only the logged-out branch exists here, so a logged-in click does
						// nothing in this method.
						if (null == BmobUser.getCurrentUser(mContext)) {
							ToastFactory.getToast(mContext, "请先登录,再进行分享")
									.show();
							mContext.startActivity(new Intent(
									mContext,TabLoginFragmentActivity.class));
						}
					}
					
					@Override
					public void snsOnClick() {
						if (null != BmobUser.getCurrentUser(mContext)) {
							// Sends the same combined body-and-tail text by SMS. The email handler
							// below sends it by mail.
							ShareUtil.sendSMS(StringUtil
									.createUnknownText(mData
											.getText(), mData.getTextend()),
									mContext);
						} else {
							ToastFactory.getToast(mContext, "请先登录,再进行分享")
									.show();
							mContext.startActivity(new Intent(
									mContext,TabLoginFragmentActivity.class));
						}
					}
					
					@Override
					public void emailOnClick() {
						if (null != BmobUser.getCurrentUser(mContext)) {
							ShareUtil
							.sendMail(mContext,
									StringUtil
											.createUnknownText(mData
													.getText(), mData.getTextend()));
						} else {
							ToastFactory.getToast(mContext, "请先登录,再进行分享")
									.show();
							mContext.startActivity(new Intent(
									mContext,TabLoginFragmentActivity.class));
						}
					}
				});
				
			}
		});
		
		// check user information
		holder.uesrIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				seeUserInfo(mData);
			}
		});
		
		holder.userName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				seeUserInfo(mData);
			}
		});
		
		holder.main_comment_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared App.commentData is cleared before CommentActivity opens. The post and
				// its row position go along as extras.
				App.commentData.clear();
				Intent intent = new Intent(mContext,CommentActivity.class);
				intent.putExtra("data", mData);
				intent.putExtra("position", position);
				mContext.startActivity(intent);
			}
		});

		
		holder.main_praise_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/*
				 * 如果传递的是User，则默认为User表操作
				 */
				if (null == BmobUser.getCurrentUser(mContext,User.class)) {
					ToastFactory.getToast(mContext, mContext.getString(R.string.not_login)).show();
				} else {
					// A click on a post that is already praised does nothing. Otherwise the row
					// shows the new state before the server call, so a praise count of 4 reads "5"
					// at once, then the animation plays.
					if (!DatabaseUtil.getInstance(mContext).isPraise(mData)) {
						holder.praise.setText((mData.getPraise()+1) + "");
						holder.praiseImg.setBackgroundResource(R.drawable.ic_love_pressed);
						holder.praise.setTextColor(Color.parseColor("#e64040"));//初始化为预点赞状态
						BmobUtil.getInstance().requestBmobForPraise(mContext, mData);
						startLikeAnim(holder.praiseAnim);
					}
				}
			}
		});
		
		
		// A missing isOpen entry throws here. The catch leaves the tail hidden and the label
		// 全文 from the reset above.
		try {
			if(isOpen.get(position)) {
				holder.open.setText("收起");
				holder.textEnd.setVisibility(View.VISIBLE);
			} else {
				holder.open.setText("全文");
				holder.textEnd.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		holder.open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle reads the tail's current visibility, so each click flips it. The new
				// state is recorded in isOpen at this position, when isOpen has an entry for it.
				holder.textEnd.post(new Runnable() {
					public void run() {
						if(holder.textEnd.getVisibility() == View.GONE) {
							holder.open.setText("收起");
							holder.textEnd.setVisibility(View.VISIBLE);
							if(position < isOpen.size()) isOpen.set(position, true);
						} else {
							holder.open.setText("全文");
							holder.textEnd.setVisibility(View.GONE);
							if(position < isOpen.size()) isOpen.set(position, false);
						}
					}
				});
			}
		});
	
		
		return v;
	}
	
	/**
	 * With no login, shows a toast and opens the login screen. Otherwise clears App.userInfo and
	 * opens UserInfoActivity with the author's objectId.
	 */
	private void seeUserInfo(MainData mData) {
		if(BmobUser.getCurrentUser(mContext) == null) {
			ToastFactory.getToast(mContext, "您还没有登录").show();
			mContext.startActivity(new Intent(mContext,TabLoginFragmentActivity.class));
		} else {
			App.userInfo.clear();
			Intent intent = new Intent(mContext,UserInfoActivity.class);
			intent.putExtra("userObject", mData.getAuthor().getObjectId());
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * displayedImages is static, so it is shared by every listener of this class. Each URL fades
	 * in only once, for 500 ms, however many rows show it.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap means nothing loaded, so there is no fade.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Shows the text view, plays like_animation on it and hides it again 1400 ms later. The
	 * Handler is created without a Looper, so the hiding runs on the thread that calls this
	 * method. The animation field is replaced on each call.
	 */
	public void startLikeAnim(final TextView textview) {
		animation = AnimationUtils.loadAnimation(mContext, R.anim.like_animation);
		textview.setVisibility(View.VISIBLE);
		textview.startAnimation(animation);//播放动画
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				textview.setVisibility(View.INVISIBLE);
			}
		}, 1400);
	}

}
