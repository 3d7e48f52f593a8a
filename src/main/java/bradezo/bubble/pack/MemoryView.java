/*
 * Draws a grid of memory cards from the static board state in MemoryMain and turns taps into card
 * flips. A tap on a face-down (SHIRT) cell shows its face and stores the cell in firstCard or
 * secondCard, packed as (row << 8) + col with -1 meaning empty. When a second, different cell is
 * picked, turns goes up, isMatch is set if both cells hold the same picture, and a one-second
 * timer posts to UpdateCardsHandler. checkCards then hides a matched pair or turns an unmatched
 * pair face down again. The selection fields are static, so they are shared by the touch path and
 * the handler; free cancels the pending timer and drops the references.
 */
package bradezo.bubble.pack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import bradezo.bubble.pack.MemoryMain.CARD_STATE;
import bradezo.bubble.pack.MemoryMain.LEVEL_STATE;

@SuppressWarnings("unchecked")
public class MemoryView extends View {
   public static Context MyContext = null;
   /**
    * Packed cell of the first open card. For example, row 2, col 3 is stored as (2 << 8) + 3 =
    * 515; 515 >> 8 gives 2 and 515 & 0xFF gives 3, which works while col stays below 256.
    */
   private static int firstCard = -1;
   private static int secondCard = -1;
   /**
    * Set by onTouchEvent when the two open cards hold equal values in MemoryMain.cards, and
    * cleared by checkCards once the pair is removed.
    */
   static boolean isMatch = false;
   private static final Object lock = new Object();
   private UpdateCardsHandler handler;
   Timer timer;
   TimerTask timerTask;
 
   public static Context GetContext() 
   {
      return MyContext;
   }  
   
	public void free() 
	{
	    handler = null;
	    MyContext = null;
	    if(timerTask != null)
	    {
	    	timerTask.cancel();
	    	timerTask = null;
	    }
	    
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
	} 
   
	/**
	 * Clears any half-made selection so that a new board starts with no open cards, then puts the
	 * level back into play.
	 */
	public void ChangePicture()
	{
		
        firstCard = -1;
        secondCard = -1;
        
		MemoryMain.lState = LEVEL_STATE.PLAY;
	}
   
   public MemoryView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      MyContext = context;
      setFocusable(true);
      setFocusableInTouchMode(true);
      handler = new UpdateCardsHandler();
      
      ChangePicture();
      
}

   private void drawCard(Canvas canvas, int imageX, int imageY) 
   {
      // Cell origin in pixels; every draw call also adds Y_Start, so the grid sits below the
      // status text.
      int left = imageX * MemoryMain.CellWidth;
      int top = imageY * MemoryMain.CellHeight;
      
      try
      {
	      switch (MemoryMain.cardsState[imageY][imageX]) 
	      {
		      case SHIRT:
		    	  canvas.drawBitmap(MemoryMain.backImage,left, MemoryMain.Y_Start+top,null);
		    	  break;
		      case NON_VISIBLE:
		    	  break;
		      case FACE:
		    	// A face image is drawn CellHeight/8 below the cell top. When the cell is wider
		    	// than tall, it is also centred horizontally; for example, CellWidth 120 and
		    	// CellHeight 100 shift it right by 10.
		    	if(MemoryMain.CellWidth < MemoryMain.CellHeight)
		    	  	canvas.drawBitmap(MemoryMain.bitmaps[MemoryMain.cards[imageY][imageX]],left, MemoryMain.Y_Start+top+MemoryMain.CellHeight/8,null);
		    	else
		    		canvas.drawBitmap(MemoryMain.bitmaps[MemoryMain.cards[imageY][imageX]],left+(MemoryMain.CellWidth-MemoryMain.CellHeight)/2, MemoryMain.Y_Start+top+MemoryMain.CellHeight/8,null);
		    	break;
	      }
      }
      catch(NullPointerException ex)
      {
    	  Log.d("Error", "Ups");
      }
   }
   @Override
   protected void onDraw(Canvas canvas) 
   {
	   if(canvas == null)
		   return;

      try
      { 
    	  canvas.drawColor(Color.BLACK);
	      // Shows the level 1-based. The best score is added only when the stored value is not 0,
	      // so an unplayed level shows no Best entry.
	      String text = "Tries: " + MemoryMain.turns + 
	   			"  Level: " + (MemoryMain.CurLevel + 1);
	      if(MemoryMain.BestScoreLevel[MemoryMain.CurLevel] != 0)
	    	  text += "  Best: " + MemoryMain.BestScoreLevel[MemoryMain.CurLevel];
	      // The status text baseline sits 3 px above the top of the grid.
	      canvas.drawText(text , 0, MemoryMain.Y_Start - 3, MemoryMain.mPaint);
	      
	      for(int row = 0; row < MemoryMain.rows; row++)
	      {
	          for(int col = 0; col < MemoryMain.cols; col++)
	          {
	              drawCard(canvas, col, row);
	          }
	      }
    } 
    catch (Exception e) 
    {
    }
   }
   
   static class UpdateCardsHandler extends Handler 
   {
	   @Override
	   public void handleMessage(Message msg) 
	   {
		// Runs under the same lock that the timer task holds while it posts the message.
		synchronized (lock) 
		{
			checkCards();
		}
	   }
	    
	   /**
	    * Settles the current pair. Matched cards become NON_VISIBLE and RemainOpen drops by 2; an
	    * unmatched pair goes back to SHIRT. With only one card open, nothing changes apart from a
	    * redraw of MemoryMain.puzzleView.
	    */
	   public static void checkCards()
	   {
	  	  try
	  	  {
		  	  if (isMatch) 
		  	  {
		  		  isMatch = false;
		  		  MemoryMain.cardsState[firstCard >> 8][firstCard & 0xFF] = CARD_STATE.NON_VISIBLE;
		  		  MemoryMain.cardsState[secondCard >> 8][secondCard & 0xFF] = CARD_STATE.NON_VISIBLE;
		          firstCard = secondCard = -1;
		          MemoryMain.RemainOpen -= 2;
		       }
		       else if (firstCard != -1 && secondCard != -1) 
		       {
		  		  MemoryMain.cardsState[firstCard >> 8][firstCard & 0xFF] = CARD_STATE.SHIRT;
		  		  MemoryMain.cardsState[secondCard >> 8][secondCard & 0xFF] = CARD_STATE.SHIRT;
		          firstCard = secondCard = -1;
		       }
		
		       MemoryMain.puzzleView.invalidate();
	  	  }
	  	  catch(Exception ex)
	  	  {}
	   }
   }

   /**
    * Only ACTION_UP acts. y is taken relative to the grid top, so a touch above it gives a
    * negative y and is ignored; one past the grid lands in the out-of-bounds catch.
    */
   @Override public boolean onTouchEvent(MotionEvent event) 
   {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY() - MemoryMain.Y_Start;
        switch (action) {
           case MotionEvent.ACTION_UP:
        	   try
        	   {
	        	   if(y >= 0 && MemoryMain.cardsState[y / MemoryMain.CellHeight][x / MemoryMain.CellWidth] == CARD_STATE.SHIRT)
	        	   {
		        	   // A third tap before the timer fires settles the open pair at once, so this
		        	   // tap starts a new pair as its first card.
		        	   if(firstCard != -1 && secondCard != -1)
		        		   UpdateCardsHandler.checkCards();
		        	   
		        	   if(firstCard == -1)
		        	   {
		        		   firstCard = ((y / MemoryMain.CellHeight) << 8) + x / MemoryMain.CellWidth;
		        		   MemoryMain.cardsState[y / MemoryMain.CellHeight][x / MemoryMain.CellWidth] = CARD_STATE.FACE;
		        	   }
		        	   else if(secondCard == -1)
		        	   {
		        		   secondCard = ((y / MemoryMain.CellHeight) << 8) + x / MemoryMain.CellWidth;
		        		   // Only a distinct cell counts as a try; otherwise the second slot is
		        		   // cleared and the first card stays open.
		        		   if(firstCard != secondCard)
		        		   {
		        			   MemoryMain.turns++;
		        			   MemoryMain.cardsState[y / MemoryMain.CellHeight][x / MemoryMain.CellWidth] = CARD_STATE.FACE;
			        		   if(MemoryMain.cards[firstCard >> 8][firstCard & 0xFF] == MemoryMain.cards[secondCard >> 8][secondCard & 0xFF])
			        			   isMatch = true;
			        		   
				      		   // The task runs on the timer's own thread and only posts a message.
				      		   // checkCards therefore runs on the handler's thread, which is the
				      		   // thread that built this view.
				      		   timerTask = new TimerTask()
				      		   {
				      			   public void run() 
				      			   {
				      				try 
				      				{
				      					synchronized (lock) 
				      					{
				      						handler.sendEmptyMessage(0);
				      					}
				      				}
				      				catch(Exception e)
				      				{}
				      			   }
				      		   };

				      		   // Each pair gets a new one-shot timer that posts to the handler
				      		   // after 1000 ms; the earlier timer is cancelled first, so a pair
				      		   // settled early by a third tap cannot resolve this one.
				      		   if(timer != null)
				      			   timer.cancel();
				      		   timer = new Timer(false);
				      		   timer.schedule(timerTask, 1 * 1000);
		        		   }
		        		   else
		        			   secondCard = -1;
		        	   }
	        	   }
        	   }
    		   catch (ArrayIndexOutOfBoundsException ex) 
    		   {}

        	   // Redraws after any release, including taps outside the grid.
        	   invalidate();
           break;
        }
		return true;
   }
}
