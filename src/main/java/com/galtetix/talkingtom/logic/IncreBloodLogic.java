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
		// Keeps blood within 0..100 after the change.
		if (avatar.getBlood() > 100) {
			avatar.setBlood(100);
		} else if (avatar.getBlood() < 0) {
			avatar.setBlood(0);
		}
		// Message 0 is sent after every change, even when the value was clamped.
		MyContext.getInstance().getHandler().sendEmptyMessage(0);
	}

}
