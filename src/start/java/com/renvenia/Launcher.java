/*
 * Runs the TakeTest screen off a device. main runs the nested Robolectric class Screen through
 * JUnitCore, prints the stack trace of each failure and exits with 0 on success or 1 otherwise.
 * Screen builds the activity from intent() and prints its visible texts. The tests build their
 * intent with intent() too, so both start the screen alike.
 */
package com.renvenia;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renvenia.activity.TakeTest;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: has Robolectric, the host here, start TakeTest with the Intent extras from the -D
 * properties LessonID, PackGroupID and TitleLesson (by default the shipped sample lesson), and
 * prints what the screen then shows. It asserts nothing.
 */
public class Launcher {
	public static void main(String[] args)
	{
		// Set before the runner starts, so Robolectric uses the plain android-all jars rather than
		// preinstrumented ones.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(Screen.class);
		result.getFailures().forEach(failure -> failure.getException().printStackTrace());
		// The exit code reports whether Screen passed; an exception during setup also counts as a
		// failure.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	// The Intent TakeTest is started with; the tests start it the same way.
	public static Intent intent()
	{
		// Integer.getInteger reads a system property and gives 1 when it is unset or not a number,
		// so -DLessonID=2 sends 2.
		return new Intent(RuntimeEnvironment.getApplication(), TakeTest.class)
				.putExtra("LessonID", Integer.getInteger("LessonID", 1))
				.putExtra("PackGroupID", Integer.getInteger("PackGroupID", 1))
				.putExtra("TitleLesson", System.getProperty("TitleLesson", "The village market"));
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Screen {
		@Test
		public void show()
		{
			// setup() runs create, start, resume and a layout pass, so the views hold what a user
			// would first see.
			TakeTest activity = Robolectric.buildActivity(TakeTest.class, intent()).setup().get();
			int[] ids = {R.id.lesson_name, R.id.remain_text, R.id.default_subtitle,
					R.id.chkAnswerA, R.id.chkAnswerB, R.id.chkAnswerC, R.id.chkAnswerD};
			for (int id : ids) {
				TextView view = activity.findViewById(id);
				// Hidden views are skipped, such as the fourth box on a question with three
				// options.
				if (view.getVisibility() == View.VISIBLE)
					System.out.println(view.getText());
			}
		}
	}
}
