/*
 * Id-and-name pair built from each school-list JSON entry in GetSchoolListTask; Serializable so it
 * can travel in an Intent extra.
 */
package com.rentavel.model;

import java.io.Serializable;

/**
 * 学校，经Intent在绑定对话框和学校列表之间传递
 */
public class School implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
