/*
 * Holds app and publisher identifiers for several ad networks and exposes them only through
 * getters. AdManager obtains an instance by passing configs/ad_config.xml to
 * XmlToolW3CAndroid.toBean.
 */
package com.galtetix.talkingtom.ad;

public class AdConfig {
	private String youmiAppId;

	private String youmiAppSec;

	private String mobiSagePublisherId;
	
	private String adGroupPublisherId;
	
	private String domobPublisherId;

	public String getYoumiAppId() {
		return youmiAppId;
	}

	public String getYoumiAppSec() {
		return youmiAppSec;
	}

	public String getMobiSagePublisherId() {
		return mobiSagePublisherId;
	}

	public String getAdGroupPublisherId() {
		return adGroupPublisherId;
	}

	public String getDomobPublisherId() {
		return domobPublisherId;
	}
}
