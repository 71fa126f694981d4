/*
 * Singleton that loads every animation from configs/animation_config.xml. init gives each
 * animation a player built from its own resName XML, scales its gesture areas to the screen and
 * creates its conditions by class name. It then answers three kinds of lookup: by touch gesture
 * among non-free-time items, by type across all items, or as a random free-time pick. currentTheme
 * is shared state: a lookup by type sets it, and the gesture and free-time lookups return only
 * animations of that theme. init must run before any lookup, because the item lists are created
 * there.
 */
package com.galtetix.talkingtom.animation;

import com.galtetix.talkingtom.animation.AnimationConfig.Item;
import com.galtetix.talkingtom.animation.condition.Condition;
import com.galtetix.talkingtom.animation.condition.ConditionDesc;
import com.galtetix.talkingtom.animation.gesture.Gesture;
import com.galtetix.talkingtom.animation.gesture.GestureManager;
import com.galtetix.talkingtom.animation.player.AnimationPlayer;
import com.galtetix.talkingtom.animation.player.PlayerConfig;
import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.util.DimensionTool;
import com.galtetix.talkingtom.util.StringTool;
import com.galtetix.talkingtom.util.XmlToolW3CAndroid;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AnimationFactory {
	private static AnimationFactory instance = new AnimationFactory();

	public static AnimationFactory getInstance() {
		return instance;
	}

	private Map<String, Animation> themeStillAnims;
	private List<Item> freeTimeItems;
	private List<Item> unFreeTimeItems;
	private List<Item> candidateFreeTimeItems;
	private List<Animation> animations;
	private String currentTheme;
	private String recordAnimType;
	private String talkAnimType;

	private AnimationFactory() {
	}

	public void init() {
		List<Item> items = null;
		try {
			items = ((AnimationConfig) XmlToolW3CAndroid
					.getInstance()
					.toBean(
							MyContext.getInstance().getContext().getAssets()
									.open("configs/animation_config.xml"),
							AnimationConfig.class, null)).getItems();
		} catch (IOException e) {
			e.printStackTrace();
		}
		themeStillAnims = new HashMap<String, Animation>();
		try {
			for (Item item : items) {
				Animation anim = item.getAnimation();

				String resName = anim.getResName();
				if (!StringTool.isNull(resName)) {
					PlayerConfig config = (PlayerConfig) XmlToolW3CAndroid
							.getInstance()
							.toBean(
									MyContext.getInstance().getContext().getAssets()
											.open(resName + ".xml"),
									PlayerConfig.class, null);
					List<PlayerConfig.Item> pitems = config.getItems();
					for (PlayerConfig.Item pitem : pitems) {
						pitem.setType(anim.getType());
					}
					anim.setPlayer(new AnimationPlayer(config));
					anim.getPlayer().setListener(anim);

					// If several animations carry the record or talk flag, the last one listed
					// decides the stored type.
					if (anim.isRecordType()) {
						recordAnimType = anim.getType();
					}
					if (anim.isTalkType()) {
						talkAnimType = anim.getType();
					}
					// The first still animation listed for a theme is kept; later ones for the
					// same theme are ignored.
					if (anim.isStillType()
							&& !themeStillAnims.containsKey(anim.getTheme())) {
						themeStillAnims.put(anim.getTheme(), anim);
					}
				}
				List<Gesture> gs = item.getGestures();
				int sw = MyContext.getInstance().getScreenWidth();
				int sh = MyContext.getInstance().getScreenHeight();
				int bw = MyContext.getInstance().getConfig().getBaseWidth();
				int bh = MyContext.getInstance().getConfig().getBaseHeight();
				if (null != gs) {
					for (Gesture g : gs) {
						// Gesture bounds are written for the base size and scaled to the real
						// screen, horizontal edges by width and vertical edges by height. With a
						// base width of 480 and a screen width of 720, L=100 becomes 150.
						g.setL((float) (1.0 * g.getL() * sw / bw));
						g.setR((float) (1.0 * g.getR() * sw / bw));
						g.setT((float) (1.0 * g.getT() * sh / bh));
						g.setB((float) (1.0 * g.getB() * sh / bh));
					}
				}
			}

			freeTimeItems = new ArrayList<AnimationConfig.Item>();
			unFreeTimeItems = new ArrayList<AnimationConfig.Item>();
			animations = new ArrayList<Animation>();
			for (Item item : items) {
				if (item.getAnimation().isFreeTime()) {
					freeTimeItems.add(item);
				} else {
					unFreeTimeItems.add(item);
				}
				animations.add(item.getAnimation());
			}

			candidateFreeTimeItems = new ArrayList<AnimationConfig.Item>();

			for (Item item : items) {
				for (ConditionDesc desc : item.getConditionDescs()) {
					// The description names the condition class by its full name, and the class is
					// created through its no-argument constructor. An error here ends init through
					// the catch below.
					Condition condition = (Condition) Class.forName(
							desc.getType()).newInstance();
					condition.setReverseCheck(desc.isReverseCheck());
					condition.setPrePass(desc.isPrePass());
					condition.init(desc.getData());
					item.getAnimation().getConditions().add(condition);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first match in config order among non-free-time items. A match needs a gesture
	 * of the touched type that passes DimensionTool.isIn with the touch bounds followed by the
	 * configured bounds, the current theme, and passing conditions. GestureManager receives the
	 * matched area, or null when nothing matches.
	 */
	public Animation getAnimation(Gesture gesture) {
		Animation anim = null;
		Gesture giveGesture = null;

		if (null != gesture) {
			for (Item item : unFreeTimeItems) {
				List<Gesture> gs = item.getGestures();
				for (Gesture g : gs) {
					if (null != g && g.isContainsType(gesture)
							&& DimensionTool.getInstance().isIn(
									gesture.getL(), gesture.getT(),
									gesture.getR(), gesture.getB(), g.getL(),
									g.getT(), g.getR(), g.getB())
							&& item.getAnimation().getTheme().equals(
									currentTheme)
							&& item.getAnimation().checkCondition()) {
						anim = item.getAnimation();
						// A new Gesture is built so that setting the touch type does not change
						// the configured gesture.
						giveGesture = new Gesture();
						giveGesture.setL(g.getL());
						giveGesture.setT(g.getT());
						giveGesture.setR(g.getR());
						giveGesture.setB(g.getB());
						giveGesture.setType(gesture.getType());
						break;
					}
				}
				if (giveGesture != null) {
					break;
				}
			}
		}

		GestureManager.getInstance().setDirectionBaseGesture(giveGesture);

		return anim;
	}

	/**
	 * Keeps the last item whose type equals animType, checking free-time items first and then the
	 * others, and sets currentTheme at each match. When StringTool.isNull accepts animType, it
	 * returns null and leaves the theme unchanged.
	 */
	public Animation getAnimation(String animType) {
		Animation anim = null;

		List<AnimationConfig.Item> items = new ArrayList<AnimationConfig.Item>();

		items.addAll(freeTimeItems);
		items.addAll(unFreeTimeItems);

		if (!StringTool.isNull(animType)) {
			for (Item item : items) {
				if (item.getAnimation().getType().equals(animType)) {
					anim = item.getAnimation();
					currentTheme = anim.getTheme();
				}
			}
		}
		return anim;
	}

	/**
	 * Draws from the current theme's free-time items without replacement, so each is used once
	 * before a refill. Returns null when the theme has none. Keeps drawing until a pick passes its
	 * conditions, and returns null when a whole refill has none that passes.
	 */
	public Animation getAnimationFreeTime() {
		Item item = null;
		Animation anim = null;
		boolean isRefilled = false;

		while (true) {
			// Refill the candidates with the current theme's free-time items
			// once they have all been used up
			if (candidateFreeTimeItems.isEmpty()) {
				if (isRefilled) {
					return null;
				}
				isRefilled = true;
				for (Item freeItem : freeTimeItems) {
					if (freeItem.getAnimation().getTheme().equals(currentTheme)) {
						candidateFreeTimeItems.add(freeItem);
					}
				}
				if (candidateFreeTimeItems.isEmpty()) {
					return null;
				}
			}
			item = candidateFreeTimeItems.get(new Random()
					.nextInt(candidateFreeTimeItems.size()));
			candidateFreeTimeItems.remove(item);
			anim = item.getAnimation();
			// The theme check is needed because setCurrentTheme does not clear candidates left
			// over from another theme. With theme items A, B and C where only B passes, and A and
			// C left over: both are drawn and discarded, the list refills, and B can then be
			// returned.
			if (anim.getTheme().equals(currentTheme) && anim.checkCondition()) {
				break;
			}
		}

		return anim;
	}

	public void setCurrentTheme(String theme) {
		this.currentTheme = theme;

	}

	public String getRecordAnimType() {
		return recordAnimType;
	}

	public String getTalkAnimType() {
		return talkAnimType;
	}

	public Animation getStillAnim(String theme) {
		return themeStillAnims.get(theme);
	}

	public List<Animation> getAnimations() {
		return animations;
	}

	/**
	 * These lookups go through getAnimation(String), so they also switch currentTheme to the found
	 * animation's theme.
	 */
	public String getAudioFrameRes(String animType) {
		return getAnimation(animType).getAudioFrameRes();
	}

	public String getAudioRes(String animType) {
		Animation anim = getAnimation(animType);
		String res = null;
		if (anim != null) {
			res = anim.getAudioRes();
		}
		return res;
	}

	public String getFrameRes(String animType, int index) {
		return getAnimation(animType).getFrameRes(index);
	}

	public int getFrameIndex(String animType, String frame) {
		Animation anim = getAnimation(animType);
		return anim.getFrameIndex(frame);
	}
}
