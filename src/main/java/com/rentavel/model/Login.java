/*
 * Mutable holder for the three login inputs; LoginTask reads them into the form fields username,
 * password and type, sending type as decimal text.
 */
package com.rentavel.model;

/**
 * 登录请求参数
 */
public class Login {
	private int type;
	private String username;
	private String password;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
