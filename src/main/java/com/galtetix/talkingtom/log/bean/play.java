/*
 * Holds the log of one session: device type, hashed device code, version, open and total use
 * times, and the scenes played, which callers add to the list getSceneList returns.
 */
package com.galtetix.talkingtom.log.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次游戏的日志
 *
 */
public class play {
	private String mobileType;

	private String mobileCode;  //设备号的MD5

	private String version;

	/**
	 * Milliseconds when saved, seconds when sent.
	 */
	private long openTime;

	private long useTime;  //总使用时间

	/**
	 * Starts empty; getSceneList hands out this list itself, so changes made through it land here.
	 */
	private List<scene> sceneList = new ArrayList<scene>();

	public void setMobileType(String mobileType) {
		this.mobileType = mobileType;
	}

	public void setMobileCode(String mobileCode) {
		this.mobileCode = mobileCode;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public long getOpenTime() {
		return openTime;
	}

	public void setOpenTime(long openTime) {
		this.openTime = openTime;
	}

	public long getUseTime() {
		return useTime;
	}

	public void setUseTime(long useTime) {
		this.useTime = useTime;
	}

	public List<scene> getSceneList() {
		return sceneList;
	}
}
