/*
 * Coordinates the character's animations, voice recording and capture replay. Gestures, recorder
 * callbacks and animation-finish callbacks all lead into the private play method, which stops the
 * running animation, notifies the listener and logs each start into a history. While capturing,
 * animation types, frame names and audio files are logged with wall-clock times. playCapture later
 * replays them as delayed handler posts, timed from the first logged animation start. init must
 * run before anything else, because it fetches the handler and builds every list. Shared flags
 * such as isToResumeRecordAfterAnimFinish and isCapture tie the recorder callbacks to the
 * animation flow.
 */
package com.galtetix.talkingtom.animation;

import android.os.Handler;

import com.galtetix.talkingtom.animation.accesensor.AcceSensorManager;
import com.galtetix.talkingtom.animation.gesture.Gesture;
import com.galtetix.talkingtom.animation.gesture.GestureManager;
import com.galtetix.talkingtom.animation.record.RecordPlayer;
import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.log.Logger;
import com.galtetix.talkingtom.util.FileTool;
import com.galtetix.talkingtom.util.StringTool;
import com.galtetix.talkingtom.util.WaveTool;
import com.galtetix.talkingtom.video.Converter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnimationManager implements GestureManager.GestureChangedListener,
		Animation.AnimationListener, RecordPlayer.RecordListener {

	/**
	 * Eagerly created singleton; the handler, listeners and lists stay null until init is called.
	 */
	private static AnimationManager instance = new AnimationManager();

	public static AnimationManager getInstance() {
		return instance;
	}

	public static final int CAPTURE_VIDEO_LOGO_COUNT = 15;

	private Handler handler;
	private Animation currentAnim; // current playing animation
	private List<Animation> animHistory;
	private List<Long> animStartTimeHistory;

	private Runnable freeTimePlayRunnable;
	/**
	 * Delay used when posting freeTimePlayRunnable; at zero the free-time animation is queued for
	 * the handler's next pass, right after the still animation has started.
	 */
	private static final int FREE_TIME = 0;

	/**
	 * Set when recording was stopped or ignored because an animation took priority.
	 * onAnimationPlayFinish resumes recording and clears it once an animation with no follow-up
	 * type ends.
	 */
	private boolean isToResumeRecordAfterAnimFinish = false;

	private boolean isCapture;
	private boolean isCapturePlay;
	/**
	 * Three groups of parallel lists, each kept index-aligned: animation types with their start
	 * times, frame names with their animation types, and audio files with their start and end
	 * times.
	 */
	private List<String> captureAnimTypes;
	private List<Long> captureAnimStartTimes;
	private List<String> captureFrames;
	private List<String> captureFrameTypes;
	private List<String> captureAudioFiles;
	private List<Long> captureAudioStartTimes;
	private List<Long> captureAudioEndTimes;
	private List<Runnable> capturePlayRunnables;
	/**
	 * Stays -1 until stopCapture stores the end time; playCapture schedules its final cleanup step
	 * from it.
	 */
	private long captureEndTime = -1;

	/**
	 * The animation that was playing when capture began, and its frame at that moment; playCapture
	 * passes both to hideFramesTemporary before replay.
	 */
	private Animation captureFirstAnim;
	private int captureFirstFrame;
	private String captureVideoFile;
	private boolean isConvertingCaptureVideo;

	private AnimationManagerListener listener;
	private CaptureListener captureListener;

	public interface AnimationManagerListener {
		public void onPreAnimation(Animation anim);

		public void onPostAnimation(Animation anim);
	}

	public interface CaptureListener {
		public void onCaptureStart();

		public void onCaptureEnd();

		public void onCapturePlayStart();

		public void onCapturePlayEnd();

		public void onCaptureVideoFinish();
	}

	public void init() {
		this.handler = MyContext.getInstance().getHandler();

		GestureManager.getInstance().setListener(this);
		AnimationFactory.getInstance().init();
		this.animHistory = new ArrayList<Animation>();
		this.animStartTimeHistory = new ArrayList<Long>();
		// Kept as one instance so that removeCallbacks can cancel a pending free-time post.
		freeTimePlayRunnable = new Runnable() {
			@Override
			public void run() {
				playFreeTime();
			}
		};

		// Every animation reports frames and finishes back here; setWatchAnimations(false)
		// detaches them during capture review.
		List<Animation> anims = AnimationFactory.getInstance().getAnimations();
		for (Animation anim : anims) {
			anim.setListener(this);
		}

		this.captureAnimTypes = new ArrayList<String>();
		this.captureAnimStartTimes = new ArrayList<Long>();
		this.captureFrames = new ArrayList<String>();
		this.captureFrameTypes = new ArrayList<String>();
		this.captureAudioFiles = new ArrayList<String>();
		this.captureAudioStartTimes = new ArrayList<Long>();
		this.captureAudioEndTimes = new ArrayList<Long>();
		this.capturePlayRunnables = new ArrayList<Runnable>();

		RecordPlayer.getInstance().init();
		AcceSensorManager.getInstance().init();
	}

	public void watchGesture() {
		GestureManager.getInstance().reset();
	}

	public void playGesture(Gesture g) {
		Animation anim = AnimationFactory.getInstance().getAnimation(g);
		if (anim != null) {
			Logger.getInstance().logAction(anim.getType());
		}
		play(anim);
	}

	public void playAnimType(String animType) {
		Animation anim = AnimationFactory.getInstance().getAnimation(animType);
		play(anim);
	}

	public void playFreeTime() {
		Animation anim = AnimationFactory.getInstance().getAnimationFreeTime();
		play(anim);
	}

	public void playStill(String theme) {
		Animation anim = AnimationFactory.getInstance().getStillAnim(theme);
		play(anim);
	}

	/**
	 * During capture replay, every request interrupts the current animation. Otherwise a new one
	 * starts only when nothing is running or the current animation reports isControllable. A null
	 * anim fails playCheck and leaves currentAnim unchanged.
	 */
	private void play(Animation anim) {
		if (isCapturePlay) { // Capture播放时可以打断任何动画
			if (playCheck(anim)) {
				this.currentAnim = anim;
			}

		} else { // 一般情况，当前动画不可打断时不能播放其他动画
			if ((currentAnim == null || currentAnim.isControllable())
					&& playCheck(anim)) {
				// 从录音回放动画切换到其他动画时, 将录音回放停止
				if (currentAnim != null && currentAnim.isTalkType()
						&& !anim.isTalkType()) {
					// Leaving a talk animation for another kind stops the playback and defers
					// recording until the new chain finishes. During capture, this stop time
					// closes the open audio entry, so the start and end lists stay paired.
					RecordPlayer.getInstance().stopPlayRecord();
					isToResumeRecordAfterAnimFinish = true;

					if (isCapture) {
						captureAudioEndTimes.add(System.currentTimeMillis());
					}

				}

				// Only switches that actually happen are logged for capture, and replay feeds
				// these types back through playAnimType.
				if (isCapture) {
					captureAnimTypes.add(anim.getType());
					captureAnimStartTimes.add(System.currentTimeMillis());
				}

				this.currentAnim = anim;
			}
		}
	}

	/**
	 * Stops and reports the old animation before announcing and starting the new one, so a
	 * listener sees onPostAnimation before onPreAnimation. Still animations leave a pending
	 * free-time post in place; any other animation cancels it.
	 */
	private boolean playCheck(Animation anim) {
		if (anim != null) {
			if (!anim.isStillType()) {
				handler.removeCallbacks(freeTimePlayRunnable);
			}

			// 通知停止之前的动画播放
			if (currentAnim != null) {
				currentAnim.stop();
				if (this.listener != null) {
					this.listener.onPostAnimation(currentAnim);
				}
			}

			if (this.listener != null) {
				this.listener.onPreAnimation(anim);
			}
			anim.play(MyContext.getInstance().getTargetView());
			// Both history lists grow together, and the getNonStill methods rely on them sharing
			// indexes.
			animHistory.add(anim);
			animStartTimeHistory.add(System.currentTimeMillis());

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Unlike playCheck, this does not call onPostAnimation for the stopped animation.
	 */
	public void stopCurrentAnim() {
		handler.removeCallbacks(freeTimePlayRunnable);

		if (currentAnim != null) {
			currentAnim.stop();
			currentAnim = null;
		}
	}

	@Override
	public void onGestureChanged(Gesture g) {
		playGesture(g);
	}

	@Override
	public void onAnimationPlayFrame(Animation anim, String resName, int frame) {
		if (isCapture) {
			captureFrames.add(resName);
			captureFrameTypes.add(anim.getType());
		}
	}

	@Override
	public void onAnimationPlayFinish(Animation anim) {
		// Cleared first, so the follow-up play is not blocked by isControllable and the check
		// below can tell whether the listener started something.
		this.currentAnim = null;

		if (this.listener != null) {
			this.listener.onPostAnimation(anim);
		}

		// A follow-up (friend) type chains directly, but only while anim.isRunning() holds;
		// recording waits until an animation without a friend type ends.
		String nextAnimType = anim.getFriendType();
		if (!StringTool.isNull(nextAnimType)) {
			if (anim.isRunning()) {
				playAnimType(nextAnimType);
			}
		} else { // 没有附属动画时，进入当前动画逻辑处理
			if (isToResumeRecordAfterAnimFinish) {
				isToResumeRecordAfterAnimFinish = false;
				RecordPlayer.getInstance().resumeRecord(1000L); // 录音回放完成后不要立即启动录音
			}

			// 播放下一个动画, unless the listener has already started one
			if (anim.isRunning() && currentAnim == null) {
				// Record and talk animations replay themselves. Any other kind falls back to the
				// theme's still animation and then queues free time.
				if (anim.isRecordType() || anim.isTalkType()) {
					play(anim);
				} else {
					playStill(anim.getTheme());
					handler.postDelayed(freeTimePlayRunnable, FREE_TIME);
				}
			}
		}
	}

	public void startWatchAcceSensor() {
		AcceSensorManager.getInstance().startWatch();
	}

	public void stopWatchAcceSensor() {
		AcceSensorManager.getInstance().stopWatch();
	}

	/**
	 * Registers for recorder callbacks and resumes after 100, the same delay resumeRecordBySelf
	 * uses; stopRecord only unregisters the listener.
	 */
	public void startRecord() {
		RecordPlayer.getInstance().setListener(this);
		RecordPlayer.getInstance().tryRestart();
		RecordPlayer.getInstance().resumeRecord(100L);
	}

	public void stopRecord() {
		RecordPlayer.getInstance().setListener(null);
	}

	@Override
	public void onRecordStart() {
		if ((currentAnim != null && currentAnim.getType().equals("yawn"))
				|| (currentAnim != null && !currentAnim.isFreeTime() && !currentAnim
						.isStillType())) // 打哈欠或其他非闲置动画过程中，忽略系统自动开始的录音
		{
			ignoreRecord();
		} else {
			resumeRecordBySelf();
			// Free time is cancelled so that it cannot replace the recording animation about to
			// start.
			handler.removeCallbacks(freeTimePlayRunnable);

			this.playAnimType(AnimationFactory.getInstance()
					.getRecordAnimType());
		}
	}

	@Override
	public void onRecording() {
		// Recording continues only while the recording animation is current; otherwise the
		// recorder restarts and resuming is deferred.
		if (currentAnim != null && currentAnim.isRecordType()) {
			resumeRecordBySelf();
		} else {
			ignoreRecord();
		}
	}

	@Override
	public void onRecordFinish(String file) {
		// The finished file plays back alongside the talk animation. During capture its start time
		// is logged, and the matching end time is added when play leaves the talk animation.
		// Outside capture the file is kept so that stopCapture can trim a playback already running
		// when capture starts.
		if (currentAnim != null && currentAnim.isRecordType()) {
			RecordPlayer.getInstance().tryRestart(); // 重置Record
			isToResumeRecordAfterAnimFinish = false;
			if (isCapture) {
				captureAudioFiles.add(file);
				captureAudioStartTimes.add(System.currentTimeMillis());
			} else {
				recordFileBeforeCapture = file;
			}
			RecordPlayer.getInstance().playRecord(file);
			this.playAnimType(AnimationFactory.getInstance()
					.getTalkAnimType());
		} else {
			ignoreRecord();
		}
	}

	private String recordFileBeforeCapture;

	public void stopPlayRecord() {
		RecordPlayer.getInstance().stopPlayRecord();
	}

	/**
	 * Outside capture the played file is deleted at once; during capture it is kept for replay,
	 * and recoverAfterCapture clears the record directory later.
	 */
	@Override
	public void onPlayRecordFinish(String file) {
		resumeRecordBySelf();
		this.playFreeTime();

		if (!isCapture) {
			FileTool.getInstance().deleteFiles(file, null);
		}
	}

	private void ignoreRecord() {
		// Restarts the recorder and defers resuming until the current animation chain ends;
		// resumeRecordBySelf below resumes after 100 and clears that deferral.
		RecordPlayer.getInstance().tryRestart();
		isToResumeRecordAfterAnimFinish = true;
	}

	private void resumeRecordBySelf() {
		RecordPlayer.getInstance().resumeRecord(100L);
		isToResumeRecordAfterAnimFinish = false;
	}

	/**
	 * Resets the capture logs, picks an unused output name and seeds the logs with the animation
	 * already running.
	 */
	public void startCapture() {
		this.captureAnimTypes.clear();
		this.captureAnimStartTimes.clear();
		this.captureFrames.clear();
		this.captureFrameTypes.clear();
		this.captureAudioFiles.clear();
		this.captureAudioStartTimes.clear();
		this.captureAudioEndTimes.clear();
		this.captureEndTime = -1;

		int videoRandomID = 1;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String currentDate = sdf.format(new Date());
		// Tries numbered names for today's date from 1 upward; if suffixes _1 and _2 exist, _3 is
		// chosen.
		while (true) {
			String tmpCaptureVideoFile = Converter.CAPTURE_VIDEO_DIR + "TalkingTom4_"
					+ currentDate + "_" + videoRandomID + ".mp4";
			if (new File(tmpCaptureVideoFile).exists()) {
				videoRandomID++;
				continue;
			}

			captureVideoFile = tmpCaptureVideoFile;
			break;
		}

		// Seeding the lists here makes captureAnimStartTimes.get(0) the time origin for
		// stopCapture and playCapture.
		if (currentAnim != null) {
			this.captureFirstAnim = currentAnim;
			this.captureFirstFrame = currentAnim.getPlayFrame();
			this.captureAnimTypes.add(currentAnim.getType());
			this.captureAnimStartTimes.add(System.currentTimeMillis());
		}

		isCapture = true;
		isCapturePlay = false;

		if (this.captureListener != null) {
			this.captureListener.onCaptureStart();
		}
	}

	public void stopCapture() {
		// Runs while isCapture is still true, so the switch to free time is logged and, if a talk
		// animation is left, its audio end time is recorded.
		playFreeTime();
		
		isCapture = false;
		captureEndTime = System.currentTimeMillis();
		
		// 录制开始前已在回放的录音，截取录制期间播放的部分
		if (this.captureAudioEndTimes.size() == this.captureAudioStartTimes.size() + 1) {
			this.captureAudioStartTimes.add(0, captureAnimStartTimes.get(0));
			
			long samplesPerSecond = 44100;
			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {
				fis = new FileInputStream(recordFileBeforeCapture);
				// Seconds of that recording already heard before capture, found as the full
				// duration minus the part heard during capture, all in milliseconds: a 3000 ms
				// file with 1000 ms inside capture gives 2.0.
				double delaySeconds = (1.0 * (WaveTool.getInstance().getWaveDuration(fis) - (captureAudioEndTimes.get(0) - captureAudioStartTimes.get(0)))) / 1000;
				fis.close();
				if (delaySeconds < 0) {
					delaySeconds = 0;
				}
				// Scaled at 44100 per second, then rounded down to a multiple of 256: 2.0 s gives
				// 88200, which becomes 88064.
				int totalDelayData = (int) (samplesPerSecond * delaySeconds);
				int conv = 256;
				totalDelayData = (totalDelayData / conv) * conv;
				
				fis = new FileInputStream(recordFileBeforeCapture);
				
				String trimFile = recordFileBeforeCapture + "_trim";
				String waveHeaderFilePath = "audios/audio_header";
				// The trimmed file begins with a bundled header asset, then the remaining data is
				// appended, and updateWaveHeader runs on the result.
				FileTool.getInstance().writeData(trimFile,
						MyContext.getInstance().getContext().getAssets().open(waveHeaderFilePath));
				fos = new FileOutputStream(trimFile, true);
				
				byte[] data = new byte[1024];
				// 跳过原文件的44字节WAV头及需截掉的数据
				fis.skip(totalDelayData + 44);
				
				int count;
				while ((count = fis.read(data)) != -1) {
					fos.write(data, 0, count);
				}
				
				fos.flush();
				fos.close();
				fis.close();
				
				WaveTool.getInstance().updateWaveHeader(trimFile);
				captureAudioFiles.add(0, trimFile);
				
			} catch (Exception e) {
				e.printStackTrace();
				// Without the trimmed file its start and end times go too, so the audio lists
				// stay aligned.
				captureAudioStartTimes.remove(0);
				captureAudioEndTimes.remove(0);
				// Streams opened before the failure are closed here; on success they were closed
				// above.
				FileTool.getInstance().close(fis, fos);
			}
			
		}
		
		// Detaching the animation and gesture listeners stops further chaining, frame logging and
		// new gestures until recoverAfterCapture.
		setWatchAnimations(false);
		setWatchGesture(false);

		stopRecord();

		if (this.captureListener != null) {
			this.captureListener.onCaptureEnd();
		}
	}

	public void setWatchGesture(boolean isWatch) {
		GestureManager.getInstance().setWatchGesture(isWatch);
	}

	/**
	 * Cancelling the free-time post along with the listeners keeps it from starting an animation
	 * after watching stops.
	 */
	public void setWatchAnimations(boolean isWatch) {
		List<Animation> anims = AnimationFactory.getInstance().getAnimations();

		if (!isWatch) {
			for (Animation anim : anims) {
				handler.removeCallbacks(freeTimePlayRunnable);
				anim.setListener(null);
			}
		} else {

			for (Animation anim : anims) {
				anim.setListener(this);
			}
		}

	}

	/**
	 * Cancels every scheduled replay step, then posts the last one, the cleanup step added by
	 * playCapture, so onCapturePlayEnd still fires.
	 */
	public void stopPlayCapture() {
		for (Runnable r : capturePlayRunnables) {
			handler.removeCallbacks(r);
		}

		handler.post(capturePlayRunnables.get(capturePlayRunnables.size() - 1));
	}

	public void captureVideoFinish() {
		if (this.captureListener != null) {
			this.captureListener.onCaptureVideoFinish();
		}
	}

	/**
	 * Each logged event is posted with its offset from the first capture animation start:
	 * animations logged at t0, t0+1500 and t0+4000 replay at 0, 1500 and 4000 ms. Audio starts and
	 * stops are timed the same way.
	 */
	public void playCapture() {
		this.isCapturePlay = true;
		this.capturePlayRunnables.clear();

		if (this.captureListener != null) {
			this.captureListener.onCapturePlayStart();
		}

		if (captureFirstAnim != null) {
			captureFirstAnim.hideFramesTemporary(0, captureFirstFrame);
		}

		for (int i = 0; i < captureAnimTypes.size(); i++) {
			final String type = captureAnimTypes.get(i);
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					playAnimType(type);
				}
			};

			this.capturePlayRunnables.add(runnable);
			handler.postDelayed(runnable, captureAnimStartTimes.get(i)
					- captureAnimStartTimes.get(0));
		}

		int audioSize = captureAudioFiles.size();
		for (int i = 0; i < audioSize; i++) {
			final String file = captureAudioFiles.get(i);
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					RecordPlayer.getInstance().playRecord(file);
				}
			};

			this.capturePlayRunnables.add(runnable);
			handler.postDelayed(runnable, captureAudioStartTimes.get(i)
					- captureAnimStartTimes.get(0));
		}
		
		// Stops are paired with the audio files by index through captureAudioEndTimes.
		for (int i = 0; i < audioSize; i++) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					RecordPlayer.getInstance().stopPlayRecord();
				}
			};

			this.capturePlayRunnables.add(runnable);
			handler.postDelayed(runnable, captureAudioEndTimes.get(i)
					- captureAnimStartTimes.get(0));
		}

		// Final step at the capture's own length: it stops the animation and playback, then leaves
		// replay mode so that play checks isControllable again.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (currentAnim != null) {
					currentAnim.stop();
				}

				RecordPlayer.getInstance().stopPlayRecord();
				isCapturePlay = false;

				if (captureListener != null) {
					captureListener.onCapturePlayEnd();
				}
			}
		};
		this.capturePlayRunnables.add(runnable);
		handler.postDelayed(runnable, captureEndTime - captureAnimStartTimes.get(0));
	}

	/**
	 * The whole record directory is cleared only when capture kept audio files, then watching and
	 * recording resume.
	 */
	public void recoverAfterCapture() {
		if (!captureAudioFiles.isEmpty()) {
			FileTool.getInstance().deleteFiles(RecordPlayer.RECORD_DIR, null);
		}

		setWatchAnimations(true);
		setWatchGesture(true);
		this.startRecord();
	}

	public void convertCapturedVideo() {
		// The busy flag is set on the handler's thread when this post runs, not at once.
		MyContext.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				isConvertingCaptureVideo = true;
			}
		});

		// Picks a fresh name the same way startCapture does, replacing the one chosen there.
		int videoRandomID = 1;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String currentDate = sdf.format(new Date());
		while (true) {
			String tmpCaptureVideoFile = Converter.CAPTURE_VIDEO_DIR + "TalkingTom4_"
					+ currentDate + "_" + videoRandomID + ".mp4";
			if (new File(tmpCaptureVideoFile).exists()) {
				videoRandomID++;
				continue;
			}

			captureVideoFile = tmpCaptureVideoFile;
			break;
		}
		Converter.getInstance().convertCapturedVideo(captureVideoFile);
	}

	public void setConvertingCaptureVideo(boolean isConvertingCaptureVideo) {
		this.isConvertingCaptureVideo = isConvertingCaptureVideo;
	}

	/**
	 * Acts only while a conversion is flagged; dropping captureListener stops onCaptureVideoFinish
	 * from being delivered.
	 */
	public void stopConvertCapturedVideo() {
		if (isConvertingCaptureVideo) {
			isConvertingCaptureVideo = false;
			captureListener = null;
			Converter.getInstance().stopConvertCapturedVideo();
		}
	}

	public List<Animation> getAnimHistory() {
		return this.animHistory;
	}

	public List<Long> getAnimStartTimeHistory() {
		return this.animStartTimeHistory;
	}

	public void clearAnimHistory() {
		this.animHistory.clear();
		this.animStartTimeHistory.clear();
	}

	/**
	 * Filters animHistory by index so that the result stays aligned with
	 * getNonStillAnimStartTimeHistory.
	 */
	public List<Animation> getNonStillAnimHistory() {
		List<Animation> history = new ArrayList<Animation>();

		for (int i = 0; i < this.animHistory.size(); i++) {
			if (!animHistory.get(i).isStillType()) {
				history.add(animHistory.get(i));
			}
		}
		return history;
	}

	public List<Long> getNonStillAnimStartTimeHistory() {
		List<Long> history = new ArrayList<Long>();

		for (int i = 0; i < this.animHistory.size(); i++) {
			if (!animHistory.get(i).isStillType()) {
				history.add(this.animStartTimeHistory.get(i));
			}
		}
		return history;
	}

	public Animation getCurrentAnim() {
		return this.currentAnim;
	}

	public List<String> getCaptureFrames() {
		return captureFrames;
	}

	public List<String> getCaptureFrameTypes() {
		return captureFrameTypes;
	}

	public List<String> getCaptureAudioFiles() {
		return captureAudioFiles;
	}

	public String getCaptureVideoFile() {
		return captureVideoFile;
	}

	public boolean isExistCaptureVideoFile() {
		return new File(captureVideoFile).exists();
	}

	public void setListener(AnimationManagerListener listener) {
		this.listener = listener;
	}

	public void setCaptureListener(CaptureListener captureListener) {
		this.captureListener = captureListener;
	}

	public void setCurrentTheme(String theme) {
		AnimationFactory.getInstance().setCurrentTheme(theme);
	}

	/**
	 * Stops the current animation, destroys every animation from the factory, cancels free time
	 * and shuts down the recorder.
	 */
	public void destroy() {
		if (currentAnim != null) {
			currentAnim.stop();
		}
		List<Animation> anims = AnimationFactory.getInstance().getAnimations();
		if (anims != null) {
			for (Animation anim : anims) {
				anim.destroy();
			}
		}
		if (handler != null) {
			handler.removeCallbacks(freeTimePlayRunnable);
		}
		RecordPlayer.getInstance().destroy();
	}

}
