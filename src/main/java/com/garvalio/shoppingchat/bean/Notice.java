/*
 * Plain holder for one system message as stored by NoticeDao and shown in the message list. id is
 * the database row id, kept as a string.
 */
package com.garvalio.shoppingchat.bean;

/**
 * 系统消息（推送通知）
 */
public class Notice {

	private String id;
	private String title;
	private String content;
	/** 收到的时间，yyyy-MM-dd HH:mm */
	private String time;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
