/*
 * Holds one image's large and small remote addresses, its local cache path and a position set by
 * callers; it only stores values.
 */
package com.rentavel.model;

/**
 * 一张图片的大图地址、小图地址和本地缓存路径
 */
public class ImagePath {
	private int position;
	private String largeUrl;
	private String smallUrl;
	private String nativePath;

	public void setPosition(int position) {
		this.position = position;
	}

	public String getLargeUrl() {
		return largeUrl;
	}

	public void setLargeUrl(String largeUrl) {
		this.largeUrl = largeUrl;
	}

	public String getSmallUrl() {
		return smallUrl;
	}

	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}

	public String getNativePath() {
		return nativePath;
	}

	public void setNativePath(String nativePath) {
		this.nativePath = nativePath;
	}
}
