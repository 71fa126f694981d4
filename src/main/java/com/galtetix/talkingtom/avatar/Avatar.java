/*
 * Holds the avatar's blood value, which starts at MAX_BLOOD; setBlood stores any value as given,
 * with no clamping to the MIN_BLOOD to MAX_BLOOD range.
 */
package com.galtetix.talkingtom.avatar;

/**
 * 小汤模型
 *
 */
public class Avatar {
	/**
	 * 血量-最小
	 */
	public static final float MIN_BLOOD=0;
	/**
	 * 血量-最大
	 */
	public static final float MAX_BLOOD=100;
	
	/**
	 * 血量
	 */
	private float blood;
	
	public Avatar() {
		blood=MAX_BLOOD;
	}

	public float getBlood() {
		return blood;
	}

	public void setBlood(float blood) {
		this.blood = blood;
	}
	
}
