package com.galtetix.talkingtom.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * 某场景下布局配置描述类
 * 
 *
 */
public class ViewDescs {

	/**
	 * Starts as an empty list; the getter hands out this same list, so callers change it in place.
	 */
	private List<ViewDesc> descs = new ArrayList<ViewDesc>();

	/**
	 * @return the descs
	 */
	public List<ViewDesc> getDescs() {
		return descs;
	}

	/**
	 * @param descs
	 *            the descs to set
	 */
	public void setDescs(List<ViewDesc> descs) {
		this.descs = descs;
	}

}
