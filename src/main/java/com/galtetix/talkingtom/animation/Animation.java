/*
 * Wraps an AnimationPlayer with the metadata read from the animation config and tracks its run
 * state. AnimationFactory attaches the player and registers this object as the player's listener.
 * The player's frame, uncontrollable and finish callbacks update playFrame and isControllable here
 * and are then forwarded to an optional AnimationListener. checkCondition decides whether the
 * animation may be chosen now, using the Condition objects the factory adds to its list.
 */
package com.galtetix.talkingtom.animation;

import android.widget.ImageView;

import com.galtetix.talkingtom.animation.condition.Condition;
import com.galtetix.talkingtom.animation.player.AnimationPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Animation implements AnimationPlayer.AnimationPlayerListener {
	public static interface AnimationListener {
		public void onAnimationPlayFinish(Animation animation);

		public void onAnimationPlayFrame(Animation animation, String res,
				int frame);
	}

	public static final String THEME_DEFAULT = "default";

	private boolean isStillType;

	private boolean isTalkType;
	private boolean isRecordType;
	private boolean isFreeTime;
	private AnimationPlayer player;
	private String type;
	private String resName;
	private String dir;
	private String theme = THEME_DEFAULT;
	private List<String> friendTypes = new ArrayList<String>();
	private static Random random = new Random();

	private boolean isRunning;
	private AnimationListener listener;
	private boolean isControllable;
	private int playFrame;
	private List<Condition> conditions = new ArrayList<Condition>();

	public void play(ImageView target) {
		isRunning = true;
		isControllable = true;
		// -1 means no frame has been reported yet; onPlayFrame replaces it with the current frame
		// index.
		playFrame = -1;
		player.start(target);
	}

	/**
	 * Every pre-pass condition must pass, and then at least one of the other conditions must pass;
	 * an empty group counts as passing. With pre-pass A and B and optional C and D: A and B pass,
	 * C fails and D passes gives true, while a failing B gives false without checking C or D.
	 */
	public boolean checkCondition() {
		boolean isPass = false;
		if (conditions.isEmpty()) {
			isPass = true;
		} else {
			List<Condition> prePassConditions = new ArrayList<Condition>();
			List<Condition> optionalPassConditions = new ArrayList<Condition>();
			for (Condition condition : conditions) {
				if (condition.isPrePass()) {
					prePassConditions.add(condition);
				} else {
					optionalPassConditions.add(condition);
				}
			}
			if (!prePassConditions.isEmpty()) {
				for (Condition condition : prePassConditions) {
					if (condition.check(this)) {
						isPass = true;
					} else {
						isPass = false;
						break;
					}
				}
			} else {
				isPass = true;
			}
			if (isPass) {
				if (optionalPassConditions.isEmpty()) {
					isPass = true;
				} else {
					isPass = false;
					for (Condition condition : optionalPassConditions) {
						if (condition.check(this)) {
							isPass = true;
							break;
						}
					}
				}
			}
		}
		return isPass;
	}

	public void setListener(AnimationListener listener) {
		this.listener = listener;
	}

	public boolean isFreeTime() {
		return isFreeTime;
	}

	public boolean isControllable() {
		return isControllable;
	}

	public boolean isStillType() {
		return isStillType;
	}

	public List<Condition> getConditions() {
		return conditions;
	}

	public AnimationPlayer getPlayer() {
		return player;
	}

	public void setPlayer(AnimationPlayer player) {
		this.player = player;
	}

	public boolean isRecordType() {
		return isRecordType;
	}

	public boolean isTalkType() {
		return isTalkType;
	}

	@Override
	public void onPlayFinish(AnimationPlayer player) {
		// Control and frame are reset before the listener runs, so the listener already sees the
		// reset state; isRunning is left unchanged, and only stop clears it.
		isControllable = true;
		playFrame = -1;
		if (listener != null) {
			listener.onAnimationPlayFinish(this);
		}
	}

	@Override
	public void onPlayUncontrollable(AnimationPlayer player) {
		// Stays false until onPlayFinish, stop or play sets it back to true.
		isControllable = false;
	}

	@Override
	public void onPlayFrame(AnimationPlayer player, String res, int frame) {
		playFrame = frame;
		if (listener != null) {
			listener.onAnimationPlayFrame(this, res, frame);
		}
	}

	public void hideFramesTemporary(int start, int end) {
		player.hideFramesTemporary(start, end);
	}

	public String getFriendType() {
		// Picks uniformly at random among the listed friend types, or returns null when none are
		// listed.
		return friendTypes.isEmpty() ? null : friendTypes.get(random
				.nextInt(friendTypes.size()));
	}

	public void stop() {
		isRunning = false;
		isControllable = true;
		player.stop();
	}

	public String getType() {
		return type;
	}

	public String getResName() {
		return resName;
	}

	public String getDir() {
		return dir;
	}

	public String getTheme() {
		return theme;
	}

	public int getPlayFrame() {
		return playFrame;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void destroy() {
		player.destroy();
	}

	public String getAudioFrameRes() {
		return player.getAudioFrameRes();
	}

	public String getAudioRes() {
		return player.getAudioRes();
	}

	public String getFrameRes(int index) {
		return player.getFrameRes(index);
	}

	public int getFrameIndex(String frame) {
		return player.getFrameIndex(frame);
	}
}
