/*
 * A Bmob-stored feedback record holding only the submitted text.
 */
package com.example.unknowntext.data;

import cn.bmob.v3.BmobObject;

public class Feedback extends BmobObject {

	private static final long serialVersionUID = 1L;

	private String content; //反馈内容

	public void setContent(String content) {
		this.content = content;
	}

}
