/*
 * Wraps the Bmob SDK calls the app makes: paging the main feed and the current user's liked posts
 * into App-wide lists, share and like counts, login, registration, SMS and email verification,
 * password reset, profile edits and avatar upload. Every request is asynchronous. Most report back
 * through a listener held in a public field of the lazily created singleton, so its setter must be
 * called before the request, and a later registration replaces the earlier one for every caller.
 * The two paging methods also drive a MyPullToRefreshListView directly and keep static page
 * counters.
 */
package com.example.unknowntext.bmobutil;

import android.content.Context;

import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.EmailVerifyListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.RequestSMSCodeListener;
import cn.bmob.v3.listener.ResetPasswordByCodeListener;
import cn.bmob.v3.listener.ResetPasswordByEmailListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.VerifySMSCodeListener;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.DeleteFileListener;
import com.bmob.btp.callback.UploadListener;
import com.example.unknowntext.App;
import com.example.unknowntext.custom.widget.MyPullToRefreshListView;
import com.example.unknowntext.data.MainData;
import com.example.unknowntext.data.User;
import com.example.unknowntext.db.DatabaseUtil;
import com.example.unknowntext.util.Sputil;
import com.example.unknowntext.util.StringUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class BmobUtil
{

	private static BmobUtil mBmobUtil;

	public static BmobUtil getInstance()
	{
		if (mBmobUtil == null)
			mBmobUtil = new BmobUtil();
		return mBmobUtil;
	}

	/**
	 * Invoked after every successful main-feed query, including an empty one, so it must be set
	 * before the first requestBmobForMainData call.
	 */
	public requestBmobForMainDataCallBack cb;

	/**
	 * Counts the main-feed pages appended so far. A non-empty refresh resets it to 0 and then
	 * increments it to 1, each non-empty load adds one, and an empty result or an error leaves it
	 * unchanged.
	 */
	public static int curPage = 0;
	/**
	 * Same counting for the liked-posts list, kept separately by requestBmobForGetLikes.
	 */
	public static int LikesCurPage = 0;

	public interface requestBmobForMainDataCallBack
	{
		public void onComplete();
	}

	public void setOnRequestListener(
			requestBmobForMainDataCallBack cb)
	{
		this.cb = cb;
	}

	/**
	 * actionType values: STATE_REFRESH replaces the shared list with the fetched rows, and
	 * STATE_MORE appends to it.
	 */
	public static final int STATE_REFRESH = 0;
	public static final int STATE_MORE = 1;

	/**
	 * Page size, so page n skips limit*n rows; for example page 2 skips 20 and asks for rows 21 to
	 * 30, newest first.
	 */
	private int limit = 10;

	public void requestBmobForMainData(int page, final int actionType, Context context, final MyPullToRefreshListView listView)
	{
		BmobQuery<MainData> query = new BmobQuery<MainData>();
		// While Sputil reports a first refresh, the cache is read before the network so the feed
		// can show without waiting; after that the network is tried first, with the cache only as
		// a fallback, and cached results older than 7 days are not used.
		if(new Sputil(context).isFirstRefresh())
			query.setCachePolicy(BmobQuery.CachePolicy.CACHE_ELSE_NETWORK);
		else
			query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
		query.setLimit(limit);
		query.setSkip(limit*page);
		query.order("-createdAt");
		// Makes each returned row carry its full author object rather than only a pointer.
		query.include("author");
		query.setMaxCacheAge(TimeUnit.DAYS.toMillis(7));
		query.findObjects(context, new FindListener<MainData>()
		{
			@Override
			public void onSuccess(List<MainData> data)
			{
				// Rows are applied only when some arrived, so a load-more that returns nothing
				// keeps the current list; only a refresh with zero rows empties it.
				if (data.size() > 0)
				{
					// Clearing waits until data has arrived, so a refresh that fails keeps the old
					// items in App.mainData.
					if (actionType == STATE_REFRESH)
					{
						curPage = 0 ;
						App.mainData.clear();
					}
					for (MainData md : data)
					{
						App.mainData.add(md);
					}
					curPage++ ;
					// A page shorter than limit can only be the last one, so a 7-row page calls
					// stopLoadMore, while a full 10-row page calls startLoadMore.
					if(data.size() >= limit){
						listView.startLoadMore();
					}else{
						listView.stopLoadMore();
					}
					listView.onRefreshComplete();
					cb.onComplete();
				}else{
					if (actionType == STATE_REFRESH)
						App.mainData.clear();
					listView.stopLoadMore();
					cb.onComplete();
				}
			}
			@Override
			public void onError(int errorCode, String message)
			{
				// On error, neither App.mainData nor curPage changes and cb is not called; only
				// the list view's refresh and load-more states are ended.
				listView.onRefreshComplete();
				listView.stopLoadMore();
			}
		});

	}

	public void requereBmobForShare(Context context, MainData data)
	{
		// increment asks the server to add 1 to share when update runs, instead of writing a
		// locally computed total; both outcomes are ignored.
		data.increment("share");
		data.update(context, data.getObjectId(), new UpdateListener()
		{
			@Override
			public void onSuccess()
			{
			}

			@Override
			public void onFailure(int errorCode, String message)
			{
			}
		});
	}

	public requestBmobForGetLikes gl;

	public interface requestBmobForGetLikes
	{
		public void onSuccess();
	}

	public void setOnGetLikesListener(requestBmobForGetLikes gl)
	{
		this.gl = gl;
	}

	private int LikesLimit = 10;

	public void requestBmobForGetLikes(Context context, int page, final int actionType, final MyPullToRefreshListView listView)
	{
		BmobQuery<MainData> query = new BmobQuery<MainData>();
		User user = BmobUser.getCurrentUser(context, User.class);
		query.order("-createdAt");
		query.include("author");
		query.setLimit(LikesLimit);
		query.setSkip(LikesLimit*page);
		// Selects the MainData rows in the current user's likes relation, so the result is the
		// posts this user liked, newest first, LikesLimit per page; no cache policy is set here.
		query.addWhereRelatedTo("likes", new BmobPointer(user));
		query.findObjects(context, new FindListener<MainData>()
		{
			@Override
			public void onSuccess(List<MainData> data)
			{
				// Same paging rules as requestBmobForMainData, applied to App.likesData and
				// LikesCurPage and reported through gl.
				if(data.size() > 0){
					if (actionType == STATE_REFRESH)
					{
						LikesCurPage = 0 ;
						App.likesData.clear();
					}
					for (MainData md : data)
					{
						App.likesData.add(md);
					}
					LikesCurPage++ ;
					if(data.size() >= LikesLimit){
						listView.startLoadMore();
					}else{
						listView.stopLoadMore();
					}
					listView.onRefreshComplete();
					gl.onSuccess();
				}else{
					if (actionType == STATE_REFRESH)
						App.likesData.clear();
					listView.stopLoadMore();
					gl.onSuccess();
				}
			}
			@Override
			public void onError(int errorCode, String message)
			{
				listView.onRefreshComplete();
				listView.stopLoadMore();
			}
		});
	}
	
	/**
	 * Records a like on both sides: the post is added to the user's likes relation, the user to
	 * the post's likes relation, and praise is incremented on the server. The user update has no
	 * callback, so only the post update's outcome decides whether the like is stored locally
	 * through DatabaseUtil.
	 */
	public void requestBmobForPraise(final Context context, final MainData data){
		BmobRelation relationUser = new BmobRelation();
		User user = BmobUser.getCurrentUser(context, User.class);
		relationUser.add(data);
		user.setLikes(relationUser);
		user.update(context);
		BmobRelation relation = new BmobRelation();
		data.increment("praise");
		relation.add(BmobUser.getCurrentUser(context, User.class));
		data.setLikes(relation);
		data.update(context,data.getObjectId(), new UpdateListener() {
			
			@Override
			public void onSuccess() {
				DatabaseUtil.getInstance(context).insertPraise(data);
			}
			@Override
			public void onFailure(int errorCode, String message) {
				// On failure only the in-memory praise value is lowered by one, and nothing is
				// written to the local database.
				data.setPraise(data.getPraise() - 1);
			}
		});
	}

	public requestBmobForLoginCallBack lcb;

	public interface requestBmobForLoginCallBack
	{
		public void onSuccess();

		public void onFailure();
	}

	public void setOnLoginListener(requestBmobForLoginCallBack lcb)
	{
		this.lcb = lcb;
	}

	public void requestBomobForLoginWithPhone(final Context context, final String phone, final String psw)
	{
		// The phone number is passed as the account. On success the password is stored with the
		// user in the local database and the current installation id is copied into the user row;
		// lcb.onSuccess fires without waiting for that update.
		BmobUser.loginByAccount(context, phone, psw, new LogInListener<User>()
		{

			@Override
			public void done(final User user, final BmobException ex) {
				if(user != null){
					DatabaseUtil.getInstance(context).InertUser(user, psw);
					user.setInstallationId(BmobInstallation.getCurrentInstallation(context).getInstallationId());
					user.update(context);
					lcb.onSuccess();
				}else 
				lcb.onFailure();
			}
		});
	}
	
	public requestBmobForIsVerifyEmail ive;
	
	public interface requestBmobForIsVerifyEmail
	{
		public void onSuccess();
		public void onFailure();
	}
	
	public void setOnIsVerifyEmailListener(requestBmobForIsVerifyEmail ive){
		this.ive = ive;
	}
	
	/**
	 * Success means some user has this email with emailVerified true. An empty result and a query
	 * error both give onFailure, so the caller cannot tell them apart.
	 */
	public void requestBmobForIsVerifyEmail(Context context, String email){
		BmobQuery<User> query = new BmobQuery<User>();
		query.addWhereEqualTo("email", email);
		query.addWhereEqualTo("emailVerified", true);
		query.findObjects(context, new FindListener<User>() {
			
			@Override
			public void onSuccess(List<User> users) {
				if(users.size() <= 0){
					ive.onFailure();
				}else{
					ive.onSuccess();
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				ive.onFailure();
			}
		});
	}


	public requestBmobForIsExistUser ieu;
	
	public interface requestBmobForIsExistUser
	{
		public void isExistUser(boolean isExist);
	}

	public void setOnIsExistUserListener(requestBmobForIsExistUser ieu)
	{
		this.ieu = ieu;
	}

	public void requestBmobForIsExistUser(Context context, String account)
	{
		BmobQuery<User> query = new BmobQuery<User>();
		// The account is matched against mobilePhoneNumber when StringUtil.isMobile accepts it,
		// otherwise against email; a query error reports false, the same as no match.
		if(StringUtil.isMobile(account))
			query.addWhereEqualTo("mobilePhoneNumber", account);
		else
			query.addWhereEqualTo("email", account);
		query.findObjects(context, new FindListener<User>() {
			
			@Override
			public void onSuccess(List<User> users) {
				if(users.size() > 0)
					ieu.isExistUser(true);
				else
					ieu.isExistUser(false);
			}
			
			@Override
			public void onError(int errorCode, String message) {
				ieu.isExistUser(false);
			}
		});
	}
	
	public IgetUserInfoListener getUserInfoListener;
	
	public interface IgetUserInfoListener{
		public void onSuccess(User user);
		public void onFailure();
	}
	
	/**
	 * The listener is passed in and also kept in getUserInfoListener. The query uses an ends-with
	 * match on objectId and returns the first user found; no match or an error gives onFailure.
	 */
	public void requestBmobForGetUserInfo(Context context, String userObject, final IgetUserInfoListener getUserInfoListener){
		this.getUserInfoListener = getUserInfoListener;
		BmobQuery<User> query = new BmobQuery<User>();
		query.addWhereEndsWith("objectId", userObject);
		query.findObjects(context, new FindListener<User>() {
			
			@Override
			public void onSuccess(List<User> users) {
				if (users.size() > 0)
					getUserInfoListener.onSuccess(users.get(0));
				else
					getUserInfoListener.onFailure();
			}
			
			@Override
			public void onError(int errorCode, String message) {
				getUserInfoListener.onFailure();
			}
		});
	}

	private static final String REGISTER_MODLE = "注册模板";
	private static final String RESETPSW_MODLE = "重置密码模板";

	public requestBmobForRegisterForEmailCallBack ecb;
	public requestBmobForRegisterForPhoneCallback pcb;
	// 邮箱注册回调
	public interface requestBmobForRegisterForEmailCallBack
	{
		public void onSuccessForEmail();

		public void onFailureForEmail();
	}

	public void setOnRegisterForEmailListener(requestBmobForRegisterForEmailCallBack ecb)
	{
		this.ecb = ecb;
	}

	// 手机注册回调
	public interface requestBmobForRegisterForPhoneCallback
	{
		public void onSuccessForPhone();

		public void onFailureForPhone();
	}

	public void  setOnRegisterForPhoneListener(requestBmobForRegisterForPhoneCallback pcb)
	{
		this.pcb = pcb;
	}

	// 注册
	public void requestBmobForRegister(final Context context, final String username, final String psw)
	{
		final User user = new User();
		// The username decides the account kind: a mobile number is also stored as a verified
		// phone, an email as the email field, and anything else only as the username. Profile
		// fields start from fixed defaults: sex true, an empty nick and an empty avatar.
		if(StringUtil.isMobile(username))
		{
			user.setMobilePhoneNumber(username);
			user.setMobilePhoneNumberVerified(true);
		}else if(StringUtil.isEmail(username)){
			user.setEmail(username);
		}
		user.setNick("");
		user.setSex(true);
		user.setSignature("重要的东西用眼睛是看不见的。");
		user.setUsername(username);
		user.setPassword(psw);
		// 头像为空
		user.setHeadpic("");
		user.setHeadpicFileName("");
		user.signUp(context, new SaveListener()
		{
			@Override
			public void onSuccess()
			{
				DatabaseUtil.getInstance(context).InertUser(user, psw);
				// Email sign-ups are logged out right after success is reported, while phone
				// sign-ups stay signed in. A username that is neither a phone number nor an email
				// gets no callback, even though the user is saved and stored locally.
				if(StringUtil.isMobile(username))
					pcb.onSuccessForPhone();
				else if(StringUtil.isEmail(username))
				{
					ecb.onSuccessForEmail();
					BmobUser.logOut(context);
				}
			}

			@Override
			public void onFailure(int errorCode, String message)
			{
				if(StringUtil.isMobile(username))
					pcb.onFailureForPhone();
				else if(StringUtil.isEmail(username))
					ecb.onFailureForEmail();
			}
		});
	}

	// 手机发送验证码回调
	public interface requestBmobForRegisterCode
	{
		public void onSuccess();

		public void onFailure(String error);
	}

	public requestBmobForRegisterCode rccb;

	public void setOnRegisterCode(requestBmobForRegisterCode rccb)
	{
		this.rccb = rccb;
	}

	// 发送验证码
	public void requestBmobForSendSMSCode(Context context, String phoneNumber, boolean isReSet)
	{
		// isReSet picks the password-reset SMS template instead of the registration one. The
		// returned smsId is not used, and a failure passes ex.toString() to rccb.
		BmobSMS.requestSMSCode(context, phoneNumber, isReSet ? RESETPSW_MODLE : REGISTER_MODLE, new RequestSMSCodeListener()
		{
			@Override
			public void done(Integer smsId, BmobException ex)
			{
				if (ex == null)
				{
					rccb.onSuccess();
				} else
				{
					rccb.onFailure(ex.toString());
				}
			}
		});
	}

	// 手机验证码认证回调
	public interface requestBmobForVerifySMSCode
	{
		public void onSuccess();

		public void onFailure(String error);
	}

	public requestBmobForVerifySMSCode vsccb;

	public void setOnVeriFySMSCodeListener(requestBmobForVerifySMSCode vsccb)
	{
		this.vsccb = vsccb;
	}

	// 验证验证码是否正确
	public void requestBmobForVerifySMSCode(Context context, String phoneNumber, String smsCode)
	{
		// ex being null means the code was accepted for this phone number; the failure text comes
		// from ex.toString().
		BmobSMS.verifySmsCode(context, phoneNumber, smsCode, new VerifySMSCodeListener()
		{

			@Override
			public void done(BmobException ex) {
				if (ex == null)
				{
					vsccb.onSuccess();
				} else
				{
					vsccb.onFailure(ex.toString());
				}
			}
		});
	}

	// 邮箱验证认证回调
	public interface requestBmobForSentVerifyEmail
	{
		public void onSuccess();

		public void onFailure();
	}

	public requestBmobForSentVerifyEmail sve;

	public void setOnSentVerifyEmailListener(requestBmobForSentVerifyEmail sve)
	{
		this.sve = sve;
	}

	// 发送验证邮件
	public void requestBmobForSentVerifyEmail(Context context, String email)
	{
		// Errors reach sve only as onFailure, without the code or message.
		BmobUser.requestEmailVerify(context, email, new EmailVerifyListener()
		{
			@Override
			public void onSuccess()
			{
				sve.onSuccess();
			}

			@Override
			public void onFailure(int errorCode, String message)
			{
				sve.onFailure();
			}
		});
	}

	// Bmob重置密码（通过手机）回调
	public interface requestBmobForForgetPswToSentSMSCode
	{
		public void onSuccess();

		public void onFailure();
	}

	public requestBmobForForgetPswToSentSMSCode fptss;


	public void setOnForgetPswToSMSListener(requestBmobForForgetPswToSentSMSCode fptss)
	{
		this.fptss = fptss;
	}

	// 忘记密码（通过短信验证码找回密码）
	public void requestBmobForForgetPswToSentSMSCode(Context context,
			String smsCode, String newPassword)
	{
		// Only the code and the new password are sent, with no phone number; any exception becomes
		// a bare onFailure.
		BmobUser.resetPasswordBySMSCode(context, smsCode, newPassword, new ResetPasswordByCodeListener()
		{
			@Override
			public void done(BmobException ex) {
				if (ex == null)
				{
					fptss.onSuccess();
				} else
				{
					fptss.onFailure();
				}
			}
		});
	}

	// Bmob忘记密码回调
	public interface requestBmobForForgetPswToSenterEmail
	{
		public void onSuccess();

		public void onFailure();

	}

	public requestBmobForForgetPswToSenterEmail fptse;


	public void setOnForgetPswToEmailListener(requestBmobForForgetPswToSenterEmail fptse)
	{
		this.fptse = fptse;
	}

	// 忘记密码（通过邮箱找回密码）
	public void requestBmobForForgetPswToSentEmail(Context context, String email)
	{
		// The error code and message are dropped, so fptse.onFailure carries no reason.
		BmobUser.resetPasswordByEmail(context, email, new ResetPasswordByEmailListener()
		{

			@Override
			public void onSuccess()
			{
				fptse.onSuccess();
			}

			@Override
			public void onFailure(int errorCode, String message)
			{
				fptse.onFailure();
			}
		});
	}

	// Bmob判断昵称是否存在回调接口
	public interface requestBmobForIsExistNick
	{
		public void onComplete(boolean isExist);

		public void onError();
	}

	public requestBmobForIsExistNick ien;

	public void setOnIsExistNick(requestBmobForIsExistNick ien)
	{
		this.ien = ien;
	}

	// 判断昵称是否存在
	public void requestBmobForIsExistNick(Context context, String nick)
	{
		// Looks for another user with the same nick. The current user's own objectId is excluded,
		// so keeping one's current nick does not count as taken. A logged-in user is required.
		BmobQuery<User> query = new BmobQuery<User>();
		query.addWhereEqualTo("nick", nick);
		query.addWhereNotEqualTo("objectId", BmobUser.getCurrentUser(context).getObjectId());
		query.findObjects(context, new FindListener<User>()
		{

			@Override
			public void onSuccess(List<User> users)
			{
				ien.onComplete(users.size() > 0);
			}

			@Override
			public void onError(int errorCode, String message)
			{
				ien.onError();
			}
		});
	}

	// 更新用户数据库信息
	public void requestBmobForUpdataUserInfo(Context context, int type, boolean sex, String data)
	{
		// type selects the field written: 1 nick, 2 sex derived from data, 3 signature, 4 a
		// verified phone, 5 a verified email. Types 1, 3, 4 and 5 also write the passed sex. The
		// update targets the current user's objectId with no listener, so its result is never
		// reported.
		User user = new User();
		switch (type)
		{
		case 1:
			user.setSex(sex);
			user.setNick(data);
			break;
		case 2:
			// For type 2, sex becomes true only when data equals "男"; the sex parameter is
			// ignored.
			user.setSex(data.equals("男"));
			break;
		case 3:
			user.setSex(sex);
			user.setSignature(data);
			break;
		case 4:
			user.setSex(sex);
			user.setMobilePhoneNumber(data);
			user.setMobilePhoneNumberVerified(true);
			break;
		case 5:
			user.setSex(sex);
			user.setEmail(data);
			user.setEmailVerified(true);
			break;
		default:
			break;
		}

		user.update(context, BmobUser.getCurrentUser(context).getObjectId(), null);
	}

	public requestBmobForGetHeadPicUrl ghpu;

	public interface requestBmobForGetHeadPicUrl
	{
		public void onSuccess(String url);

		public void onError();
	}

	public void setOnGetHeadPicUrl(requestBmobForGetHeadPicUrl ghpu)
	{
		this.ghpu = ghpu;
	}

	public void requestBmobForGetHeadPicUrl(final Context context, String username)
	{
		BmobQuery<User> query = new BmobQuery<User>();
		// Finds the user by username and signs its stored headpic URL with its headpicFileName
		// through SignURL; no matching user or a query error gives onError.
		query.addWhereEqualTo("username", username);
		query.findObjects(context, new FindListener<User>()
		{
			@Override
			public void onSuccess(List<User> data)
			{
				if (data.size() > 0)
					ghpu.onSuccess(SignURL(context, data.get(0).getHeadpic(), data.get(0).getHeadpicFileName()));
				else
					ghpu.onError();
			}

			@Override
			public void onError(int errorCode, String message)
			{
				ghpu.onError();
			}
		});
	}

	public String SignURL(Context context, String url, String fileName)
	{
		// Returns BmobProFile's signed form of the stored avatar, built from the file name, the
		// url and the fixed access-key string.
		return BmobProFile.getInstance(context).signURL(fileName, url, "YOUR_BMOB_ACCESS_KEY", 0, null);
	}

	public void requestBmobForDeleteImg(Context context, String fileName)
	{
		// Removes the stored file by name; the result is ignored in both branches.
		BmobProFile.getInstance(context).deleteFile(fileName, new DeleteFileListener()
		{
			@Override
			public void onSuccess()
			{
			}

			@Override
			public void onError(int error, String msg)
			{
			}
		});

	}

	public requestBmobForUpLoadHeadPic ulh;

	public interface requestBmobForUpLoadHeadPic
	{
		public void onSuccess();

		public void onError();
	}

	public void setOnUpLoadHeadPicListener(requestBmobForUpLoadHeadPic ulh)
	{
		this.ulh = ulh;
	}

	public void requestBmobForUpLoadHeadPic(final Context context, String imgpath)
	{
		BmobProFile.getInstance(context).upload(imgpath, new UploadListener()
		{

			@Override
			public void onProgress(int progress)
			{
			}

			@Override
			public void onSuccess(String fileName, String url, BmobFile file)
			{
				User user = BmobUser.getCurrentUser(context, User.class);
				// 删除旧头像，保存未签名的新头像URL
				requestBmobForDeleteImg(context, user.getHeadpicFileName());
				user.setHeadpic(url);
				user.setHeadpicFileName(fileName);
				user.update(context);
				// ulh reports only the upload: the old-file deletion and the user update both run
				// without callbacks.
				ulh.onSuccess();
			}

			@Override
			public void onError(int errorCode, String message)
			{
				ulh.onError();
			}
		});
	}

	public requestBmobForChangeUserPsw cup;

	public interface requestBmobForChangeUserPsw
	{
		public void onSuccess();

		public void onFailure();
	}

	public void setOnChangeUserPswListener(requestBmobForChangeUserPsw cup)
	{
		this.cup = cup;
	}

	public void requestBmobForChangeUserPsw(Context context, String newPassword)
	{
		// Writes the new password to the current user's row by objectId. Sex is copied from the
		// cached current user into the fresh object before the update.
		User user = new User();
		user.setPassword(newPassword);
		user.setSex(BmobUser.getCurrentUser(context, User.class).isSex());
		user.update(context, BmobUser.getCurrentUser(context).getObjectId(), new UpdateListener()
		{

			@Override
			public void onSuccess()
			{
				cup.onSuccess();
			}

			@Override
			public void onFailure(int errorCode, String message)
			{
				cup.onFailure();
			}
		});

	}
}
