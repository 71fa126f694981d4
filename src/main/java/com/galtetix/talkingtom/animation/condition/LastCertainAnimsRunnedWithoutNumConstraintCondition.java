/*
 * Walks the non-still history from newest to oldest. It passes once every distinct configured type
 * has been seen and fails at the first entry whose type is not configured.
 */
package com.galtetix.talkingtom.animation.condition;

import com.galtetix.talkingtom.animation.Animation;
import com.galtetix.talkingtom.animation.AnimationManager;

import java.util.ArrayList;
import java.util.List;

/**最近的动作列表中是否包含指定的动作，满足即返回true，否则返回false。需注意的是满足条件后只更新动作历史列表中的动作，不清空历史记录*/
public class LastCertainAnimsRunnedWithoutNumConstraintCondition extends Condition {

	private List<String> animTypes;
	
	@Override
	public void init(List<String> data) {
		animTypes=new ArrayList<String>();
		animTypes.addAll(data);
	}

	@Override
	public boolean onCheck(Animation animation) {
		boolean isPass=false;
		List<Animation> history=AnimationManager.getInstance().getNonStillAnimHistory();
		if(history!=null&&!history.isEmpty()){
			if(history.size()>=animTypes.size()){
				List<String> matchTypes=new ArrayList<String>();
				// Example: types [a,b] and history [x,b,a,a] (oldest first) reads a, a, b and
				// passes before reaching x; [b,x,a] fails at x, and [a,a] runs out with isPass
				// still false.
				for(int i=history.size()-1;i>=0;i--){
					Animation anim=history.get(i);
					if(!animTypes.contains(anim.getType()))
						return false;
					else{
						if(!matchTypes.contains(anim.getType())){
							matchTypes.add(anim.getType());
							if(matchTypes.size()==animTypes.size())
								return true;
						}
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
