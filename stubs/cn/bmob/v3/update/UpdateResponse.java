// Stand-in for the backend service SDK of this project: the newer version an update check found.
package cn.bmob.v3.update;

public class UpdateResponse {
	public final int version_i;
	public final String path;

	UpdateResponse(int version_i, String path) {
		this.version_i = version_i;
		this.path = path;
	}
}
