/*
 * Binds a list of MainData posts to list rows, showing the author's name and avatar, the share,
 * comment and praise counts, a relative date and text whose tail can be expanded. getView inflates
 * a row only when no recycled view is given, caches its child views in a ViewHolder, then rebinds
 * every field and click listener for the current position. Sharing registers a static success
 * callback on WXEntryActivity and then opens a shared dialog. Praise state is read from the local
 * DatabaseUtil, while count changes are sent through BmobUtil. Avatars load through the
 * ImageLoader singleton, fading in only the first time each URI is shown.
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

public class LikesAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Held by reference, so changes the caller makes to this list show up after
	 * notifyDataSetChanged; getCount tolerates null, but getItem and getView do not.
	 */
	private ArrayList<MainData> data;

	private LayoutInflater inflater;
	/**
	 * Reassigned on every startLikeAnim call, so it only ever holds the most recently started
	 * animation.
	 */
	private Animation animation ;
	
	private IWXAPI wxapi;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options ;
	private ImageLoadingListener animateFirstListener ;
	public LikesAdapter(Context context,ArrayList<MainData> data, IWXAPI wxapi){
		this.data = data;
		this.wxapi = wxapi;
		this.mContext = context;
		animateFirstListener = new AnimateFirstDisplayListener();
		
	
		// The same default drawable is used while loading, for an empty URI and on failure, so
		// every fallback looks the same.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_user_default)          // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.ic_user_default)  // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.ic_user_default)       // 设置图片加载或解码过程中发生错误显示的图片	
		.cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)                          // 设置下载的图片是否缓存在SD卡中
		.build();                                   // 创建配置过得DisplayImageOption对象
		
		
		 inflater = LayoutInflater.from(context);
		 
	}
	
	

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when items are inserted or
		// removed.
		return position;
	}

	/**
	 * The URI list is static, so it is shared by all adapter instances and keeps growing with each
	 * distinct avatar URI for the life of the process.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap leaves the list unchanged, so that URI can still fade in on a later
			// successful load.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains scans the linked list, so the cost grows with the number of distinct
				// URIs shown so far.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		final MainData mData;
		// Views are looked up once per inflated row and reused through the tag. Everything below
		// is rebound on every call because a recycled row still holds the previous item's values
		// and listeners.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.main_listview_content, null);
			
			holder.text = (TextView) convertView.findViewById(R.id.main_text);
			holder.textEnd = (TextView)convertView.findViewById(R.id.main_text_end);
			holder.open = (TextView)convertView.findViewById(R.id.main_open_text);
			holder.date =  (TextView) convertView.findViewById(R.id.main_date);
			holder.share = (TextView) convertView.findViewById(R.id.main_share_num);
			holder.praise = (TextView) convertView.findViewById(R.id.main_praise_num);
			holder.commentNum = (TextView) convertView.findViewById(R.id.main_comment_num);
			holder.praiseImg = (ImageView)convertView.findViewById(R.id.main_praise_img);
			holder.main_praise_layout = (LinearLayout) convertView.findViewById(R.id.main_praise_layout);
			holder.main_share_layout = (LinearLayout) convertView.findViewById(R.id.main_share_layout);
			holder.main_comment_layout = (LinearLayout) convertView.findViewById(R.id.main_comment_layout);
			holder.favImg = (ImageView) convertView.findViewById(R.id.main_fav);
			holder.uesrIcon = (ImageView)convertView.findViewById(R.id.main_headpic);
			holder.userName = (TextView)convertView.findViewById(R.id.main_username);
			holder.praiseAnim = (TextView)convertView.findViewById(R.id.main_praise_anim);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		 // holder and mData are final so the listeners below capture this row's views and item.
		 mData = data.get(position);
		
		//设置用户名字
		if(mData.getAuthor().getNick().isEmpty())//没有设置昵称
		{
			holder.userName.setText(StringUtil.userNameFormat(mData.getAuthor().getUsername()));
		}
		else 
		{
			holder.userName.setText(mData.getAuthor().getNick());
		}
		
		//评论数设置
		if(mData.getCommentCount() > 0)
		{
			holder.commentNum.setText(mData.getCommentCount().toString());
		}
		else
		{
			holder.commentNum.setText(mContext.getString(R.string.comment));
		}
		
		//分享次数
		if(mData.getShare() > 0)
		{
			holder.share.setText(mData.getShare().toString());
		}
		else 
		{
			holder.share.setText(mContext.getString(R.string.share));
		}
		//喜欢数
		if(mData.getPraise()  > 0)
		{
			holder.praise.setText(mData.getPraise().toString());
		}
		else 
		{
			holder.praise.setText(mContext.getString(R.string.love));
		}

		holder.text.setText(mData.getText() + "\n\n");
		holder.date.setText(DateUtils.getLastTime(mData.getCreatedAt()));
		// The tail is reset to hidden and the toggle label to "全文" on every bind, so a recycled
		// row that was expanded starts collapsed again.
		holder.textEnd.setText("\n\n\n\n\n\n" + mData.getTextend());
		holder.textEnd.setVisibility(View.GONE);
		holder.open.setText("全文");
		
		//下载用户头像
		if(mData.getAuthor().getHeadpic() != null && !mData.getAuthor().getHeadpic().isEmpty())
		{
			//获取头像地址和文件名
			String url = mData.getAuthor().getHeadpic();
			
			String fileName =  mData.getAuthor().getHeadpicFileName();
			// The loader receives the signed URL, so its memory and disc caches and the fade-in
			// list are keyed by that signed string.
			imageLoader.displayImage(BmobUtil.getInstance().SignURL(mContext, url,fileName),holder.uesrIcon,options, animateFirstListener);
		}
		else
		{//设置默认用户头像
			holder.uesrIcon.setImageResource(R.drawable.user_icon_default_main);
		}
		
		
		//查询是否已点赞
		if(DatabaseUtil.getInstance(mContext).isPraise(mData))
		{
			holder.praiseImg.setBackgroundResource(R.drawable.ic_love_pressed);
			holder.praise.setTextColor(Color.parseColor("#e64040"));
		}
		else 
		{
			holder.praiseImg.setBackgroundResource(R.drawable.ic_love_normal);
			holder.praise.setTextColor(Color.parseColor("#cccccc"));
		}
		
		//分享
		holder.main_share_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback is static on WXEntryActivity, so each click replaces it and only
				// the most recently clicked row receives the success event. On success the label
				// becomes the item's stored share count plus one, for example 7 becomes "8".
				WXEntryActivity.setOnShareResult(new WXEntryActivity.ShareResultCallBack() {
					@Override
					public void onShareSucceed() {
						// 分享成功，更新分享数
						holder.share.setText((mData.getShare() + 1)+"");
						//向Bmob请求增加分享次数
						BmobUtil.getInstance().requereBmobForShare(mContext, mData);
						
					}
				});
				ShareAlertDialog.getInstance(mContext).showDialog();
				
				// The dialog comes from getInstance, and its listener is replaced on every click,
				// so the buttons act on the item that was clicked last.
				ShareAlertDialog.getInstance(mContext).setShareListener(new ShareAlertDialog.shareCallBack() {

					@Override
					public void weiBoOnClick() {
						if (BmobUser.getCurrentUser(mContext) != null) {
							
						} else {
							ToastFactory.getToast(mContext, "请先登录,再进行分享").show();
							mContext.startActivity(new Intent(mContext, TabLoginFragmentActivity.class));
						}
					}

					@Override
					public void wxPyOnClick() {
						
						// Each share target requires a logged-in user; otherwise it shows a toast
						// and opens the login screen.
						if (BmobUser.getCurrentUser(mContext) != null) {
							// Both WeChat targets send the same joined text and caption and differ
							// only in the final boolean.
							new WXUtils(wxapi).updateWXStatus(StringUtil.createUnknownText(mData.getText(), mData.getTextend()),"点开全文", false);
						} else {
							ToastFactory.getToast(mContext, "请先登录,再进行分享").show();
							mContext.startActivity(new Intent(mContext, TabLoginFragmentActivity.class));
						}
					}

					@Override
					public void wxFriendOnClick() {
						if (BmobUser.getCurrentUser(mContext) != null) {
							new WXUtils(wxapi).updateWXStatus(StringUtil.createUnknownText(mData.getText(), mData.getTextend()),"点开全文", true);
						} else {
							ToastFactory.getToast(mContext, "请先登录,再进行分享").show();
							mContext.startActivity(new Intent(mContext, TabLoginFragmentActivity.class));
						}
					}

					@Override
					public void emailOnClick() {
						if (BmobUser.getCurrentUser(mContext) != null) {
							ShareUtil.sendMail(mContext,StringUtil.createUnknownText(mData.getText(), mData.getTextend()));
						} else {
							ToastFactory.getToast(mContext, "请先登录,再进行分享").show();
							mContext.startActivity(new Intent(mContext, TabLoginFragmentActivity.class));
						}
					}

					@Override
					public void snsOnClick() {
						if (BmobUser.getCurrentUser(mContext) != null) {
							ShareUtil.sendSMS(StringUtil.createUnknownText(mData.getText(), mData.getTextend()), mContext);
						} else {
							
							ToastFactory.getToast(mContext, "请先登录,再进行分享").show();
							mContext.startActivity(new Intent(mContext, TabLoginFragmentActivity.class));
						}
					}
				});
				
			}
		});
		
		//评论
		holder.main_comment_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shared App.commentData list is cleared before CommentActivity opens. The
				// item travels as an extra, which requires MainData to be Serializable or
				// Parcelable.
				App.commentData.clear();
				Intent commentIntent = new Intent(mContext,CommentActivity.class);
				commentIntent.putExtra("data", mData);
				commentIntent.putExtra("position", position);
				mContext.startActivity(commentIntent);
			}
		});
		
		//喜欢
		holder.main_praise_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a logged-in user who has not praised this item locally triggers an update.
				// A logged-in user who already praised it gets no response, and a logged-out user
				// gets the not-logged-in toast.
				if(BmobUser.getCurrentUser(mContext,User.class) != null
						&& !DatabaseUtil.getInstance(mContext).isPraise(mData)){
            			// The label shows the stored count plus one, so 4 displays "5".
            			holder.praise.setText((mData.getPraise() + 1)+"");
            			
            			holder.praiseImg.setBackgroundResource(R.drawable.ic_love_pressed);
            			holder.praise.setTextColor(Color.parseColor("#e64040"));
            			//更新Bmob
            			BmobUtil.getInstance().requestBmobForPraise(mContext,mData);
            			
            			//点赞动画
            			startLikeAnim(holder.praiseAnim);
				}else if(BmobUser.getCurrentUser(mContext,User.class) == null){
					ToastFactory.getToast(mContext, mContext.getString(R.string.not_login)).show();
				}
			}
		});
		
		holder.open.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The toggle runs as a message posted to the tail view, then flips the
						// visibility and swaps the label between "全文" and "收起".
						holder.textEnd.post(new Runnable(){

							@Override
							public void run() {

								if(holder.textEnd.getVisibility() == View.GONE){
									holder.open.setText("收起");
									holder.textEnd.setVisibility(View.VISIBLE);
								}
								else
								{
									holder.open.setText("全文");
									holder.textEnd.setVisibility(View.GONE);
								}
								
							}

						});
					}
		 });
		
		return convertView;
	}
	
	public static class ViewHolder {
		TextView text;
		TextView date;
		TextView share;
		TextView praise;
		TextView commentNum;
		ImageView praiseImg;
		ImageView favImg;
		ImageView uesrIcon; //用户头像
		TextView userName;
		
		LinearLayout main_praise_layout;
		LinearLayout main_share_layout;
		LinearLayout main_comment_layout;
		
		TextView praiseAnim;
		
		TextView textEnd; //展开显示的文字区域
		TextView open;		//全文、收回
	}
	
	/**
	 * Loads a fresh animation each call, shows the overlay text, then hides it 1400 ms later. new
	 * Handler() binds to the calling thread's looper, which is the UI thread when this is called
	 * from a click.
	 */
	public void startLikeAnim(final TextView textview){
		animation = AnimationUtils.loadAnimation(mContext, R.anim.like_animation);
		textview.setVisibility(View.VISIBLE);
		textview.startAnimation(animation);
		new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						textview.setVisibility(View.INVISIBLE);
					}
		}, 1400);
		
		
	}
}
