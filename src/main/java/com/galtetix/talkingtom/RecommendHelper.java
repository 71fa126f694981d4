/*
 * Shows the recommend panel as an overlay inside MainActivity's own layout instead of as a new
 * activity. start pauses the main scene through inPause, locks five main buttons, loads the panel
 * background bitmap and wires the close and download buttons. Close drops the background, hides
 * the panel and calls inResume before unlocking. Download opens the store page URL with an
 * ACTION_VIEW intent.
 */
package com.galtetix.talkingtom;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import com.galtetix.talkingtom.animation.AnimationManager;
import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.util.OtherTool;
import com.galtetix.talkingtom4.R;

public class RecommendHelper {
	private MainActivity activity;
	private static final String GOOGLE_PLAY_URL =
			"https://play.google.com/store/apps/details?id=com.galtetix.talkingtom&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5vb29vM2QudGFsa2luZ3RvbSJd";
	
	/**
	 * Only these five ids are toggled; other children of the main layout keep their clickability.
	 */
	private void lockMainUIClick(boolean isLock) {
		int[] ids = { 
				R.id.capture, R.id.studyBtn, R.id.help, R.id.recommend, R.id.danceBtn
		};
		for (int id : ids) {
			activity.findViewById(id).setClickable(!isLock);
		}
	}
	
	public void start(MainActivity main) {
		this.activity = main;
		lockMainUIClick(true);
		
		AnimationManager.getInstance().setWatchGesture(false);
		activity.inPause();
		
		// The bitmap is loaded fresh on each open, and back releases it by clearing the
		// background.
		View root = activity.findViewById(R.id.recommendRoot);
		root.findViewById(R.id.recommendBg).setBackgroundDrawable(
				new BitmapDrawable(MyContext.getInstance().getContext().getResources(), 
						OtherTool.getBitmap(MyContext.getInstance().getContext(), R.drawable.recommend_bg)));
		root.setVisibility(View.VISIBLE);
		
		root.findViewById(R.id.recommendClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		root.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(GOOGLE_PLAY_URL);
				activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
	}
	
	private void back() {
		// The panel must be hidden before inResume, because inResume checks recommendRoot's
		// visibility to decide whether to restart the scene and its watchers.
		activity.findViewById(R.id.recommendBg).setBackgroundDrawable(null);
		activity.findViewById(R.id.recommendRoot).setVisibility(View.GONE);
		activity.inResume();
		
		lockMainUIClick(false);
	}
}
