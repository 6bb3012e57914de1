/*
 * Registration form values held in public fields that callers set directly. Getters cover four of
 * the six fields; type and passwordConfirm are read only through the fields.
 */
package com.rentavel.model;

/**
 * 注册请求参数
 */
public class Regist {
	public String type;
	public String username;
	public String password;
	public String passwordConfirm;
	public String parentDTOphoneNum;
	public String verifyCode;

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getParentDTOphoneNum() {
		return parentDTOphoneNum;
	}

	public String getVerifyCode() {
		return verifyCode;
	}
}
