/*
 * Holds the reply to an image upload: a result status, the file name the server saved it under,
 * and the image's server-side path. The only constructor sets all three together, the setters can
 * change them afterwards, and toString prints all three.
 */
package com.rentavel.model;

public class ImageVerification {
	    /**
     * 操作结果的状态
     */
	private int operationResult;

	/**
	 *服务器保存成功之后的文件名称 
	 */
	private String upImgName;
	
	/**
	 * 图片在服务器端的路径
	 */
	private String nativePath;

	public int getOperationResult() {
		return operationResult;
	}

	public void setOperationResult(int operationResult) {
		this.operationResult = operationResult;
	}

	public String getUpImgName() {
		return upImgName;
	}

	public void setUpImgName(String upImgName) {
		this.upImgName = upImgName;
	}

	public String getNativePath() {
		return nativePath;
	}

	public void setNativePath(String nativePath) {
		this.nativePath = nativePath;
	}

	/**
	 * There is no no-argument constructor, so an instance needs all three values up front.
	 */
	public ImageVerification(int operationResult, String upImgName,
			String nativePath) {
		super();
		this.operationResult = operationResult;
		this.upImgName = upImgName;
		this.nativePath = nativePath;
	}

	@Override
	public String toString() {
		return "ImageVerification [operationResult=" + operationResult
				+ ", upImgName=" + upImgName + ", nativePath=" + nativePath
				+ "]";
	}
	
}
