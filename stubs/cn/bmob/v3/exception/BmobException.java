// Stand-in for the backend service SDK of this project: an error with its code (101 not found or wrong login, 202 taken, 205 unknown e-mail, 207 wrong SMS code, 500 store error).
package cn.bmob.v3.exception;

public class BmobException extends Exception {
	private final int code;

	public BmobException(int code, String message) {
		super(message);
		this.code = code;
	}

	@Override
	public String toString() {
		return code + ": " + getMessage();
	}
}
