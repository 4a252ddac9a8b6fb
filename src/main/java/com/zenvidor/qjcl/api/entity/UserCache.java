/*
 * Mutable login state kept in RequestCache under USERKEY; getUserCache creates an empty one on
 * first use, so islogin starts false and the strings start null.
 */
package com.zenvidor.qjcl.api.entity;

/**
 * 缓存在 RequestCache 中的当前用户状态
 */
public class UserCache {
	private String smscode;// 服务密码
	private boolean islogin;
	private String telphone;

	public void setSmscode(String smscode) {
		this.smscode = smscode;
	}

	public boolean isIslogin() {
		return islogin;
	}

	public void setIslogin(boolean islogin) {
		this.islogin = islogin;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
}
