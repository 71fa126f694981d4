/*
 * Singleton that owns one Avatar: getAvatar returns null until init is called, and each later init
 * replaces it with a fresh full-blood avatar.
 */
package com.galtetix.talkingtom.avatar;

/**
 * 小汤模型管理器
 *
 */
public class AvatarManager {
	private static AvatarManager instance=new AvatarManager();
	
	/**
	 * 小汤
	 */
	private Avatar avatar;
	
	private AvatarManager() {
		
	}
	
	public static AvatarManager getInstance() {
		return instance;
	}
	
	public void init() {
		avatar=new Avatar();
	}
	
	public Avatar getAvatar() {
		return avatar;
	}
	
	public void destroy() {
		
	}
}
