/*
 * Immutable pair of an operation result code and a message text. Only the code has a getter;
 * toString shows both for logging.
 */
package com.rentavel.model;

/**
 * 发送消息的结果
 */
public class NoticeVerification {
	private int operationResult;
	private String msg;

	public NoticeVerification(int operationResult, String msg) {
		this.operationResult = operationResult;
		this.msg = msg;
	}

	public int getOperationResult() {
		return operationResult;
	}

	@Override
	public String toString() {
		return "NoticeVerification [operationResult=" + operationResult + ", msg=" + msg + "]";
	}
}
