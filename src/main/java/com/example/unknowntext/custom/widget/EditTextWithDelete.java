/*
 * Adds a clear icon in the right compound-drawable slot of an EditText. showDelete recomputes the
 * icon after every text change and focus change, so the icon appears only while the field is
 * focused and not empty. onTouchEvent empties the field when a touch is released over the icon.
 */
package com.example.unknowntext.custom.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框: 获得焦点且有内容时右侧显示清除图标, 点击图标清空内容
 */
public class EditTextWithDelete extends EditText {
	private Drawable mDelete;

	public EditTextWithDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDelete = getResources().getDrawable(android.R.drawable.ic_delete);
		// setCompoundDrawables draws nothing without bounds, so the intrinsic size is set once
		// here.
		mDelete.setBounds(0, 0, mDelete.getIntrinsicWidth(), mDelete.getIntrinsicHeight());
		showDelete();
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showDelete();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void showDelete() {
		Drawable[] drawables = getCompoundDrawables();
		// Keeps the left, top and bottom drawables and replaces only the right slot.
		setCompoundDrawables(drawables[0], drawables[1], hasFocus() && length() > 0 ? mDelete : null, drawables[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		showDelete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 抬起点落在右侧图标区域内即清空
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			setText("");
			// The release is consumed here so the base class does not also handle it.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
