/*
 * Serializable result of a delete request, with a Gson-exposed message and code.
 */
package com.rentavel.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DeleteNoticeInfo implements Serializable {
	
	private static final long serialVersionUID = -5150248453789471387L;
	@Expose
	public  String message;
	@Expose
	public int code;
	
	/**
	 * getMsg and setMsg read and write the message field, while getOperateResult and
	 * setOperateResult read and write the code field.
	 */
	public String getMsg() {
		return message;
	}
	public void setMsg(String message) {
		this.message = message;
	}
	public int getOperateResult() {
		return code;
	}
	public void setOperateResult(int code) {
		this.code = code;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
