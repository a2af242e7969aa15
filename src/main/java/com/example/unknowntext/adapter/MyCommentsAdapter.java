/*
 * Shows the comments held in the static App.myCommentData as list rows. The adapter keeps no list
 * of its own, so any change to that field changes what it shows. Each bind fills in the user name,
 * like count, date and content, and handler() replaces emoticon tokens in the content with images
 * from assets. It also loads the avatar and takes the like state from the local database. A like
 * click calls the server and updates the row.
 */
package com.example.unknowntext.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.unknowntext.App;
import com.example.unknowntext.R;
import com.example.unknowntext.bmobutil.BmobPostUitl;
import com.example.unknowntext.bmobutil.BmobUtil;
import com.example.unknowntext.data.Comment;
import com.example.unknowntext.db.DatabaseUtil;
import com.example.unknowntext.util.DateUtils;
import com.example.unknowntext.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyCommentsAdapter extends BaseAdapter {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	private LayoutInflater inflater;
	private Context mContext;
	
	// Animation
	private Animation animation;
	
	/**
	 * No data is passed in. Every count and bind reads App.myCommentData directly.
	 */
	public MyCommentsAdapter(Context context) {
		mContext = context;
		animateFirstListener = new AnimateFirstDisplayListener();
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_user_default)
		.showImageForEmptyUri(R.drawable.ic_user_default)
		.showImageOnFail(R.drawable.ic_user_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null App.myCommentData counts as zero rows.
		return App.myCommentData == null ? 0 : App.myCommentData.size();
	}

	@Override
	public Object getItem(int position) {
		return App.myCommentData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// ViewHolder
	public static class CommentViewHolder {
		/**
		 * These fields are set once, when a row is inflated. A recycled row gets them back from
		 * its view tag.
		 */
		ImageView uesrIcon;
		TextView userName;
		TextView date;
		TextView commentContent;
		ImageView like;
		TextView likeCount;
		TextView likeAnim;
		LinearLayout likeLayout;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {

		final CommentViewHolder commentHolder;
		if (v == null) {
			commentHolder = new CommentViewHolder();
			v = inflater.inflate(R.layout.comment_listview_content, null);
			
			commentHolder.uesrIcon = (ImageView) v.findViewById(R.id.comment_icon);
			commentHolder.userName = (TextView) v.findViewById(R.id.comment_username);
			commentHolder.date = (TextView) v.findViewById(R.id.comment_date);
			commentHolder.commentContent = (TextView) v.findViewById(R.id.comment_content);
			commentHolder.like = (ImageView) v.findViewById(R.id.comment_like);
			commentHolder.likeCount  = (TextView) v.findViewById(R.id.comment_like_num);
			commentHolder.likeAnim = (TextView) v.findViewById(R.id.comment_like_anim);
			commentHolder.likeLayout = (LinearLayout) v.findViewById(R.id.comment_like_layout);
			
			v.setTag(commentHolder);
		} else {
			commentHolder = (CommentViewHolder) v.getTag();
		}
		
		// Rows are recycled, so every field and the like listener are set again on each bind.
		final Comment commentData = App.myCommentData.get(position);
		// An empty nickname falls back to the formatted username. getNick() must not return null
		// here.
		if(commentData.getUser().getNick().isEmpty()) {
			commentHolder.userName.setText(StringUtil.userNameFormat(commentData.getUser().getUsername()));
		} else {
			commentHolder.userName.setText(commentData.getUser().getNick());
		}
		// The like count always shows as a number, including 0.
		commentHolder.likeCount.setText(commentData.getLike().toString());
		commentHolder.date.setText(DateUtils.getLastMinTime(commentData.getCreatedAt()));
		// The content goes through handler() so that emoticon tokens show as images rather than
		// raw text.
		SpannableStringBuilder sb = handler(commentHolder.commentContent, commentData.getContent());
		commentHolder.commentContent.setText(sb);
		
		/*
		 * 头像
		 */
		if(commentData.getUser().getHeadpic()!=null && !commentData.getUser().getHeadpic().isEmpty()){
			String url = commentData.getUser().getHeadpic();
			String fileName = commentData.getUser().getHeadpicFileName();

			imageLoader
					.displayImage(
							BmobUtil.getInstance().SignURL(mContext,url,fileName),
							commentHolder.uesrIcon,
							options,
							animateFirstListener);
		} else {
			commentHolder.uesrIcon.setImageResource(R.drawable.user_icon_default_main);
		}
		
		// 查看数据库中的赞信息
		if (DatabaseUtil.getInstance(mContext).isFav(commentData)) {
			commentHolder.like.setBackgroundResource(R.drawable.ic_love_pressed);
			commentHolder.likeCount.setTextColor(Color.parseColor("#e64040"));
		} else {
			commentHolder.like.setBackgroundResource(R.drawable.ic_love_normal);
			commentHolder.likeCount.setTextColor(Color.parseColor("#cccccc"));
		}
		
		// 赞
		commentHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A comment that is already liked ignores the click. Otherwise the server request
				// goes out first, then the row shows the pressed state. The count shows getLike()
				// as it stands at click time; no 1 is added here.
				if (!DatabaseUtil.getInstance(mContext).isFav(commentData)) {
					BmobPostUitl.getInstance().requestBmobForLikeComment(mContext, commentData);
					commentHolder.like.setBackgroundResource(R.drawable.ic_love_pressed);
					commentHolder.likeCount.setText(commentData.getLike()+"");
					commentHolder.likeCount.setTextColor(Color.parseColor("#e64040"));
					startLikeAnim(commentHolder.likeAnim);
				}
			}
		});
		
		
		return v;
	}
	
	/**
	 * Fades each avatar URL in once, for 500 ms. The static list is shared by every listener of
	 * this class.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
	 * Shows the like marker, plays like_animation and hides the marker 1400 ms later on the
	 * calling thread's Looper.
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
	
	/**
	 * Finds each token matching the pattern and covers it with an ImageSpan decoded from assets.
	 * The text stays in the builder; only the span changes what is drawn. The textView argument is
	 * not read.
	 */
	private SpannableStringBuilder handler(TextView textView, String content) {
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String tempText = m.group();
			// Drops the two leading and two trailing characters. For example,
			// "#[face/png/f_static_012.png]#" becomes the asset path "face/png/f_static_012.png".
			String png = tempText.substring("#[".length(), tempText.length() - "]#".length());
			try {
				// If the asset is missing, open throws IOException. The stack trace is printed and
				// that token stays as plain text, while later tokens are still handled.
				InputStream in = mContext.getAssets().open(png);
				sb.setSpan(new ImageSpan(mContext, BitmapFactory.decodeStream(in)), m.start() , m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb;
	}
	
}
