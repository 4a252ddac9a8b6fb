/*
 * An immutable triple that getUserFromDb builds from the username, password and key columns, the
 * same three values saveUserToDb writes.
 */
package com.zenvidor.qjcl.api.entity;

/**
 * 保存在数据库中的登录用户
 */
public class User {
	private String username;
	private String password;
	private String key;

	public User(String username, String password, String key) {
		this.username = username;
		this.password = password;
		this.key = key;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getKey() {
		return key;
	}
}
