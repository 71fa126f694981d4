/*
 * Passes when every one of the newest size non-still history entries has a configured type; a
 * null, empty or shorter history fails. The first data entry is the window size and is removed
 * from the caller's list.
 */
package com.galtetix.talkingtom.animation.condition;

import com.galtetix.talkingtom.animation.Animation;
import com.galtetix.talkingtom.animation.AnimationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查指定的动作是否在指定的近期动作历史列表中执行过
 *
 */
public class LastCertainAnimsRunnedCondition extends Condition {

	protected int size;
	
	protected List<String> animTypes;

	@Override
	public void init(List<String> data) {
		size=Integer.valueOf(data.remove(0));
		animTypes=new ArrayList<String>();
		animTypes.addAll(data);
	}

	@Override
	public boolean onCheck(Animation animation) {
		boolean isPass=true;
		List<Animation> history=AnimationManager.getInstance().getNonStillAnimHistory();
		if(history!=null&&!history.isEmpty()){
			if(history.size()>=size){
				// Example: size 2, types [a,b], history [c,a,b] checks b then a and passes;
				// [a,c,b] stops at c and fails.
				for(int i=0;i<size;i++){
					Animation anim=history.get(history.size()-1-i);
					if(!animTypes.contains(anim.getType())){
						isPass=false;
						break;
					}
				}
			}else{
				isPass=false;
			}
		}else{
			isPass=false;
		}
		return isPass;
	}

}
