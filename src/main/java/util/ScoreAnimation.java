/*
 * An Animation that, on each frame, sets the score view to the score scaled by the interpolated
 * time, so the ring and the number count up.
 */
package util;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.renvenia.customize.CircularScoreView;

// Counts the score view up from 0 to the score.
public class ScoreAnimation extends Animation {
	private final CircularScoreView view;
	private final int score;

	public ScoreAnimation(CircularScoreView view, int score)
	{
		this.view = view;
		this.score = score;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		// The cast truncates. With score 33, time 0.5 gives 16, and only time 1.0 reaches 33.
		view.setScore((int)(score * interpolatedTime));
	}
}
