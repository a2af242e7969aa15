/*
 * Shows the user's cached avatar and lets them replace it with a camera shot or an album pick,
 * uploading the result through BmobUtil. Both sources share one icon file at FileUtil.MYPATHIMAGE
 * plus userIconName: createEmptyIconFile recreates it before capture, and a camera result is sent
 * to cropping first. After a successful crop, the caller receives the file path as "headpic", the
 * upload starts, and its success callback caches the bitmap in DatabaseUtil under the username and
 * closes the screen. headPic holds the cached bitmap for the save button and is loaded by setData.
 */
package com.example.unknowntext.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.bmob.v3.BmobUser;

import com.example.unknowntext.App;
import com.example.unknowntext.BaseActivity;
import com.example.unknowntext.R;
import com.example.unknowntext.bmobutil.BmobUtil;
import com.example.unknowntext.custom.widget.CustomProgressBar;
import com.example.unknowntext.data.User;
import com.example.unknowntext.db.DatabaseUtil;
import com.example.unknowntext.util.FileUtil;
import com.example.unknowntext.util.PicUtil;
import com.example.unknowntext.util.ToastFactory;

import java.io.File;

public class HeadPicChooseActivity extends BaseActivity implements View.OnClickListener {

	private Button mCamera,mAlbum,mSave;
	private ImageView mHeadPic;
	private Bitmap headPic;
	
	/**
	 * Message 0 shows the upload progress bar; message 1 reports success and hides the bar.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				CustomProgressBar.getInstance(HeadPicChooseActivity.this).showProgress("正在上传头像...");
				break;
			case 1:
				ToastFactory.getToast(HeadPicChooseActivity.this, "上传头像成功").show();
				CustomProgressBar.getInstance(HeadPicChooseActivity.this).onCancel();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_headpic_choose);
		mCamera = (Button) findViewById(R.id.headpic_choose_camera);
		mAlbum = (Button) findViewById(R.id.headpic_choose_album);
		mSave = (Button) findViewById(R.id.headpic_choose_save_pic);
		
		mHeadPic = (ImageView) findViewById(R.id.headpic_choose_img);
	}
	
	@Override
	protected void initListener() {
		mCamera.setOnClickListener(this);
		mAlbum.setOnClickListener(this);
		mSave.setOnClickListener(this);
		mHeadPic.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setData writes into mHeadPic, so it runs after super.onCreate.
		setData();
	}
	
	private void setData() {
		User user = BmobUser.getCurrentUser(this, User.class);
		// With no logged-in user, or no cached icon for that user, headPic stays null and the
		// ImageView is left unchanged.
		if (user != null) {
			headPic = DatabaseUtil.getInstance(this).queryUserIcon(user.getUsername());
			if (headPic != null) {
				mHeadPic.setImageBitmap(headPic);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headpic_choose_img:
			// Tapping the picture itself closes the screen with the zoomout animation.
			finish();
			overridePendingTransition(0,R.anim.zoomout);
			break;
		case R.id.headpic_choose_camera:
			// The icon file is recreated empty before the camera or album opens; for the album,
			// PicUtil is given App.w for both dimensions.
			createEmptyIconFile();
			PicUtil.getImageFromCamara(this);
			break;
		case R.id.headpic_choose_album:
			createEmptyIconFile();
			PicUtil.getImageFromAlbum(this, App.w, App.w);
			break;
		case R.id.headpic_choose_save_pic:
			// Save does nothing until a cached icon has been loaded.
			if (headPic != null) {
				PicUtil.savaImageToSDCard(headPic);
			}
			break;
		default:
			break;
		}
	}
	
	public void createEmptyIconFile() {
		try {
			// Any existing file is removed first, so each capture starts from an empty file.
			// Exceptions are swallowed, so after a failure the file may be missing.
			File f = new File(FileUtil.MYPATHIMAGE + FileUtil.userIconName(this));
			if (f.exists()) {
				f.delete();
			}
			f.createNewFile();
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The camera's result is cropped to App.w by App.w. The crop's result uploads the file at the
			// icon path.
			case PicUtil.REQUEST_CROP:
				// The callbacks close this bar, even when onStop has dropped the shared reference.
				final CustomProgressBar progressBar = CustomProgressBar.getInstance(this);
				progressBar.showProgress("正在上传头像...");
				BmobUtil.getInstance().setOnUpLoadHeadPicListener(new BmobUtil.requestBmobForUpLoadHeadPic() {
					
					@Override
					public void onSuccess() {
						// Reads the uploaded file back from the SD card and stores it in the local
						// database under the current username.
						DatabaseUtil.getInstance(HeadPicChooseActivity.this).insertUserIcon(PicUtil.getImageFromSDCard(FileUtil.MYPATHIMAGE + FileUtil.userIconName(HeadPicChooseActivity.this)),BmobUser.getCurrentUser(HeadPicChooseActivity.this).getUsername());
						ToastFactory.getToast(HeadPicChooseActivity.this, "上传头像成功").show();
						progressBar.onCancel();
						finish();
						overridePendingTransition(0,R.anim.zoomout);
					}
					
					@Override
					public void onError() {
						ToastFactory.getToast(HeadPicChooseActivity.this, "上传失败,请检查网络").show();
						progressBar.onCancel();
					}
				});
				BmobUtil.getInstance().requestBmobForUpLoadHeadPic(HeadPicChooseActivity.this,FileUtil.MYPATHIMAGE + FileUtil.userIconName(this));
				// The result with the path is set right away, before the upload reports back. The
				// screen closes only in onSuccess, so after onError it stays open with this result
				// already set.
				Intent i = new Intent();
				i.putExtra("headpic", FileUtil.MYPATHIMAGE + FileUtil.userIconName(this));
				setResult(RESULT_OK, i);
				break;
			case PicUtil.REQUEST_CAMERA:
				PicUtil.cropImageUri(this, App.w, App.w);
				break;
			default:
				break;
			}
		} else {
			// Any result other than RESULT_OK, whatever the request, deletes the icon file made
			// for the capture.
			File f = new File(FileUtil.MYPATHIMAGE + FileUtil.userIconName(this));
			if (f.exists()) {
				f.delete();
			}
		}
	}
	
	@Override
	public void onStop() {
		if (CustomProgressBar.mCustomProgressBar != null) {
			CustomProgressBar.mCustomProgressBar = null;
		}
		// headPic is let go here and loaded again in onRestart, so the save button still works.
		headPic = null;
		super.onStop();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		setData();
	}
}
