/*
 * Holds one published joke as a BmobObject that can also go through Java serialization. It carries
 * the text, its highlighted ending, the author, the share, praise and comment counts, and a
 * relation to the users who liked it. Every member is a plain accessor pair or the static version
 * getter.
 */
package com.example.unknowntext.data;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobRelation;

import java.io.Serializable;

public class MainData extends BmobObject implements Serializable {

	/**
	 * A fixed id, so serialized copies stay readable while the fields keep their shape.
	 */
	private static final long serialVersionUID = 2618365929272120079L;

	private String text; // 段子文本
	private String textend; //段子文本末端文本（主要用于突出显示）
	private User author; //作者
	private Integer share; //分享数
	private Integer praise;//赞数
	private Integer commentCount;//评论数
	/**
	 * A relation to User records rather than a number; praise is a separate count, and nothing
	 * here keeps the two in step.
	 */
	private BmobRelation likes; //点赞用户
	
	public Integer getCommentCount() {
		return commentCount;
	}

	public void setCommenCount( Integer commentCount) {
		this.commentCount = commentCount;
	}

	public BmobRelation getLikes() {
		return likes;
	}

	public void setLikes(BmobRelation likes) {
		this.likes = likes;
	}

	public User getAuthor() {
		return author;
	}

	public void setAuthor(User author) {
		this.author = author;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public Integer getShare() {
		return share;
	}

	public void setShare(Integer share) {
		this.share = share;
	}

	public String getTextend() {
		return textend;
	}

	public void setTextend(String textend) {
		this.textend = textend;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Integer getPraise() {
		return praise;
	}

	public void setPraise(Integer praise) {
		this.praise = praise;
	}
	
	
	
}
