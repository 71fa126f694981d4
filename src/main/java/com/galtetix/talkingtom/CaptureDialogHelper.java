/*
 * Shows the capture dialog over the main screen and handles its three actions: replaying the
 * capture, saving it as a video, and mailing it. Saving hands conversion to AnimationManager on a
 * worker thread, fills a progress bar from a time estimate, and waits for the manager's finish
 * callback. The isSendEmail flag carries the caller's intent across that asynchronous step, so
 * mailing an unconverted capture converts first and sends afterwards. The main screen stays paused
 * and its buttons stay unclickable from start until back.
 */
package com.galtetix.talkingtom;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtetix.talkingtom.animation.AnimationManager;
import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.util.StringTool;
import com.galtetix.talkingtom4.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CaptureDialogHelper {
	private MainActivity activity;
	/**
	 * Pending progress-bar steps posted to the shared handler; kept so stopConvertCapturedVideo
	 * can cancel the ones not yet run.
	 */
	private List<Runnable> progressRunnables;
	/**
	 * Read by the conversion finish callback to choose between opening the mail intent and showing
	 * the saved message.
	 */
	private boolean isSendEmail;
	
	
	/**
	 * Must run before any other method here, since they all use the stored activity and list.
	 */
	public void start(MainActivity activity)
	{
		
		this.activity = activity;
		
		lockMainUIClick(true);
		AnimationManager.getInstance().setWatchGesture(false);
		// Pauses the main screen's animation while the dialog covers it; back resumes it.
		activity.inPause();
		View view = activity.findViewById(R.id.captureDialogRoot);
		view.setVisibility(ImageView.VISIBLE);
		
		view.findViewById(R.id.playBg).setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View view) {
				CaptureDialogHelper.this.activity.startActivity(new Intent(MyContext.getInstance().getContext(), CapturePlayActivity.class));
			}
		});
		view.findViewById(R.id.photoBg).setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View view) {
				isSendEmail = false;
				saveToPhoto();
			}
		});
		// A missing video file means the capture has not been converted yet, so conversion runs
		// first and the finish callback sends the mail.
		view.findViewById(R.id.mailBg).setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!AnimationManager.getInstance().isExistCaptureVideoFile()) {
					isSendEmail = true;
					saveToPhoto();
				} else {
					sendEmail();
				}
			}
		});
		view.findViewById(R.id.captureDialogClose).setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View view) {
				CaptureDialogHelper.this.back();
			}
		});
		
		// A fresh list for each opening, so steps from an earlier dialog are not tracked here.
		progressRunnables = new ArrayList<Runnable>();
		// Each opening makes saving available again, even after a save that greyed it out.
		enableSaveVideo(true);
	}
	
	/**
	 * Passing true makes the capture, study, help, recommend and dance buttons unclickable; false
	 * restores them.
	 */
	private void lockMainUIClick(boolean flag)
	{
		for(int id : new int[]{R.id.capture, R.id.studyBtn, R.id.help, R.id.recommend, R.id.danceBtn})
			activity.findViewById(id).setClickable(!flag);
	}
	
	private void back()
	{
		activity.findViewById(R.id.captureDialogRoot).setVisibility(ImageView.INVISIBLE);
		activity.inResume();
		lockMainUIClick(false);
	}
	
	
	/**
	 * Starts conversion and shows its progress panel; the button locks set here are released
	 * either by stopConvertCapturedVideo or by the finish callback.
	 */
	private void saveToPhoto()
	{
		// Dialog buttons are locked during conversion; stopConvertCapturedVideo unlocks them, or
		// the finish callback when mail closes the progress itself.
		activity.findViewById(R.id.captureDialogRoot).findViewById(R.id.playBg).setClickable(false);
		activity.findViewById(R.id.captureDialogRoot).findViewById(R.id.photoBg).setClickable(false);
		activity.findViewById(R.id.captureDialogRoot).findViewById(R.id.mailBg).setClickable(false);
		
		AnimationManager.getInstance().setCaptureListener(new AnimationManager.CaptureListener() {
			@Override
			public void onCapturePlayStart() {}
			@Override
			public void onCapturePlayEnd() {}
			@Override
			public void onCaptureEnd() {}
			@Override
			public void onCaptureStart() {}
			@Override
			public void onCaptureVideoFinish() {
				// The finish callback is not assumed to arrive on the thread that owns the views,
				// so all view changes are posted to the shared handler.
				MyContext.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						AnimationManager.getInstance().setConvertingCaptureVideo(false);
						View v = activity.findViewById(R.id.captureTransformRoot);
						v.findViewById(R.id.loadingRoot).setVisibility(ImageView.INVISIBLE);
						// A finished video greys out the save button so the same capture is not
						// converted twice; photoBg stays locked in both branches below.
						enableSaveVideo(false);
						
						if(isSendEmail) {
							v.setVisibility(ImageView.INVISIBLE);
							activity.findViewById(R.id.captureDialogRoot).findViewById(R.id.playBg).setClickable(true);
							activity.findViewById(R.id.captureDialogRoot).findViewById(R.id.mailBg).setClickable(true);
							sendEmail();
						} else
							((TextView)v.findViewById(R.id.transformText)).setText(R.string.videoSaved);
					}
				});
			}
		});
		
		final View transView = activity.findViewById(R.id.captureTransformRoot);
		transView.setVisibility(ImageView.VISIBLE);
		((TextView)transView.findViewById(R.id.transformText)).setText(R.string.videoConverting);
		transView.findViewById(R.id.loadingRoot).setVisibility(ImageView.VISIBLE);
		
		final View loadingView = transView.findViewById(R.id.loading);
		ViewGroup.LayoutParams lp = loadingView.getLayoutParams();
		// The bar starts empty on every conversion, not at the width left by the previous one.
		lp.width = 0;
		loadingView.setLayoutParams(lp);
		
		// Read once, before the steps are posted; each step scales against this value.
		final int maxWidth = transView.findViewById(R.id.loadingBg).getWidth();
		
		// estimated conversion time in 100 ms steps
		final int sec = (int)(
				  1.0 * (AnimationManager.getInstance().getCaptureFrames().size() + AnimationManager.CAPTURE_VIDEO_LOGO_COUNT) / 28 * 6 * 10 // capture
				+ (AnimationManager.getInstance().getCaptureFrames().size() + AnimationManager.CAPTURE_VIDEO_LOGO_COUNT) * 0.01 // enc
				+ 2 // other
				);
		
		// One step per 100 ms. Example: if frames plus logo count is 280, sec is (int)(280 / 28 *
		// 60 + 2.8 + 2) = 604, so the bar fills over about 60.4 s.
		for(int i=1; i<=sec; i++)
		{
			final int index = i;
			Runnable r = new Runnable() {
				@Override
				public void run() {
					ViewGroup.LayoutParams lp = loadingView.getLayoutParams();
					// Step i sets width to maxWidth * i / sec, so the last step reaches the full
					// width.
					lp.width = (int)(1.0 * maxWidth / sec * index);
					loadingView.setLayoutParams(lp);
					
					// A step that has run drops out of the list, leaving only steps still pending.
					progressRunnables.remove(this);
				}
			};
			progressRunnables.add(r);
			MyContext.getInstance().getHandler().postDelayed(r, i * 100);
		}
		
		transView.findViewById(R.id.captureTransformClose).setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View view) {
				CaptureDialogHelper.this.stopConvertCapturedVideo();
			}
		});
		
		// Conversion runs off the calling thread; its end is reported through
		// onCaptureVideoFinish.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AnimationManager.getInstance().convertCapturedVideo();
			}
		}).start();
		
		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Enabled, clickable and the normal or grey artwork change together, so the button's look
	 * matches its state.
	 */
	public void enableSaveVideo(boolean enable)
	{
		View v = activity.findViewById(R.id.captureDialogRoot);
		if(enable)
		{
			v.findViewById(R.id.photoBg).setEnabled(true);
			v.findViewById(R.id.photoBg).setClickable(true);
			v.findViewById(R.id.photoBg).setBackgroundResource(R.drawable.capture_dialog_button);
			v.findViewById(R.id.photoImg).setBackgroundResource(R.drawable.capture_photo);
		} else {
			v.findViewById(R.id.photoBg).setEnabled(false);
			v.findViewById(R.id.photoBg).setClickable(false);
			v.findViewById(R.id.photoBg).setBackgroundResource(R.drawable.capture_button_gray);
			v.findViewById(R.id.photoImg).setBackgroundResource(R.drawable.capture_photo_gray);
		}
	}
	
	/**
	 * Cancels conversion from the panel's close button, hides the panel and drops any pending
	 * progress steps.
	 */
	public void stopConvertCapturedVideo()
	{
		AnimationManager.getInstance().stopConvertCapturedVideo();
		activity.findViewById(R.id.captureTransformRoot).setVisibility(ImageView.INVISIBLE);
		
		// The list is null only if start has not run yet.
		if(progressRunnables != null)
			for(Runnable r : progressRunnables)
				MyContext.getInstance().getHandler().removeCallbacks(r);
		
		activity.findViewById(R.id.captureDialogRoot).findViewById(R.id.playBg).setClickable(true);
		activity.findViewById(R.id.captureDialogRoot).findViewById(R.id.mailBg).setClickable(true);
		// The save button becomes clickable again only if it is still enabled, so it stays locked
		// after a finished save.
		activity.findViewById(R.id.captureDialogRoot).findViewById(R.id.photoBg).setClickable(activity.findViewById(R.id.captureDialogRoot).findViewById(R.id.photoBg).isEnabled());
	}
	
	
	/**
	 * Sends the converted video file as an attachment with a fixed text line.
	 */
	private void sendEmail()
	{
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		
		List<ResolveInfo> rs = MyContext.getInstance().getContext().getPackageManager().queryIntentActivities(i, PackageManager.GET_ACTIVITIES);
		String pkgName = null;
		String clzName = null;
		for(ResolveInfo ri : rs)
		{
			// Picks the first activity handling text/plain sends whose class name contains "mail";
			// the query's result order decides which one wins.
			if(ri.activityInfo.name.contains("mail"))
			{
				pkgName = ri.activityInfo.packageName;
				clzName = ri.activityInfo.name;
				break;
			}
		}
		
		// With no match the intent stays implicit and the system chooses the receiving app.
		if(!StringTool.isNull(pkgName) && !StringTool.isNull(clzName))
			i.setComponent(new ComponentName(pkgName, clzName));
		
		i.putExtra(Intent.EXTRA_TEXT, MyContext.getInstance().getContext().getResources().getString(R.string.fromTalkingTom));
		i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(AnimationManager.getInstance().getCaptureVideoFile())));
		activity.startActivity(i);
	}
}
