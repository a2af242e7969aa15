/*
 * Turns a ListView into a list whose header image stretches when pulled down at the top, springs
 * back on release and can trigger a refresh, and adds a tap-to-load-more footer. init inflates the
 * header and footer and installs an internal scroll listener. That listener tracks the first
 * visible item and shifts the header image for a parallax effect. onTouchEvent uses that
 * first-item index to decide when a downward drag grows the header and fills the round indicator.
 * On release finishPull either calls the refresh listener and spins the indicator or resets it,
 * then pullBackAnimation shrinks the header back; callers end a refresh with onRefreshComplete or
 * onStartRefresh(false) and drive the footer with startLoadMore, onLoadMoreComplete and
 * stopLoadMore.
 */
package com.example.unknowntext.custom.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.unknowntext.App;
import com.example.unknowntext.R;

public class PullZoomListView extends ListView implements View.OnClickListener {
	private final float mMaxScale = 3f; //最大缩放倍数,相对于原大小
	private final float REFRESH_SCALE = 1.2f;
	/**
	 * Shared cap: the largest value the indicator is given while pulling and on refresh or load,
	 * and also the pull distance beyond which the ring stops filling.
	 */
	private int progress = 90;
	private FrameLayout mHeaderContainer;
	private ImageView mHeaderImg;  // 头view和头布局
	private float mLastScale;// 上一次缩放比例
	private int mScreenWidth;// 屏幕宽
	protected int mActivePointerId = INVALID_POINTER;
	private static final int INVALID_POINTER = -1;
	private float mLastMotionY;
	private float mScale;
	private OnRefreshListener mRefreshListener;
	private ImageView mMore;
	private int firstItemIndex;
	public boolean isLoadMore;
	private View footView;
	private LayoutInflater inflater;
	private OnLoadMoreListener loadMoreListener;
	private RoundProgressBar roundProgressBar, loadMoreProgressBar;
	/**
	 * Whether startY holds the anchor for the current gesture; it is set only while the first list
	 * item is visible and cleared on up or cancel.
	 */
	private boolean isRecored;
	private boolean isNeedCancelParent;
	/**
	 * distance is half the finger travel below startY; mHeaderHeight is the header's resting
	 * height, which every scale is measured against.
	 */
	private int  distance, mHeaderHeight;
	private TextView loadMoreTextView;
	private int startY;
	/**
	 * 动画持续时间
	 */
	private static final int MIN_SETTLE_DURATION = 200; // ms

	/**
	 * 插值器，提供了一个数学函数来确定动画值。例如它定义了动画的持续
	 * 时间或动画值随时间的变化率，例如：线性插值器动画的值随时间均匀变化;
	 * 加速插值器，动画开始慢，最后加速.
	 * (Interpolators giving the rate of change of an animation. This is the core of the animation package.
	 * With these interpolators, animations can be made to not just run smoothly in time, but also to
	 * change the rate of that change over time, allowing for linear, accelerated and decelerated
	 * animations, for example. The interpolators in this package implement Interpolators since
	 * they operate on the overall progress of the animation (irrespective of time, which is handled
	 * by the Animation object itself) and return an interpolated float value which can be used to
	 * set values on Views, Drawable objects, etc.)
	 */
	private static final Interpolator sInterpolator = new Interpolator() {
		// Quintic ease-out (t-1)^5+1: it maps 0 to 0 and 1 to 1, but already maps 0.5 to 0.96875,
		// so the spring-back covers most of its travel early and then slows.
		@Override
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};

	public PullZoomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PullZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullZoomListView(Context context) {
		super(context);
		init(context);
	}

	public View getHeadView() {
		return mHeaderContainer;
	}

	private void init(Context context) {
        inflater = LayoutInflater.from(context);
		// 初始化HeaderView
        mHeaderContainer = (FrameLayout) inflater.inflate(R.layout.activity_user_center_headview, null);
	    footView = inflater.inflate(R.layout.my_pull_to_refresh_listview_footer, null);
		// 获得屏幕宽度,并设置HeaderView高度
		mScreenWidth = App.w;
		// For a screen 1080 pixels wide this gives 607 (607.5 truncated).
		mHeaderHeight = (int)(0.5625*mScreenWidth); // 高是宽的0.5625
		// 设置背景图的布局属性
		LayoutParams absLayoutParams = new LayoutParams(mScreenWidth, mHeaderHeight);
		mHeaderContainer.setLayoutParams(absLayoutParams);
		// 得到图片引用
		mHeaderImg = (ImageView) mHeaderContainer.findViewById(R.id.user_center_head_bg);
		roundProgressBar = (RoundProgressBar) mHeaderContainer.findViewById(R.id.user_center_progressBar);
		mMore = (ImageView) mHeaderContainer.findViewById(R.id.user_center_more);
		//设置ImageView布局属性
		FrameLayout.LayoutParams imgLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mHeaderImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mHeaderImg.setLayoutParams(imgLayoutParams);
		// 将头View，添加到ListView中
		addHeaderView(mHeaderContainer);

		loadMoreTextView = (TextView)footView.findViewById(R.id.more);
		loadMoreProgressBar = (RoundProgressBar)footView.findViewById(R.id.foot_progressBar);
		loadMoreTextView.setOnClickListener(this);
		// 将底部加载更多View，添加到ListView中
		addFooterView(footView,null,false);
		// isLoadMore is still false on a new instance, so the footer starts hidden until
		// startLoadMore is called.
		if (!isLoadMore) {
			footView.setVisibility(GONE);
		}else {
			footView.setVisibility(VISIBLE);
		}
		// 设置监听,手指滑动过程中,滚动图片
		super.setOnScrollListener(new InternalScrollerListener());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final int actionMasked = action & MotionEvent.ACTION_MASK;

		switch (actionMasked) {
		case MotionEvent.ACTION_DOWN: {
			// Anchoring only while the first item is visible means drags that begin mid-list don't
			// count toward the pull distance.
			if (firstItemIndex == 0) {
				if (!isRecored) {
					isRecored = true;
					startY = (int)ev.getY();
				} }
			//手指第一次落下时，设置Pointer Index
			final int index = MotionEventCompat.getActionIndex(ev);
			// MotionEvent.ACTION_DOWN 刚开始会调用到这里哦！！！ 获得pointerId, 保持该pointerId的状态
			mActivePointerId = MotionEventCompat.getPointerId(ev, index);

			if (mActivePointerId == INVALID_POINTER) {
				break;
			}
			// 获得Y,Pointer负责跟踪的索引
			mLastMotionY = MotionEventCompat.getY(ev, index);
			abortAnimation();
			/**
			 * 图片真实高度相对于原来高度的缩放比(整数除法)
			 * ( Record the average ammout of stretch above the original image size )
			 */
			mLastScale = mHeaderContainer.getBottom() / mHeaderHeight;
			// Arms the one-time cancel that is sent to the list the first time this gesture
			// stretches the header.
			isNeedCancelParent = true;
			break;
		}

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: // a parent took the drag: it ends as a release does

			isRecored = false;
            finishPull();
			break;

		case MotionEvent.ACTION_MOVE: {
			/**
			 * Find the index of the active pointer and fetch its position
			 * ( MotionEvent.ACTION_MOVE 执行频率较高！所以这里进行了重构 )
			 */
			// 获得当前点击的Y轴指针数据
			int tempY = (int)ev.getY();
			// Picks up an anchor when the list reaches its first item during a move that started
			// further down.
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = tempY;
			}
			// 获得Y轴Pointer索引,额外代码
			final int moveIndex = MotionEventCompat.getActionIndex(ev);
			mActivePointerId = MotionEventCompat.getPointerId(ev, moveIndex);

			if (mActivePointerId == INVALID_POINTER) {
                finishPull();
				isNeedCancelParent = true;
				break;
			}
			if ((tempY - startY) > 0) { // 判断是否下拉,如果是,刷新图片,如果不是,不刷新
				// 设置进度条的偏移量
				distance = (int) ((tempY - startY) / 2.0);
				// With a 607-pixel header the threshold is 202: a 120-pixel drag gives distance
				// 60, so the options icon hides and the ring shows 60. Past 202 the ring stays at
				// 90 while setStartF receives the overshoot.
				if (distance <= mHeaderHeight/3) {
					mMore.setVisibility(GONE);
					if (distance>=0 && distance <= progress) {
						roundProgressBar.setStartF(0);
						roundProgressBar.setProgress(distance++);
					}
				}else {
					roundProgressBar.setStartF(distance-mHeaderHeight/3);
					roundProgressBar.setProgress(progress);
				}
			}
			// The header is stretched only while its bottom is at or below its resting height,
			// meaning it is fully on screen; otherwise the move just scrolls the list.
			if (mHeaderContainer.getBottom() >= mHeaderHeight) {

				ViewGroup.LayoutParams params = mHeaderContainer.getLayoutParams();
				// MotionEvent.ACTION_MOVE 执行频率过高！所以这里进行了重构
				float y = MotionEventCompat.getY(ev, moveIndex);
				float dy = y - mLastMotionY;
				// ( (图片真实高度/原始高度) - 上次图片缩放比例) / dragFactor阻尼系数 + 上次图片缩放比例 = 这次图片缩放比例
				float scale = ((y - mLastMotionY + mHeaderContainer.getBottom())
						/ mHeaderHeight - mLastScale) / 2 + mLastScale;

				// If the header is already at rest and this move would not grow it, the height
				// snaps back and the list handles the event as a normal scroll.
				if(mLastScale <= 1.0 && scale <= mLastScale){
					//              不缩放了
					// 使下拉的图片，恢复原位
					params.height = mHeaderHeight;
					mHeaderContainer.setLayoutParams(params);
					return super.onTouchEvent(ev);
				}
				// 使dy随着y的增大 由dy变小到dy变大
				dy = dy * 0.5f * (mHeaderHeight * 1.0f / params.height);
				//上次手机滑动缩放比例 = (图片原始当前高度 + dy) / mHeaderHeight
				mLastScale = (params.height + dy) * 1.0f / mHeaderHeight;
				//当前缩放比例 = 上次缩放比例paramsHeight所钳制在 最小=1 和 最大=3之间
				mScale = clamp(mLastScale, 1.0f, mMaxScale);
				//修改背景图片的高度
				params.height = (int) (mHeaderHeight * mScale);
				mHeaderContainer.setLayoutParams(params);
				//保持上一次的滑动y
				mLastMotionY = y;
				if (isNeedCancelParent) {
					isNeedCancelParent = false;
					// The copy is sent as a cancel so the list drops whatever press or scroll it
					// began for this gesture; returning true below keeps the list from scrolling
					// while the header grows.
					MotionEvent motionEvent = MotionEvent.obtain(ev);
					motionEvent.setAction(MotionEvent.ACTION_CANCEL); // 取消子View的事件传递
					super.onTouchEvent(motionEvent);
				}
				return true;
			} else {
				//保持上一次的滑动y
				mLastMotionY = MotionEventCompat.getY(ev, moveIndex);
			}
			break;
		}

		//当我们起来一个手指 还有其他手指(多个手指点击)
		case MotionEventCompat.ACTION_POINTER_UP: {
			final int pointUpIndex = MotionEventCompat.getActionIndex(ev);
			final int pointUpId = MotionEventCompat.getPointerId(ev, pointUpIndex);
			// Only the tracked finger ends the pull; lifting any other finger leaves it going.
			if (pointUpId == mActivePointerId) {
				finishPull();
			}
			break;
		}
		}
		return super.onTouchEvent(ev);
	}

	private void abortAnimation() {
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// Callers' listeners are stored rather than installed, because the internal listener set
		// in init must stay attached; it forwards each callback to mScrollListener.
		mScrollListener = l;
	}

	private class InternalScrollerListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mScrollListener != null) {
				mScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							 int totalItemCount) {
			// Recorded for onTouchEvent, which anchors a pull only when this is 0.
			firstItemIndex = firstVisibleItem;
			// 头部图片视差效果
			float diffDis = mHeaderHeight - mHeaderContainer.getBottom();
			// Parallax: when the header is partly scrolled off the top, e.g. bottom at 407 of 607,
			// diffDis is 200 and the image content shifts down 60, so it moves at 70% of the
			// list's speed.
			if(diffDis > 0 && diffDis < mHeaderHeight) { // 还要考虑跟随滑动图片的高度大于初始图片高度的情况吧
				int imgScrollDis = (int) (0.3 * diffDis);
				mHeaderImg.scrollTo(0, -imgScrollDis);
			} else {
				if(mHeaderImg.getScrollY() != 0) // 复位图片偏移
					mHeaderImg.scrollTo(0, 0);
			}

			if (mScrollListener != null) {
				mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}

	}
    private void finishPull(){
        if (mActivePointerId != INVALID_POINTER) mActivePointerId = INVALID_POINTER; // the current active pointer id is invalid
        // Only a stretched header needs the spring-back; a header at rest just has its indicator
        // reset.
        if (mHeaderContainer.getBottom() > mHeaderHeight) {
			  /* If mScale is not 1, reset to 1
                       ( The size of the picture is changed, and a spring back animation is required )*/
            if (mScale > REFRESH_SCALE || mScale > distance) {
                if (mRefreshListener != null) { // 刷新数据
                    mRefreshListener.onRefresh();
                    setAnim(false); //开始刷新
                }
            }else {
                mMore.setVisibility(VISIBLE);
                roundProgressBar.setProgress(0);
            }
            pullBackAnimation();
        }else {
            mMore.setVisibility(VISIBLE);
            roundProgressBar.setProgress(0);
        }
    }
	/**
	 * 下拉回弹动画
	 */
	private void pullBackAnimation() {

		ValueAnimator scaleAnimator = ValueAnimator.ofFloat(mScale, 1.0f);  // 缩放倍数逐渐减小的动画
		scaleAnimator.setInterpolator(sInterpolator);
		scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float scale = (Float) animation.getAnimatedValue();
				AbsListView.LayoutParams params = (LayoutParams) mHeaderContainer.getLayoutParams();
				// The container's existing layout params are reused, so each frame changes only
				// the height.
				params.height = (int) (mHeaderHeight * scale);
				mHeaderContainer.setLayoutParams(params);
			}
		});
		// Longer pulls settle more slowly: from 2.5x the animation runs 500 ms.
		scaleAnimator.setDuration((long) (MIN_SETTLE_DURATION * mScale));
		scaleAnimator.start();

	}
	/**
	 * 封装上级View的回调接口
	 */
	public void setOnRefreshListener(OnRefreshListener l) {
		this.mRefreshListener = l;
	}

	public ImageView getHeaderImageView() {
		return mHeaderImg;
	}

	public interface OnRefreshListener {
		// 刷新数据
		public void onRefresh();
	}
	private float clamp(float value, float min, float max) {
		return Math.min(Math.max(value, min), max);
	}
	private AbsListView.OnScrollListener mScrollListener;
	/**
	 * 开启进度条旋转动画
	 */
	public void setAnim(boolean isClean) {
		// A rotate animation is built on each call but used only on the start path; clearing
		// removes whatever is running on the header indicator found by id.
		Animation anim = AnimationUtils.loadAnimation(roundProgressBar.getContext(), R.anim.rotate);//核心部分用到了系统动画
		LinearInterpolator lir = new LinearInterpolator();
		anim.setInterpolator(lir);
		if (isClean) {
			findViewById(R.id.user_center_progressBar).clearAnimation();
		}else {
			findViewById(R.id.user_center_progressBar).startAnimation(anim);
		}
	}

	public int getScrolledY() {
		View c = getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = getFirstVisiblePosition();
		int top = c.getTop();
		// Estimates the scroll offset by assuming every row is as tall as the first visible child,
		// adding the header height once past it: position 2, top -30, row 100 and header 607 give
		// 30 + 200 + 607 = 837.
		return -top + firstVisiblePosition * c.getHeight() + (firstVisiblePosition>=1?mHeaderHeight:0);
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	/**
	 * Ends a refresh started from finishPull or onStartRefresh(true): it shows the options icon
	 * again, empties the ring and stops its spin.
	 */
	public void onRefreshComplete() {
		mMore.setVisibility(VISIBLE);
		roundProgressBar.setProgress(0);
		setAnim(true);
	}
	public void setonLoadMoreListener(OnLoadMoreListener l) {
		this.loadMoreListener = l;
	}

	/**
	 * Lets callers show or hide the refreshing state without a pull: true fills and spins the
	 * ring, and false resets it the same way onRefreshComplete does.
	 */
	public void onStartRefresh(boolean start){
		if(start){
			mMore.setVisibility(GONE);
			roundProgressBar.setProgress(progress);
			setAnim(false); //开始刷新
		}else {
			mMore.setVisibility(VISIBLE);
			roundProgressBar.setProgress(0);
			setAnim(true);
		}
	}
	/**
	 * Ends one load started from the footer text: the text returns and the spinner is hidden and
	 * stopped, while the footer itself stays visible.
	 */
	public void onLoadMoreComplete() {
		loadMoreTextView.setVisibility(VISIBLE);
		loadMoreProgressBar.setVisibility(GONE);
		setFootAnim(true);
	}
	/**
	 * Hides the whole footer, so no further load can be requested until startLoadMore.
	 */
	public void stopLoadMore() {
		isLoadMore = false;
		loadMoreTextView.setVisibility(View.GONE);
		footView.setVisibility(GONE);
		setFootAnim(true);
	}
	public void startLoadMore(){
		isLoadMore = true;
		loadMoreTextView.setVisibility(VISIBLE);
		loadMoreProgressBar.setVisibility(GONE);
		footView.setVisibility(VISIBLE);
	}
	private void onLoadMore() {
		if (loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		}
	}
	@Override
	public void onClick(View v) {
		// Tapping the footer text asks the listener to load, then swaps the text for a full,
		// spinning ring until onLoadMoreComplete or stopLoadMore.
		if (v.getId() ==  R.id.more) {
		    onLoadMore();
			loadMoreTextView.setVisibility(View.GONE);
			loadMoreProgressBar.setVisibility(VISIBLE);
			loadMoreProgressBar.setProgress(progress);
			setFootAnim(false);
		}
	}
	public void setFootAnim(boolean isClean) {
		Animation anim = AnimationUtils.loadAnimation(loadMoreProgressBar.getContext(), R.anim.rotate);//核心部分用到了系统动画
		LinearInterpolator lir = new LinearInterpolator();
		anim.setInterpolator(lir);
		if (isClean) {
			findViewById(R.id.foot_progressBar).clearAnimation();
		}else {
			findViewById(R.id.foot_progressBar).startAnimation(anim);
		}
	}

}
