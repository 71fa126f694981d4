/*
 * Classifies touches on the target view as clicks or four-direction swipes and passes them to the
 * registered GestureChangedListener. reset must run before setDirectionBaseGesture, because reset
 * creates the touch listener and attaches it to the view. A press that never moves more than 30
 * units is reported as a click on release. Once movement passes that distance, each such move
 * reports a swipe and moves the origin to the current point, so a long drag yields a series of
 * swipes. A base gesture, cleared on each press, suppresses same-type swipes for which
 * DimensionTool.isIn holds against its bounds.
 */
package com.galtetix.talkingtom.animation.gesture;

import android.view.MotionEvent;
import android.view.View;

import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.util.DimensionTool;

public class GestureManager {

	private static GestureManager instance=new GestureManager();

	private GestureOnTouchListener touch;

	private GestureChangedListener listener;

	private boolean isWatchGesture;

	private GestureManager(){

	}

	public static GestureManager getInstance(){
		return instance;
	}

	public void setDirectionBaseGesture(Gesture directionBaseGesture){
		touch.directionBaseGesture = directionBaseGesture;
	}

	public void reset(){
		isWatchGesture=true;
		touch=new GestureOnTouchListener();
		MyContext.getInstance().getTargetView().setOnTouchListener(touch);
	}



	public void setListener(GestureChangedListener listener){
		this.listener=listener;
	}

	public void setWatchGesture(boolean isWatchGesture){
		this.isWatchGesture=isWatchGesture;
	}

	private class GestureOnTouchListener implements View.OnTouchListener{

		private static final int DIRECT_NONE=-1;

		private static final int DIRECT_TOP_TO_BOTTOM=0;

		private static final int DIRECT_BOTTOM_TO_TOP=1;

		private static final int DIRECT_LEFT_TO_RIGHT=2;

		private static final int DIRECT_RIGHT_TO_LEFT=3;

		private static final float GESTURE_DISTANCE=30;

		private float originX=-1;

		private float originY=-1;

		private float x=-1;

		private float y=-1;

		private int currentDirection=DIRECT_NONE;

		private boolean isMoved;

		private Gesture directionBaseGesture;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true while not watching still consumes the event, so the view passes
			// nothing on, and none of the tracking state changes.
			if(!isWatchGesture){
				return true;
			}
			x=event.getX();
			y=event.getY();
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				originX=x;
				originY=y;
				isMoved=false;
				currentDirection=DIRECT_NONE;
				// Because the base is cleared here, a base set through setDirectionBaseGesture
				// filters only the moves of the press that is in progress.
				directionBaseGesture = null;
				break;
			case MotionEvent.ACTION_UP:
				// After any swipe the release reports nothing, so only a press that never moved
				// becomes a click.
				if(!isMoved){
					getGesture();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				currentDirection=getDirection();
				if(currentDirection!=DIRECT_NONE){
					isMoved=true;
					getGesture();
				}
				break;
			}

			return true;
		}

		private int getDirection(){
			int direction=DIRECT_NONE;
			float xDis=x-originX;
			float yDis=y-originY;
			// Example: origin (100,100) and point (140,110) give xDis 40, which exceeds 30 and
			// beats yDis 10, so the direction is left to right; at (120,120) neither distance
			// exceeds 30 and the direction stays none.
			if(Math.abs(xDis)>GESTURE_DISTANCE||Math.abs(yDis)>GESTURE_DISTANCE){
				if(Math.abs(xDis)>Math.abs(yDis)){
					direction=xDis>0?DIRECT_LEFT_TO_RIGHT:DIRECT_RIGHT_TO_LEFT;
				}else{
					direction=yDis>0?DIRECT_TOP_TO_BOTTOM:DIRECT_BOTTOM_TO_TOP;
				}
			}
			return direction;
		}

		private void getGesture(){
			Gesture g=new Gesture();
			g.setL(originX);
			g.setT(originY);
			g.setR(x);
			g.setB(y);
			String type=null;
			switch(currentDirection){
			case DIRECT_NONE:
				type=Gesture.TYPE_CLICK;
				break;
			case DIRECT_TOP_TO_BOTTOM:
				type=Gesture.TYPE_T_TO_B_MOVE;
				break;
			case DIRECT_BOTTOM_TO_TOP:
				type=Gesture.TYPE_B_TO_T_MOVE;
				break;
			case DIRECT_LEFT_TO_RIGHT:
				type=Gesture.TYPE_L_TO_R_MOVE;
				break;
			case DIRECT_RIGHT_TO_LEFT:
				type=Gesture.TYPE_R_TO_L_MOVE;
				break;
			}

			g.setType(type);
			// A click always passes. A swipe is dropped only when a base gesture exists, has the
			// same type and isIn holds for the two boxes.
			if (directionBaseGesture == null
					|| g.getType() == Gesture.TYPE_CLICK
					|| (directionBaseGesture.getType()!=g.getType())
					|| (directionBaseGesture.getType()==g.getType()
					&& !DimensionTool.getInstance().isIn(g.getL(), g.getT(), g.getR(), g.getB(),
							directionBaseGesture.getL(), directionBaseGesture.getT(), directionBaseGesture.getR(), directionBaseGesture.getB()))) {
				if (listener!= null)
					listener.onGestureChanged(g);
			}
			// Moving the origin to the current point measures the next move from here, so each
			// further step of more than 30 units reports again.
			originX=x;
			originY=y;
		}
	}

	public interface GestureChangedListener{
		public void onGestureChanged(Gesture gesture);
	}

}
