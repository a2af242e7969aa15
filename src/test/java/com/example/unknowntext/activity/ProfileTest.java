/*
 * Tests editing the logged-in user's profile through chained screens: the info center starts an
 * edit screen for a result, which starts a one-field edit screen, and so on. Robolectric does not
 * run these hand-offs itself. started() launches each child from the parent's recorded intent, and
 * back() returns the finished child's result to the parent. Results are then checked on screen, in
 * the session's current user and in fresh screens.
 */
package com.example.unknowntext.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.example.unknowntext.R;
import com.example.unknowntext.TestSupport;
import com.example.unknowntext.data.User;
import com.example.unknowntext.util.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import cn.bmob.v3.BmobUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends TestSupport {
	/**
	 * Each launched child's starting intent, which receiveResult uses to match the result to its
	 * request.
	 */
	private final Map<Activity, Intent> openedWith = new HashMap<Activity, Intent>();

	/** A logged-in user with a signature. */
	private void me() {
		// Signs up and logs in 13800000001; the signature is saved by objectId from a fresh User
		// carrying only that field.
		User u = signUp("13800000001", "abc123", null, "13800000001");
		User d = new User();
		d.setSignature("旧签名");
		d.update(context, u.getObjectId(), null);
		idle();
	}

	private User stored() {
		return BmobUser.getCurrentUser(context, User.class);
	}

	/** The screen a started for a result, launched. */
	private <T extends Activity> T started(Activity a, Class<T> cls) {
		// Takes the next intent that a started for a result and checks its target class before
		// launching it.
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), i.getComponent().getClassName());
		T child = Robolectric.buildActivity(cls, i).setup().get();
		openedWith.put(child, i);
		return child;
	}

	/** The finished child hands its result back to a. */
	private void back(Activity a, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(a).receiveResult(openedWith.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Types each input into the edit screen, submits, and expects the message. */
	private static void refused(EditInfoActivity ed, String... inputAndMessage) {
		// Arguments come in pairs, input then expected toast; an odd count throws.
		for (int i = 0; i < inputAndMessage.length; i += 2) {
			submit(ed, inputAndMessage[i]);
			assertEquals(inputAndMessage[i + 1], toast());
		}
		assertFalse(ed.isFinishing());
	}

	private static void submit(EditInfoActivity ed, String text) {
		type(ed.getWindow().getDecorView(), R.id.edit_info_edit, text);
		click(ed, R.id.action_bar_submit);
	}

	@Test
	public void nickSignatureAndSexAreSavedAndShownAgain() {
		// Another user takes the nick 老王, so choosing it later is refused.
		User other = signUp("13800000002", "abc123", null, "13800000002");
		User n = new User();
		n.setNick("老王");
		n.update(context, other.getObjectId(), null);
		me();
		UserInfoCenterActivity c = Robolectric.buildActivity(UserInfoCenterActivity.class).setup().get();
		idle();
		click(c, R.id.user_center_username);
		UserInfoEditActivity e = started(c, UserInfoEditActivity.class);

		click(e, R.id.user_edit_nick_layout);
		EditInfoActivity ed = started(e, EditInfoActivity.class);
		// One input per rule: a space, a single character, a symbol other than underscore, and a
		// nick already taken.
		refused(ed, "a b", "昵称不能包含空格", "a", "昵称不能少于两个字符", "a@b", "昵称不能含有除下划线以外的符号", "老王", "该昵称已存在");
		// Chinese characters with an underscore pass, and the screen finishes with the new nick as
		// its result.
		submit(ed, "小_明");
		back(e, ed);
		assertEquals("小_明", text(e, R.id.user_edit_nick));

		click(e, R.id.user_edit_signature_layout);
		ed = started(e, EditInfoActivity.class);
		assertEquals("旧签名", text(ed, R.id.edit_info_edit));
		submit(ed, "新签名");
		back(e, ed);
		// Ticks the sex box, which is saved as true.
		click(e, R.id.user_edit_sex);
		// The back button finishes the edit screen with a result for the center.
		click(e, R.id.action_bar_back);
		back(c, e);
		assertEquals("小_明", text(c, R.id.user_center_username));
		assertEquals("新签名", text(c, R.id.user_center_signature_text));

		User u = stored();
		assertEquals("小_明", u.getNick());
		assertEquals("新签名", u.getSignature());
		assertTrue(u.isSex());
		// A fresh edit screen reads the saved values back.
		e = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
		assertEquals("小_明", text(e, R.id.user_edit_nick));
		assertEquals("新签名", text(e, R.id.user_edit_signature));
		assertTrue(((CheckBox) e.findViewById(R.id.user_edit_sex)).isChecked());
	}

	@Test
	public void phoneWithSmsCodeAndEmailAreBound() {
		// A user with this phone and email makes both count as already bound.
		signUp("13800000002", "abc123", "wang@example.com", "13800000002");
		me();
		UserInfoEditActivity e = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
		assertEquals("未绑定", text(e, R.id.user_edit_phone));

		click(e, R.id.user_edit_phone_layout);
		EditInfoActivity ed = started(e, EditInfoActivity.class);
		// 123 fails the 11-digit pattern, and 13800000002 belongs to the other user.
		refused(ed, "123", "您输入手机号码格式不正确", "13800000002", "您输入手机号码已经被绑定过");
		submit(ed, "13900000009");
		// A free number does not finish the screen but starts the SMS code screen.
		assertFalse(ed.isFinishing());
		RegisterCodeActivity r = started(ed, RegisterCodeActivity.class);
		// The code is read from the log, where the backend writes it.
		type(r.getWindow().getDecorView(), R.id.register_code, lastSmsCode());
		click(r, R.id.register_next);
		back(ed, r);
		assertEquals("绑定成功", toast());
		back(e, ed);
		assertEquals("13900000009", text(e, R.id.user_edit_phone));
		assertEquals("13900000009", stored().getMobilePhoneNumber());

		click(e, R.id.user_edit_email_layout);
		ed = started(e, EditInfoActivity.class);
		// Email binding needs no code: a valid free address is bound at once.
		refused(ed, "abc", "您输入邮箱格式不正确", "wang@example.com", "您输入邮箱已经被绑定过");
		submit(ed, "me@example.com");
		assertEquals("绑定邮箱成功", toast());
		back(e, ed);
		assertEquals("me@example.com", text(e, R.id.user_edit_email));
		assertEquals("me@example.com", stored().getEmail());

		e = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
		assertEquals("13900000009", text(e, R.id.user_edit_phone));
		assertEquals("me@example.com", text(e, R.id.user_edit_email));
	}

	/** The system's media scanner, to which Android hands the camera's output file: it answers the file's own URI. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's graphics mode, which decodes the picture files for real
	public void takenPictureIsCroppedUploadedShownAndSaved() throws Exception {
		// Registered before any screen runs, so lookups under MediaStore.AUTHORITY reach it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		me();
		UserInfoCenterActivity c = Robolectric.buildActivity(UserInfoCenterActivity.class).setup().get();
		idle();
		click(c, R.id.user_center_headpic);
		HeadPicChooseActivity h = started(c, HeadPicChooseActivity.class);
		click(h, R.id.headpic_choose_album);
		Intent album = shadowOf(h).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// The chooser creates the output file before asking for a picture, and a cancelled pick
		// deletes it.
		File pic = new File(((Uri) album.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertTrue(pic.exists());
		shadowOf(h).receiveResult(album, Activity.RESULT_CANCELED, null);
		assertFalse(pic.exists());
		click(h, R.id.headpic_choose_camera);
		Intent camera = shadowOf(h).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(Uri.fromFile(pic), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// what the camera, then the crop, write into the file they were given
		FileOutputStream out = new FileOutputStream(pic);
		// A 30 by 30 JPEG is written, so the later size checks can expect a width of 30.
		Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// An accepted photo leads straight to a crop of the same file.
		shadowOf(h).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(h).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(pic.getPath(), crop.getData().getPath());
		// An accepted crop uploads the file and stores its URL as the user's headpic.
		shadowOf(h).receiveResult(crop, Activity.RESULT_OK, null);
		idle();
		assertEquals("上传头像成功", toast());
		String url = stored().getHeadpic();
		// The headpic URL names a local file of the same length as the picture.
		assertTrue(new File(Uri.parse(url).getPath()).length() == pic.length());
		back(c, h);
		assertEquals(30, width((ImageView) c.findViewById(R.id.user_center_headpic)));

		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageView icon = (ImageView) m.findViewById(R.id.leftfragment_usericon);
		// The menu icon loads off the main looper, so this polls up to 200 times, 20 ms apart.
		for (int i = 0; i < 200 && width(icon) != 30; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(30, width(icon));

		ActivityController<HeadPicChooseActivity> hc = Robolectric.buildActivity(HeadPicChooseActivity.class).setup();
		h = hc.get();
		// Going away and back must keep the screen working, and saving then adds exactly one file
		// to FileUtil.MYPATHIMAGE.
		hc.pause().stop().restart().resume(); // away to the camera or album and back
		// list() returns null when the folder does not exist, so it must exist already.
		int before = new File(FileUtil.MYPATHIMAGE).list().length;
		click(h, R.id.headpic_choose_save_pic);
		assertEquals(before + 1, new File(FileUtil.MYPATHIMAGE).list().length);
	}

	private static int width(ImageView v) {
		// Returns -1 when the view has no bitmap drawable, which fails the check for a width of
		// 30.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : -1;
	}
}
