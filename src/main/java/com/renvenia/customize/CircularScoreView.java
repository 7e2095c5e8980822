/*
 * Draws a progress ring on every onDraw: a light grey full circle, then a green arc from the top
 * whose sweep grows with the score, then the score as centred text. setScore stores the value and
 * calls invalidate, so callers such as an animation can update it many times and each call
 * redraws.
 */
package com.renvenia.customize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// A ring filled to the score, a percent, with the number in its middle.
public class CircularScoreView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ring = new RectF();
	private int score = 0;

	public CircularScoreView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setScore(int score)
	{
		this.score = score;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Sizes scale with the view. The stroke is a twelfth of the width, and the ring is inset
		// by one full stroke on every side, so the half of the stroke that lies outside the path
		// stays inside the view.
		float stroke = getWidth() / 12F;
		ring.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(ring, 0, 360, false, paint);
		paint.setColor(Color.parseColor("#2E7D32"));
		// The arc starts at -90 degrees, the top, and sweeps clockwise 3.6 degrees per point. A
		// score of 33 gives 118.8 degrees and 100 gives a full circle.
		canvas.drawArc(ring, -90, score * 3.6F, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getHeight() / 4F);
		// The y is the text baseline: h/2 plus 0.35 of the text size, which lowers the digits so
		// they sit roughly centred.
		canvas.drawText(score + "%", getWidth() / 2F, (getHeight() + paint.getTextSize() * 0.7F) / 2F, paint);
	}
}
