/*
 * Holds process-wide state in static fields that screens read and fill: screen size, a menu index,
 * and lists of feed, comment, notification, like, review-status and user data. When the process
 * starts, it configures the global ImageLoader singleton once.
 */
package com.example.unknowntext;

import android.app.Application;
import android.content.Context;

import com.example.unknowntext.data.Checking;
import com.example.unknowntext.data.Comment;
import com.example.unknowntext.data.Feedback;
import com.example.unknowntext.data.MainData;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

public class App extends Application {
	public static final boolean DEBUG = true;
	/**
	 * Passed to Bmob.initialize and BmobPush.startWork by both BaseActivity and BaseFragment.
	 */
	public static final String BMOB_ID = "YOUR_BMOB_APP_ID";
	public static final String ACCESS_KEY = "YOUR_ACCESS_KEY";

	/**
	 * Used by BaseActivity, BaseFragment and AppRegister to create and register the WeChat API
	 * handle.
	 */
	public static final String WX_ID = "YOUR_WX_APP_ID";
	// 屏幕宽高
	public static int w;
	/**
	 * w and h stay 0 until a BaseActivity or BaseFragment runs getScreenSize, and later screens
	 * overwrite them.
	 */
	public static int h;
	public static int slippingMenuCurrentIndex;
	public static final String APP_TYPE = "2";

	// 首页数据
	public static ArrayList<MainData> mainData = new ArrayList<MainData>();

	// 评论内容
	public static ArrayList<Comment> commentData = new ArrayList<Comment>();
	// 通知内容
	public static ArrayList<Feedback> feedback = new ArrayList<Feedback>();
	// 点赞数据
	public static ArrayList<MainData> likesData = new ArrayList<MainData>();
	// 我的评论数据
	public static ArrayList<Comment> myCommentData = new ArrayList<Comment>();

	// 已审核通过的数据
	public static ArrayList<MainData> checkedSuccessData = new ArrayList<MainData>();
	// 正在审核中的数据
	public static ArrayList<Checking> checkingData = new ArrayList<Checking>();
	// 审核失败的数据
	public static ArrayList<Checking> checkedFailureData = new ArrayList<Checking>();

	// 用户信息
	public static ArrayList<MainData> userInfo = new ArrayList<MainData>();

	@Override
	public void onCreate() {
		// Application.onCreate runs before any activity, so ImageLoader is ready before any screen
		// asks for an image.
		super.onCreate();
		// 初始化ImageLoader
		initImageLoader(getApplicationContext());
	}

	public static class Config {
		public final static boolean DEVELOPER_MODE = false;
	}

	public static void initImageLoader(Context context) {
		// Decode threads get priority NORM_PRIORITY - 2 (5 - 2 = 3), so they yield to the UI
		// thread. Memory keeps one size per image, and disc cache files are named by an MD5 of the
		// image URI. LIFO runs the most recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

}
