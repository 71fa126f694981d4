package com.galtetix.talkingtom.logic;

import java.util.List;

/**
 * 逻辑接口
 * 
 *
 */
public interface Logic {
	/**
	 * 逻辑执行时的时机 pre 动画之前执行 post 动画之后执行
	 */
	String TIMING_PRE = "pre";
	/**
	 * Compared by equals with LogicConfig.Item timing; items that do not set a timing default to
	 * pre.
	 */
	String TIMING_POST = "post";
	
	/**
	 * 逻辑数据初始化（子类实现细节）
	 * 
	 * @param data
	 *            初始化数据（子类实现细节）
	 */
	void init(List<String> data);

	/**
	 * 真正的逻辑
	 */
	void logic();
}
