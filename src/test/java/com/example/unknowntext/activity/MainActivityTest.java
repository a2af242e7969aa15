/*
 * Checks the main screen at start: its title and feed, the side menu that the category button
 * opens and closes, and that back must be pressed twice to finish.
 */
package com.example.unknowntext.activity;

import android.view.View;
import android.widget.TextView;

import com.example.unknowntext.R;
import com.example.unknowntext.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends TestSupport {

	@Test
	public void startShowsFeedTogglesMenuAndLeavesOnSecondBack() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		assertEquals("点开全文", ((TextView) a.findViewById(R.id.action_main_bar_title)).getText().toString());
		assertTrue(a.findViewById(R.id.mylist).isShown());
		View menu = a.findViewById(R.id.menu_frame);
		assertFalse(menu.isShown());
		click(a, R.id.action_main_bar_category);
		assertTrue(menu.isShown());
		assertTrue(a.findViewById(R.id.leftfragment_gologin).isShown());
		click(a, R.id.action_main_bar_category);
		assertFalse(menu.isShown());

		// The first back only shows a toast; pressed again straight away, back finishes the
		// activity.
		a.onBackPressed();
		assertEquals("再按一次将退出", toast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
