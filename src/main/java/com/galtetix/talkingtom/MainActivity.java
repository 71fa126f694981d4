/*
 * Runs the main scene. On create it either hands off to WelcomeActivity when the shared MyContext
 * has no context yet, or sets up the "main" layout, wires the button row and the capture toggle,
 * and keeps the row unclickable until the first animation ends. Resume and pause go through the
 * public inResume and inPause, which RecommendHelper also calls around its panel, so panel
 * visibility decides whether animation, gesture and shake watching restart. Capture state is
 * shared by the capture listener, two handler-posted runnables (the blinking icon and the closing
 * countdown) and onPause, and they must reset it together.
 */
package com.galtetix.talkingtom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtetix.talkingtom.ad.AdManager;
import com.galtetix.talkingtom.animation.Animation;
import com.galtetix.talkingtom.animation.AnimationManager;
import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.log.Logger;
import com.galtetix.talkingtom.study.StudyActivity;
import com.galtetix.talkingtom4.R;

public class MainActivity extends Activity {
	/**
	 * Frames cycled on the capture button while recording; captureImgIndex walks them modulo the
	 * array length.
	 */
	private final int[] CAPTURE_IMGS = { R.drawable.capture_1, R.drawable.capture_2 };
	private final int CAPTURE_IMG_CHANGE_INTERVAL = 500; /* ms */
	/**
	 * Recording length cap in ms; the countdown hint is scheduled to start CAPTURE_MAX_HINT_NUM
	 * seconds before it.
	 */
	private static final long CAPTURE_MAX_DURATION = 60000L;
	private static final int CAPTURE_MAX_HINT_NUM = 5;
	
	/**
	 * Set in onCreate so that the first inResume plays the entrance animation once instead of the
	 * stand loop.
	 */
	private boolean isJustCreate;
	/**
	 * Mirrors the capture state from the listener callbacks; the capture button uses it to choose
	 * start or stop, and onPause uses it to decide on teardown.
	 */
	private boolean isCapture;
	private View core;
	private Runnable captureUIRunnable;
	private int captureImgIndex;
	private AnimationManager.CaptureListener captureListener;
	private Runnable captureHintRunnable;
	private int captureHintNum;
	/**
	 * Set when the recommend panel opens on first entry; it defers the entrance animation until
	 * the panel is gone and keeps inPause's delayed runnable from resetting the core image.
	 */
	private boolean isRecommendShowBeforeAnim;
	/**
	 * Holds the dialog from the latest capture end so inResume and inPause can update its save
	 * option or stop its video conversion.
	 */
	private CaptureDialogHelper captureDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no context in MyContext, this activity finishes and sends control to
		// WelcomeActivity, which is where MyContext gets initialized.
		if (MyContext.getInstance().getContext() == null) { 
			finish();
			startActivity(new Intent(this, WelcomeActivity.class));
		} else {
			MyContext.getInstance().setLayout(this, "main");
			// If the layout's root is not visible after setLayout, the process is killed instead
			// of continuing.
			if (findViewById(R.id.root).getVisibility() != View.VISIBLE) {
				finish();
				Process.killProcess(Process.myPid());
			}
			core = findViewById(R.id.coreImg);
			
			// One-shot listener: after the first animation finishes it unregisters itself and
			// makes the item row clickable, which the end of onCreate disabled.
			AnimationManager.getInstance().setListener(new AnimationManager.AnimationManagerListener() {
				@Override
				public void onPreAnimation(Animation anim) {
				}
				@Override
				public void onPostAnimation(Animation anim) {
					AnimationManager.getInstance().setListener(null);
					enableItemsClickable(true);
				}
			});
			
			// Swaps the capture button's frame and reposts itself every 500 ms on the shared
			// handler; only the removeCallbacks in updateUIWhenCaptureEnd stops the loop.
			captureUIRunnable = new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.capture).setBackgroundResource(CAPTURE_IMGS[captureImgIndex]);
					// With two frames the index runs 0, 1, 0, 1, and so on.
					captureImgIndex = (captureImgIndex + 1) % CAPTURE_IMGS.length;
					MyContext.getInstance().getHandler().postDelayed(captureUIRunnable, CAPTURE_IMG_CHANGE_INTERVAL);
				}
			};
			
			findViewById(R.id.capture).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is registered before every start because onPause clears it when
					// it stops a running capture.
					if (!isCapture) {
						AnimationManager.getInstance().setCaptureListener(captureListener);
						AnimationManager.getInstance().startCapture();
					} else {
						AnimationManager.getInstance().stopCapture();
					}
				}
			});
			findViewById(R.id.studyBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MyContext.getInstance().getContext(), StudyActivity.class));
				}
			});
			findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new HelpHelper().start(MainActivity.this);
				}
			});
			findViewById(R.id.recommend).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new RecommendHelper().start(MainActivity.this);
				}
			});
			findViewById(R.id.danceBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MainActivity.this, DanceActivity.class));
				}
			});
			
			// Assigned after the click handler above is installed; that handler reads the field
			// only when clicked, by which time it is set.
			captureListener = new AnimationManager.CaptureListener() {
				@Override
				public void onCaptureStart() {
					isCapture = true;
					captureUIRunnable.run();
					findViewById(R.id.studyBtn).setVisibility(View.INVISIBLE);
					findViewById(R.id.ad).setVisibility(View.INVISIBLE);
					findViewById(R.id.help).setVisibility(View.INVISIBLE);
					findViewById(R.id.recommend).setVisibility(View.INVISIBLE);
					findViewById(R.id.mobiSage).setVisibility(View.INVISIBLE);
					findViewById(R.id.danceBtn).setVisibility(View.INVISIBLE);
					((TextView)findViewById(R.id.captureHint)).setText("");
					// With 60000 ms and 5 hints, the first hint is posted to run 55000 ms after
					// the start.
					captureHintNum = CAPTURE_MAX_HINT_NUM;
					// start the countdown hint so that it ends when the maximum capture duration is reached
					MyContext.getInstance().getHandler().postDelayed(captureHintRunnable, CAPTURE_MAX_DURATION - CAPTURE_MAX_HINT_NUM * 1000);
				}
				@Override
				public void onCaptureEnd() {
					isCapture = false;
					updateUIWhenCaptureEnd();
					
					// A new dialog is made for each capture; the field keeps only the latest one.
					captureDialog = new CaptureDialogHelper();
					captureDialog.start(MainActivity.this);
				}
				@Override public void onCaptureVideoFinish() { }
				@Override public void onCapturePlayStart() { }
				@Override public void onCapturePlayEnd() { }
			};
			
			// Shows the current number, then decrements. Traced from 55000 ms: 5, 4, 3, 2, 1, and
			// 0 at 60000 ms. The count then becomes -1 and capture is stopped, so the run ends at
			// the maximum duration.
			captureHintRunnable = new Runnable() {
				@Override
				public void run() {
					TextView textView = (TextView) findViewById(R.id.captureHint);
					textView.setText(captureHintNum + "");
					if (--captureHintNum < 0) {
						AnimationManager.getInstance().stopCapture();
					} else {
						MyContext.getInstance().getHandler().postDelayed(captureHintRunnable, 1000L);
					}
				}
			};
			
			
			// The items are shown but stay unclickable until the entrance animation's
			// onPostAnimation enables them.
			isJustCreate = true;
			enableItemsClickable(false);
			findViewById(R.id.items).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The resume work is handed to MyContext.gotoMove as a runnable instead of being run
		// directly here.
		MyContext.getInstance().gotoMove(new Runnable() {
			@Override
			public void run() {
				Logger.getInstance().logEnterScene("basic");
				AdManager.getInstance().addMobiSageAdBanner((ViewGroup) findViewById(R.id.mobiSage));
				
				inResume();
				
				// On first entry, inResume has already started the entrance animation. The
				// recommend panel then calls inPause, and this flag makes the inResume from the
				// panel's close button play the entrance again.
				if (MyContext.getInstance().isFirstEnterMain()) {
					new RecommendHelper().start(MainActivity.this);
					isRecommendShowBeforeAnim = true;
				}
			}
		});
	}
	
	/**
	 * Shared resume step, also called by RecommendHelper when its panel closes. It picks one
	 * start: the entrance once the first-entry recommend panel is gone, the entrance after
	 * creation, or else it stops the current animation and, with no panel open, plays a stand loop
	 * 100 ms later. It then resets theme and history and restarts the watchers only when no panel
	 * is visible.
	 */
	public void inResume() {
		MyContext.getInstance().setTargetView((ImageView) findViewById(R.id.coreImg));
		if (isRecommendShowBeforeAnim) {
			// While the first-entry recommend panel is still showing, nothing plays and the flag
			// stays set for the next call.
			if (findViewById(R.id.recommendRoot).getVisibility() != View.VISIBLE) {
				AnimationManager.getInstance().playAnimType("to_come_on");
				isRecommendShowBeforeAnim = false;
			}
		} else if (isJustCreate) {
			AnimationManager.getInstance().playAnimType("to_come_on");
			isJustCreate = false;
		} else {
			AnimationManager.getInstance().stopCurrentAnim();
			if (findViewById(R.id.captureDialogRoot).getVisibility() != View.VISIBLE && findViewById(R.id.helpRoot).getVisibility() != View.VISIBLE && findViewById(R.id.recommendRoot).getVisibility() != View.VISIBLE)
			MyContext.getInstance().getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					AnimationManager.getInstance().playStill("default");
					AnimationManager.getInstance().playAnimType("stand");
				}
			}, 100L);
		}
		
		AnimationManager.getInstance().setCurrentTheme("default");
		AnimationManager.getInstance().clearAnimHistory();
		
		// Gesture and shake watching and capture recovery resume only while none of the capture
		// dialog, help or recommend panels is visible.
		if (findViewById(R.id.captureDialogRoot).getVisibility() != View.VISIBLE && findViewById(R.id.helpRoot).getVisibility() != View.VISIBLE && findViewById(R.id.recommendRoot).getVisibility() != View.VISIBLE) {
			MyContext.getInstance().watchGesture();
			AnimationManager.getInstance().startWatchAcceSensor();
			AnimationManager.getInstance().recoverAfterCapture();
		}
		
		// Video saving is enabled only when no captured video file exists yet.
		if (captureDialog != null) {
			captureDialog.enableSaveVideo(!AnimationManager.getInstance().isExistCaptureVideoFile());
		}
	}
	
	/**
	 * Both runnables are removed before captureImgIndex is reset, so a pending frame post cannot
	 * advance the index again. The controls that onCaptureStart hid are then restored.
	 */
	private void updateUIWhenCaptureEnd() {
		MyContext.getInstance().getHandler().removeCallbacks(captureUIRunnable);
		findViewById(R.id.capture).setBackgroundResource(R.drawable.capture_1);
		captureImgIndex = 0;
		MyContext.getInstance().getHandler().removeCallbacks(captureHintRunnable);
		((TextView)findViewById(R.id.captureHint)).setText("");
		findViewById(R.id.capture).setBackgroundResource(R.drawable.capture);
		findViewById(R.id.studyBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.ad).setVisibility(View.VISIBLE);
		findViewById(R.id.help).setVisibility(View.VISIBLE);
		findViewById(R.id.recommend).setVisibility(View.VISIBLE);
		findViewById(R.id.mobiSage).setVisibility(View.VISIBLE);
		findViewById(R.id.danceBtn).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Changes clickability only for the direct children of the items group.
	 */
	private void enableItemsClickable(boolean isEnable) {
		ViewGroup items = (ViewGroup) findViewById(R.id.items);
		for (int i = 0; i < items.getChildCount(); ++i) {
			items.getChildAt(i).setClickable(isEnable);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A capture still running at pause is torn down here. The listener is detached before
		// stopping, so its onCaptureEnd, which would open the capture dialog, is not called
		// through it, and the UI is reset directly.
		if (isCapture) {
			isCapture = false;
			AnimationManager.getInstance().setCaptureListener(null);
			AnimationManager.getInstance().stopCapture();
			updateUIWhenCaptureEnd();
		}
		inPause();
		Logger.getInstance().logLeaveScene("basic");
	}

	/**
	 * Shared pause step, also called by RecommendHelper when its panel opens. After stopping
	 * recording, playback, shake watching and the current animation, it resets the core image 500
	 * ms later unless the first-entry recommend flag is set by then.
	 */
	public void inPause() {
		AnimationManager.getInstance().stopRecord();
		AnimationManager.getInstance().stopPlayRecord();
		AnimationManager.getInstance().stopWatchAcceSensor();
		AnimationManager.getInstance().stopCurrentAnim();
		AnimationManager.getInstance().clearAnimHistory();
		MyContext.getInstance().getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isRecommendShowBeforeAnim) {
					core.setBackgroundResource(R.drawable.theme_default_before_anything);
				}
			}
		}, 500L);
		if (captureDialog != null) {
			captureDialog.stopConvertCapturedVideo();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The scene is paused by hand while the quit dialog is up. Cancel calls onResume to
		// restart it, while OK finishes the activity, releases MyContext and kills the process.
		onPause();
		new AlertDialog.Builder(this)
		.setMessage(R.string.isQuit)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				MainActivity.super.onBackPressed();
				MyContext.getInstance().destroy();
				Process.killProcess(Process.myPid());
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onResume();
			}
		})
		.setCancelable(false)
		.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the banner that each resume adds.
		AdManager.getInstance().destroyMobiSageAdBanner();
	}
}
