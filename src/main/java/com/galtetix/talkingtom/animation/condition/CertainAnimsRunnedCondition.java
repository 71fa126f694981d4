/*
 * Passes when at least size entries anywhere in the non-still history have a configured type, and
 * clears that history on a pass.
 */
package com.galtetix.talkingtom.animation.condition;

import com.galtetix.talkingtom.animation.Animation;
import com.galtetix.talkingtom.animation.AnimationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查指定的的动作是否在整个动作历史列表中执行过指定次数，
 * 满足即返回true并清空整个动作列表，不满足即返回false
 *
 */
public class CertainAnimsRunnedCondition extends Condition {

	private List<String> animTypes;
	
	private int size;
	
	
	
	@Override
	public void init(List<String> data) {
		// The first data entry is the required count and is removed from the caller's list,
		// leaving only the types; a non-numeric entry throws NumberFormatException.
		size=Integer.valueOf(data.remove(0));
		animTypes=new ArrayList<String>();
		animTypes.addAll(data);
	}

	@Override
	public boolean onCheck(Animation animation) {
		boolean isPass=false;
		List<Animation> animHistory=AnimationManager.getInstance().getNonStillAnimHistory();
		int count=0;
		for(Animation anim:animHistory){
			if(animTypes.contains(anim.getType()))
				count++;
		}
		if(count>=size){
			AnimationManager.getInstance().clearAnimHistory();
			isPass=true;
		}
		return isPass;
	}


}
