/*
 * Names a user's action and counts its plays; each addTime adds one to a count starting at zero.
 */
package com.galtetix.talkingtom.log.bean;

/**
 * 场景中用户使用的动作
 *
 */
public class action {
	private String actionName;

	private int playTimes;  //播放次数

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public void addTime() {
		playTimes++;
	}
}
