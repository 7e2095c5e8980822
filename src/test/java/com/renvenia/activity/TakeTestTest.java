/*
 * Robolectric tests that drive TakeTest through its views. newProcess runs before each test, and
 * again inside one, to clear static state the way a restart does. start builds the activity from
 * Launcher.intent(), optionally with a saved Bundle. The helpers keep steps ordered: click drains
 * the main looper so posted work has run, dialog returns the newest dialog, and logged searches
 * the AdHelper log.
 */
package com.renvenia.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renvenia.Launcher;
import com.renvenia.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import util.AdHelper;
import util.AppSettings;

/** Each test starts TakeTest as the launcher does, on the shipped sample lesson in Data.db. */
@RunWith(RobolectricTestRunner.class)
public class TakeTestTest {
	/**
	 * Option n is BOXES[n - 1], the boxes for A to D.
	 */
	private static final int[] BOXES = {R.id.chkAnswerA, R.id.chkAnswerB, R.id.chkAnswerC, R.id.chkAnswerD};
	/**
	 * Review backgrounds: GREEN marks a right option whether ticked or not, RED a ticked wrong
	 * one, and the rest stay transparent.
	 */
	private static final int RED = Color.parseColor("#FF9999");
	private static final int GREEN = Color.parseColor("#99FF99");
	/**
	 * Kept so a test can save state or change configuration after start.
	 */
	private ActivityController<TakeTest> controller;
	private TakeTest activity;

	/**
	 * Static fields outlive a test in the same JVM; resetting them here gives each test a fresh
	 * start.
	 */
	@Before
	public void newProcess()
	{
		AppSettings.database = null;
		AppSettings.audioPath = null;
		AdHelper.disableAds = false;
	}

	private void start(Bundle savedState)
	{
		controller = Robolectric.buildActivity(TakeTest.class, Launcher.intent());
		// setup(Bundle) hands the saved state to onCreate, as after a restart.
		controller = savedState == null ? controller.setup() : controller.setup(savedState);
		activity = controller.get();
	}

	private String text(int id)
	{
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	private CheckBox box(int option)
	{
		return activity.findViewById(BOXES[option - 1]);
	}

	// The options ticked on the question shown, e.g. "13" for A and C.
	private String ticks()
	{
		String ticks = "";
		for (int option = 1; option <= 4; option++)
			ticks += box(option).isChecked() ? option : "";
		return ticks;
	}

	private void click(View view)
	{
		view.performClick();
		// idle runs only tasks due now; tests that wait on timed work use idleFor instead.
		shadowOf(getMainLooper()).idle();
	}

	private void click(int id)
	{
		click(activity.findViewById(id));
	}

	private AlertDialog dialog()
	{
		// The most recent dialog, so after a Yes on the finish prompt this is the result dialog.
		return (AlertDialog)ShadowDialog.getLatestDialog();
	}

	private boolean logged(String message)
	{
		// AdHelper appends the activity's class name to each message, so messages are matched by
		// prefix.
		return ShadowLog.getLogsForTag("AdHelper").stream().anyMatch(log -> log.msg.startsWith(message));
	}

	@Test
	public void opensTheLessonOnItsFirstQuestion()
	{
		start(null);
		assertEquals("The village market", text(R.id.lesson_name));
		// The lesson HTML is loaded with the Data asset folder as base URL, so relative links in
		// the page resolve to assets.
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView)activity.findViewById(R.id.content_page)).getLastLoadDataWithBaseURL();
		assertEquals("file:///android_asset/Data/", page.baseUrl);
		assertTrue(page.data.contains("<body><h3>The village market</h3><p>Every Saturday"));
		assertEquals("Question 1/3", text(R.id.remain_text));
		assertEquals("When does the market open?", text(R.id.default_subtitle));
		assertEquals("At six|At seven|At noon|At eight", text(R.id.chkAnswerA) + "|" + text(R.id.chkAnswerB) + "|" + text(R.id.chkAnswerC) + "|" + text(R.id.chkAnswerD));
		assertFalse(activity.findViewById(R.id.prev).isEnabled());
		// Ads are enabled here because newProcess reset disableAds.
		assertTrue(logged("banner ad"));
	}

	@Test
	public void nextAndPrevKeepEachQuestionsTicks()
	{
		start(null);
		click(box(1));
		click(box(4));
		click(R.id.next);
		assertEquals("Question 2/3", text(R.id.remain_text));
		assertEquals("What happens in the square after the market?", text(R.id.default_subtitle));
		// Question 2 has three options; INVISIBLE hides the fourth box but keeps its space.
		assertEquals(View.INVISIBLE, box(4).getVisibility());
		assertEquals("", ticks());
		click(box(3));
		click(R.id.prev);
		assertEquals("14", ticks());
		assertFalse(activity.findViewById(R.id.prev).isEnabled());
		click(R.id.next);
		assertEquals("3", ticks());
		assertTrue(activity.findViewById(R.id.prev).isEnabled());
		// Turning the device keeps the screen, so no tick is lost.
		RuntimeEnvironment.setQualifiers("+land");
		// The activity may be rebuilt by the change, so it is fetched again before any view is
		// read.
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		activity = controller.get();
		assertEquals("Question 2/3", text(R.id.remain_text));
		assertEquals("3", ticks());
	}

	@Test
	public void nextOnTheLastQuestionAsksToFinishAndNoKeepsTheTest()
	{
		start(null);
		// From question 1, two presses reach question 3, and the third press, on the last
		// question, opens the prompt.
		click(R.id.next);
		click(R.id.next);
		click(R.id.next);
		AlertDialog prompt = dialog();
		assertTrue(prompt.isShowing());
		assertEquals("Do you want to finish?", ((TextView)prompt.findViewById(android.R.id.message)).getText().toString());
		// No closes the prompt and leaves the test open on question 3.
		click(prompt.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(prompt.isShowing());
		assertEquals("Question 3/3", text(R.id.remain_text));
		assertTrue(activity.findViewById(R.id.submit).isEnabled());
	}

	@Test
	public void submitScoresRatesAndReviewsEveryQuestion()
	{
		start(null);
		// Scoring: B on question 1 counts as right. Question 2 has an extra tick, and question 3
		// misses D, so both count as wrong, giving 1 right of 3.
		click(box(2));                // right
		click(R.id.next);
		click(box(2));                // an extra tick beside the right C
		click(box(3));
		click(R.id.next);
		click(box(1));                // A and D are right: D missed
		click(R.id.next);
		click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));

		AlertDialog result = dialog();
		assertEquals("CORRECT: 1", ((TextView)result.findViewById(R.id.numCorrect)).getText().toString());
		assertEquals("INCORRECT: 2", ((TextView)result.findViewById(R.id.numIncorrect)).getText().toString());
		// Advancing the clock 3 seconds lets the timed work on the result dialog finish, so the
		// ring shows the final score.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		StringBuilder drawn = new StringBuilder();
		// This Canvas records only drawText, so the score text can be read without rendering; the
		// arcs go to the base Canvas.
		result.findViewById(R.id.scoreView).draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				drawn.append(text);
			}
		});
		// 1 of 3 is 33.3 percent, shown as 33.
		assertEquals("33%", drawn.toString());
		// 5/3 equals 1/3 right times 5. Both ids from Launcher.intent() are 1, matching the key
		// "1-1".
		assertEquals(5 / 3F, activity.getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE).getFloat("1-1", -1), 1e-5);
		View submit = activity.findViewById(R.id.submit);
		assertFalse(submit.isEnabled());
		assertEquals(0.5F, submit.getAlpha(), 0);

		// Review opens on question 3, where the test was submitted. A and D are right, so both are
		// green, even though D was not ticked.
		assertReview(GREEN, Color.TRANSPARENT, Color.TRANSPARENT, GREEN);
		click(R.id.prev);
		// Question 2 has three options, so three colours: B is ticked but wrong, and C is right.
		assertReview(Color.TRANSPARENT, RED, GREEN);
		click(R.id.prev);
		// Question 1: B was ticked and is right.
		assertReview(Color.TRANSPARENT, GREEN, Color.TRANSPARENT, Color.TRANSPARENT);
	}

	private void assertReview(int... colours)
	{
		// Only as many boxes as colours are checked, so a three-option question skips its hidden
		// fourth box. Each checked box must also be disabled.
		for (int option = 1; option <= colours.length; option++) {
			assertFalse(box(option).isEnabled());
			assertEquals("option " + option, colours[option - 1], ((ColorDrawable)box(option).getBackground()).getColor());
		}
	}

	@Test
	public void aThreeAnswerQuestionAnsweredRightCounts()
	{
		start(null);
		click(R.id.next);
		// C is the right answer to question 2. Submit works before the last question and without a
		// prompt.
		click(box(3));
		click(R.id.submit);
		assertEquals("CORRECT: 1", ((TextView)dialog().findViewById(R.id.numCorrect)).getText().toString());
	}

	@Test
	public void doneClosesTheResultThenTheInterstitialShows()
	{
		start(null);
		// Submitting with nothing ticked still opens the result dialog.
		click(R.id.submit);
		AlertDialog result = dialog();
		// The interstitial is requested only once Done is pressed, not when the result appears.
		assertFalse(logged("interstitial ad"));
		click(result.findViewById(R.id.btnResultDone));
		assertFalse(result.isShowing());
		assertTrue(logged("interstitial ad"));
	}

	@Test
	public void zoomExpandsThePanelToTheContentAndBack()
	{
		start(null);
		View panel = activity.findViewById(R.id.answer_panel);
		View zoom = activity.findViewById(R.id.zoom);
		// The panel's set height, compared with the content's measured height from setup's layout
		// pass.
		int collapsedHeight = panel.getLayoutParams().height;
		int contentHeight = activity.findViewById(R.id.content).getMeasuredHeight();
		assertTrue(contentHeight > collapsedHeight);
		click(zoom);
		// Two seconds lets the height change run to its end before the height is read.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(contentHeight, panel.getLayoutParams().height);
		// getCreatedFromResId tells which drawable made the background, zoom_out while the panel
		// is expanded.
		assertEquals(R.drawable.zoom_out, shadowOf(zoom.getBackground()).getCreatedFromResId());
		click(zoom);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(collapsedHeight, panel.getLayoutParams().height);
		assertEquals(R.drawable.zoom_in, shadowOf(zoom.getBackground()).getCreatedFromResId());
	}

	@Test
	public void exitDimsWhilePressedAndClosesTheScreen()
	{
		start(null);
		View exit = activity.findViewById(R.id.exit);
		// A down then an up at the same point make a tap: the down dims the button, and the up
		// restores it and triggers the click.
		exit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(exit.getAlpha() < 1);
		exit.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		// View posts the click on up, so the looper must run before finishing can be seen.
		shadowOf(getMainLooper()).idle();
		assertEquals(1F, exit.getAlpha(), 0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreationAfterARestartBringsBackTheSettingsAndTheDatabase()
	{
		start(null);
		// Set after start so the test can see the values come back through the saved Bundle.
		AppSettings.audioPath = "Data/lesson1.mp3";
		AdHelper.disableAds = true;
		Bundle savedState = new Bundle();
		controller.saveInstanceState(savedState);
		// Clears the statics as a new process would, while the Bundle survives.
		newProcess();
		start(savedState);
		assertEquals("Data/lesson1.mp3", AppSettings.audioPath);
		assertTrue(AdHelper.disableAds);
		// Nothing in the test set the database, so recreation itself reopened it.
		assertNotNull(AppSettings.database);
		assertEquals("Question 1/3", text(R.id.remain_text));
	}

	@Test
	public void orientationFollowsTheAppSetting()
	{
		// Written before start, since the screen must already see the setting when it is created.
		RuntimeEnvironment.getApplication().getSharedPreferences("AppSettings", Context.MODE_PRIVATE).edit()
				.putInt("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE).commit();
		start(null);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}
}
