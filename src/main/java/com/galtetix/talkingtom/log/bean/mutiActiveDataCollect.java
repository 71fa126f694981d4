/*
 * Root object for one upload, holding the play sessions that send collects and serializes as a
 * single XML document.
 */
package com.galtetix.talkingtom.log.bean;

import java.util.ArrayList;
import java.util.List;

public class mutiActiveDataCollect {
	private List<play> playList = new ArrayList<play>();

	public List<play> getPlayList() {
		return playList;
	}

}
