/*
 * Shows the help overlay over the main screen. It pauses the main screen and locks the same five
 * buttons the capture dialog locks. back undoes each step.
 */
package com.galtetix.talkingtom;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galtetix.talkingtom.animation.AnimationManager;
import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.util.OtherTool;
import com.galtetix.talkingtom4.R;

public class HelpHelper {
	private MainActivity activity;
	
	public void start(MainActivity activity)
	{
		this.activity = activity;
		
		lockMainUIClick(true);
		AnimationManager.getInstance().setWatchGesture(false);
		activity.inPause();
		View view = activity.findViewById(R.id.helpRoot);
		
		// The help picture is loaded into a new drawable on each opening, and back clears it, so
		// it is held only while help is shown.
		view.findViewById(R.id.helpBg).setBackgroundDrawable(
			new BitmapDrawable(MyContext.getInstance().getContext().getResources(), OtherTool.getBitmap(MyContext.getInstance().getContext(), R.drawable.help))
		);
		view.setVisibility(ImageView.VISIBLE);
		
		view.findViewById(R.id.close).setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View view) {
				HelpHelper.this.back();
			}
		});
	}
	
	private void lockMainUIClick(boolean flag)
	{
		for(int id : new int[]{R.id.capture, R.id.studyBtn, R.id.help, R.id.recommend, R.id.danceBtn})
			activity.findViewById(id).setClickable(!flag);
	}
	
	private void back()
	{
		activity.findViewById(R.id.helpBg).setBackgroundDrawable(null);
		// GONE instead of INVISIBLE, so the hidden overlay takes no layout space.
		activity.findViewById(R.id.helpRoot).setVisibility(ImageView.GONE);
		activity.inResume();
		lockMainUIClick(false);
	}
}
