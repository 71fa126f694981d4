/*
 * A picture quiz screen. It reads StudyConfig from configs/study_config.xml, turns each entry's
 * right-choice resource name into display text, and then runs rounds of ten questions drawn from
 * the entries. Each question shows an entry image and three text choices: the right answer plus
 * two answers taken from other entries. A tap, or a countdown that runs out, ends the question.
 * The animation listener set in onResume calls nextEntry once the correct or incorrect animation
 * finishes. The score, the remaining entries and the pending handler callbacks are shared state
 * that start, nextEntry, onClick, stopRemind and leave reset or cancel.
 */
package com.galtetix.talkingtom.study;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtetix.talkingtom.WelcomeActivity;
import com.galtetix.talkingtom.ad.AdManager;
import com.galtetix.talkingtom.animation.Animation;
import com.galtetix.talkingtom.animation.AnimationManager;
import com.galtetix.talkingtom.animation.AnimationManager.AnimationManagerListener;
import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.log.Logger;
import com.galtetix.talkingtom.study.StudyConfig.Entry;
import com.galtetix.talkingtom.util.OtherTool;
import com.galtetix.talkingtom.util.XmlToolW3CAndroid;
import com.galtetix.talkingtom4.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StudyActivity extends Activity implements OnClickListener
{
	/**
	 * Right and wrong choices both get white text, so only the background images below tell them
	 * apart.
	 */
	private static final int DEFAULT_COLOR = Color.BLACK;
	private static final int RIGHT_COLOR = Color.WHITE;
	private static final int WRONG_COLOR = Color.WHITE;
	
	private static final int DEFAULT_IMG = R.drawable.study_option_default;
	private static final int RIGHT_IMG = R.drawable.study_option_right;
	private static final int WRONG_IMG = R.drawable.study_option_wrong;
	/**
	 * There are three choice views, so getChoices builds two other answers plus the right one.
	 */
	private static final int[] CHOICE_TEXT_IDS = new int[] {R.id.choice1, R.id.choice2, R.id.choice3};
	
	/**
	 * Questions per round. The config must hold at least this many entries, or prepareEntries
	 * calls random.nextInt(0), which throws.
	 */
	private static final int MAX_ENTRY_COUNT = 10;
	
	/**
	 * Indexed by rightCount, which runs from 0 to 10 in a ten-question round, so there is one
	 * image per possible score.
	 */
	private static final int[] RIGHT_NUMBER_IMG = new int[] {R.drawable.study_n_0, R.drawable.study_n_1, R.drawable.study_n_2, R.drawable.study_n_3, R.drawable.study_n_4, R.drawable.study_n_5, R.drawable.study_n_6, R.drawable.study_n_7, R.drawable.study_n_8, R.drawable.study_n_9, R.drawable.study_n_10};
	
	private static final int WIN_RIGHT_COUNT = 8;
	
	/**
	 * While the start button waits, the enter animation replays every 15 s.
	 */
	private static final int KNOCK_INTERVAL = 15*1000;
	
	/**
	 * The countdown starts 15 s after a question appears, then shows one of five images per second
	 * before the quiz moves on.
	 */
	private static final int REMIND_DEADLINE = 15*1000;
	private static final int REMIND_INTERVAL = 1*1000;
	private static final int[] REMIND_IMGS = new int[] {R.drawable.countdown_5, R.drawable.countdown_4, R.drawable.countdown_3, R.drawable.countdown_2, R.drawable.countdown_1};
	/**
	 * Holds every callback that remind posts, so stopRemind can cancel them all.
	 */
	private List<Runnable> remindRunnables = new ArrayList<Runnable>();
	
	/**
	 * Set on the audio thread and released in onPause on the UI thread.
	 */
	private volatile MediaPlayer mp;
	private volatile boolean isPaused;
	private StudyConfig config;
	/**
	 * Resolved right answers of all entries; getChoices draws the other options from this pool.
	 */
	private List<String> originalChoices;
	private List<Entry> originalEntries;
	/**
	 * The current round's unanswered entries; nextEntry removes one per question.
	 */
	private List<Entry> entries;
	
	private Entry currentEntry;
	private int rightCount;
	
	private Runnable knockRunnable;
	
	private boolean isFirstEnter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Without the shared context nothing can be loaded, so the screen hands over to
		// WelcomeActivity.
		if (MyContext.getInstance().getContext() == null)
		{
			finish();
			startActivity(new Intent(StudyActivity.this, WelcomeActivity.class));
			return;
		}
		
		MyContext.getInstance().setLayout(this, "study");
		
		try
		{
			config = (StudyConfig) XmlToolW3CAndroid.getInstance().toBean(MyContext.getInstance().getContext().getAssets().open("configs/study_config.xml"), StudyConfig.class, null);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		List<Entry> entries = config.getEntries();
		try
		{
			for (Entry entry : entries)
			{
				// The config stores an R.string field name, and reflection turns it into the shown
				// text. One bad name stops the loop for all later entries, because the try wraps
				// the whole loop.
				entry.setRightChoice(MyContext.getInstance().getContext().getResources().getString(R.string.class.getField(entry.getRightChoice()).getInt(null)));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		originalChoices = new ArrayList<String>();
		// This is the config's own list, not a copy, so the resolved choices set above are kept.
		originalEntries = config.getEntries();
		this.entries = new ArrayList<Entry>();
		for (Entry entry : originalEntries)
		{
			// Collected after resolving, so these are display strings that can be compared with
			// TextView text in onClick.
			originalChoices.add(entry.getRightChoice());
		}
		prepareEntries();
		
		findViewById(R.id.home).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				leave();
			}
		});
		AnimationManager.getInstance().setCurrentTheme("study");
		MyContext.getInstance().setTargetView((ImageView) findViewById(R.id.coreImg));
		// On a first visit the help overlay is shown, and closing it calls start; otherwise the
		// runnable posted in onResume calls start.
		isFirstEnter = MyContext.getInstance().isFirstEnterStudy();
		if (isFirstEnter)
		{
			findViewById(R.id.hintRoot).setVisibility(View.VISIBLE);
			findViewById(R.id.hintBg).setBackgroundDrawable(new BitmapDrawable(MyContext.getInstance().getContext().getResources(), OtherTool.getBitmap(MyContext.getInstance().getContext(), R.drawable.help_study)));
			findViewById(R.id.close).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					isFirstEnter = false;
					
					findViewById(R.id.hintBg).setBackgroundDrawable(null);
					findViewById(R.id.hintRoot).setVisibility(View.GONE);
					
					start();
				}
			});
		}
		
		AdManager.getInstance().addMobiSageAdBanner((ViewGroup) findViewById(R.id.mobiSage));
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		isPaused = false;
		
		AnimationManager.getInstance().setListener(new AnimationManagerListener()
		{
			@Override
			public void onPreAnimation(Animation _anim)
			{
			}
			
			@Override
			public void onPostAnimation(Animation _anim)
			{
				// Only the end of an answer animation advances the quiz, so the feedback plays in
				// full before the next question.
				if (_anim.getType().equals(config.getAnimCorrect()) || _anim.getType().equals(config.getAnimIncorrect()))
				{
					nextEntry();
				}
			}
		});
		
		MyContext.getInstance().gotoMove(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.getInstance().logEnterScene("study");
				
				// The background track is prepared off the UI thread and loops until onPause
				// releases it, or releases itself if onPause came first.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							AssetFileDescriptor afd = StudyActivity.this.getAssets().openFd(config.getAudioBg()+".wav");
							mp = new MediaPlayer();
			                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			                afd.close();
			                mp.prepare();
			                mp.start();
			                mp.setLooping(true);
			                if (isPaused)
			                {
			                	mp.release();
			                }
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}).start();
				
				if (!isFirstEnter)
				{
					start();
				}
			}
		});
	}

	@Override
	protected void onPause()
	{
		AnimationManager.getInstance().stopCurrentAnim();
		isPaused = true;
		
		try
		{
			// The catch also absorbs the case where the audio thread has not yet created mp.
			mp.release();
			Thread.sleep(500);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		super.onPause();
		
		Logger.getInstance().logLeaveScene("study");
		
		// Pending handler callbacks are removed so that no knock or countdown fires while the
		// screen is paused.
		stopKnock();
		stopRemind();
	}
	
	/**
	 * Resets to the start screen, begins the knock loop, zeroes the score and draws new entries.
	 * The start button then shows the question views and asks the first question.
	 */
	private void start()
	{
		findViewById(R.id.home).setVisibility(View.VISIBLE);
		findViewById(R.id.start).setVisibility(View.VISIBLE);
		findViewById(R.id.entry).setVisibility(View.INVISIBLE);
		findViewById(R.id.remainder).setVisibility(View.INVISIBLE);
		findViewById(R.id.remind).setVisibility(View.INVISIBLE);
		findViewById(R.id.choices).setVisibility(View.INVISIBLE);
		findViewById(R.id.result).setVisibility(View.INVISIBLE);
		findViewById(R.id.home).setClickable(true);
		
		findViewById(R.id.start).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				findViewById(R.id.start).setVisibility(View.INVISIBLE);
				findViewById(R.id.entry).setVisibility(View.VISIBLE);
				findViewById(R.id.remainder).setVisibility(View.VISIBLE);
				nextEntry();
				findViewById(R.id.choices).setVisibility(View.VISIBLE);
				stopKnock();
			}
		});
		
		knock();
		rightCount = 0;
		
		prepareEntries();
	}
	
	/**
	 * Each run plays the enter animation and reposts the runnable currently in knockRunnable after
	 * KNOCK_INTERVAL, so the loop lasts until stopKnock removes it.
	 */
	private void knock()
	{
		knockRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				AnimationManager.getInstance().playAnimType(config.getAnimEnter());
				MyContext.getInstance().getHandler().postDelayed(knockRunnable, KNOCK_INTERVAL);
			}
		};
		MyContext.getInstance().getHandler().post(knockRunnable);
	}
	
	private void stopKnock()
	{
		MyContext.getInstance().getHandler().removeCallbacks(knockRunnable);
	}
	
	/**
	 * Samples without replacement: it removes a random index from a shallow copy ten times, so no
	 * position is picked twice. For example, with 12 entries, 2 stay unused in a round.
	 */
	private void prepareEntries()
	{
		List<Entry> copies = new ArrayList<Entry>();
		for (Entry entry : originalEntries)
		{
			copies.add(entry);
		}
		Random random = new Random();
		entries.clear();
		for (int i = 0; i < MAX_ENTRY_COUNT; i++)
		{
			entries.add(copies.remove(random.nextInt(copies.size())));
		}
	}
	
	/**
	 * Posts one runnable after REMIND_DEADLINE. When it runs, it plays the sad animation and posts
	 * six more: five countdown images, then hiding the view and calling nextEntry. A timed-out
	 * question leaves rightCount unchanged.
	 */
	private void remind()
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				// The bound is <= so that the extra step i == REMIND_IMGS.length is the final
				// advance.
				for (int i=0; i<=REMIND_IMGS.length; i++)
				{
					Runnable runnable;
					if (i < REMIND_IMGS.length)
					{
						final int img = REMIND_IMGS[i];
						if (i == 0)
						{
							AnimationManager.getInstance().playAnimType(config.getAnimSad());
						}
						runnable = new Runnable()
						{
							@Override
							public void run()
							{
								View remind = findViewById(R.id.remind);
								remind.setVisibility(View.VISIBLE);
								remind.setBackgroundResource(img);
							}
						};
					}
					else
					{
						runnable = new Runnable()
						{
							@Override
							public void run()
							{
								findViewById(R.id.remind).setVisibility(View.INVISIBLE);
								nextEntry();
							}
						};
					}
					// For example, i=2 shows the third image 2 s after the deadline, and i=5
					// advances 20 s after the question appeared.
					MyContext.getInstance().getHandler().postDelayed(runnable, i*REMIND_INTERVAL);
					// These are added from inside the handler callback, so stopRemind cancels them
					// as well as the outer runnable.
					remindRunnables.add(runnable);
				}
			}
		};
		remindRunnables.add(runnable);
		MyContext.getInstance().getHandler().postDelayed(runnable, REMIND_DEADLINE);
	}
	
	private void stopRemind()
	{
		findViewById(R.id.remind).setVisibility(View.INVISIBLE);
		for (Runnable runnable : remindRunnables)
		{
			MyContext.getInstance().getHandler().removeCallbacks(runnable);
		}
		remindRunnables.clear();
	}
	
	/**
	 * The remaining count is shown before removal as size minus one. With 10 left it shows 9, the
	 * count after this question.
	 */
	private void nextEntry()
	{
		((TextView) findViewById(R.id.remainderText)).setText(MyContext.getInstance().getContext().getResources().getString(R.string.remainder)+(entries.size()-1));
		
		// After the last question it shows the result view, the score image and the win or lose
		// animation, and cancel starts a new round.
		if (entries.isEmpty())
		{
			findViewById(R.id.choices).setVisibility(View.INVISIBLE);
			findViewById(R.id.entry).setVisibility(View.INVISIBLE);
			findViewById(R.id.remainder).setVisibility(View.INVISIBLE);
			
			findViewById(R.id.result).setVisibility(View.VISIBLE);
			findViewById(R.id.cancel).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					start();
				}
			});
			
			findViewById(R.id.rightCount).setBackgroundResource(RIGHT_NUMBER_IMG[rightCount]);
			
			// Winning needs at least WIN_RIGHT_COUNT right, e.g. 8 of 10.
			AnimationManager.getInstance().playAnimType(rightCount >= WIN_RIGHT_COUNT?config.getAnimWin():config.getAnimLose());
		}
		else
		{
			try
			{
				// Each question starts its own countdown; onClick or the countdown's final step
				// stops it.
				remind();
				
				Random random = new Random();
				currentEntry = entries.remove(random.nextInt(entries.size()));
				List<String> choices = getChoices(currentEntry.getRightChoice());
				for (int i=0; i<CHOICE_TEXT_IDS.length; i++)
				{
					TextView text = (TextView) findViewById(CHOICE_TEXT_IDS[i]);
					text.setTextColor(DEFAULT_COLOR);
					text.setBackgroundResource(DEFAULT_IMG);
					text.setText(choices.get(i));
				}
				// The image name is resolved through reflection on R.drawable. If it does not
				// match a field, the exception skips enabling the choices, and only the countdown
				// moves the quiz on.
				findViewById(R.id.entry).setBackgroundResource(R.drawable.class.getField(currentEntry.getImage()).getInt(null));
				
				enableTextClickable(true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Hides every view, cancels the timers and disables home so that repeated taps cannot restart
	 * the exit. The swapped listener returns to the main activity only when the leave animation
	 * ends.
	 */
	private void leave()
	{
		findViewById(R.id.home).setClickable(false);
		
		findViewById(R.id.start).setVisibility(View.INVISIBLE);
		findViewById(R.id.entry).setVisibility(View.INVISIBLE);
		findViewById(R.id.remainder).setVisibility(View.INVISIBLE);
		findViewById(R.id.remind).setVisibility(View.INVISIBLE);
		findViewById(R.id.choices).setVisibility(View.INVISIBLE);
		findViewById(R.id.result).setVisibility(View.INVISIBLE);
		
		stopKnock();
		stopRemind();
		
		AnimationManager.getInstance().setListener(new AnimationManagerListener()
		{
			@Override
			public void onPreAnimation(Animation _anim)
			{
			}
			
			@Override
			public void onPostAnimation(Animation _anim)
			{
				if (_anim.getType().equals(config.getAnimLeave()))
				{
					// The listener is cleared before navigating, so no later animation calls back
					// into this activity.
					AnimationManager.getInstance().setListener(null);
					_anim.stop();
					MyContext.getInstance().backToMainActivity(StudyActivity.this);
				}
			}
		});
		AnimationManager.getInstance().playAnimType(config.getAnimLeave());
	}
	
	/**
	 * Copies the pool, drops the first entry equal to the right answer, draws two others at
	 * random, then inserts the right answer at a random index from 0 to 2. For example, index 1
	 * gives [other, right, other].
	 */
	private List<String> getChoices(String _rightChoice)
	{
		List<String> choices = new ArrayList<String>();
		
		List<String> list = new ArrayList<String>();
		list.addAll(originalChoices);
		list.remove(_rightChoice);
		
		Random random = new Random();
		for (int i=0; i<CHOICE_TEXT_IDS.length-1; i++)
		{
			choices.add(list.remove(random.nextInt(list.size())));
		}
		choices.add(random.nextInt(CHOICE_TEXT_IDS.length), _rightChoice);
		
		return choices;
	}
	
	private void enableTextClickable(boolean _isEnable)
	{
		if (_isEnable)
		{
			for (int i=0; i<CHOICE_TEXT_IDS.length; i++)
			{
				TextView text = (TextView) findViewById(CHOICE_TEXT_IDS[i]);
				text.setClickable(true);
				text.setOnClickListener(this);
			}
		}
		else
		{
			for (int i=0; i<CHOICE_TEXT_IDS.length; i++)
			{
				TextView text = (TextView) findViewById(CHOICE_TEXT_IDS[i]);
				text.setClickable(false);
				text.setOnClickListener(null);
			}
		}
	}

	/**
	 * Compares the tapped text with the right answer. A match adds to the score; a miss marks the
	 * tapped view as wrong. Either way the right view is highlighted, and the next question comes
	 * later from onPostAnimation.
	 */
	@Override
	public void onClick(View _v)
	{
		TextView target = (TextView) _v;
		
		// The countdown is cancelled so that it cannot advance the quiz a second time.
		stopRemind();
		
		AnimationManager.getInstance().playAnimType(target.getText().equals(currentEntry.getRightChoice())?config.getAnimCorrect():config.getAnimIncorrect());
		
		if (target.getText().equals(currentEntry.getRightChoice()))
		{
			rightCount++;
		}
		else
		{
			target.setTextColor(WRONG_COLOR);
			target.setBackgroundResource(WRONG_IMG);
		}
		for (int i=0; i<CHOICE_TEXT_IDS.length; i++)
		{
			TextView text = (TextView) findViewById(CHOICE_TEXT_IDS[i]);
			if (text.getText().equals(currentEntry.getRightChoice()))
			{
				text.setTextColor(RIGHT_COLOR);
				text.setBackgroundResource(RIGHT_IMG);
				// Only the first view whose text matches is highlighted.
				break;
			}
		}
		
		enableTextClickable(false);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back behaves like the home button and plays the leave animation before exiting.
		leave();
	}
}
