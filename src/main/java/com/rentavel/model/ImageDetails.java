/*
 * Holds a post's text and its list of ImagePath entries, set either through the two-argument
 * constructor or through the setters.
 */
package com.rentavel.model;

import java.util.ArrayList;

/**
 *微校中发布的日志里面的图片信息细节类
 *
 */
public class ImageDetails {
	
	private String content;
	private ArrayList<ImagePath> imagePaths;
	
	public ImageDetails() {
		super();
	}
	
	public ImageDetails(String content, ArrayList<ImagePath> imagePaths) {
		super();
		this.content = content;
		this.imagePaths = imagePaths;
	}
	
	/**
	 *日志里面的文字信息
	 */
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	/**
	 *日志里面的图片路径信息 
	 */
	public ArrayList<ImagePath> getImagePaths() {
		return imagePaths;
	}
	public void setImagePaths(ArrayList<ImagePath> imagePaths) {
		this.imagePaths = imagePaths;
	}
	
	@Override
	public String toString() {
		return "ImageDetails [content=" + content + ", imagePaths="
				+ imagePaths + "]";
	}

}
