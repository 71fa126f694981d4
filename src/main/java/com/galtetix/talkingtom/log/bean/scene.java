/*
 * Tracks one scene's name, its total stay time in milliseconds, the time of each entry and exit as
 * strings, and the actions used in it. totalTime grows on each leave call.
 */
package com.galtetix.talkingtom.log.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 进入游戏后的各个场景信息
 *
 */
public class scene {
	private String sceneName;  //场景名字

	private long totalTime;  //用户在该场景停留的总时间

	private List<String> enterTimes = new ArrayList<String>();

	private List<String> leaveTimes = new ArrayList<String>();
	
	private List<action> actionList = new ArrayList<action>();  //用户在该场景使用的动作

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}
	
	public void enter() {
		enterTimes.add(System.currentTimeMillis() + "");
	}
	
	public void leave() {
		long time = System.currentTimeMillis();
		leaveTimes.add(time + "");
		// Adds the time since the latest enter. For example, entering at 1000 and leaving at 4500
		// adds 3500. An enter must come first, or get(-1) throws.
		totalTime += time - Long.valueOf(enterTimes.get(enterTimes.size() - 1));
	}

	public List<action> getActionList() {
		return actionList;
	}
}
