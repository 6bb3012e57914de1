/*
 * Immutable record of a student's head teacher and assistant, each as an id string and a name
 * string, set once through the constructor and exposed by getters and toString.
 */
package com.rentavel.model;

/**
 * 学生的班主任和助理
 */
public class TeacherInfo {
	private String masterId;
	private String masterName;
	private String assistantId;
	private String assistantName;

	/**
	 * The argument order is master id, master name, assistant id, assistant name; all four are
	 * strings, so swapping two still compiles.
	 */
	public TeacherInfo(String masterId, String masterName, String assistantId, String assistantName) {
		this.masterId = masterId;
		this.masterName = masterName;
		this.assistantId = assistantId;
		this.assistantName = assistantName;
	}

	public String getMasterId() {
		return masterId;
	}

	public String getMasterName() {
		return masterName;
	}

	public String getAssistantId() {
		return assistantId;
	}

	public String getAssistantName() {
		return assistantName;
	}

	@Override
	public String toString() {
		return "TeacherInfo [masterId=" + masterId + ", masterName=" + masterName + ", assistantId="
				+ assistantId + ", assistantName=" + assistantName + "]";
	}
}
