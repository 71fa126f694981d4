package com.galtetix.talkingtom.logic;

import com.galtetix.talkingtom.avatar.Avatar;
import com.galtetix.talkingtom.avatar.AvatarManager;
import com.galtetix.talkingtom.context.MyContext;

import java.util.List;

public class IncreBloodLogic implements Logic {
	
	/**
	 * Parsed from data[0] and may be negative.
	 */
	private float incre;

	@Override
	public void init(List<String> data) {
		incre = Float.valueOf(data.get(0));
	}

	@Override
	public void logic() {
		Avatar avatar = AvatarManager.getInstance().getAvatar();
		avatar.setBlood(avatar.getBlood() + incre);
		// Keeps blood within MIN_BLOOD..MAX_BLOOD after the change.
		if (avatar.getBlood() > Avatar.MAX_BLOOD) {
			avatar.setBlood(Avatar.MAX_BLOOD);
		} else if (avatar.getBlood() < Avatar.MIN_BLOOD) {
			avatar.setBlood(Avatar.MIN_BLOOD);
		}
		// MSG_TYPE_SET_BLOOD is sent after every change, even when the value was clamped.
		MyContext.getInstance().getHandler().sendEmptyMessage(MyContext.MSG_TYPE_SET_BLOOD);
	}

}
