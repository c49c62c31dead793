/*
 * Attaches a swipe listener to a view and forwards horizontal swipes to a Touchable. A right swipe
 * calls touchRight and a left swipe calls touchLeft, while up and down swipes do nothing.
 */
package mt.catsmoney1.standard;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import mt.catsmoney1.CommonActivity;
import mt.catsmoney1.interfaces.Touchable;

public class TouchImplementator 
{	        
	CommonActivity pParent;
	
	public TouchImplementator(CommonActivity parent, final Touchable touch, View v)
	{	
		pParent = parent; 	    
				
		v.setOnTouchListener(new OnSwipeTouchListener(parent) 
		{			
		    public void onSwipeRight()
		    {		    	
		    	touch.touchRight();
		    }
		    
		    public void onSwipeLeft() 
		    {
		    	touch.touchLeft();
		    }
		    
		    public void onSwipeTop()
		    {		    
		    }
		    
		    public void onSwipeBottom() 
		    {		    
			}
		    
		    @SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) 
		    {
		        // Every touch event goes to the gesture detector inherited from
		        // OnSwipeTouchListener. Its return value tells the view whether the event was
		        // consumed.
		        return gestureDetector.onTouchEvent(event);
		    }
		});		
	} 
}
