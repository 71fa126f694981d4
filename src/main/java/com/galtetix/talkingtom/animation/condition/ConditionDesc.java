/*
 * Holds a condition's type name, its string data list and its prePass and reverse-check flags
 * behind getters; data starts as an empty list.
 */
package com.galtetix.talkingtom.animation.condition;

import java.util.ArrayList;
import java.util.List;

public class ConditionDesc {

	private String type;
	
	private List<String> data;
	
	private boolean isPrePass;
	
	private boolean isReverseCheck;
	
	public ConditionDesc(){
		data=new ArrayList<String>();
	}
	
	
	public String getType() {
		return type;
	}
	
	public List<String> getData() {
		return data;
	}
	
	public boolean isReverseCheck(){
		return this.isReverseCheck;
	}

	public boolean isPrePass() {
		return isPrePass;
	}
	
}
