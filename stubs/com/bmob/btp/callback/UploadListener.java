// Stand-in for the backend service SDK of this project: the reply to a file upload.
package com.bmob.btp.callback;

import cn.bmob.v3.datatype.BmobFile;

public interface UploadListener {
	void onProgress(int progress);

	void onSuccess(String fileName, String url, BmobFile file);

	void onError(int code, String message);
}
