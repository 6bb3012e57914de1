/*
 * Read-only student record filled by Gson from the login JSON. It is Serializable because it sits
 * in Parent's list inside the parcelled LoginResult.
 */
package com.rentavel.model;

import java.io.Serializable;

/**
 * 家长绑定的学生，字段名与登录接口返回的JSON一致
 */
public class Student implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int schoolId;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getSchoolId() {
		return schoolId;
	}

	@Override
	public String toString() {
		return "Student [id=" + id + ", name=" + name + ", schoolId=" + schoolId + "]";
	}
}
