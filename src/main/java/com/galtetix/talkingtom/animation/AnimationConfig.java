/*
 * Bean form of configs/animation_config.xml as AnimationFactory loads it: a list of items, each
 * pairing an Animation with the gestures that trigger it and the condition descriptions the
 * factory turns into Condition objects.
 */
package com.galtetix.talkingtom.animation;

import com.galtetix.talkingtom.animation.condition.ConditionDesc;
import com.galtetix.talkingtom.animation.gesture.Gesture;

import java.util.ArrayList;
import java.util.List;

public class AnimationConfig {
	public static class Item {
		private Animation animation;
		private List<Gesture> gestures = new ArrayList<Gesture>();
		private List<ConditionDesc> conditionDescs = new ArrayList<ConditionDesc>();

		public Animation getAnimation() {
			return animation;
		}

		public List<Gesture> getGestures() {
			return gestures;
		}

		public List<ConditionDesc> getConditionDescs() {
			return conditionDescs;
		}
	}

	private List<Item> items = new ArrayList<Item>();

	public List<Item> getItems() {
		return items;
	}
}
