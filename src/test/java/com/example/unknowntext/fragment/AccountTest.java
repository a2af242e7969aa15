/*
 * Robolectric tests of account flows through the login screens: registering by phone or e-mail,
 * logging in and its error messages, resending a verification mail, recovering a forgotten
 * password by SMS code or mail, changing a password, and the local user record that refills the
 * login form. Screens are chained by taking the intent a screen started and building that activity
 * with next(). SMS codes come from lastSmsCode(), and mails from log entries under the Mail tag.
 * Accounts made by account() are left logged out, so each flow starts from no current user.
 */
package com.example.unknowntext.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.example.unknowntext.R;
import com.example.unknowntext.TestSupport;
import com.example.unknowntext.activity.ChangeUserPswActivity;
import com.example.unknowntext.activity.MainActivity;
import com.example.unknowntext.activity.RegisterCodeActivity;
import com.example.unknowntext.activity.SetPasswordActivity;
import com.example.unknowntext.data.User;
import com.example.unknowntext.db.DatabaseUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.FindListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, forgotten and changed password, through the login screens. */
public class AccountTest extends TestSupport {

	@Test
	public void registerByPhoneChecksCodeThenSetsPasswordAndLogsIn() {
		// An existing phone account, so registering the same number can be refused.
		account("13800000002", null, "13800000002");
		TabLoginFragmentActivity a = loginScreen(0);
		click(a, R.id.register);
		// Ten digits, one short of a valid number, gives the format error.
		put(a, R.id.register_phone, "1380000000");
		click(a, R.id.register_enter);
		assertEquals("手机号码格式错误", toast());
		put(a, R.id.register_phone, "13800000002");
		click(a, R.id.register_enter);
		assertEquals("注册失败,该手机号码已经被注册", toast());
		put(a, R.id.register_phone, "13800000001");
		click(a, R.id.register_enter);

		RegisterCodeActivity code = next(a, RegisterCodeActivity.class);
		// The code screen shows the number with a "+86 " prefix.
		assertEquals("+86 13800000001", text(code, R.id.register_phone));
		// wrong() gives a code of the same length that differs in its first digit, so the refusal
		// comes from the value alone.
		put(code, R.id.register_code, wrong(lastSmsCode()));
		click(code, R.id.register_next);
		assertEquals("验证码错误", toast());
		put(code, R.id.register_code, lastSmsCode());
		click(code, R.id.register_next);

		SetPasswordActivity set = next(code, SetPasswordActivity.class);
		put(set, R.id.set_psw, "abc123");
		click(set, R.id.set_psw_enter);
		// Setting the password finishes registration and also logs in.
		assertEquals("登录成功", toast());
		assertEquals("13800000001", BmobUser.getCurrentUser(context).getUsername());
		// Exactly one stored user has the new number, so registration made no duplicate.
		assertEquals(1, users("mobilePhoneNumber", "13800000001").size());
	}

	@Test
	public void registerByEmailMailsUserAndLogsOut() {
		account("old@example.com", "old@example.com", null);
		TabLoginFragmentActivity a = loginScreen(1);
		click(a, R.id.register_tips_layout);
		// An address with no dot after the @ fails the format check.
		put(a, R.id.register_email, "new@example");
		put(a, R.id.register_psw, "abc123");
		click(a, R.id.register_enter);
		assertEquals("邮箱格式错误", toast());
		put(a, R.id.register_email, "old@example.com");
		click(a, R.id.register_enter);
		assertEquals("注册失败,该邮箱已经被注册", toast());
		put(a, R.id.register_email, "new@example.com");
		click(a, R.id.register_enter);
		// A valid new address stores the user and mails them; the test expects the first mail log
		// entry to name the address.
		assertEquals("已发送验证邮件到您的邮箱", toast());
		assertTrue(lastMail().startsWith("to new@example.com"));
		assertEquals(1, users("email", "new@example.com").size());
		// E-mail registration leaves nobody logged in and returns the pager to its first page.
		assertNull(BmobUser.getCurrentUser(context));
		assertEquals(0, ((ViewPager) a.findViewById(R.id.tab_login_pager)).getCurrentItem());
	}

	@Test
	public void loginFromMenuShowsUserInMenu() {
		account("13800000003", null, "13800000003");
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		idle();
		// Opens the side menu from the main bar; the menu's login entry starts the login screen.
		click(main, R.id.action_main_bar_category);
		click(main, R.id.leftfragment_gologin);
		TabLoginFragmentActivity a = next(main, TabLoginFragmentActivity.class);
		logIn(a, "", "abc123");
		assertEquals("用户名不能为空", toast());
		logIn(a, "13800000003", "");
		assertEquals("密码不能为空", toast());
		logIn(a, "13800000003", "abc999");
		assertEquals("登录失败,用户名或密码错误", toast());
		// A failed login clears the password field.
		assertEquals("", text(a, R.id.login_user_psw));
		// another login screen left while its request runs
		ActivityController<TabLoginFragmentActivity> left = Robolectric.buildActivity(TabLoginFragmentActivity.class).setup();
		put(left.get(), R.id.login_user_id, "13800000003");
		put(left.get(), R.id.login_user_psw, "abc123");
		left.get().findViewById(R.id.login_enter).performClick();
		left.pause().stop().destroy();
		idle();
		logIn(a, "13800000003", "abc123");
		assertEquals("登录成功", toast());
		assertTrue(a.isFinishing());

		// A pause and resume of the main screen refresh the menu, which then shows the username
		// and hides its login entry.
		mc.pause().resume();
		idle();
		assertEquals("13800000003", text(main, R.id.leftfragment_username));
		assertTrue(main.findViewById(R.id.leftfragment_username).isShown());
		assertEquals(View.GONE, main.findViewById(R.id.leftfragment_gologin).getVisibility());
	}

	@Test
	public void emailLoginNeedsVerificationAndResendsMail() {
		User u = account("mail@example.com", "mail@example.com", null);
		TabLoginFragmentActivity a = loginScreen(0);
		logIn(a, "mail@example.com", "abc123");
		// An unverified e-mail address is refused, and a dialog offers to resend the verification
		// mail.
		assertEquals("登录失败,您的邮箱未验证,请前往验证", toast());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有没收到邮件?\n是否重新发送邮件验证?", shadowOf(d).getMessage().toString());
		int mails = ShadowLog.getLogsForTag("Mail").size();
		// Confirming sends exactly one more mail and closes the dialog, without logging in.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(mails + 1, ShadowLog.getLogsForTag("Mail").size());
		assertTrue(lastMail().startsWith("to mail@example.com"));
		assertFalse(d.isShowing());
		assertNull(BmobUser.getCurrentUser(context));

		User verified = new User();
		verified.setEmailVerified(true);
		// Marks the stored user verified; the fields still hold the same address and password, so
		// pressing login again is enough.
		verified.update(context, u.getObjectId(), null);
		idle();
		click(a, R.id.login_enter);
		assertEquals("登录成功", toast());
		assertEquals("mail@example.com", BmobUser.getCurrentUser(context).getUsername());
	}

	@Test
	public void forgottenPasswordByPhoneSetsNewOneWithSmsCode() {
		account("13800000004", null, "13800000004");
		TabLoginFragmentActivity a = loginScreen(2);
		put(a, R.id.forget_psw_phone, "13800000005");
		click(a, R.id.forget_psw_enter);
		// An unregistered number is refused before any code is sent.
		assertEquals("很抱歉,该手机没有注册", toast());
		put(a, R.id.forget_psw_phone, "13800000004");
		click(a, R.id.forget_psw_enter);

		RegisterCodeActivity code = next(a, RegisterCodeActivity.class);
		// The code screen takes the new password along with the SMS code.
		put(code, R.id.register_reset_psw, "xyz789");
		put(code, R.id.register_code, wrong(lastSmsCode()));
		click(code, R.id.register_next);
		assertEquals("验证码错误或已过期", toast());
		put(code, R.id.register_code, lastSmsCode());
		click(code, R.id.register_next);
		assertEquals("修改密码成功", toast());

		// After the reset, the code screen starts the login screen, where the new password works.
		TabLoginFragmentActivity login = next(code, TabLoginFragmentActivity.class);
		logIn(login, "13800000004", "xyz789");
		assertEquals("登录成功", toast());
	}

	@Test
	public void forgottenPasswordByEmailSendsMail() {
		account("reset@example.com", "reset@example.com", null);
		TabLoginFragmentActivity a = loginScreen(2);
		click(a, R.id.forget_psw_tips_layout);
		put(a, R.id.forget_psw_email, "nobody@example.com");
		click(a, R.id.forget_psw_enter);
		assertEquals("找回密码失败,您邮箱未注册", toast());
		// Records the mail count first, so the assertion proves the known address gets exactly one
		// mail.
		int mails = ShadowLog.getLogsForTag("Mail").size();
		put(a, R.id.forget_psw_email, "reset@example.com");
		click(a, R.id.forget_psw_enter);
		assertEquals(mails + 1, ShadowLog.getLogsForTag("Mail").size());
		assertTrue(lastMail().startsWith("to reset@example.com"));
	}

	@Test
	public void changePasswordRefusesWrongOldOneAndNewOneLogsIn() {
		User u = signUp("13800000006", "abc123", "pat@example.com", "13800000006");
		// The sex flag is set on the stored profile, and it must survive the password change.
		u.setSex(true);
		u.setEmailVerified(true); // an e-mail bound in the profile is stored verified
		u.update(context);
		idle();
		ChangeUserPswActivity c = Robolectric.buildActivity(ChangeUserPswActivity.class).setup().get();
		put(c, R.id.change_user_psw_oldedit, "abc999");
		put(c, R.id.change_user_psw_newedit, "xyz789");
		click(c, R.id.change_user_psw_commit);
		assertEquals("原密码不正确,请重新输入", toast());
		put(c, R.id.change_user_psw_oldedit, "abc123");
		click(c, R.id.change_user_psw_commit);
		assertEquals("密码修改成功", toast());
		// A successful change finishes the screen and leaves the other profile fields as they
		// were.
		assertTrue(c.isFinishing());
		assertTrue(BmobUser.getCurrentUser(context, User.class).isSex());

		BmobUser.logOut(context);
		TabLoginFragmentActivity a = loginScreen(0);
		// After the change, the old password fails; the e-mail with the new password logs in, so
		// e-mail is accepted as the login name.
		logIn(a, "13800000006", "abc123");
		assertEquals("登录失败,用户名或密码错误", toast());
		logIn(a, "pat@example.com", "xyz789");
		assertEquals("登录成功", toast());
	}

	@Test
	public void localUserRecordKeepsLatestPasswordAndRefillsLoginForm() {
		User u = signUp("13800000007", "abc123", null, "13800000007");
		u.setNick("阿七");
		// Storing the same user twice must keep one record carrying the later password.
		DatabaseUtil.getInstance(context).InertUser(u, "abc123");
		DatabaseUtil.getInstance(context).InertUser(u, "xyz789");
		User local = DatabaseUtil.getInstance(context).queryUser("13800000007");
		assertEquals("xyz789", local.getPassword());
		assertEquals("13800000007", local.getMobilePhoneNumber());
		assertEquals("阿七", local.getNick());

		TabLoginFragmentActivity a = loginScreen(0);
		assertEquals("13800000007", text(a, R.id.login_user_id));
		// The login form is filled from the local record, and the login button is enabled.
		assertEquals("xyz789", text(a, R.id.login_user_psw));
		assertTrue(a.findViewById(R.id.login_enter).isEnabled());
	}

	/** A registered user, logged out, with the empty head picture the app's registration gives. */
	private User account(String name, String email, String phone) {
		// The username may be a phone number or an e-mail, and email and phone may each be null.
		User u = signUp(name, "abc123", email, phone);
		u.setHeadpic("");
		u.update(context);
		idle();
		// Logging out after the update lets each flow start with no current user.
		BmobUser.logOut(context);
		return u;
	}

	/** The login screen on one of its pages, chosen by tapping its tab. */
	private static TabLoginFragmentActivity loginScreen(int page) {
		TabLoginFragmentActivity a = Robolectric.buildActivity(TabLoginFragmentActivity.class).setup().get();
		((ViewGroup) a.findViewById(R.id.tab_login_tabs)).getChildAt(page).performClick();
		idle();
		return a;
	}

	/**
	 * Fills both login fields, then clicks the login button, which idles.
	 */
	private static void logIn(Activity a, String id, String psw) {
		put(a, R.id.login_user_id, id);
		put(a, R.id.login_user_psw, psw);
		click(a, R.id.login_enter);
	}

	/** The Activity that from started, as the system would create it. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the most recent intent from's activity started, checks it names cls, and builds
		// that activity from it.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private List<User> users(String key, Object value) {
		// Collects the users whose key field equals value; idle() runs the callback first, and an
		// error leaves the list empty.
		final List<User> found = new ArrayList<User>();
		BmobQuery<User> q = new BmobQuery<User>();
		q.addWhereEqualTo(key, value);
		q.findObjects(context, new FindListener<User>() {
			@Override
			public void onSuccess(List<User> list) {
				found.addAll(list);
			}

			@Override
			public void onError(int code, String message) {
			}
		});
		idle();
		return found;
	}

	private static void put(Activity a, int id, String s) {
		type(a.getWindow().getDecorView(), id, s);
	}

	private static String lastMail() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Mail");
		return logs.get(logs.size() - 1).msg;
	}

	private static String wrong(String code) {
		// Adds one to the first digit modulo 10 and keeps the rest: for example, a code starting
		// with 9 becomes one starting with 0.
		return (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
	}
}
