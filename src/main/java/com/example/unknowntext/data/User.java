/*
 * Extends the Bmob user account with profile fields: nickname, sex, signature, avatar address and
 * avatar file name. It also holds a push installation id and two relations that link the user to
 * liked posts and to posted comments.
 */
package com.example.unknowntext.data;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobRelation;

public class User extends BmobUser {

	private static final long serialVersionUID = 1L;

	private String nick; //昵称
	/**
	 * A primitive boolean, so a value that was never set reads as false, which is female under the
	 * convention above.
	 */
	private boolean sex; //性别,true为男
	private String signature; //签名
	private String headpic; //头像地址
	private String headpicFileName; //头像文件名
	private String installationId; //推送设备id
	/**
	 * Both relations have setters only; nothing here reads them back.
	 */
	private BmobRelation likes; //点赞的段子
	private BmobRelation comments; //发表的评论

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public boolean isSex() {
		return sex;
	}

	public void setSex(boolean sex) {
		this.sex = sex;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public String getHeadpicFileName() {
		return headpicFileName;
	}

	public void setHeadpicFileName(String headpicFileName) {
		this.headpicFileName = headpicFileName;
	}

	public String getInstallationId() {
		return installationId;
	}

	public void setInstallationId(String installationId) {
		this.installationId = installationId;
	}

	public void setLikes(BmobRelation likes) {
		this.likes = likes;
	}

	public void setComments(BmobRelation comments) {
		this.comments = comments;
	}

}
