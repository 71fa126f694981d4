/*
 * Describes an animation as an ordered list of items; getItems returns the list itself, so
 * AnimationPlayer shares and edits it.
 */
package com.galtetix.talkingtom.animation.player;

import java.util.ArrayList;
import java.util.List;

public class PlayerConfig {
	private List<Item> items;
	public PlayerConfig(){
		items = new ArrayList<PlayerConfig.Item>();
	}
	public List<Item> getItems() {
		return items;
	}
	public static class Item{
		private String resName;
		private String file;
		/**
		 * Milliseconds the frame stays shown; AnimationPlayer sums these to get each frame's start
		 * offset.
		 */
		private int duration;
		private boolean isUncontrollable;
		private String audioResName;
		private String type;
		public String getResName() {
			return resName;
		}
		public String getFile() {
			return file;
		}
		public int getDuration() {
			return duration;
		}
		public boolean isUncontrollable() {
			return isUncontrollable;
		}
		public String getAudioResName() {
			return audioResName;
		}
		public String getType() {
			return type;
		}
		public void setType(String type){
			this.type = type;
		}
	}
}
