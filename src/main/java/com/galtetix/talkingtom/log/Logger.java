/*
 * Records one play session in memory, then saves and uploads it. init builds the session with a
 * "basic" scene and loads the config, and logEnter stamps the session details. The logEnterScene,
 * logLeaveScene and logAction calls build up per-scene times and action counts. save maps names
 * through the config and writes the session as an XML file named by its open time. send merges the
 * saved files, turns their times into seconds, encrypts the combined XML and posts it. init must
 * run before every other method, because they all use data, scenes, actions or config.
 */
package com.galtetix.talkingtom.log;

import android.util.Base64;

import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.log.bean.action;
import com.galtetix.talkingtom.log.bean.mutiActiveDataCollect;
import com.galtetix.talkingtom.log.bean.play;
import com.galtetix.talkingtom.log.bean.scene;
import com.galtetix.talkingtom.util.FileTool;
import com.galtetix.talkingtom.util.MD5;
import com.galtetix.talkingtom.util.NetTool;
import com.galtetix.talkingtom.util.StringTool;
import com.galtetix.talkingtom.util.XmlToolW3CAndroid;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

public class Logger {
	private static Logger instance = new Logger();

	private static final String LOG_DIR = MyContext.getInstance().getFileDir()
			+ "log/";

	/**
	 * Stays null if opening or parsing the config asset throws IOException in init.
	 */
	private LogConfig config;

	private play data;

	private List<scene> scenes;

	/**
	 * Points at the basic scene's action list, so logAction counts every action under "basic",
	 * whatever scene is current.
	 */
	private List<action> actions;

	private Logger() {

	}

	public static Logger getInstance() {
		return instance;
	}

	public void init() {
		data = new play();
		scenes = data.getSceneList();
		scene s = new scene();
		s.setSceneName("basic");
		scenes.add(s);
		actions = s.getActionList();  //基本场景下的动作
		try {
			config = (LogConfig) XmlToolW3CAndroid.getInstance().toBean(
					MyContext.getInstance().getContext().getAssets()
							.open("configs/log_config.xml"), LogConfig.class,
					null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileTool.getInstance().mkdirs(LOG_DIR);
	}

	public void logEnter() {
		data.setMobileType("0201");
		data.setVersion("020101");
		data.setOpenTime(System.currentTimeMillis());
		data.setMobileCode(MD5.getMD5Str(MyContext.getInstance()
				.getDeviceId()));
	}

	public void save() {
		if (data == null)
			return;
		List<scene> scenes = data.getSceneList();
		long total = 0;
		for (scene s : scenes) {  //当前用户使用的场景
			total += s.getTotalTime();  //在该场景停留的时间
			// The basic scene's real time is already in total before it is overwritten. Its value
			// of -1000 becomes -1 after send divides by 1000, and send then strips that tag out.
			if (s.getSceneName().equals("basic")) {  //进入游戏后的基本场景，基本场景在日志上传时将totalTime设为-1
				s.setTotalTime(-1000);
			}
		}
		data.setUseTime(total);  //设置总使用时间
		for (scene s : data.getSceneList()) { //play里面的scene
			// An action whose key has no mapping gets a null name and is dropped. The drops are
			// collected in tmp and removed after the loop, because removing inside the for-each
			// would throw ConcurrentModificationException.
			s.setSceneName(config.getSceneValue(s.getSceneName()));
			List<action> actions = s.getActionList(); //scene里面的动作
			List<action> tmp = new ArrayList<action>(); //待删除的临时列表
			for (action a : actions) {
				a.setActionName(config.getActionValue(a.getActionName()));
				if (StringTool.isNull(a.getActionName())) {
					tmp.add(a);
				}
			}
			if (!tmp.isEmpty()) {
				actions.removeAll(tmp);
			}
		}
		FileTool.getInstance().writeData(
				LOG_DIR + data.getOpenTime() + ".log",
				XmlToolW3CAndroid.getInstance().toXml(data).getBytes());
	}

	public void send() {
		File dir = new File(LOG_DIR);
		File[] fs = dir.listFiles();
		// Nothing is sent when the directory can't be listed or holds too few files. For example,
		// with minSendSize 3 and two saved logs, send returns here.
		if (fs == null || fs.length < config.getMinSendSize())
			return;
		mutiActiveDataCollect log = new mutiActiveDataCollect();
		for (File f : fs) {
			play p = (play) XmlToolW3CAndroid.getInstance().toBean(
					f.getAbsolutePath(), play.class, null);
			if (p == null) // 解析日志文件失败时直接跳过
				continue;
			// Saved times are in milliseconds and are divided down to whole seconds, so 125400
			// becomes 125.
			p.setOpenTime(p.getOpenTime() / 1000);
			p.setUseTime(p.getUseTime() / 1000);
			for (scene s : p.getSceneList()) {
				s.setTotalTime(s.getTotalTime() / 1000);
			}
			log.getPlayList().add(p);
		}
		if (log.getPlayList().isEmpty())
			return;
		// Gives toXml the fields to write for scene and action objects. enterTimes and leaveTimes
		// are not in these lists.
		Map<Class<?>, List<String>> mapping = new HashMap<Class<?>, List<String>>();
		List<String> list = new ArrayList<String>();
		list.add("sceneName");
		list.add("totalTime");
		list.add("actionList");
		mapping.put(scene.class, list);
		list = new ArrayList<String>();
		list.add("actionName");
		list.add("playTimes");
		mapping.put(action.class, list);
		String xml = XmlToolW3CAndroid.getInstance().toXml(log, mapping);
		xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml;
		xml = xml.replace("<totalTime>-1</totalTime>", "");
		// Removes scenes' empty action lists from the payload.
		xml = xml.replace("<actionList></actionList>", "");
		byte[] data = encrypt(xml);
		NetTool net = new NetTool();
		// Each of the three callbacks clears the saved log files.
		net.addListener(new NetTool.NetToolListener() {
			
			@Override
			public void netOperationSuccess(byte[] result) {
				FileTool.getInstance().deleteFiles(LOG_DIR, null);
			}
			
			@Override
			public void netOperationFail() {
				FileTool.getInstance().deleteFiles(LOG_DIR, null);
			}
			
			@Override
			public void netError() {
				FileTool.getInstance().deleteFiles(LOG_DIR, null);
			}
		});
		net.sendData(config.getAddress(), data);
	}

	/**
	 * Encrypts the text's bytes with an RSA public key and PKCS1 padding, in 102-byte chunks. Each
	 * chunk's ciphertext is appended in order, and the whole result is Base64 encoded. For
	 * example, 250 bytes are split into chunks of 102, 102 and 46. Any exception makes the method
	 * return null.
	 */
	private byte[] encrypt(String text) {
		byte[] out = null;
		try {
			String pubKeyStr = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnpui6yYUYuoYOU/LeD/3sCvhV3ALN0fAbq179e7YScoeY1/t22P9j3sqR0vntT126/6g8AZhTb4bQtf6iyEPldbpJcacQkJGEQhBaJvMMk4sLy0IzHTeZZs4cf3elxMvctPYDljT5ntPC2XYkm4haYGIoyDH4syZI3gfCLxqYjQIDAQAB";
			byte[] pubKeyBytes = Base64.decode(pubKeyStr, Base64.DEFAULT);
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubKeyBytes);
			KeyFactory factory = KeyFactory.getInstance("RSA");
			PublicKey pubKey = factory.generatePublic(keySpec);
			int cryptSize = 102;
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);
			byte[] data = text.getBytes();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int index = 0;
			byte[] tmp = new byte[cryptSize];
			while (index < data.length) {
				// The final chunk gets a buffer of its exact size, so doFinal is never given
				// leftover bytes from the previous chunk.
				if (data.length - index <= cryptSize) {
					tmp = new byte[data.length - index];
				}
				System.arraycopy(data, index, tmp, 0, tmp.length);
				bos.write(cipher.doFinal(tmp));
				bos.flush();
				index += cryptSize;
			}
			out = bos.toByteArray();
			bos.close();
			out = Base64.encode(out, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return out;
	}

	/**
	 * Finds the action by name, or creates and appends it on first use, then bumps its count.
	 */
	public void logAction(String action) {
		action a = null;
		for (action _a : actions) {
			if (_a.getActionName().equals(action)) {
				a = _a;
				break;
			}
		}
		if (a == null) {
			a = new action();
			actions.add(a);
			a.setActionName(action);
		}
		a.addTime();
	}

	public void logEnterScene(String scene) {
		scene s = null;
		for (scene _s : scenes) {
			if (_s.getSceneName().equals(scene)) {
				s = _s;
				break;
			}
		}
		// The first entry to an unknown scene creates it; later entries reuse it and only record
		// another enter time.
		if (s == null) {
			s = new scene();
			scenes.add(s);
			s.setSceneName(scene);
		}
		s.enter();
	}

	public void logLeaveScene(String scene) {
		scene s = null;
		for (scene _s : scenes) {
			if (_s.getSceneName().equals(scene)) {
				s = _s;
				break;
			}
		}
		// Leaving a scene that was never entered is ignored.
		if (s == null) {
			return;
		}
		s.leave();
	}
}
