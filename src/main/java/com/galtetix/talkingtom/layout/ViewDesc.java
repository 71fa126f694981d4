package com.galtetix.talkingtom.layout;

/**
 * 某个view的布局描述: id is the R.id field name, and x, y, width and height are on the base size
 * of ContextConfig.
 *
 */
public class ViewDesc {

	private String id;

	private int x;

	private int y;

	private int width;

	private int height;

	public String getId() {
		return id;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}
