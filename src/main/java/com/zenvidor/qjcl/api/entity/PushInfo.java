/*
 * Holds one push message. It is filled from the push table in ImusicApplication.onCreate, or set
 * up by callers before savePushInfo.
 */
package com.zenvidor.qjcl.api.entity;

/**
 * 推送消息，flag 为 true 表示已读
 */
public class PushInfo {
	/**
	 * Kept as a string, but it must hold a decimal number when a new message is saved, because
	 * savePushInfo parses it with Long.parseLong.
	 */
	private String id;
	private String title;
	private String text;
	private String imageurl;
	private String inputtime;
	/**
	 * Stored as 1 or 0 in the flag column; getListPushLength counts the entries where it is false.
	 */
	private boolean flag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getInputtime() {
		return inputtime;
	}

	public void setInputtime(String inputtime) {
		this.inputtime = inputtime;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
