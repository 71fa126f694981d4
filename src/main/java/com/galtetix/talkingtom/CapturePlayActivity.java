/*
 * Replays the capture on its own screen, drawing into coreImg, and closes when playback ends. The
 * close button, pausing and back all stop playback; the manager then reports the end through the
 * listener.
 */
package com.galtetix.talkingtom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galtetix.talkingtom.animation.AnimationManager;
import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom4.R;

public class CapturePlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_play);
		
		// Points the manager's drawing at this screen's image before playback starts.
		MyContext.getInstance().setTargetView((ImageView)findViewById(R.id.coreImg));
		AnimationManager.getInstance().playCapture();
		
		AnimationManager.getInstance().setCaptureListener(new AnimationManager.CaptureListener() {
			@Override
			public void onCapturePlayStart() {}
			// Closing here returns to the capture dialog; the manager keeps no listener of a
			// finished screen.
			@Override
			public void onCapturePlayEnd() {
				// Drops the listener so a later event does not reach a closed screen.
				AnimationManager.getInstance().setCaptureListener(null);
				CapturePlayActivity.this.finish();
			}
			@Override
			public void onCaptureEnd() {}
			@Override
			public void onCaptureStart() {}
			@Override
			public void onCaptureVideoFinish() {}
		});
		
		findViewById(R.id.playEnd).setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnimationManager.getInstance().stopPlayCapture();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen by any route ends playback.
		AnimationManager.getInstance().stopPlayCapture();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AnimationManager.getInstance().stopPlayCapture();
	}
}
