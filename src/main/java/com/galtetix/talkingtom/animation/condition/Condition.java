/*
 * Base for animation conditions. Subclasses parse their settings in init and decide in onCheck,
 * while callers use check, which inverts the onCheck result when reverse checking is set. The
 * prePass flag is only stored and returned here.
 */
package com.galtetix.talkingtom.animation.condition;

import com.galtetix.talkingtom.animation.Animation;

import java.util.List;

public abstract class Condition {
	
	private boolean isReverseCheck;
	
	private boolean isPrePass;
	
	public void setReverseCheck(boolean isReverseCheck){
		this.isReverseCheck=isReverseCheck;
	}
	
	public abstract void init(List<String> data);
	
	public abstract boolean onCheck(Animation animation);
	
	public boolean check(Animation animation){
		boolean isPass=onCheck(animation);
		if(isReverseCheck)
			isPass=isPass?false:true;
		return isPass;
	}

	public boolean isPrePass() {
		return isPrePass;
	}

	public void setPrePass(boolean isPrePass) {
		this.isPrePass = isPrePass;
	}

}
