/*
 * A Bmob-stored report against an entry under review. It records the reporter, the report text and
 * the reported Checking object.
 */
package com.example.unknowntext.data;

import cn.bmob.v3.BmobObject;

public class Report extends BmobObject {

	private static final long serialVersionUID = 1L;

	private String content; //举报内容
	private User user; //举报者
	private Checking checking; //被举报的审核段子

	public void setContent(String content) {
		this.content = content;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setChecking(Checking checking) {
		this.checking = checking;
	}

}
