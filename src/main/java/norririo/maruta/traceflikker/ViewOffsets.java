/*
 * Sums the top (or x) of a view and each ancestor up to and including scrollView. A view at top 10
 * in a parent at top 20 that is scrollView itself at top 5 gives 35.
 */
package norririo.maruta.traceflikker;

import android.view.View;

public class ViewOffsets {

	public static int getOffsetTop(View scrollView,View childView){
		
		int ht = childView.getTop();
		float ht2 = childView.getY();
		int TOffset = 0;
		try{
			View c = childView;
			int vid;
			do{
				vid = c.getId();
				TOffset += c.getTop();
				if(c == scrollView)
					break;
				// If scrollView is not an ancestor, the walk reaches the root, whose parent is not
				// a View; the failing cast is caught and the sum so far is returned.
				c = (View)c.getParent();
			}while(c != null);
		}catch(Throwable e){
		}
		return TOffset;		
	}
	
	public static int getOffsetLeft(View scrollView,View childView){
		
		float riLeft = childView.getX();
		int LOffset = 0;
		try{
			View c = childView;
			int vid;
			do{
				vid = c.getId();
				LOffset += (int)c.getX();
				if(c == scrollView)
					break;
				c = (View)c.getParent();
			}while(c != null);
		}catch(Throwable e){		
		}
		return LOffset;
	
	}
	
}
