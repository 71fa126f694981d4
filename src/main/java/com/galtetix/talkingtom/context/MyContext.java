/*
 * Singleton holding app-wide state: the Context, Application, Activity, a main Handler, the screen
 * size, the loaded config and the files directory. init must run before anything else: it loads
 * context_config.xml, measures the screen, builds fileDir, starts the avatar, animation, video,
 * logger and ad managers, and then compares the stored version file with the config version.
 * setLayout picks a layout by name through R reflection and rescales each listed view from
 * base-dimension XML files. The first-enter markers, the device id and the version are all stored
 * as files under fileDir.
 */
package com.galtetix.talkingtom.context;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtetix.talkingtom.ad.AdManager;
import com.galtetix.talkingtom.animation.AnimationManager;
import com.galtetix.talkingtom.avatar.Avatar;
import com.galtetix.talkingtom.avatar.AvatarManager;
import com.galtetix.talkingtom.function.FunctionManager;
import com.galtetix.talkingtom.layout.ViewDesc;
import com.galtetix.talkingtom.layout.ViewDescs;
import com.galtetix.talkingtom.log.Logger;
import com.galtetix.talkingtom.util.DeviceTool;
import com.galtetix.talkingtom.util.FileTool;
import com.galtetix.talkingtom.util.StringTool;
import com.galtetix.talkingtom.util.XmlToolW3CAndroid;
import com.galtetix.talkingtom.video.Videokit;
import com.galtetix.talkingtom4.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 上下文,公用变量
 *
 */
public class MyContext {
	
	/**
	 * File name under fileDir where getDeviceId caches the id after it is first worked out.
	 */
	private static final String DEVICE_INFO="device.info";
	
	/**
	 * 设置血量消息
	 */
	public static final int MSG_TYPE_SET_BLOOD=0;
	
	private static MyContext instance=new MyContext();
	
	private Context context;
	private Application app;
	private Activity activity;
	private Handler handler;
	/**
	 * 文件存储目录
	 */
	private String fileDir;
	/**
	 * 屏幕宽度
	 */
	private int screenWidth;
	/**
	 * 屏幕高度
	 */
	private int screenHeight;
	
	/**
	 * 目标view
	 */
	private ImageView targetView;
	
	private ContextConfig config;
	
	private MyContext() {
	}
	
	public static MyContext getInstance() {
		return instance;
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	public void init(Context context,Application app,Activity activity) {
		this.context=context;
		this.app=app;
		this.activity=activity;
		// The no-argument Handler binds to the calling thread's Looper, so init must run on a
		// thread that has one; gotoMove posts its retries here.
		handler=new MyHandler();
		
		try {
			// If this read throws an IOException it is only printed and config stays null, while
			// checkVersion and adjustViewDimen later read from config.
			config=(ContextConfig) XmlToolW3CAndroid.getInstance().toBean(context.getAssets().open("configs/context_config.xml"), ContextConfig.class, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		DeviceTool.getInstance().init(context);
		int[] size=DeviceTool.getInstance().getScreenSize(activity);
		// size[0] is used as the width and size[1] as the height.
		screenWidth=size[0];
		screenHeight=size[1];
		DisplayMetrics dm=new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The trailing slash lets callers append file names such as "version" directly.
		fileDir="/data/data/"+app.getPackageName()+"/files/";
		
		AvatarManager.getInstance().init();
		
		AnimationManager.getInstance().init();
		
		Videokit.getInstance().init();
		
		Logger.getInstance().init();
		Logger.getInstance().logEnter();
		// Logger.send runs on its own thread, so init does not wait for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				  Logger.getInstance().send();
			}
		}).start();
		
		// The directory has to exist before checkVersion writes the version file into it.
		new File(fileDir).mkdirs();
		
		AdManager.getInstance().init();
		// Must come after config has loaded and fileDir has been set, because it uses both.
		checkVersion();
		
	}
	
	/**
	 * 检测版本
	 */
	private void checkVersion(){
		String verFile=fileDir+"version";
		// newVersion stays true when the file is missing, when its content is not an integer (the
		// NumberFormatException is caught), or when the number differs from the config version.
		boolean newVersion=true;
		try {
			if(FileTool.getInstance().isFileExist(verFile)&&Integer.valueOf(new String(FileTool.getInstance().readContent(verFile)))==config.getVersion()) {
				newVersion=false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		//有新版本
		if(newVersion) {
			// Example: the stored "3" and a config version of 4 rewrite the file as "4" and delete
			// the three first-enter markers, so each isFirstEnter method returns true once more.
			FileTool.getInstance().writeData(verFile, (""+config.getVersion()).getBytes());
			FileTool.getInstance().deleteFiles(fileDir+"first_enter_main", null);
			FileTool.getInstance().deleteFiles(fileDir+"first_enter_milk", null);
			FileTool.getInstance().deleteFiles(fileDir+"first_enter_study", null);
		}
	}
	
	public void watchGesture() {
		AnimationManager.getInstance().watchGesture();
	}
	
	public void setTargetView(ImageView targetView) {
		this.targetView=targetView;
	}
	
	public ImageView getTargetView() {
		return targetView;
	}

	public void setLayout(Activity activity,String type){
		try {
			// type must match a field name in R.layout, for example "main" gives R.layout.main; an
			// unknown name throws, and the exception is only printed.
			int layoutId=R.layout.class.getField(type).getInt(null);
			activity.setContentView(layoutId);
			adjustViewDimen(activity, type);
			if(type.equals("main")){
				// For "main", four more base-dimen files are applied to views looked up in the
				// same activity.
				adjustViewDimen(activity, "capture_dialog");
				adjustViewDimen(activity, "capture_transform");
				adjustViewDimen(activity, "help");
				adjustViewDimen(activity, "recommend");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void adjustViewDimen(Activity activity,String type)throws Exception{
		// Reads configs/layout/<type>_base_dimen.xml. Each desc id must name an R.id field, and
		// the view's params must be RelativeLayout.LayoutParams; otherwise the exception goes up
		// to setLayout.
		ViewDescs data=(ViewDescs) XmlToolW3CAndroid.getInstance().toBean(context.getAssets().open("configs/layout/"+type+"_base_dimen.xml"), ViewDescs.class, null);
		List<ViewDesc> descs=data.getDescs();
		for(ViewDesc desc:descs){
			View view=activity.findViewById(R.id.class.getField(desc.getId()).getInt(null));
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) view.getLayoutParams();
			// 1.0* forces double math so the scale ratio is not cut down by integer division.
			// Example: screenWidth 1080, baseWidth 720 and x 100 give 1.5*100 = 150 px. Heights
			// scale on their own, so the proportions can change.
			lp.leftMargin=(int) (1.0*screenWidth/config.getBaseWidth()*desc.getX());
			lp.topMargin=(int) (1.0*screenHeight/config.getBaseHeight()*desc.getY());
			lp.width=(int) (1.0*screenWidth/config.getBaseWidth()*desc.getWidth());
			lp.height=(int) (1.0*screenHeight/config.getBaseHeight()*desc.getHeight());
			view.setLayoutParams(lp);
		}
	}
	
	public ContextConfig getConfig() {
		return config;
	}
	
	public Avatar getAvatar() {
		return AvatarManager.getInstance().getAvatar();
	}
	
	public Context getContext() {
		return context;
	}
	
	public Application getApp() {
		return app;
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	public int getScreenWidth() {
		return screenWidth;
	}
	
	public int getScreenHeight() {
		return screenHeight;
	}
	
	public void destroy() {
		AvatarManager.getInstance().destroy();
		AnimationManager.getInstance().destroy();
		FunctionManager.getInstance().destroy();
		Logger.getInstance().save();
	}
	
	/**
	 * Only finishes cur, which brings back whichever activity lies below it in the task.
	 */
	public void backToMainActivity(Activity cur) {
		cur.finish();
	}
	
	/**
	 * 获取文件存放目录
	 */
	public String getFileDir() {
		return fileDir;
	}
	
	public boolean isFirstEnterMain() {
		// Returns true only while the marker file is absent and then creates it, so the next call
		// returns false; checkVersion deletes the marker on a version change. If createNewFile
		// fails, the next call returns true again.
		boolean enterMain=true;
		File f=new File(fileDir+"first_enter_main");
		if(f.exists())
			enterMain=false;
		else{
			try {
				f.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return enterMain;
	}
	
	public boolean isFirstEnterStudy() {
		// Same marker-file pattern as isFirstEnterMain, using first_enter_study.
		boolean enterStudy=true;
		File f=new File(fileDir+"first_enter_study");
		if(f.exists())
			enterStudy=false;
		else{
			try {
				f.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return enterStudy;
	}
	
	public boolean isFirstEnterMilk() {
		// Same marker-file pattern as isFirstEnterMain, using first_enter_milk.
		boolean enterMilk=true;
		File f=new File(fileDir+"first_enter_milk");
		if(f.exists())
			enterMilk=false;
		else{
			try {
				f.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return enterMilk;
	}
	
	/**
	 * 获取正在运行的进程名
	 */
	public List<String> getRunningProcess(){
		List<String> result=new ArrayList<String>(); 
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
		// Collects only the processName of each entry that the ActivityManager reports.
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();  
		for (ActivityManager.RunningAppProcessInfo info : infos) {
			result.add(info.processName);
		}
		return result;
	}
	
	/**
	 * 等待锁屏解除后执行move
	 * @param move
	 */
	public void gotoMove(final Runnable move){
		// The first check runs on the caller's thread. While the keyguard restricts input, the
		// check is posted again every 500 ms on the handler, and move runs once it is unlocked.
		Runnable tmp = new Runnable() {
			
			@Override
			public void run() {
				KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
				if(mKeyguardManager.inKeyguardRestrictedInputMode()){
					handler.postDelayed(this, 500);
				}else{
					move.run();
				}
			}
		};
		tmp.run();
	}
	
	public String getDeviceId() {
		String deviceId=null;
		// Order: the cached file first, then the IMEI, then the MAC, then the current time plus a
		// random long; the long sum can wrap to a negative number, which is still used as the
		// text.
		byte[] data=FileTool.getInstance().readContent(fileDir+DEVICE_INFO);
		if(data!=null&&data.length>0) {
			deviceId=new String(data);
		}else {
			deviceId=DeviceTool.getInstance().getImei();
			if(StringTool.isNull(deviceId)) {
				deviceId=DeviceTool.getInstance().getMac();
				if(StringTool.isNull(deviceId)) {
					deviceId=""+(System.currentTimeMillis()+new Random().nextLong());
				}
			}
			// Caching the id means every later call returns the same value from the file.
			FileTool.getInstance().writeData(fileDir+DEVICE_INFO, deviceId.getBytes());
		}
		return deviceId;
	}
	
	/**
	 * Being a static nested class, it holds no reference to an enclosing MyContext.
	 */
	private static class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TYPE_SET_BLOOD:
				break;
			}
		}
	}
}
