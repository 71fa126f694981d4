/*
 * Runs configured logic around animations. init loads the items from an XML asset. As an
 * AnimationManager listener, each animation's pre and post callbacks pick the items that match its
 * type and timing. Each picked item's class is created by reflection, given the item's data and
 * run. init must have loaded the items before any callback arrives.
 */
package com.galtetix.talkingtom.logic;

import com.galtetix.talkingtom.animation.Animation;
import com.galtetix.talkingtom.animation.AnimationManager;
import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.util.XmlToolW3CAndroid;

import java.io.IOException;
import java.util.List;

/**
 * 逻辑管理类
 * 
 * 
 */
public class LogicManager implements AnimationManager.AnimationManagerListener {
	private static LogicManager instance = new LogicManager();

	private List<LogicConfig.Item> configItems;

	private LogicManager() {
	}

	public static LogicManager getInstance() {
		return instance;
	}

	public void init() {
		try {
			configItems = ((LogicConfig) XmlToolW3CAndroid.getInstance()
					.toBean(
							MyContext.getInstance().getContext().getAssets()
									.open("configs/logic_config.xml"),
							LogicConfig.class, null)).getItems();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void destroy() {

	}

	@Override
	public void onPreAnimation(Animation anim) {
		logic(anim.getType(), Logic.TIMING_PRE);
	}

	@Override
	public void onPostAnimation(Animation anim) {
		logic(anim.getType(), Logic.TIMING_POST);
	}

	/**
	 * 根据传入的动画类型和执行时机找出该动画对应的要执行的逻辑并执行
	 * 
	 * @param animType
	 *            动画类型
	 * @param timing
	 *            动画执行时机
	 */
	private void logic(String animType, String timing) {
		// Every matching item runs, in config order. Each run uses a fresh instance, so no state
		// carries over between runs.
		for (LogicConfig.Item item : configItems) {
			if (item.getAnimType().equals(animType)
					&& item.getTiming().equals(timing)) {
				boolean isIgnore = false;
				if (!isIgnore) {
					try {
						// className must be the fully qualified name of a Logic implementation
						// with an accessible no-argument constructor. Any failure is printed and
						// the remaining items still run.
						Logic l = (Logic) Class
								.forName(item.getClassName()).newInstance();
						l.init(item.getData());
						l.logic();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
