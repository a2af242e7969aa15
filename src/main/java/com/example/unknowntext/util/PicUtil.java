/*
 * Runs the avatar workflow through system intents and loads images. Camera capture writes to the
 * user's avatar file and returns with REQUEST_CAMERA, after which the caller runs cropImageUri.
 * Album picking and cropping both write to that same file and return with REQUEST_CROP. The file
 * path comes from FileUtil, so a logged-in user is needed. The two AsyncTask classes download an
 * image in the background and set it on an ImageView; the avatar variant also caches it in the
 * local database.
 */
package com.example.unknowntext.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.example.unknowntext.db.DatabaseUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class PicUtil {
	/** 拍照的请求码 (返回后再裁剪) */
	public static final int REQUEST_CAMERA = 1;
	/** 相册选取并裁剪、裁剪的请求码 (返回后上传) */
	public static final int REQUEST_CROP = 0;

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
		// 1.5 is 4.5, which becomes 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static Uri iconUri(Activity activity) {
		return Uri.fromFile(new File(FileUtil.MYPATHIMAGE + FileUtil.userIconName(activity)));
	}

	/**
	 * 拍照,照片写入头像文件
	 */
	public static void getImageFromCamara(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full photo to the avatar file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, iconUri(activity));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * 从相册选取并裁剪为w*h,写入头像文件
	 */
	public static void getImageFromAlbum(Activity activity, int w, int h) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		putCropExtras(activity, intent, w, h);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * 将头像文件裁剪为w*h并写回原文件
	 */
	public static void cropImageUri(Activity activity, int w, int h) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(iconUri(activity), "image/*");
		putCropExtras(activity, intent, w, h);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	private static void putCropExtras(Activity activity, Intent intent, int w, int h) {
		intent.putExtra("crop", "true");
		// The aspect ratio and the output size are both w by h; for example, 200 by 200 gives a
		// square 200 px image.
		intent.putExtra("aspectX", w);
		intent.putExtra("aspectY", h);
		intent.putExtra("outputX", w);
		intent.putExtra("outputY", h);
		intent.putExtra("scale", true);
		// With return-data false and EXTRA_OUTPUT set, the result is read from the avatar file,
		// not from the returned Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, iconUri(activity));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	}

	/**
	 * 把图片另存到SD卡的图片目录
	 */
	public static void savaImageToSDCard(Bitmap bitmap) {
		new File(FileUtil.MYPATHIMAGE).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(FileUtil.MYPATHIMAGE + "IMG_"
					+ System.currentTimeMillis() + ".jpg");
			// 100 is the highest JPEG quality; any failure is only logged.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Bitmap getImageFromSDCard(String path) {
		// Returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 下载图片并显示;地址为空或下载失败时控件保持原样
	 */
	public static class AsyncTaskDownImg extends AsyncTask<String, Void, Bitmap> {
		protected ImageView imageView;

		public AsyncTaskDownImg(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// A missing or empty address returns null, which onPostExecute treats as leaving the
			// view unchanged.
			if (params.length == 0 || params[0] == null || params[0].isEmpty())
				return null;
			try {
				InputStream in = new URL(params[0]).openStream();
				// decodeStream returns null for data that is not an image, with the same effect.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 下载用户头像并显示,同时缓存到本地数据库
	 */
	public static class AsyncTaskDownUserIcon extends AsyncTaskDownImg {
		private String username;

		public AsyncTaskDownUserIcon(ImageView imageView, String username) {
			super(imageView);
			this.username = username;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// Cached only when the download produced a bitmap, under the username given to the
			// constructor.
			if (bitmap != null)
				DatabaseUtil.getInstance(imageView.getContext()).insertUserIcon(bitmap, username);
		}
	}
}
