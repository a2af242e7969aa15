/*
 * Builds the side menu: a header showing the signed-in user, and a list of entries that replace
 * the main content. setData fills the header from the current Bmob user and runs both from
 * initListener and from onResume, so the header changes after a login or logout done in another
 * activity. onClick either opens the login or profile activity, or builds the chosen fragment,
 * records its position in App.slippingMenuCurrentIndex and hands it to
 * BaseFragment.switchFragment.
 */
package com.example.unknowntext.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.example.unknowntext.App;
import com.example.unknowntext.BaseFragment;
import com.example.unknowntext.R;
import com.example.unknowntext.activity.UserInfoCenterActivity;
import com.example.unknowntext.bmobutil.BmobUtil;
import com.example.unknowntext.data.User;
import com.example.unknowntext.util.NetUtils;
import com.example.unknowntext.util.PicUtil;
import com.example.unknowntext.util.ToastFactory;

public class LeftFragment extends BaseFragment implements OnClickListener {
	private TextView mUserName;
	private ImageView mUserIcon;
	private Button mGoLogin;
	private TextView mHome;
	private TextView mMyComment;
	private TextView mMyPraised;
	private TextView mHelpForIt;
	private TextView mSetting;
	private TextView mSentText;
	private LinearLayout mUserInfoLayout;

	@Override
	protected int setLayout() {
		return R.layout.layout_menu;
	}

	@Override
	protected void initView(View view) {
		mUserName = (TextView) view.findViewById(R.id.leftfragment_username);
		mUserIcon = (ImageView) view.findViewById(R.id.leftfragment_usericon);
		mGoLogin = (Button) view.findViewById(R.id.leftfragment_gologin);
		mHome = (TextView) view.findViewById(R.id.leftfragment_home);
		mMyComment = (TextView) view.findViewById(R.id.leftfragment_mycomment);
		mMyPraised = (TextView) view.findViewById(R.id.leftfragment_mypraised);
		mHelpForIt = (TextView) view.findViewById(R.id.leftfragment_helpforit);
		mSetting = (TextView) view.findViewById(R.id.leftfragment_setting);
		mSentText = (TextView) view.findViewById(R.id.leftfragment_sentText);
		mUserInfoLayout = (LinearLayout) view.findViewById(R.id.leftfragment_userinfo_layout);
	}

	@Override
	protected void initListener() {
		mUserInfoLayout.setOnClickListener(this);
		mGoLogin.setOnClickListener(this);
		mHome.setOnClickListener(this);
		mMyComment.setOnClickListener(this);
		mMyPraised.setOnClickListener(this);
		mHelpForIt.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		mSentText.setOnClickListener(this);
		setData();
	}

	private void setData() {
		// A null user means nobody is signed in, so only the login button and the default icon are
		// shown.
		User user = BmobUser.getCurrentUser(getActivity(), User.class);
		if (user != null) {
			mGoLogin.setVisibility(View.GONE);
			mUserName.setVisibility(View.VISIBLE);
			// Uses the nickname only when it is present and non-empty; otherwise it shows the raw
			// username.
			if (user.getNick() != null && !user.getNick().isEmpty()) {
				mUserName.setText(user.getNick());
			} else {
				mUserName.setText(user.getUsername());
			}
			// The avatar is downloaded from a signed URL only when one is set and the network is
			// up; otherwise the default icon is shown.
			if (!user.getHeadpic().isEmpty()&&NetUtils.isConnected(getActivity())) {
				String url=BmobUtil.getInstance()
						.SignURL(getActivity(), user.getHeadpic(),user.getHeadpicFileName());
				new PicUtil.AsyncTaskDownUserIcon(mUserIcon,user.getUsername()).execute(url);
			} else {
				mUserIcon.setImageResource(R.drawable.user_icon_default_main);
			}
		} else {
			mUserName.setVisibility(View.GONE);
			mGoLogin.setVisibility(View.VISIBLE);
			mUserIcon.setImageResource(R.drawable.user_icon_default_main);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		Fragment newContent = null;
		String title = null;
		switch (v.getId()) {
		case R.id.leftfragment_userinfo_layout:
			// Profile access needs a signed-in user. Without one, it shows a toast, opens the
			// login screen and returns before the fragment switch.
			if (BmobUser.getCurrentUser(getActivity()) == null) {
				ToastFactory.getToast(getActivity(),
						getString(R.string.not_login)).show();
				startActivity(new Intent(getActivity(),TabLoginFragmentActivity.class));
				getActivity().overridePendingTransition(0, R.anim.zoomin);
				return;
			} else {
				startActivity(new Intent(getActivity(), UserInfoCenterActivity.class));
				getActivity().overridePendingTransition(0, R.anim.zoomin);
			}
			break;
		case R.id.leftfragment_gologin:
			startActivity(new Intent(getActivity(),
					TabLoginFragmentActivity.class));
			getActivity().overridePendingTransition(0, R.anim.zoomin);
			break;
		case R.id.leftfragment_home:
			title = getString(R.string.app_name);
			newContent = new MainFragment();
			// Each menu entry stores a fixed index from 0 (home) to 5 (settings) in
			// App.slippingMenuCurrentIndex, along with its title and a new fragment instance.
			App.slippingMenuCurrentIndex = 0;
			break;
		case R.id.leftfragment_sentText:
			title = getString(R.string.sentText);
			newContent = new SentTextFragment();
			App.slippingMenuCurrentIndex = 1;
			break;
		case R.id.leftfragment_mycomment:
			title = getString(R.string.mycomment);
			newContent = new MyCommentFragment();
			App.slippingMenuCurrentIndex = 2;
			break;
		case R.id.leftfragment_mypraised:
			title = getString(R.string.mypraised);
			newContent = new MyPraisedFragment();
			App.slippingMenuCurrentIndex = 3;
			break;
		case R.id.leftfragment_helpforit:
			title = getString(R.string.helpforit);
			newContent = new HelpForItFragment();
			App.slippingMenuCurrentIndex = 4;
			break;
		case R.id.leftfragment_setting:
			title = getString(R.string.setting);
			newContent = new SettingFragment();
			App.slippingMenuCurrentIndex = 5;
			break;
		default:
			break;
		}
		// The profile and login entries open activities instead, so only the other ids reach
		// switchFragment.
		if(v.getId()!=R.id.leftfragment_userinfo_layout&&v.getId()!=R.id.leftfragment_gologin)
			super.switchFragment(newContent, getActivity(), title);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the header every time the menu becomes visible, for example after coming back
		// from the login screen.
		setData();
		System.out.println("onResume");
	}
}
