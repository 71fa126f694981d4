package com.galtetix.talkingtom.logic;

import java.util.ArrayList;
import java.util.List;

/**
 * 逻辑类配置类
 * 
 *
 */
public class LogicConfig {
	/**
	 * 配置项
	 * 
	 *
	 */
	public static class Item {
		private String animType;

		/**
		 * Must name a Logic implementation with a public no-argument constructor, which
		 * LogicManager creates by reflection.
		 */
		private String className;

		private String timing = Logic.TIMING_PRE;

		private boolean isIgnoreWhenPlayCapture;
		
		/**
		 * Passed unchanged to Logic.init; its meaning depends on the class.
		 */
		private List<String> data = new ArrayList<String>();

		/**
		 * @return the animType
		 */
		public String getAnimType() {
			return animType;
		}

		/**
		 * @return the data
		 */
		public List<String> getData() {
			return data;
		}

		/**
		 * @return the className
		 */
		public String getClassName() {
			return className;
		}

		/**
		 * @return the timing
		 */
		public String getTiming() {
			return timing;
		}

		/**
		 * @return the isIgnoreWhenPlayCapture
		 */
		public boolean isIgnoreWhenPlayCapture() {
			return isIgnoreWhenPlayCapture;
		}
		
	}

	private List<Item> items = new ArrayList<LogicConfig.Item>();

	/**
	 * @return the items
	 */
	public List<Item> getItems() {
		return items;
	}
}
