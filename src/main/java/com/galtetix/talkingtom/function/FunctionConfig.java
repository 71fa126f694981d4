/*
 * Holds an ordered list of items, each pairing a type and a Function class name with a Function
 * object attached later through setFunction; getItems returns the live list, not a copy.
 */
package com.galtetix.talkingtom.function;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能配置, read from configs/function_config.xml
 *
 */
public class FunctionConfig {
	public static class Item {
		private String type;

		/**
		 * Class name of the Function.
		 */
		private String clz;

		private Function function;

		public String getType() {
			return type;
		}

		public String getClz() {
			return clz;
		}

		public Function getFunction() {
			return function;
		}

		public void setFunction(Function function) {
			this.function = function;
		}
	}

	private List<Item> items = new ArrayList<Item>();

	public List<Item> getItems() {
		return items;
	}
}
