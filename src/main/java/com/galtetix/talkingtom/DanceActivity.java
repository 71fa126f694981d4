/*
 * Runs the dance scene. If the app context is missing, it sends the user to the welcome screen.
 * Otherwise it builds the layout and sets the dance theme in onCreate. Each resume re-attaches
 * drawing and gestures and starts the dance animation. Each pause detaches the listener, stops the
 * animation and gestures, and logs leaving.
 */
package com.galtetix.talkingtom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galtetix.talkingtom.animation.AnimationManager;
import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.log.Logger;
import com.galtetix.talkingtom4.R;

public class DanceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // No shared context means the app's setup has not run in this process, so the welcome
        // screen is shown. Because finish is called inside onCreate, onResume is not reached.
        if(MyContext.getInstance().getContext() == null) {
    		finish();
    		startActivity(new Intent(this, WelcomeActivity.class));
    	} else {
	        MyContext.getInstance().setLayout(this, "dance");
	        
	        findViewById(R.id.home).setOnClickListener(new ImageButton.OnClickListener() {
				@Override
				public void onClick(View view) {
					DanceActivity.this.leave();
				}
			});
	        AnimationManager.getInstance().setCurrentTheme("dance");
    	}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Undoes leave's lock when the screen is shown again.
		findViewById(R.id.home).setClickable(true);
		// Target view, gesture watching and the first animation are set up inside the move
		// callback, along with logging the entry.
		MyContext.getInstance().gotoMove(new Runnable() {
			@Override
			public void run() {
				Logger.getInstance().logEnterScene("dance");
				MyContext.getInstance().setTargetView((ImageView)findViewById(R.id.coreImg));
				MyContext.getInstance().watchGesture();
				
				AnimationManager.getInstance().playAnimType("dance_dance1");
			}
		});
	}
	
	private void leave()
	{
		// Locks the home button so repeated taps before the finish takes effect do nothing.
		findViewById(R.id.home).setClickable(false);
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		AnimationManager.getInstance().setListener(null);
		AnimationManager.getInstance().stopCurrentAnim();
		AnimationManager.getInstance().setWatchGesture(false);
		Logger.getInstance().logLeaveScene("dance");
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Back goes through leave, so it locks home the same way the home button does.
	 */
	@Override
	public void onBackPressed() {
		leave();
	}
}
