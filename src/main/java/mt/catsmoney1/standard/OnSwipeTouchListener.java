/*
 * Feeds each touch to a GestureDetector and, on a fling, calls one of four empty swipe methods for
 * the longer axis of travel, so subclasses override only the directions they handle.
 */
package mt.catsmoney1.standard;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

// Turns a fling into one of four swipe calls; subclasses override the ones they need
public class OnSwipeTouchListener implements View.OnTouchListener
{
	private static final int SWIPE_DISTANCE = 100;
	private static final int SWIPE_VELOCITY = 100;

	protected final GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context context)
	{
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				// Claiming the down event keeps the rest of the gesture coming, so that a fling
				// can be detected.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				// The start event can be missing, and then no direction can be measured.
				if (e1 == null)
					return false;
				float diffX = e2.getX() - e1.getX();
				float diffY = e2.getY() - e1.getY();
				// the longer direction decides; short or slow moves are no swipe
				if (Math.abs(diffX) > Math.abs(diffY))
				{
					// Both limits must be met: a 150 px move at 500 px/s swipes right, but an 80
					// px move does not; equal axes fall to the vertical branch.
					if (Math.abs(diffX) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY)
						return false;
					if (diffX > 0)
						onSwipeRight();
					else
						onSwipeLeft();
				}
				else
				{
					if (Math.abs(diffY) < SWIPE_DISTANCE || Math.abs(velocityY) < SWIPE_VELOCITY)
						return false;
					if (diffY > 0)
						onSwipeBottom();
					else
						onSwipeTop();
				}
				return true;
			}
		});
	}

	public void onSwipeRight() {}

	public void onSwipeLeft() {}

	public void onSwipeTop() {}

	public void onSwipeBottom() {}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return gestureDetector.onTouchEvent(event);
	}
}
