/*
 * A touch listener that only changes alpha, dimming on down and restoring on up or cancel.
 */
package util;

import android.view.MotionEvent;
import android.view.View;

// Press feedback: dims the view while a finger is down.
public class TouchEffect implements View.OnTouchListener {
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				view.setAlpha(0.6F);
				break;
			case MotionEvent.ACTION_UP:
			// Cancel restores too; without it, a gesture taken over by a parent would leave the
			// view dimmed.
			case MotionEvent.ACTION_CANCEL:
				view.setAlpha(1.0F);
				break;
		}
		// Not consumed, so the click still fires.
		return false;
	}
}
