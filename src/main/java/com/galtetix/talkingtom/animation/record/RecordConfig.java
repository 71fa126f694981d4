/*
 * Holds the speech-detection settings RecordPlayer.init reads from configs/record_config.xml:
 * entries keyed by a prefix of the OS release and by device model, each with low and high decibel
 * bounds and a volume factor. Every matching version entry applies in turn, so the last wins, and
 * a matching device entry then overrides it.
 */
package com.galtetix.talkingtom.animation.record;

import java.util.ArrayList;
import java.util.List;

public class RecordConfig {
	private List<Version> versions;
	private List<Device> devices;
	public RecordConfig(){
		versions = new ArrayList<RecordConfig.Version>();
		devices = new ArrayList<RecordConfig.Device>();
	}
	public List<Version> getVersions() {
		return versions;
	}
	public List<Device> getDevices(){
		return devices;
	}
	public static class Version{
		private String version;
		private int low;
		private int high;
		private int voiceVolumn;
		public String getVersion() {
			return version;
		}
		public int getLow() {
			return low;
		}
		public int getHigh() {
			return high;
		}
		public int getVoiceVolumn() {
			return voiceVolumn;
		}
	}
	public static class Device{
		/**
		 * Compared with the lower-cased Build.MODEL by equals, so it must be written in lower
		 * case.
		 */
		private String device;
		private int low;
		private int high;
		private int voiceVolumn;
		public String getDevice() {
			return device;
		}
		public int getLow() {
			return low;
		}
		public int getHigh() {
			return high;
		}
		public int getVoiceVolumn() {
			return voiceVolumn;
		}
	}
}
