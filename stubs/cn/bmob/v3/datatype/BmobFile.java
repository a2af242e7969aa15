// Stand-in for the backend service SDK of this project: a stored file as an upload hands it to its listener.
package cn.bmob.v3.datatype;

public class BmobFile {
	private final String filename, url;

	public BmobFile(String filename, String url) {
		this.filename = filename;
		this.url = url;
	}

	public String getFilename() {
		return filename;
	}

	public String getFileUrl() {
		return url;
	}
}
