/*
 * Splash screen that initializes the shared MyContext 500 ms after creation. At 3000 ms it either
 * opens MainActivity or quits if the activity was paused and not resumed in between. onPause and
 * onResume keep isPauseCalled current for that check, and back presses are ignored. The quit path
 * removes the pending entry and sets isQuit so that onDestroy kills the process.
 */
package com.galtetix.talkingtom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;

import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom4.R;

public class WelcomeActivity extends Activity {
	private Handler handler;
	private Runnable enterMainRunnable;
	private boolean isPauseCalled;
	private boolean isQuit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		handler = new Handler();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MyContext.getInstance().init(getApplicationContext(),
						getApplication(), WelcomeActivity.this);
			}
		}, 500L);
		
		enterMainRunnable = new Runnable() {
			@Override
			public void run() {
				// The entry runnable posts its work again to the same handler, so the pause check
				// runs as a separate message.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A pause that the splash did not come back from makes the app quit
						// instead of entering MainActivity.
						if (isPauseCalled == true) {
							quit();
							finish();
							onDestroy();
						} else {
							startActivity(new Intent(getApplicationContext(), MainActivity.class));
						}
					}
				});
			}
		};
		handler.postDelayed(enterMainRunnable, 3000L);
	}
	
	@Override
	public void onBackPressed() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isPauseCalled = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isPauseCalled = true;
	}
	
	private void quit() {
		// Read by onDestroy, which kills the process only when this is set.
		isQuit = true;
		handler.removeCallbacks(enterMainRunnable);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash that is destroyed and made again leaves the entry to the new one.
		handler.removeCallbacks(enterMainRunnable);
		if (isQuit) {
			Process.killProcess(Process.myPid());
		}
	}
}
