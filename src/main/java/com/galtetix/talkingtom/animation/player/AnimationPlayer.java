/*
 * Plays a frame animation on an ImageView by posting one Runnable per configured item to the
 * shared handler, each delayed by the summed durations of the items before it, counted from when
 * start was called. Each runnable decodes the frame's JPEG, makes it the view's background,
 * recycles the previous bitmap, reports the frame to the listener and may start a WAV from assets.
 * The last item also schedules a finish callback. hideFramesTemporary drops a range of items until
 * stop cancels pending runnables, releases the latest audio player and restores the full list from
 * backupItems.
 */
package com.galtetix.talkingtom.animation.player;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.widget.ImageView;

import com.galtetix.talkingtom.animation.player.PlayerConfig.Item;
import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.util.OtherTool;
import com.galtetix.talkingtom.util.StringTool;

import java.util.ArrayList;
import java.util.List;

public class AnimationPlayer {
	private AnimationPlayerListener listener;
	/**
	 * The PlayerConfig's own list, not a copy, so hiding and restoring frames here also changes
	 * what the config holds.
	 */
	private List<Item> configItems;
	/**
	 * Snapshot of every item at construction; recoverFrames copies it back into configItems.
	 */
	private List<Item> backupItems;
	private MediaPlayer currentMp;
	private ImageView target;
	private Handler handler;
	private long startTime;
	private Bitmap lastBitmap;
	private List<Item> loadedItems;
	private List<Runnable> playingRunnables;
	private String type;
	private Runnable playFinishRunnable;
	/**
	 * Static, so it holds the frame most recently shown by any player instance, not only this one.
	 */
	private static Item currentItem; 
	public AnimationPlayer(PlayerConfig config){
		this.configItems = config.getItems();
		this.backupItems = new ArrayList<Item>();
		backupItems.addAll(configItems);
		// Type comes from the first item, so an empty config throws IndexOutOfBoundsException
		// here.
		this.type = configItems.get(0).getType();
		handler = MyContext.getInstance().getHandler();
		loadedItems = new ArrayList<PlayerConfig.Item>();
		playingRunnables = new ArrayList<Runnable>();
	}
	/**
	 * Removes indices from (inclusive) to to (exclusive): with 10 items, (2, 5) drops items 2, 3
	 * and 4. Nothing happens unless both indices are below the size. Items are collected first and
	 * removed afterwards because removing inside the index loop would shift later items. Call it
	 * before start, since start reads configItems to schedule frames.
	 */
	public void hideFramesTemporary(int from,int to){
		if(from < configItems.size() && to < configItems.size()){
			List<Item> hideItems = new ArrayList<PlayerConfig.Item>();
			for(int i=from;i<to;i++){
				hideItems.add(configItems.get(i));
			}
			for(Item item : hideItems){
				configItems.remove(item);
			}
		}
	}
	private void recoverFrames(){
		configItems.clear();
		configItems.addAll(backupItems);
	}
	public void start(ImageView target){
		this.target = target;
		playingRunnables.clear();
		playFinishRunnable = null;

		// Delays are measured from this instant, so time spent scheduling inside start is
		// subtracted rather than pushing frames back.
		startTime = System.currentTimeMillis();
		loadedItems.clear();
		start();
	}
	private void start() {
		for(int i=0;i<configItems.size();i++){
			final Item item = configItems.get(i);
			Runnable runnable = new Runnable() {
				public void run() {
					Bitmap bitmap = null;
					// Frames named by resName are read from assets; otherwise item.getFile() is
					// used as a path, both with ".jpg" appended.
					if(!StringTool.isNull(item.getResName())){
						bitmap = OtherTool.getBitmap(item.getResName() + ".jpg", MyContext.getInstance().getContext().getAssets());
					}else{
						bitmap = OtherTool.getBitmap(item.getFile() + ".jpg");
					}
					target.setBackgroundDrawable(new BitmapDrawable(MyContext.getInstance().getContext().getResources(), bitmap));
					// The old bitmap is recycled only after the view's background has been
					// replaced by the new one.
					if(lastBitmap != null){
						lastBitmap.recycle();
					}
					lastBitmap = bitmap;
					currentItem = item;
					if(listener != null){
						listener.onPlayFrame(AnimationPlayer.this, item.getResName(), configItems.indexOf(item));
					}
					if(item.isUncontrollable()){
						if(listener != null){
							listener.onPlayUncontrollable(AnimationPlayer.this);
						}
					}
					if(!StringTool.isNull(item.getAudioResName())){
						try{
				            // A new player for each audio frame, released on a background thread
				            // once playback completes, or at once if it fails to start.
				            currentMp = new MediaPlayer();
							AssetFileDescriptor afd = MyContext.getInstance().getContext().getAssets().openFd(item.getAudioResName() + ".wav");
				            currentMp.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),
				            		afd.getLength());
				            afd.close();
				            currentMp.prepare();
				        	currentMp.start();
				        	currentMp.setOnCompletionListener(new OnCompletionListener(){
								public void onCompletion(MediaPlayer mp) {
									final MediaPlayer mp_ = mp;
									new Thread(new Runnable(){
										public void run() {
											try{
												mp_.release();
											}catch(Exception e){
												e.printStackTrace();
											}
										}
									}).start();
								}
							});
						}catch (Exception e) {
							e.printStackTrace();
							currentMp.release();
						}
					}
					// The last-frame test uses the item's position at run time, so it depends on
					// configItems not changing while playing.
					if(configItems.indexOf(item) == (configItems.size()-1)){
						if(listener != null){
							playFinishRunnable = new Runnable(){
								public void run() {
									loadedItems.clear();
									listener.onPlayFinish(AnimationPlayer.this);
								}
							};
							// Fires when the last frame's duration ends: 300 + 150 = 450 ms after
							// start in the example below. It is only scheduled if a listener is
							// set when the last frame runs.
							handler.postDelayed(playFinishRunnable, getTimeFromStart(item) + item.getDuration() - System.currentTimeMillis() + startTime);
						}
					}					
				}
			};
			playingRunnables.add(runnable);
			handler.postDelayed(runnable, getTimeFromStart(item) - System.currentTimeMillis() + startTime);
		}
	}
	/**
	 * Sums the durations of the items before item: with durations 100, 200 and 150 ms, the third
	 * item starts at 300 and ends at 450. Items are compared by identity, and one not in the list
	 * gets the total of all durations.
	 */
	private int getTimeFromStart(Item item){
		int time = 0;
		for(int i=0;i<configItems.size();i++){
			Item it = configItems.get(i);
			if(it == item){
				break;
			}
			time += it.getDuration();
		}
		return time;
	}
	public void stop(){
		stopAnimation();
		stopAudios();
		recoverFrames();
	}
	private void stopAnimation(){
		for(Runnable runnable : playingRunnables){
			handler.removeCallbacks(runnable);
		}
		handler.removeCallbacks(playFinishRunnable);
	}
	/**
	 * Only the player from the latest audio frame is tracked; it is released on a separate thread
	 * after its completion listener is removed.
	 */
	private void stopAudios(){
		if(currentMp != null){
			final MediaPlayer mp = currentMp;
			currentMp.setOnCompletionListener(null);
			new Thread(new Runnable(){
				public void run() {
					try{
						mp.release();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	public void setListener(AnimationPlayerListener listener) {
		this.listener = listener;
	}
	public String getType(){
		return type;
	}
	public static Item getCurrentItem(){
		return currentItem;
	}
	public void destroy() {
	}
	/**
	 * Resource name of the first frame that carries audio, or null if none does.
	 */
	public String getAudioFrameRes(){
		String result = null;
		for(Item item : configItems){
			if(!StringTool.isNull(item.getAudioResName())){
				result = item.getResName();
				break;
			}
		}
		return result;
	}
	public String getAudioRes(){
		String result = null;
		for(Item item : configItems){
			if(!StringTool.isNull(item.getAudioResName())){
				result = item.getAudioResName();
				break;
			}
		}
		return result;
	}
	/**
	 * Null when index is at or past the end; a negative index throws.
	 */
	public String getFrameRes(int index){
		String result = null;
		if(index < configItems.size()){
			Item item = configItems.get(index);
			result = item.getResName();
		}
		return result;
	}
	/**
	 * Position of the first item whose resName equals frameRes, or -1; an item with a null resName
	 * throws NullPointerException.
	 */
	public int getFrameIndex(String frameRes){
		int index = -1;
		for(Item item : configItems){
			if(item.getResName().equals(frameRes)){
				index = configItems.indexOf(item);
				break;
			}
		}
		return index;
	}
	/**
	 * All three callbacks run on the thread of MyContext's handler, from the frame runnables.
	 */
	public interface AnimationPlayerListener{
		public void onPlayFinish(AnimationPlayer player);
		public void onPlayFrame(AnimationPlayer player,String frameRes,int index);
		public void onPlayUncontrollable(AnimationPlayer player);
	}
}
