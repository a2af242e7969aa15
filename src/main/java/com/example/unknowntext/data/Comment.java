/*
 * A comment record stored through Bmob. It links its text and like count to the commenting user,
 * the replied-to user and the post it belongs to.
 */
package com.example.unknowntext.data;

import cn.bmob.v3.BmobObject;

public class Comment extends BmobObject {

	private static final long serialVersionUID = 1L;

	private String content; //评论内容
	private User user; //评论者
	private User toUser; //被回复的用户
	private MainData mainData; //所评论的段子
	/**
	 * Integer rather than int, so a count that was never set is null.
	 */
	private Integer like; //赞数

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setToUser(User toUser) {
		this.toUser = toUser;
	}

	public MainData getMainData() {
		return mainData;
	}

	public void setMainData(MainData mainData) {
		this.mainData = mainData;
	}

	public Integer getLike() {
		return like;
	}

	public void setLike(Integer like) {
		this.like = like;
	}

}
