// Stand-in for the backend service SDK of this project: file storage. Uploads are copied into <files dir>/store/files and opened again through file:// URLs.
package com.bmob;

import android.content.Context;

import cn.bmob.v3.Store;
import cn.bmob.v3.datatype.BmobFile;

import com.bmob.btp.callback.DeleteFileListener;
import com.bmob.btp.callback.UploadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

public class BmobProFile {
	private final Context context;

	private BmobProFile(Context c) {
		context = c;
	}

	public static BmobProFile getInstance(Context c) {
		return new BmobProFile(c);
	}

	private File file(String name) throws Exception {
		File d = new File(Store.dir(context), "files");
		d.mkdirs();
		return new File(d, name);
	}

	/** Answers the stored file's name and a URL that opens it. */
	public void upload(String path, final UploadListener l) {
		try {
			File src = new File(path);
			final File dst = file(UUID.randomUUID().toString().replace("-", "") + "_" + src.getName());
			Store.copy(new FileInputStream(src), new FileOutputStream(dst));
			final String url = "file://" + dst.getAbsolutePath();
			Store.post(() -> l.onSuccess(dst.getName(), url, new BmobFile(dst.getName(), url)));
		} catch (final Exception e) {
			Store.post(() -> l.onError(500, e.toString()));
		}
	}

	/** A URL that opens the stored file (the given url when there is no file name). */
	public String signURL(String fileName, String url, String accessKey, long time, String secretKey) {
		try {
			return fileName == null || fileName.isEmpty() ? url : "file://" + file(fileName).getAbsolutePath();
		} catch (Exception e) {
			return url;
		}
	}

	public void deleteFile(String fileName, final DeleteFileListener l) {
		boolean deleted;
		try {
			deleted = fileName != null && !fileName.isEmpty() && file(fileName).delete();
		} catch (Exception e) {
			deleted = false;
		}
		if (deleted)
			Store.post(l::onSuccess);
		else
			Store.post(() -> l.onError(101, "no file " + fileName));
	}
}
