/*
 * Bean that MyContext fills from context_config.xml, holding the base screen width and height for
 * layout scaling plus a version number.
 */
package com.galtetix.talkingtom.context;

public class ContextConfig {
	/**
	 * 基础宽度
	 */
	private int baseWidth;
	/**
	 * 基础高度
	 */
	private int baseHeight;
	/**
	 * 版本号,改变这个需要删除文件目录里面的文件
	 */
	private int version;
	
	public int getBaseWidth() {
		return baseWidth;
	}
	
	public int getBaseHeight() {
		return baseHeight;
	}
	
	public int getVersion() {
		return version;
	}
	
}
