/*
 * Guardian record filled by Gson from the login JSON and carried inside LoginResult through Java
 * serialization. Its fields are read through getters only, and toString leaves out the password.
 */
package com.rentavel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 家长信息，字段名与登录接口返回的JSON一致
 */
public class Parent implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized lists readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int guarderId;
	/** 0 表示还没有绑定学生 */
	private int isBinding;
	private String username;
	private String password;
	private String realname;
	/**
	 * Starts empty, so getStudent is non-null when the JSON has no student key.
	 */
	private ArrayList<Student> student = new ArrayList<Student>();

	public int getGuarderId() {
		return guarderId;
	}

	public int getIsBinding() {
		return isBinding;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getRealname() {
		return realname;
	}

	public List<Student> getStudent() {
		return student;
	}

	@Override
	public String toString() {
		return "Parent [guarderId=" + guarderId + ", isBinding=" + isBinding + ", username=" + username
				+ ", realname=" + realname + ", student=" + student + "]";
	}
}
