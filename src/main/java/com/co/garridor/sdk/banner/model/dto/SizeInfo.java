/*
 * A mutable width and height pair, both starting at 0.
 */
package com.co.garridor.sdk.banner.model.dto;

public class SizeInfo {

	private int width = 0;
	private int height = 0;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
