/*
 * Holds one submitted text while it is under review, as a BmobObject subclass whose private fields
 * are read and written only through the plain getters and setters below. It carries the text and
 * its ending, the author, the review status and feedback, the two vote percentages, and the
 * current and maximum reviewer counts. No method here computes, checks or links any of these
 * values.
 */
package com.example.unknowntext.data;

import cn.bmob.v3.BmobObject;

public class Checking extends BmobObject {

	private static final long serialVersionUID = 1L;

	private Integer goodPercen; // 表态为沙雕的比例
	private Integer badPercen;// 表态为不是的比例
	private String text; //文本
	/**
	 * Ending part of the text, kept apart from text in the same way MainData keeps its textend.
	 */
	private String textend;
	private User author;
	private String checkFeedBack; //审核反馈
	private Integer checkedPeople; //待审核人数
	private String checkStatus; //审核状态
	private Integer maxPeople; //最大审核人数
	
	public String getCheckFeedBack() {
		return checkFeedBack;
	}
	
	public void setCheckFeedBack(String checkFeedBack) {
		this.checkFeedBack = checkFeedBack;
	}
	
	public Integer getCheckedPeople() {
		return checkedPeople;
	}
	
	public void setCheckedPeople(Integer checkedPeople) {
		this.checkedPeople = checkedPeople;
	}
	
	public String getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}

	public Integer getMaxPeople() {
		return maxPeople;
	}

	public void setMaxPeople(Integer maxPeople) {
		this.maxPeople = maxPeople;
	}

	public Integer getGoodPercen() {
		return goodPercen;
	}
	
	public void setGoodPercen(Integer goodPercen) {
		this.goodPercen = goodPercen;
	}
	
	public Integer getBadPercen() {
		return badPercen;
	}
	
	public void setBadPercen(Integer badPercen) {
		this.badPercen = badPercen;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getTextend() {
		return textend;
	}
	
	public void setTextend(String textend) {
		this.textend = textend;
	}
	
	public User getAuthor() {
		return author;
	}
	

	public void setAuthor(User author) {
		this.author = author;
	}

	/**
	 * Static accessor for the serialization version constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
