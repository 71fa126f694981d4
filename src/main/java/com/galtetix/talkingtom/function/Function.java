/*
 * Feature contract: init once at load, then enter and quit for each visit.
 */
package com.galtetix.talkingtom.function;

/**
 * 功能逻辑
 *
 */
public interface Function {
	void init();
	void enter();
	void quit();
}
