/*
 * Turns rapid left-right shaking on the accelerometer's x axis into a play of the poke_head_swing
 * animation. init must run before startWatch, since it creates the SensorManager, the listener and
 * the timestamp list that startWatch and reset use. Each event tracks the strongest x reading
 * since the sign last flipped. On each flip, that peak's time is recorded if the peak reached
 * MIN_X_DISTANCE, and CHECK_COUNT recorded times are then judged by their span.
 */
package com.galtetix.talkingtom.animation.accesensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.galtetix.talkingtom.animation.AnimationManager;
import com.galtetix.talkingtom.context.MyContext;

import java.util.ArrayList;
import java.util.List;

public class AcceSensorManager {
	
	private static AcceSensorManager instance=new AcceSensorManager();
	
	private static final float MIN_X_DISTANCE=2;
	
	private static final int MAX_DURATION=1300;
	
	private static final String ANIM_TYPE="poke_head_swing";
	
	private SensorEventListener sl;
	
	private SensorManager sm;
	
	private static final int CHECK_COUNT=10;
	
	private List<Long> flagTimes;
	
	private int FLAG_NEGATIVE=-1;
	
	private int FLAG_POSITIVE=1;
	
	private int FLAG_INIT=0;
	
	private int currentFlag;
	
	private float lastMaxX;
	
	private long lastMaxXTime;
	
	private AcceSensorManager(){
		
	}
	
	public static AcceSensorManager getInstance(){
		return instance;
	}
	
	public void init(){
		sm=(SensorManager) MyContext.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
		sl=new SensorEventListener() {
			
			@Override
			public void onSensorChanged(SensorEvent event) {
				float vx=event.values[0];
				// Zero counts as positive, so the sign flips only when vx drops below zero or
				// climbs back to zero or above.
				int flag=vx>=0?FLAG_POSITIVE:FLAG_NEGATIVE;
				if(flag!=currentFlag){//与上一次标签不一样
					if(lastMaxX>=MIN_X_DISTANCE)
					flagTimes.add(lastMaxXTime);
					lastMaxX=0;
					currentFlag=flag;
				}else{//与上一次标签一样
					if(Math.abs(vx)>lastMaxX){
						lastMaxX=Math.abs(vx);
						lastMaxXTime=System.currentTimeMillis();
					}
				}
				if(flagTimes.size()==CHECK_COUNT){
					if(check()){
						AnimationManager.getInstance().playAnimType(ANIM_TYPE);
					}
					reset();
				}
				
			}
			private boolean check() {
				// Example: ten peaks stamped from 1000 to 2200 ms span 1200, which is within 1300,
				// so the animation plays; 1000 to 2400 would not, and both cases are then reset.
				return flagTimes.get(flagTimes.size()-1)-flagTimes.get(0)<=MAX_DURATION;
			}
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				
			}
		};
		
		
		
		flagTimes=new ArrayList<Long>();
	}
	
	public void startWatch(){
		reset();
		sm.registerListener(sl, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}
	
	public void stopWatch(){
		sm.unregisterListener(sl);
	}

	private void reset(){
		flagTimes.clear();
		// FLAG_INIT matches neither sign, so the first event after a reset always takes the flip
		// branch; it records nothing because lastMaxX is 0.
		currentFlag=FLAG_INIT;
		lastMaxX=0;
	}

}
