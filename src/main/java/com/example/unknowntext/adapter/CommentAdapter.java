/*
 * Adapts one post and its comments to a list whose row types depend only on position. Position 0
 * shows the post from mData, position 1 shows a fixed divider, and each later position shows the
 * comment at that index minus two in mCommentData. getView inflates a layout the first time and
 * then reuses it through the holder stored in the view's tag, rebinding text, avatar, heart state
 * and click listeners on every call. Share, user-info and post-praise actions first check the Bmob
 * login; heart taps update the row at once and pass the change to BmobUtil or BmobPostUitl.
 * Comment text goes through handler, which swaps face markers for images loaded from assets.
 */
package com.example.unknowntext.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import cn.bmob.v3.BmobUser;

import com.example.unknowntext.App;
import com.example.unknowntext.R;
import com.example.unknowntext.activity.UserInfoActivity;
import com.example.unknowntext.bmobutil.BmobPostUitl;
import com.example.unknowntext.bmobutil.BmobUtil;
import com.example.unknowntext.custom.widget.ShareAlertDialog;
import com.example.unknowntext.data.Comment;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rows map to data as: 0 is the post, 1 is the divider, and n ≥ 2 is mCommentData.get(n - 2);
 * getCount, getItem and getView all depend on this offset.
 */
public class CommentAdapter extends BaseAdapter {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater inflater;
    /**
     * getViewTypeCount returns this value, and it must be greater than every type that
     * getItemViewType returns; only 0, 1 and 2 are returned.
     */
    private final int MAX_TYPE_LAYOUT = 4;
    private final int CONTENT_TYPE = 0;
    private final int NEW_DIVIDER_TYPE = 1;
    private final int COMMENT_TYPE = 2;
    private Context mContext;
    private MainData mData;
    private DisplayImageOptions options;
    private Animation animation;
    /**
     * Holds the caller's list reference, not a copy, so the caller's changes show up once the list
     * view asks again for the count and rows.
     */
    private ArrayList<Comment> mCommentData;
    private IWXAPI wxapi;
    /**
     * One listener instance is shared by the avatar loads for both the post row and the comment
     * rows.
     */
    private ImageLoadingListener animateFirstListener;

    public CommentAdapter(Context mContext, MainData data,
                          ArrayList<Comment> commentData, IWXAPI wxapi) {
        this.mContext = mContext;
        this.mCommentData = commentData;
        this.mData = data;
        this.wxapi = wxapi;
        animateFirstListener = new AnimateFirstDisplayListener();

        // The stub, the empty-URI image and the failure image are all the default user icon, so an
        // avatar slot is never blank while loading or after an error; results are cached in memory
        // and on disc.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_user_default) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.ic_user_default) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic_user_default) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .build();
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with three comments, getCount is 5, position 0 gives CONTENT_TYPE, 1 gives
        // NEW_DIVIDER_TYPE, and 2 to 4 give COMMENT_TYPE.
        switch (position) {
            case 0:
                return CONTENT_TYPE;
            case 1:
                return NEW_DIVIDER_TYPE;
            default:
                return COMMENT_TYPE;
        }
    }

    @Override
    public int getViewTypeCount() {
        return MAX_TYPE_LAYOUT;
    }

    @Override
    public int getCount() {
        // The two extra rows are the post and the divider, so an empty comment list still gives 2
        // rows.
        return mCommentData.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // Valid only for positions 2 and up; positions 0 and 1 give index -2 or -1, and ArrayList
        // throws IndexOutOfBoundsException.
        return mCommentData.get(position - 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The list view only passes back a convertView that was built for the same type, so the
        // cast of its tag to the matching holder class below holds.
        int viewType = getItemViewType(position);

        if (viewType == CONTENT_TYPE) {
            final ContentViewHolder holder;
            // A null convertView means a fresh view: inflate it, look up the children once, and
            // keep them in the tag for later reuse.
            if (convertView == null) {
                holder = new ContentViewHolder();
                convertView = inflater.inflate(R.layout.main_listview_content, null);
                holder.text = (TextView) convertView.findViewById(R.id.main_text);
                holder.textEnd = (TextView) convertView.findViewById(R.id.main_text_end);
                holder.open = (TextView) convertView.findViewById(R.id.main_open_text);
                holder.date = (TextView) convertView.findViewById(R.id.main_date);
                holder.share = (TextView) convertView.findViewById(R.id.main_share_num);
                holder.praise = (TextView) convertView.findViewById(R.id.main_praise_num);
                holder.praiseImg = (ImageView) convertView.findViewById(R.id.main_praise_img);
                holder.commentNum = (TextView) convertView.findViewById(R.id.main_comment_num);
                holder.main_praise_layout = (LinearLayout) convertView.findViewById(R.id.main_praise_layout);
                holder.main_share_layout = (LinearLayout) convertView.findViewById(R.id.main_share_layout);
                holder.favImg = (ImageView) convertView.findViewById(R.id.main_fav);
                holder.uesrIcon = (ImageView) convertView.findViewById(R.id.main_headpic);
                holder.userName = (TextView) convertView.findViewById(R.id.main_username);
                holder.praiseAnim = (TextView) convertView.findViewById(R.id.main_praise_anim);
                convertView.setTag(holder);
            } else {
                holder = (ContentViewHolder) convertView.getTag();
            }
            //设置内容
            if(!mData.getAuthor().getNick().isEmpty()){
                holder.userName.setText(mData.getAuthor().getNick());
            }else{
                holder.userName.setText(StringUtil.userNameFormat(mData.getAuthor().getUsername()));
            }
            //设置分享三连
            if(mData.getShare()>0) {
                holder.share.setText(mData.getShare().toString());
            }else{
                holder.share.setText(mContext.getString(R.string.share));
            }
            if(mData.getPraise()>0){
                holder.praise.setText(mData.getPraise().toString());
            }else{
                holder.praise.setText(mContext.getString(R.string.love));
            }
            if(mData.getCommentCount()>0){
                holder.commentNum.setText(mData.getCommentCount().toString());
            }else{
                holder.commentNum.setText(mContext.getString(R.string.comment));
            }
            // The main text gets two trailing newlines, and textEnd below gets six leading ones,
            // which keeps space between the two parts when the rest is expanded.
            holder.text.setText(mData.getText() + "\n\n");
            holder.date.setText(DateUtils.getLastTime(mData.getCreatedAt()));
            holder.textEnd.setText("\n\n\n\n\n\n"+mData.getTextend());

            // Every bind resets to the collapsed state, so a reused view that was left expanded
            // starts collapsed with the "全文" label.
            holder.textEnd.setVisibility(View.GONE);
            holder.open.setText("全文");

            // A null or empty headpic uses the local default drawable and skips the image loader;
            // otherwise the URL is signed through BmobUtil.SignURL before loading.
            if (mData.getAuthor().getHeadpic() != null && !mData.getAuthor().getHeadpic().isEmpty()) {
                String url = mData.getAuthor().getHeadpic();
                String fileName = mData.getAuthor().getHeadpicFileName();
                imageLoader.displayImage(BmobUtil.getInstance().SignURL(mContext,url,fileName), holder.uesrIcon, options, animateFirstListener);
            } else {
                holder.uesrIcon.setImageResource(R.drawable.user_icon_default_main);
            }
            //点击用户跳到用户详情页
            holder.userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seeUserInfo(mData.getAuthor().getObjectId());
                }
            });

            holder.uesrIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seeUserInfo(mData.getAuthor().getObjectId());
                }
            });

            //设置顶的颜色状态
            if (DatabaseUtil.getInstance(mContext).isPraise(mData)) {
                holder.praiseImg.setBackgroundResource(R.drawable.ic_love_pressed);
                holder.praise.setTextColor(Color.parseColor("#e64040"));
            } else {
                holder.praiseImg.setBackgroundResource(R.drawable.ic_love_normal);
                holder.praise.setTextColor(Color.parseColor("#cccccc"));
            }

            //分享
            holder.main_share_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The success callback is registered on WXEntryActivity before the dialog
                    // opens, so it is in place when a share result comes back.
                    WXEntryActivity.setOnShareResult(new WXEntryActivity.ShareResultCallBack() {  //分享成功，数量加1，更新UI
                        @Override
                        public void onShareSucceed() {
                            // Integer addition runs before string concatenation, so a share count
                            // of 5 shows "6"; mData itself is not changed here.
                            holder.share.setText(mData.getShare()+1+"");
                            BmobUtil.getInstance().requereBmobForShare(mContext,mData);
                        }
                    });
                    // The dialog is shown first and its listener is set next, both on the instance
                    // returned by ShareAlertDialog.getInstance(mContext).
                    ShareAlertDialog.getInstance(mContext).showDialog();
                    ShareAlertDialog.getInstance(mContext).setShareListener(new ShareAlertDialog.shareCallBack() {
                        @Override
                        public void wxPyOnClick() {
                            // Each share channel needs a logged-in BmobUser; without one it shows
                            // a toast and opens the login screen.
                            if(BmobUser.getCurrentUser(mContext)!=null){
                                // The shared text is built from both halves of the post by
                                // StringUtil.createUnknownText; the two WeChat handlers differ
                                // only in the last boolean argument.
                                new WXUtils(wxapi).updateWXStatus(StringUtil.createUnknownText(mData.getText(),mData.getTextend()),"点开全文",false);
                            }else{
                                ToastFactory.getToast(mContext, "请先登录,再进行分享").show();
                                mContext.startActivity(new Intent(mContext, TabLoginFragmentActivity.class));
                            }
                        }

                        @Override
                        public void wxFriendOnClick() {
                            if(BmobUser.getCurrentUser(mContext)!=null){
                                new WXUtils(wxapi).updateWXStatus(StringUtil.createUnknownText(mData.getText(),mData.getTextend()),"点开全文",true);
                            }else{
                                ToastFactory.getToast(mContext, "请先登录,再进行分享").show();
                                mContext.startActivity(new Intent(mContext, TabLoginFragmentActivity.class));
                            }
                        }

                        @Override
                        public void weiBoOnClick() {
                            if(BmobUser.getCurrentUser(mContext)==null){
                                ToastFactory.getToast(mContext, "请先登录,再进行分享").show();
                                mContext.startActivity(new Intent(mContext, TabLoginFragmentActivity.class));
                            }
                        }

                        @Override
                        public void snsOnClick() {
                            if(BmobUser.getCurrentUser(mContext)!=null){
                                ShareUtil.sendSMS(StringUtil.createUnknownText(mData.getText(),mData.getTextend()),mContext);
                            }else{
                                ToastFactory.getToast(mContext, "请先登录,再进行分享").show();
                                mContext.startActivity(new Intent(mContext, TabLoginFragmentActivity.class));
                            }
                        }

                        @Override
                        public void emailOnClick() {
                            if(BmobUser.getCurrentUser(mContext)!=null){
                                ShareUtil.sendMail(mContext,StringUtil.createUnknownText(mData.getText(),mData.getTextend()));
                            }else{
                                ToastFactory.getToast(mContext, "请先登录,再进行分享").show();
                                mContext.startActivity(new Intent(mContext, TabLoginFragmentActivity.class));
                            }
                        }
                    });
                }
            });

            //赞按钮
            holder.main_praise_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Praising needs a logged-in User. Unlike sharing, a missing login only shows
                    // a toast and does not open the login screen.
                    if (BmobUser.getCurrentUser(mContext, User.class) == null) {
                        ToastFactory.getToast(mContext, mContext.getString(R.string.not_login)).show();
                    } else {
                        // Acts only if the local database has no praise for this post, so a second
                        // tap does nothing; the shown count is getPraise()+1, e.g. 9 becomes "10".
                        if (!DatabaseUtil.getInstance(mContext).isPraise(mData)) {
                            holder.praise.setText(mData.getPraise()+1+"");
                            holder.praiseImg.setBackgroundResource(R.drawable.ic_love_pressed);
                            holder.praise.setTextColor(Color.parseColor("#e64040"));
                            BmobUtil.getInstance().requestBmobForPraise(mContext, mData);
                            startLikeAnim(holder.praiseAnim);
                        }
                    }
                }
            });

            holder.open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle is posted to textEnd's message queue and so runs after the click
                    // handler returns, not inline.
                    holder.textEnd.post(new Runnable() {
                        @Override
                        public void run() {
                            // The current visibility decides the direction: GONE expands the text
                            // and relabels to "收起"; any other state collapses it back to "全文".
                            if (holder.textEnd.getVisibility() == View.GONE) {
                                holder.open.setText("收起");
                                holder.textEnd.setVisibility(View.VISIBLE);
                            }else{
                                holder.open.setText("全文");
                                holder.textEnd.setVisibility(View.GONE);
                            }

                        }
                    });
                }
            });

        } else if (viewType == NEW_DIVIDER_TYPE) {
            // The divider layout has nothing to bind; the holder exists so the view has a tag when
            // it is reused.
            final NewDividerHolder newHolder;
            if (convertView == null) {
                newHolder = new NewDividerHolder();
                convertView = inflater.inflate(R.layout.divider_new_content, null);
                convertView.setTag(newHolder);
            } else {
                newHolder = (NewDividerHolder) convertView.getTag();
            }
        } else if (viewType == COMMENT_TYPE) {
            final CommentViewHolder commentHolder;
            if (convertView == null) {
                commentHolder = new CommentViewHolder();
                convertView = inflater.inflate(R.layout.comment_listview_content, null);
                commentHolder.uesrIcon = (ImageView) convertView.findViewById(R.id.comment_icon);
                commentHolder.userName = (TextView) convertView.findViewById(R.id.comment_username);
                commentHolder.date = (TextView) convertView.findViewById(R.id.comment_date);
                commentHolder.commentContent = (TextView) convertView.findViewById(R.id.comment_content);
                commentHolder.like = (ImageView) convertView.findViewById(R.id.comment_like);
                commentHolder.likeCount = (TextView) convertView.findViewById(R.id.comment_like_num);
                commentHolder.likeAnim = (TextView) convertView.findViewById(R.id.comment_like_anim);
                commentHolder.likeLayout = (LinearLayout) convertView.findViewById(R.id.comment_like_layout);
                convertView.setTag(commentHolder);
            } else {
                commentHolder = (CommentViewHolder) convertView.getTag();
            }

            // The final local lets the click listeners below read the comment bound in this call.
            final Comment commentData = mCommentData.get(position - 2);

            // The test is the reverse of the post row's, but the rule is the same: nickname when
            // non-empty, otherwise the formatted username.
            if(commentData.getUser().getNick().isEmpty()){
                commentHolder.userName.setText(StringUtil.userNameFormat(commentData.getUser().getUsername()));
            }else{
                commentHolder.userName.setText(commentData.getUser().getNick());
            }

            // getLike is unboxed through toString, so a null like count would throw a
            // NullPointerException here.
            commentHolder.likeCount.setText(commentData.getLike().toString());
            // Comment dates use DateUtils.getLastMinTime, while the post row uses getLastTime.
            commentHolder.date.setText(DateUtils.getLastMinTime(commentData.getCreatedAt()));
            // The built text carries ImageSpans for any face markers found in the comment content.
            SpannableStringBuilder sb = handler(commentHolder.commentContent,commentData.getContent());
            commentHolder.commentContent.setText(sb);

            if (commentData.getUser().getHeadpic() != null && !commentData.getUser().getHeadpic().isEmpty()) {
                String url = commentData.getUser().getHeadpic();
                String fileName = commentData.getUser().getHeadpicFileName();
                imageLoader.displayImage(BmobUtil.getInstance().SignURL(mContext,url,fileName), commentHolder.uesrIcon, options, animateFirstListener);
            } else {
                commentHolder.uesrIcon.setImageResource(R.drawable.user_icon_default_main);
            }

            //顶过的presseded，否则normal
            if (DatabaseUtil.getInstance(mContext).isFav(commentData)) {
                commentHolder.like.setBackgroundResource(R.drawable.ic_love_pressed);
                commentHolder.likeCount.setTextColor(Color.parseColor("#e64040"));
            } else {
                commentHolder.like.setBackgroundResource(R.drawable.ic_love_normal);
                commentHolder.likeCount.setTextColor(Color.parseColor("#cccccc"));
            }

            commentHolder.uesrIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seeUserInfo(commentData.getUser().getObjectId());
                }
            });

            commentHolder.userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seeUserInfo(commentData.getUser().getObjectId());
                }
            });

            commentHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Already-liked comments ignore the tap. The count text is read from
                    // commentData right after the request call, so it shows whatever getLike
                    // returns at that point.
                    if (!DatabaseUtil.getInstance(mContext).isFav(commentData)) {
                        BmobPostUitl.getInstance().requestBmobForLikeComment(mContext, commentData);
                        commentHolder.like.setBackgroundResource(R.drawable.ic_love_pressed);
                        commentHolder.likeCount.setText(""+commentData.getLike());
                        commentHolder.likeCount.setTextColor(Color.parseColor("#e64040"));
                        startLikeAnim(commentHolder.likeAnim);
                    }
                }
            });
        }
        return convertView;
    }
    
    /**
     * Each call loads the animation again into the shared field, shows the view, and hides it
     * after 1400 ms. new Handler() binds to the calling thread's Looper, so this must run on a
     * thread that has one, such as the UI thread of these click handlers.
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

    /**
     * Without a login it shows a toast and opens the login screen. Otherwise it clears the cached
     * App.userInfo before starting UserInfoActivity, and passes the object id under the
     * "userObject" extra.
     */
    private void seeUserInfo(String userObject) {
        if (BmobUser.getCurrentUser(mContext) == null) {
            ToastFactory.getToast(mContext, "您还没有登录").show();
            mContext.startActivity(new Intent(mContext, TabLoginFragmentActivity.class));
        } else {
            App.userInfo.clear();
            Intent intent = new Intent(mContext, UserInfoActivity.class);
            intent.putExtra("userObject", userObject);
            mContext.startActivity(intent);
        }
    }

    /**
     * Fades an avatar in for 500 ms only the first time its URI finishes loading; later loads of
     * the same URI show it without the fade.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so the record is shared by every adapter instance for the life of the process;
         * it is synchronized because the loader may call back from more than one thread, and
         * entries are only added.
         */
        final static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap means nothing was shown, so the URI is not recorded and a later
            // successful load can still fade in.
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

    // Replaces #[face/png/f_static_NNN.png]# markers with the matching asset image
    private SpannableStringBuilder handler(final TextView gifTextView, String content) {

        // The builder starts as a copy of the plain text; each marker's span is set over the
        // marker's own character range, so later offsets do not move.
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        // Matches "#[face/png/f_static_", exactly three digits, then any single character (the dot
        // is unescaped) followed by "png]#".
        String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        while (m.find()) {
            String tempText = m.group();
            // Removes the two-character "#[" and "]#" wrappers, e.g.
            // "#[face/png/f_static_012.png]#" becomes the asset path "face/png/f_static_012.png".
            String png = tempText.substring("#[".length(), tempText.length() - "]#".length());
            try {
                // If the asset is missing, open throws IOException; the trace is printed and that
                // marker stays as plain text while the loop goes on to the next match.
                InputStream in = mContext.getAssets().open(png);
                // SPAN_EXCLUSIVE_EXCLUSIVE stops text typed at either edge from joining the image
                // span, and the image is drawn in place of the marker's characters.
                sb.setSpan(new ImageSpan(mContext, BitmapFactory.decodeStream(in)),
                        m.start(), m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb;
    }

    /**
     * The holder for the divider row; getView never fills its field.
     */
    public static class NewDividerHolder {
        TextView newCount;
    }

    /**
     * Caches the child views of one comment row so that reuse skips findViewById; getView fills it
     * only when it inflates a new view.
     */
    public static class CommentViewHolder {
        ImageView uesrIcon;
        TextView userName;
        TextView date;
        TextView commentContent;
        ImageView like;
        TextView likeCount;
        TextView likeAnim;
        LinearLayout likeLayout;
    }

    /**
     * Caches the child views of the post row. getView fills it when it inflates the view, and the
     * click listeners capture it to update the same row.
     */
    public static class ContentViewHolder {
        TextView text;
        TextView textEnd;
        TextView open;
        TextView date;
        TextView commentNum;
        TextView praise;
        ImageView favImg;
        ImageView praiseImg;
        TextView share;
        LinearLayout main_praise_layout;
        LinearLayout main_share_layout;
        ImageView uesrIcon;
        TextView userName;
        TextView praiseAnim;

    }
}
