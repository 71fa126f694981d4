package com.galtetix.talkingtom.animation.condition;

import com.galtetix.talkingtom.animation.Animation;
import com.galtetix.talkingtom.animation.AnimationManager;

import java.util.List;

/**
 * 检查指定的动作是否在指定近期动作历史列表中执行过，
 * 且列表第一位动作与最后一位动作间的时间间隔不大于指定时长（毫秒），全部满足返回真，否则返回假
 *
 *
 */
public class LastCertainAnimsRunnedWithinCertainDurationCondition extends LastCertainAnimsRunnedCondition {

	private int duration;
	
	@Override
	public void init(List<String> data) {
		super.init(data);
		// super.init already removed the size, so the next item, now first in animTypes, is the
		// duration in ms. It must be removed so it is not treated as a type.
		duration=Integer.valueOf(animTypes.remove(0));
	}

	@Override
	public boolean onCheck(Animation anim) {
		boolean isPass=super.onCheck(anim);
		if(isPass){
			List<Long> animStartTimeHistory=AnimationManager.getInstance().getNonStillAnimStartTimeHistory();
			// Passes only if the newest start time is at most duration ms after the oldest of the
			// last size entries.
			if(animStartTimeHistory.get(animStartTimeHistory.size()-1).longValue()-animStartTimeHistory.get(animStartTimeHistory.size()-size).longValue()<=duration){
				isPass=true;
			}else{
				isPass=false;
			}
		}
		return isPass;
	}

}
