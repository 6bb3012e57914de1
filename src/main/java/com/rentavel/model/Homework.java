/*
 * Plain data holder for one homework list entry: id, title, creation date, subject name and an
 * image flag. It has getters and setters, and a toString that prints every field for logging.
 */
package com.rentavel.model;

/**
 * 作业列表中的一条作业
 */
public class Homework {
	private int id;
	private String title;
	/**
	 * Kept as text, so no date parsing or time zone handling happens here.
	 */
	private String createDate;
	private String subjectName;
	private boolean imageFlag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public boolean isImageFlag() {
		return imageFlag;
	}

	public void setImageFlag(boolean imageFlag) {
		this.imageFlag = imageFlag;
	}

	@Override
	public String toString() {
		return "Homework [id=" + id + ", title=" + title + ", createDate=" + createDate + ", subjectName="
				+ subjectName + ", imageFlag=" + imageFlag + "]";
	}
}
