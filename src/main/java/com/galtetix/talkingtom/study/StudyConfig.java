/*
 * Holds the study settings that StudyActivity reads from study_config.xml: the animation type
 * names for each quiz event, the background audio asset name without its .wav suffix, and the
 * question entries. Each Entry pairs a drawable field name with a string field name, which the
 * activity later replaces with the resolved text through setRightChoice.
 */
package com.galtetix.talkingtom.study;

import java.util.ArrayList;
import java.util.List;

public class StudyConfig
{
	private String animEnter;
	
	public String getAnimEnter()
	{
		return animEnter;
	}
	
	private String animLeave;
	
	public String getAnimLeave()
	{
		return animLeave;
	}
	
	private String animCorrect;
	
	public String getAnimCorrect()
	{
		return animCorrect;
	}
	
	private String animIncorrect;
	
	public String getAnimIncorrect()
	{
		return animIncorrect;
	}
	
	private String animWin;
	
	public String getAnimWin()
	{
		return animWin;
	}
	
	private String animLose;
	
	public String getAnimLose()
	{
		return animLose;
	}
	
	private String animSad;
	
	public String getAnimSad()
	{
		return animSad;
	}
	
	private String audioBg;
	
	public String getAudioBg()
	{
		return audioBg;
	}
	
	private List<Entry> entries = new ArrayList<Entry>();
	
	/**
	 * Returns the live list, which the activity edits in place and keeps as originalEntries.
	 */
	public List<Entry> getEntries()
	{
		return entries;
	}
	
	public static class Entry
	{
		private String image;
		
		public String getImage()
		{
			return image;
		}
		
		private String rightChoice;
		
		public String getRightChoice()
		{
			return rightChoice;
		}
		
		public void setRightChoice(String _rightChoice)
		{
			this.rightChoice = _rightChoice;
		}
	}
}
