/*
 * Passes when at least minTimes of the newest size non-still history entries have a configured
 * type; a null, empty or shorter history fails. data begins with size and then minTimes, both
 * removed from the caller's list, and the remaining entries are the types.
 */
package com.galtetix.talkingtom.animation.condition;

import com.galtetix.talkingtom.animation.Animation;
import com.galtetix.talkingtom.animation.AnimationManager;

import java.util.ArrayList;
import java.util.List;

public class LastCertainAnimsRunnedMinTimesCondition extends Condition {

	private int size;
	
	private int minTimes;
	
	private List<String> animTypes;
	
	@Override
	public void init(List<String> data) {
		size=Integer.valueOf(data.remove(0));
		minTimes=Integer.valueOf(data.remove(0));
		animTypes=new ArrayList<String>();
		animTypes.addAll(data);
	}

	@Override
	public boolean onCheck(Animation animation) {
		boolean isPass=true;
		List<Animation> history=AnimationManager.getInstance().getNonStillAnimHistory();
		if(history!=null&&!history.isEmpty()){
			if(history.size()>=size){
				int times=0;
				for(int i=0;i<size;i++){
					Animation anim=history.get(history.size()-1-i);
					if(animTypes.contains(anim.getType()))
						times++;
				}
				// Example: size 3, minTimes 2, types [a,b], newest three b, x, a gives times 2 and
				// passes.
				if(times<minTimes)
					isPass=false;
			}else{
				isPass=false;
			}
		}else{
			isPass=false;
		}
		return isPass;
	}

}
