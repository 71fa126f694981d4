/*
 * Singleton that loads the ad configuration from assets and builds one 320x50 Domob banner view
 * with the configured publisher ID. addMobiSageAdBanner then places that single view in any
 * container it is given, so init must have succeeded first.
 */
package com.galtetix.talkingtom.ad;

import android.view.ViewGroup;

import cn.domob.android.ads.DomobAdView;

import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.util.XmlToolW3CAndroid;

public class AdManager {
	private static AdManager instance = new AdManager();

	public static AdManager getInstance() {
		return instance;
	}

	private AdConfig config;
	private AdManager() {
	}

	private DomobAdView adv;

	public void init() {
		try {
			config = (AdConfig) XmlToolW3CAndroid
					.getInstance()
					.toBean(
							MyContext.getInstance().getContext().getAssets()
									.open("configs/ad_config.xml"),
							AdConfig.class, null);

			adv = new DomobAdView(MyContext.getInstance().getActivity(), config
					.getDomobPublisherId(), "320x50");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addMobiSageAdBanner(ViewGroup view) {
		// An Android view can have only one parent, so the banner is detached from its current
		// container before it is added; calling this again with another container moves the banner
		// there.
		if (adv.getParent() != null) {
			ViewGroup father = (ViewGroup) adv.getParent();
			father.removeView(adv);
		}
		view.addView(adv);
	}

	public void destroyMobiSageAdBanner() {

	}
}
