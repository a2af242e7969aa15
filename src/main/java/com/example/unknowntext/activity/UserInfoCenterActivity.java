/*
 * Shows the signed-in user's profile header (nickname, signature, sex icon, avatar) above a
 * pull-to-zoom list of that user's posts, and adds a multi-select delete mode. initView looks up
 * the views. initListener wires clicks, resets UserCenterAdapter.type to 0, installs the
 * long-press handler, starts the refresh animation, fills the header through setData and builds
 * the adapter and the refresh and load-more listeners in setAdapter. Refresh and load-more choose
 * the request by UserCenterAdapter.type (0 my posts, 1 under review, 2 rejected), and getDataSize
 * reads the row count from the matching App list. Delete mode is the mIsDelete flag plus the
 * position-keyed maps and the adapter's static selection lists, and cancelDeleteLayout resets all
 * of them.
 */
package com.example.unknowntext.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;

import com.example.unknowntext.App;
import com.example.unknowntext.BaseActivity;
import com.example.unknowntext.R;
import com.example.unknowntext.adapter.UserCenterAdapter;
import com.example.unknowntext.bmobutil.BmobPostUitl;
import com.example.unknowntext.bmobutil.BmobUtil;
import com.example.unknowntext.custom.widget.CustomProgressBar;
import com.example.unknowntext.custom.widget.CustomSelectorDialog;
import com.example.unknowntext.custom.widget.PullZoomListView;
import com.example.unknowntext.custom.widget.ShareAlertDialog;
import com.example.unknowntext.data.User;
import com.example.unknowntext.db.DatabaseUtil;
import com.example.unknowntext.fragment.TabLoginFragmentActivity;
import com.example.unknowntext.util.ActivityManagerUtils;
import com.example.unknowntext.util.NetUtils;
import com.example.unknowntext.util.PicUtil;
import com.example.unknowntext.util.ToastFactory;

import java.util.HashMap;
import java.util.Map;

public class UserInfoCenterActivity extends BaseActivity implements View.OnClickListener{

	private PullZoomListView mUserCenterListView;
	private UserCenterAdapter mAdapter;
	private ImageView mHeadPic,mSex,mBack,mHeadBg,mMore;
	private View mHeadView;
	private TextView mUserName,mSignature,mFeedback,mSendText,mSelectAll,mDeleteSelected;
	private LinearLayout mSignatureLayout;
	private RelativeLayout mDeleteLayout,mFeedbackLayout;
	/**
	 * mIsDelete is true while the bottom delete bar is shown. mIsLogin is rewritten on every
	 * isLogin call. mIsSelectedAll drives the select-all toggle and its label.
	 */
	private boolean mIsDelete,mIsLogin,mIsSelectedAll;
	/**
	 * Maps a row position to a View visibility constant. It is created on the first long press and
	 * set back to null by cancelDeleteLayout, so it is null outside delete mode.
	 */
	public Map<Integer,Integer> visibleCheckBox;
	/**
	 * Maps a row position to its checked state, with the same lifetime as visibleCheckBox.
	 */
	public Map<Integer,Boolean> isChecked;
	/**
	 * objectId of the current user, filled in setData and passed to the type-0 refresh and
	 * load-more requests.
	 */
	private String userObject;
	/**
	 * Avatar bitmap read from the local database cache for the current username, or null when
	 * nothing is cached.
	 */
	private Bitmap userIcon;
	private Button mGoLogin;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_user_center);
		
		//控件初始化
		mUserCenterListView = (PullZoomListView) findViewById(R.id.user_center_list);
		mDeleteLayout = (RelativeLayout) findViewById(R.id.user_center_delete_layout);
		mFeedbackLayout = (RelativeLayout) findViewById(R.id.user_center_feedback_layout);
		mFeedback = (TextView) findViewById(R.id.user_center_feedback);
		mSendText = (TextView) findViewById(R.id.user_center_send_text);
		mSelectAll = (TextView) findViewById(R.id.user_center_selete_all);
		mDeleteSelected = (TextView) findViewById(R.id.user_center_delete_selected);
		
		//获取头布局
		mHeadView = mUserCenterListView.getHeadView();
		
		//初始化头布局控件
		mHeadPic = (ImageView) mHeadView.findViewById(R.id.user_center_headpic);
		// The header widgets live inside the list's head view, so they are looked up from
		// mHeadView and not from the activity layout.
		mUserName = (TextView) mHeadView.findViewById(R.id.user_center_username);
		mSignature = (TextView) mHeadView.findViewById(R.id.user_center_signature_text);
		mSignatureLayout = (LinearLayout) mHeadView.findViewById(R.id.user_center_signature_layout);
		mBack = (ImageView) mHeadView.findViewById(R.id.user_center_back);
		mHeadBg = (ImageView) mHeadView.findViewById(R.id.user_center_head_bg);
		mMore = (ImageView) mHeadView.findViewById(R.id.user_center_more);
		mSex = (ImageView) mHeadView.findViewById(R.id.user_center_sex);
		mGoLogin = (Button) mHeadView.findViewById(R.id.user_center_gologin);
	}
	@Override
	protected void initListener() {
		//添监听器
		mBack.setOnClickListener(this);
		// Every view registered here routes to this activity's onClick, which dispatches on the
		// view id.
		mHeadPic.setOnClickListener(this);
		mMore.setOnClickListener(this);
		mSignature.setOnClickListener(this);
		mUserName.setOnClickListener(this);
		mGoLogin.setOnClickListener(this);
		mSelectAll.setOnClickListener(this);
		mDeleteSelected.setOnClickListener(this);
		mFeedback.setOnClickListener(this);
		mSendText.setOnClickListener(this);
		
		//设置默认type
		UserCenterAdapter.type = 0;
		
		//长按监听器
		setOnLongClick();	
		
		//开始刷新
		mUserCenterListView.onStartRefresh(true);
		
		//数据初始化
		setData();
		
		//适配器设置
		setAdapter();
	}
	
	/*********************************************初始化数据*********************************************/
	private void setData() {
		//每次检查是否登录，这样就能更好的适配登录与退出时的头布局效果
		isLogin();
		// isLogin has just refreshed mIsLogin and opened the login screen if nobody is signed in;
		// this lookup then chooses between the signed-in and signed-out header.
		User user = BmobUser.getCurrentUser(this, User.class);
		//如果已登录
		if(user != null) {
			userObject = user.getObjectId();
			mSex.setVisibility(View.VISIBLE);
			mGoLogin.setVisibility(View.GONE);
			mSignatureLayout.setVisibility(View.VISIBLE);
			// The 45dp bottom padding keeps the last row clear of the bottom feedback bar. The
			// long-press handler removes it and cancelDeleteLayout restores the same value.
			mUserCenterListView.setPadding(0, 0, 0, PicUtil.dip2px(this, 45));
			
			//优先设置昵称
			if(user.getNick() != null && !user.getNick().isEmpty()) {
				mUserName.setText(user.getNick());
			} else {//昵称为空，则将用户名设置为昵称
				mUserName.setText(user.getUsername());
			}
			
			//数据库缓存查询
			userIcon = DatabaseUtil.getInstance(this).queryUserIcon(user.getUsername());
			// Avatar precedence is the local database cache by username, then a download when the
			// stored address is non-empty and the network is up, then the default drawable.
			if(userIcon != null) {
				mHeadPic.setImageBitmap(userIcon);
			} else {//缓存为空则从后台获取
				if(!user.getHeadpic().isEmpty() && NetUtils.isConnected(this)) {//头像地址不为空且有网络时，使用异步方法从Bmob远程服务器上获取图片数据
					// The download task gets the target ImageView and the username; the URL is
					// produced by BmobUtil.SignURL from the stored address and file name.
					new PicUtil.AsyncTaskDownUserIcon(mHeadPic,user.getUsername()).execute(BmobUtil.getInstance().SignURL(this, user.getHeadpic(), user.getHeadpicFileName()));
				} else {
					mHeadPic.setImageResource(R.drawable.user_icon_default_main);
				}
			}
			mSignature.setText(user.getSignature());
			// isSex true selects the male icon and false selects the female one.
			mSex.setBackgroundResource(user.isSex() ? R.drawable.ic_user_male : R.drawable.ic_user_female);
		} else {//未登录时设置头布局效果
			mSignatureLayout.setVisibility(View.GONE);//将个人签名隐藏
			mSex.setVisibility(View.GONE);			 //将性别隐藏
			mGoLogin.setVisibility(View.VISIBLE);	 //将去登录按钮显现
		}
	}
	
	private void setUserInfo() {
		// Runs only when the local database holds a record for the current username. It logs in
		// again with the stored username and password, then rewrites the header text from the
		// returned user.
		if(DatabaseUtil.getInstance(this).isExistUser(BmobUser.getCurrentUser(this).getUsername())) {
			final User userpsw = DatabaseUtil.getInstance(UserInfoCenterActivity.this).queryUser(BmobUser.getCurrentUser(UserInfoCenterActivity.this).getUsername());
			//判断是否有缓存，若有，则直接登录
			BmobUser.loginByAccount(UserInfoCenterActivity.this, userpsw.getUsername(), userpsw.getPassword(), new LogInListener<User>() {
				@Override
				public void done(User data, BmobException e) {
					// A null user means the login failed. Only that path ends the refresh
					// animation here; on success the data callbacks end it.
					if(data != null) {
						//优先设置昵称
						if(data.getNick() != null && !data.getNick().isEmpty()) {
							mUserName.setText(data.getNick());
						} else {//昵称为空，则将用户名设置为昵称
							mUserName.setText(data.getUsername());
						}
						mSignature.setText(data.getSignature());
						mSex.setBackgroundResource(data.isSex() ? R.drawable.ic_user_male : R.drawable.ic_user_female);
					} else {
						ToastFactory.getToast(UserInfoCenterActivity.this, "获取用户信息失败").show();
						mUserCenterListView.onRefreshComplete();
					}
				}
			});
		}
	}
	
	/***********************************设置监听器**********************************/
	
	/**
	 * 长按监听
	 */
	public void setOnLongClick() {
		
		// A long press on a post row enters delete mode and shows a checkbox on every row.
		mUserCenterListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				
				// Position 0 is the header view. Once delete mode is on, further long presses are
				// ignored. Returning true consumes the press in both cases.
				if(mIsDelete || position == 0) {//判断是否长按了一次以及头布局不能长按
					return true;
				} else {//如果没长按，则底部显示删除与选中布局
					// The padding is dropped because the delete bar takes the place of the
					// feedback bar.
					mUserCenterListView.setPadding(0, 0, 0, 0);//将ListView向下填充值去掉免得看到不必要的空隙
					mFeedbackLayout.setVisibility(View.GONE);
					mDeleteLayout.setVisibility(View.VISIBLE);//显示底部布局
					
					//初始化底部弹出布局
					if(visibleCheckBox == null) {
						visibleCheckBox = new HashMap<Integer, Integer>();
					}
					if(isChecked == null) {
						isChecked = new HashMap<Integer, Boolean>();
					}
					
					// Adds one entry per row of the current type's list. For example, with 3 rows
					// keys 0, 1 and 2 become VISIBLE and false, matching the data indexes.
					for (int i = 0; i < getDataSize(); i++) {
						visibleCheckBox.put(i, View.VISIBLE);//将复选框显示
						isChecked.put(i, false);//将checked全部设为false
					}
					mAdapter.notifyDataSetChanged();
					
					// Set last, so every later long press is ignored until cancelDeleteLayout
					// clears it.
					mIsDelete = true;
					return true;
				}
			}
			
		});
	}
	
	
	/**
	 * item点击监听
	 */
	public void clickItem() {
		
		mUserCenterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//预留	
			}
		});
	}
	
	/*****************设置一些监听器*************************/
	public void setAdapter() {
		
		// The zoomable header image is always this fixed drawable.
		mUserCenterListView.getHeaderImageView().setImageResource(R.drawable.bg_user_center_one);
		//刷新
		mUserCenterListView.setOnRefreshListener(new PullZoomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				//每次刷新检查是否登录，更好的适应登录与退出时的头布局
				isLogin();
				// Loads data only when signed in; isLogin has just updated the flag and opened the
				// login screen if needed.
				if(mIsLogin) {
					setUserInfo();
					if(UserCenterAdapter.type == 0) {//我的发布
						// A type-0 refresh asks for page 0 with STATE_REFRESH for this user.
						// dataCallback then installs the matching success and error listener on
						// the BmobPostUitl singleton.
						BmobPostUitl.getInstance().requestBmobForGetMyTextData(UserInfoCenterActivity.this, true, 
								0, BmobPostUitl.STATE_REFRESH, userObject, mUserCenterListView);
						
						dataCallback();
					} else if(UserCenterAdapter.type == 1) {//审核中
						// Types 1 and 2 share requestBmobForGetCheckingData and differ in the
						// second argument, 0 or 2. The page argument is 0 for a refresh.
						BmobPostUitl.getInstance().requestBmobForGetCheckingData(UserInfoCenterActivity.this, 0,
								BmobPostUitl.STATE_REFRESH, 0, mUserCenterListView);
						
						dataLoadMoreCallback();
					} else if(UserCenterAdapter.type == 2){//审核被拒
						BmobPostUitl.getInstance().requestBmobForGetCheckingData(UserInfoCenterActivity.this, 2,
								BmobPostUitl.STATE_REFRESH, 0, mUserCenterListView);
						
						dataLoadMoreCallback();
					} 
				}
			}

		});
		
		//加载更多
		mUserCenterListView.setonLoadMoreListener(new PullZoomListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				
				if(UserCenterAdapter.type == 0) {//我的发布
					// Load-more passes the page counters kept as static fields on BmobPostUitl:
					// MyTextDataCurPage, CheckingDataCurPage or failureDataCurPage, depending on
					// type.
					BmobPostUitl.getInstance().requestBmobForGetMyTextData(UserInfoCenterActivity.this, true, BmobPostUitl.MyTextDataCurPage, BmobPostUitl.STATE_MORE,
							userObject, mUserCenterListView);
					
					dataCallback();
				} else if(UserCenterAdapter.type == 1) {//审核中
					BmobPostUitl.getInstance().requestBmobForGetCheckingData(UserInfoCenterActivity.this, 0,
								BmobPostUitl.STATE_MORE, BmobPostUitl.CheckingDataCurPage, mUserCenterListView);

					dataLoadMoreCallback();
				} else if(UserCenterAdapter.type == 2){//审核被拒
					BmobPostUitl.getInstance().requestBmobForGetCheckingData(UserInfoCenterActivity.this, 2,
							BmobPostUitl.STATE_MORE, BmobPostUitl.failureDataCurPage, mUserCenterListView);

					dataLoadMoreCallback();
				}
			}
		});

		// Installs the type-0 listener before the first fetch, matching the type set to 0 in
		// initListener.
		dataCallback();//我的发布，刷新加载回调
		//获取我的发布数据
		if(mIsLogin) {
			// The first fetch for "my posts" runs only when signed in and uses page 0 with the
			// current user's objectId.
			BmobPostUitl.getInstance().requestBmobForGetMyTextData(this, true, 0, BmobPostUitl.STATE_REFRESH, BmobUser.getCurrentUser(this).getObjectId(), mUserCenterListView);
		}
		
		//设置适配器
		mAdapter = new UserCenterAdapter(this, wxapi, mUserCenterListView);
		mUserCenterListView.setAdapter(mAdapter);
	
	}
	/**
	 * Listener for types 1 and 2. Every outcome ends both the load-more and refresh states of the
	 * list.
	 */
	private void dataLoadMoreCallback() {
	    //审核发布与审核被拒的数据回调
		
		BmobPostUitl.getInstance().setOnGetCheckingDataListener(new BmobPostUitl.requestBmobForGetCheckingData() {

			@Override
			public void onSuccess() {
				// In delete mode, new rows are added starting at the current map size so existing
				// selections keep their entries. For example, 10 entries and 20 rows now adds keys
				// 10 to 19 as visible and unchecked.
				if(mIsDelete) {
					//将新获取的数据设置与其他的一样的visibleCheckBox与checked
					for (int i = visibleCheckBox.size(); i < getDataSize(); i++) {
						visibleCheckBox.put(i, View.VISIBLE);//这里一定要注意i是size，不然会重复添加
						isChecked.put(i, false);
					}
				}
				mUserCenterListView.invalidateViews();
				mUserCenterListView.onLoadMoreComplete();
				mUserCenterListView.onRefreshComplete();
			}

			@Override
			public void onError() {
				mUserCenterListView.onLoadMoreComplete();
				mUserCenterListView.onRefreshComplete();
			}
		});
	}
	
	//我发布的数据回调,不只是我的发布，只要是最外层布局的回调操作都是这样
	private void dataCallback() {
		// Listener for type 0. Unlike the checking-data listener it ends the start-refresh state
		// and not load-more, and it shows a network-failure toast on error.
		BmobPostUitl.getInstance().setOnGetMyTextDataListener(new BmobPostUitl.requestBmobForGetMyTextData() {
			
			@Override
			public void onSuccess() {
				// Same extension rule as in dataLoadMoreCallback: keys from the current map size
				// up to the new row count.
				if(mIsDelete) {
					//将新获取的数据设置与其他的一样的visibleCheckBox与checked
					for (int i = visibleCheckBox.size(); i < getDataSize(); i++) {
						visibleCheckBox.put(i, View.VISIBLE);
						isChecked.put(i, false);
					}
				}
				
				mUserCenterListView.invalidateViews();
				mUserCenterListView.onStartRefresh(false);
				mUserCenterListView.onRefreshComplete();
			}
			
			@Override
			public void onError() {
				ToastFactory.getToast(UserInfoCenterActivity.this, "网络连接失败").show();
				mUserCenterListView.onStartRefresh(false);
				mUserCenterListView.onRefreshComplete();
			}
			
		});
	}
	
	/**
	 * 检查是否登录，未登录则跳转到登录界面
	 */
	private void isLogin() {
		// Has side effects on each call: without a current user it shows a toast and opens the
		// login screen. setData, refresh and several clicks call it, so each of them can open the
		// login screen.
		if(BmobUser.getCurrentUser(this) == null){//判断用户是否登录，已登录就不用显示了
			ToastFactory.getToast(this, "您还没有登录").show();
			this.overridePendingTransition(0, R.anim.zoomin);
			startActivity(new Intent(this,TabLoginFragmentActivity.class));
			mIsLogin = false;
		} else {
			mIsLogin = true;
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.user_center_send_text://发布信息
			// Both bottom-bar actions clear the activity stack through ActivityManagerUtils, open
			// MainActivity with a marker extra whose key equals its value, and finish this screen.
			ActivityManagerUtils.getInstance().removeAllActivity();
			Intent sendTextIntent = new Intent(this,MainActivity.class);
			sendTextIntent.putExtra("sendText", "sendText");
			this.overridePendingTransition(0, R.anim.zoomin);
			startActivity(sendTextIntent);
			finish();
			break;
		case R.id.user_center_feedback://帮助他动
			ActivityManagerUtils.getInstance().removeAllActivity();
			Intent helpForItIntent = new Intent(this,MainActivity.class);
			helpForItIntent.putExtra("helpforit", "helpforit");
			this.overridePendingTransition(0, R.anim.zoomin);
			startActivity(helpForItIntent);
			finish();
			break;
		case R.id.user_center_selete_all://全选
			// Selecting all first clears the shared selection lists so repeated toggles don't
			// duplicate ids. Each index i is then marked checked, and its objectId and item are
			// added from the list that matches the type.
			if(!mIsSelectedAll) {
				
				UserCenterAdapter.checkedDeleteId.clear();
				UserCenterAdapter.checkedItems.clear();
				
				
				for (int i = 0; i < getDataSize(); i++) {
					isChecked.put(i, true);
					switch (UserCenterAdapter.type) {
					case 0:
						UserCenterAdapter.checkedDeleteId.add(App.checkedSuccessData.get(i).getObjectId());
						UserCenterAdapter.checkedItems.add(App.checkedSuccessData.get(i));
						break;
					case 1:
						UserCenterAdapter.checkedDeleteId.add(App.checkingData.get(i).getObjectId());
						UserCenterAdapter.checkedItems.add(App.checkingData.get(i));
						break;
					case 2:
						UserCenterAdapter.checkedDeleteId.add(App.checkedFailureData.get(i).getObjectId());
						UserCenterAdapter.checkedItems.add(App.checkedFailureData.get(i));
						break;
					}
				}
				mIsSelectedAll = true;
				mSelectAll.setText(getString(R.string.cancel_selected));
			} else {
				// Deselecting marks every row unchecked and empties both shared selection lists.
				for (int i = 0; i < getDataSize(); i++) {
					isChecked.put(i, false);					
				}
				mIsSelectedAll = false;
				mSelectAll.setText(getString(R.string.selected_all));
				
				UserCenterAdapter.checkedDeleteId.clear();
				UserCenterAdapter.checkedItems.clear();
			}
			//刷新UI
			mUserCenterListView.invalidateViews();
			break;
		case R.id.user_center_delete_selected://删除
			
			// Deleting needs at least one selected id; otherwise only a toast is shown.
			if(UserCenterAdapter.checkedDeleteId.size() < 1) {
				ToastFactory.getToast(this, "你还没有选择").show();
			} else {
				//显示警告框
				CustomSelectorDialog.showDialog(this, "确定删除这" + UserCenterAdapter.checkedDeleteId.size() + "项吗?" + "\n(注意：删除后不可恢复)");
				// The confirmation text includes the selected count. The delete runs only from
				// onOkClick.
				CustomSelectorDialog.setOnClickListener(new CustomSelectorDialog.onClick() {
					
					@Override
					public void onOkClick(DialogInterface dialog) {
						
						//判断是否是大的布局
						switch (UserCenterAdapter.type) {
						// Type 0 deletes through requestBmobForDeleteMainData and every other type
						// through requestBmobForDeleteCheckData. Each listener is set before its
						// request. Both outcomes hide the progress bar and leave delete mode.
						case 0:
							//设置信息
							BmobPostUitl.getInstance().setOnDeleteMainDataListener(new BmobPostUitl.requestBmobForDeleteMainData() {
								
								@Override
								public void onSuccess() {
									//删除进度条消失
									CustomProgressBar.getInstance(UserInfoCenterActivity.this).onCancel();
									ToastFactory.getToast(UserInfoCenterActivity.this, "删除成功").show();
									//删除成功后的UI刷新
									mUserCenterListView.invalidateViews();
									cancelDeleteLayout();
								}
								
								@Override
								public void onError() {
									//删除进度条消失
									CustomProgressBar.getInstance(UserInfoCenterActivity.this).onCancel();
									ToastFactory.getToast(UserInfoCenterActivity.this, "删除失败").show();
									cancelDeleteLayout();
								}
								
							});
							//请求删除
							BmobPostUitl.getInstance().requestBmobForDeleteMainData(UserInfoCenterActivity.this, UserCenterAdapter.checkedDeleteId);
							
							break;
						default://默认都是审核布局那些
							//设置信息
							BmobPostUitl.getInstance().setOnDeleteCheckData(new BmobPostUitl.requestBmobForDeleteCheckData() {
								
								@Override
								public void onSuccess() {
									//删除进度条消失
									CustomProgressBar.getInstance(UserInfoCenterActivity.this).onCancel();
									ToastFactory.getToast(UserInfoCenterActivity.this, "删除成功").show();
									mUserCenterListView.invalidateViews();//删除成功后的UI刷新
									cancelDeleteLayout();
								}
								
								@Override
								public void onError() {
									//删除进度条消失
									CustomProgressBar.getInstance(UserInfoCenterActivity.this).onCancel();
									ToastFactory.getToast(UserInfoCenterActivity.this, "删除失败").show();
									cancelDeleteLayout();
								}
								
							});
							//请求删除
							BmobPostUitl.getInstance().requestBmobForDeleteCheckData(UserInfoCenterActivity.this, UserCenterAdapter.checkedDeleteId);
							break;
						}
						
						//删除进度条
						CustomProgressBar.getInstance(UserInfoCenterActivity.this).showProgress("正在删除...");
						// The progress bar is shown after the request is issued; the callbacks
						// above cancel it on the same CustomProgressBar instance.
						dialog.dismiss();
					}
					
					@Override
					public void onCancelClick(DialogInterface dialog) {
						dialog.dismiss();//取消
					}
				});
			}
			break;
		case R.id.user_center_back: //返回键
			// The exit transition is applied after finish.
			finish();
			this.overridePendingTransition(0, R.anim.zoomout);
			break;
		case R.id.user_center_more://跳转到编辑信息界面
			isLogin();
			if(mIsLogin) {
				this.overridePendingTransition(0, R.anim.zoomin);
				// "More", the username and the signature all open the edit screen with
				// REQUEST_CODE_EDIT; only the avatar uses REQUEST_CODE_HEADPIC.
				startActivityForResult(new Intent(this,UserInfoEditActivity.class),REQUEST_CODE_EDIT);
			}
			break;
		case R.id.user_center_headpic://跳转到头像选择界面
			isLogin();
			if(mIsLogin) {
				this.overridePendingTransition(0, R.anim.zoomin);
				startActivityForResult(new Intent(this,HeadPicChooseActivity.class),REQUEST_CODE_HEADPIC);
			}
			break;
		case R.id.user_center_gologin:
			this.overridePendingTransition(0, R.anim.zoomin);
			// Unlike the other navigation actions, this opens the login screen directly without
			// calling isLogin.
			startActivity(new Intent(this,TabLoginFragmentActivity.class));
			break;
		case R.id.user_center_username://跳转到编辑资料界面
			isLogin();
			if(mIsLogin) {
				this.overridePendingTransition(0, R.anim.zoomin);
				startActivityForResult(new Intent(this,UserInfoEditActivity.class),REQUEST_CODE_EDIT);
			}
			break;
		case R.id.user_center_signature_text://个人签名
			isLogin();
			if(mIsLogin) {
				this.overridePendingTransition(0, R.anim.zoomin);
				startActivityForResult(new Intent(this,UserInfoEditActivity.class),REQUEST_CODE_EDIT);
			}
			break;
		}
	}

/**
 * Request codes let onActivityResult tell the avatar screen apart from the edit screen.
 */
private final int REQUEST_CODE_HEADPIC = 0;
private final int REQUEST_CODE_EDIT = 1;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results update the header. The text is replaced only when both nick and
		// signature extras are present, and a missing sex extra defaults to true (male).
		if(resultCode == RESULT_OK) {
			if(data != null) {
				if(data.getStringExtra("nick") != null && data.getStringExtra("signature") != null) {
					mUserName.setText(data.getStringExtra("nick"));
					mSignature.setText(data.getStringExtra("signature"));
					mSex.setBackgroundResource(data.getBooleanExtra("sex", true) ? R.drawable.ic_user_male : R.drawable.ic_user_female);
				}
			}
			if(requestCode == REQUEST_CODE_HEADPIC) {
				// For an avatar result, the "headpic" extra holds the image location that
				// PicUtil.getImageFromSDCard loads.
				mHeadPic.setImageBitmap(PicUtil.getImageFromSDCard(data.getStringExtra("headpic")));
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Running setData again on resume makes the header reflect a login or logout done in
		// another screen.
		setData();
	}
	
	@Override
	public void onBackPressed() {
		// Back first leaves delete mode and leaves the screen only on a second press.
		if(mIsDelete) {
			cancelDeleteLayout();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Resets the static selection lists on the adapter when the screen is destroyed in delete
		// mode, because they outlive this instance.
		cancelDeleteLayout();
		super.onDestroy();
	}

	/**
	 * Does nothing unless delete mode is on. It hides and unchecks every row, drops both maps so
	 * the next long press builds fresh ones, empties the static selection lists, restores the
	 * select-all label, the feedback bar and the 45dp padding, then redraws through the adapter.
	 */
	public void cancelDeleteLayout() {

		if(mIsDelete) {
			mIsDelete = false;
			mIsSelectedAll = false;
			mDeleteLayout.setVisibility(View.GONE);
			//取消后重新将数据设置，让数据更新，不然会出现没更新的问题
			for (int i = 0; i < getDataSize(); i++) {
				visibleCheckBox.put(i, View.GONE);
				isChecked.put(i, false);
			}
			visibleCheckBox = null;
			isChecked = null;
			UserCenterAdapter.checkedDeleteId.clear();
			UserCenterAdapter.checkedItems.clear();
			
			mSelectAll.setText(getString(R.string.selected_all));
			
			mAdapter.notifyDataSetChanged();
			
			//将底部布局的背景显现
			mFeedbackLayout.setVisibility(View.VISIBLE);
			mUserCenterListView.setPadding(0, 0, 0, PicUtil.dip2px(this, 45));
		}
	}
	
	/**
	 * Returns the size of the App list for the current type. Any type outside 0 to 2 gives 0, so
	 * loops driven by it run zero times.
	 */
	private int getDataSize() {
		int size = 0;
		switch (UserCenterAdapter.type) {
		case 0:
			size = App.checkedSuccessData.size();
			break;
		case 1:
			size = App.checkingData.size();
			break;
		case 2:
			size = App.checkedFailureData.size();
			break;
		}
		return size;
	}
	
	@Override
	public void onStop() {
		// Clears the static instance references held by the share dialog and progress bar classes
		// when this screen stops.
		if(ShareAlertDialog.mShareAlertDialog != null) {
			ShareAlertDialog.mShareAlertDialog = null;
		}
		if(CustomProgressBar.mCustomProgressBar != null) {
			CustomProgressBar.mCustomProgressBar = null;
		}
		super.onStop();
	}

}
