/*
 * Tests the study quiz that the main screen's study button opens. setUp follows the click to
 * StudyActivity, closes its hint panel, checks "study_enter" and presses start, so each test
 * begins on the first card. Each answer colors the right choice, and a wrong click also colors the
 * clicked one. Ten cards end on a result showing the count of right answers. An unanswered card
 * times out after 15 s, and home leaves for the main screen.
 */
package com.galtetix.talkingtom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.galtetix.talkingtom.study.StudyActivity;
import com.galtetix.talkingtom4.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The study quiz.
 */
public class StudyTest extends Game {
	/**
	 * The three answer buttons, in the order the wrong-answer choice picks from.
	 */
	private static final int[] CHOICES = { R.id.choice1, R.id.choice2, R.id.choice3 };

	private ActivityController<MainActivity> main;

	private ActivityController<StudyActivity> controller;

	private StudyActivity study;

	@Before
	public void setUp() throws Exception {
		main = Game.startPlaying();
		main.get().findViewById(R.id.studyBtn).performClick();
		// Both controllers are kept so that homeLeavesForTheMainScreen can pause the study and
		// resume the main screen by hand.
		controller = Game.follow(main);
		study = controller.get();
		assertEquals(View.VISIBLE, study.findViewById(R.id.hintRoot).getVisibility());
		study.findViewById(R.id.close).performClick();
		Game.idle(10);
		assertEquals("study_enter", Game.currentAnim());
		study.findViewById(R.id.start).performClick();
	}

	private TextView view(int id) {
		return (TextView) study.findViewById(id);
	}

	/** The choice whose text names the card shown. */
	private int rightChoice() throws Exception {
		// Maps each card drawable's constant state to its word. A field named study_card_xyz loses
		// its 11-character prefix and gives R.string.xyz. The constant state is compared because
		// each getDrawable call returns a new drawable sharing it.
		Map<Drawable.ConstantState, String> cards = new HashMap<Drawable.ConstantState, String>();
		for (Field field : R.drawable.class.getFields()) {
			if (field.getName().startsWith("study_card_")) {
				String name = study.getString(R.string.class.getField(field.getName().substring(11)).getInt(null));
				cards.put(study.getDrawable(field.getInt(null)).getConstantState(), name);
			}
		}
		String answer = cards.get(study.findViewById(R.id.entry).getBackground().getConstantState());
		for (int id : CHOICES) {
			if (view(id).getText().equals(answer)) {
				return id;
			}
		}
		// No choice showing the card's word fails the test.
		throw new AssertionError("no choice is " + answer);
	}

	@Test
	public void tenCardsAnsweredEndOnTheCountOfRightAnswers() throws Exception {
		for (int card = 0; card < 10; card++) {
			// The counter reads "Cards left: 9" on the first card and "Cards left: 0" on the
			// tenth.
			assertEquals("Cards left: " + (9 - card), view(R.id.remainderText).getText().toString());
			int right = rightChoice();
			// Cards 0 to 7 are answered right and cards 8 and 9 wrong. The wrong click goes to
			// choice1, or to choice2 when choice1 is the right one.
			int clicked = card < 8 ? right : (right == R.id.choice1 ? R.id.choice2 : R.id.choice1);
			view(clicked).performClick();
			assertEquals(Color.WHITE, view(right).getCurrentTextColor());
			String reaction = card < 8 ? "study_correct" : "study_incorrect";
			assertEquals(reaction, Game.currentAnim());
			if (clicked != right) {
				assertEquals(Color.WHITE, view(clicked).getCurrentTextColor());
			}
			// The reaction is given up to 1 s to end before the next card is read.
			Game.idleUntil(1000, () -> !reaction.equals(Game.currentAnim()));
		}
		assertEquals(View.VISIBLE, study.findViewById(R.id.result).getVisibility());
		// The count shown is the study_n_8 image, for the eight right answers.
		assertEquals(study.getDrawable(R.drawable.study_n_8).getConstantState(),
				study.findViewById(R.id.rightCount).getBackground().getConstantState());
		assertEquals("study_win", Game.currentAnim());

		// Cancel on the result leads back to the start button.
		study.findViewById(R.id.cancel).performClick();
		assertEquals(View.VISIBLE, study.findViewById(R.id.start).getVisibility());
	}

	@Test
	public void aCardLeftUnansweredMovesOnAfterTheCountdown() {
		// The countdown is 15 s: at 14990 ms the reminder is hidden, and at 15010 ms the cat is
		// sad and the reminder is shown. Five seconds later it is hidden again and the counter
		// moves from 9 to 8.
		Game.idle(14990);
		assertEquals(View.INVISIBLE, study.findViewById(R.id.remind).getVisibility());
		Game.idle(20);
		assertEquals("study_sad", Game.currentAnim());
		assertEquals(View.VISIBLE, study.findViewById(R.id.remind).getVisibility());
		Game.idle(5000);
		assertEquals(View.INVISIBLE, study.findViewById(R.id.remind).getVisibility());
		assertEquals("Cards left: 8", view(R.id.remainderText).getText().toString());
	}

	@Test
	public void homeLeavesForTheMainScreen() {
		// Home plays "study_leave" and finishes the activity within 1 s. Robolectric does not
		// switch activities by itself, so the test pauses the study and resumes the main screen.
		study.findViewById(R.id.home).performClick();
		assertEquals("study_leave", Game.currentAnim());
		assertTrue(Game.idleUntil(1000, () -> study.isFinishing()));
		controller.pause();
		main.resume();
		Game.idle(150);
		assertEquals("stand", Game.currentAnim());
		Game.assertAllClosed();
	}
}
