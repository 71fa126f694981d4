/*
 * Passes only while the manager's current animation exists, is still running and has exactly the
 * type given in the first data entry; the animation passed to onCheck is ignored.
 */
package com.galtetix.talkingtom.animation.condition;

import com.galtetix.talkingtom.animation.Animation;
import com.galtetix.talkingtom.animation.AnimationManager;

import java.util.List;

/**
 * 当前动作是否为正在执行的动作
 *
 */
public class LastCertainAnimRunningCondition extends Condition {

	private String animType;
	
	@Override
	public void init(List<String> data) {
		animType=data.get(0);
	}

	@Override
	public boolean onCheck(Animation anim) {
		boolean isPass=false;
		Animation currentAnim=AnimationManager.getInstance().getCurrentAnim();
		if(currentAnim!=null&&currentAnim.isRunning()){
			if(currentAnim.getType().equals(animType))
				isPass=true;
		}
		return isPass;
	}

}
