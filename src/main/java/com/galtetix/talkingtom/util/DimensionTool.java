package com.galtetix.talkingtom.util;

/**
 * 尺寸工具
 *
 */
public class DimensionTool {
	private static DimensionTool instance = new DimensionTool();

	private DimensionTool() {
	}

	public static DimensionTool getInstance() {
		return instance;
	}

	/**
	 * Whether both points (l,t) and (r,b) lie in the area from (areaL,areaT) to (areaR,areaB),
	 * edges included.
	 */
	public boolean isIn(float l, float t, float r, float b, float areaL, float areaT, float areaR, float areaB) {
		return isIn(l, t, areaL, areaT, areaR, areaB) && isIn(r, b, areaL, areaT, areaR, areaB);
	}

	private boolean isIn(float x, float y, float areaL, float areaT, float areaR, float areaB) {
		return x >= areaL && x <= areaR && y >= areaT && y <= areaB;
	}
}
