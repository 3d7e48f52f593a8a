/*
 * Draws a memory-sequence grid whose layout, bitmaps and card states all live in static fields of
 * RepeatMain, and turns taps into checks against RepeatMain.sequence. A finger lifted during the
 * START state is mapped to a row and column, and checkCards compares that cell with the entry at
 * the current turn. A match marks the cell CORRECT and schedules a delayed message; a mismatch
 * ends the level with GAME_OVER. The handler later flips the matched cell to FACE and declares WIN
 * once turn reaches the level's repeat count. The timer thread and the handler share the static
 * lock.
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

import bradezo.bubble.pack.library.GetScreenResolution;

public class RepeatView extends View {
	
	/**
	 * Row and column of the last tap, written by onTouchEvent just before checkCards reads them.
	 */
	static int cardRow, cardCol;
	/**
	 * Once a wrong tap sets this false, checkCards ignores all later taps; nothing in this class
	 * sets it back to true.
	 */
	public static boolean isMatch = true;
	
	public static Context MyContext;
	/**
	 * Replaced on each construction; a Handler built without a Looper binds to the constructing
	 * thread's Looper, so its messages are handled there.
	 */
	private static UpdateCardsHandler handler;
	private static final Object lock = new Object();
	
	public static Context GetContext() {
		return MyContext;
	}
	
	public RepeatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		MyContext=context;
	    setFocusable(true);
	    setFocusableInTouchMode(true);
	    handler = new UpdateCardsHandler();
	}
	
	/**
	 * i is the column and j the row, which is why cardsState and cardsBitmap are indexed [j][i].
	 */
	private void drawCard(Canvas canvas, int i, int j) {
		int imageX = i * RepeatMain.CellWidth; 
   	 	int imageY = j * RepeatMain.CellHeight;
   	 	try {
   	 	if(RepeatMain.lState == RepeatMain.LEVEL_STATE.WIN) {
   	 	    int imX = (GetScreenResolution.GetDispMetrics().widthPixels - Start.win.getWidth())/2;
   	 	    int imY = (GetScreenResolution.GetDispMetrics().heightPixels - Start.win.getHeight())/2;
			canvas.drawBitmap(Start.win, imX, imY, null);	
   	 	}else if(RepeatMain.lState == RepeatMain.LEVEL_STATE.GAME_OVER){
	 	    int imX = (GetScreenResolution.GetDispMetrics().widthPixels - Start.win.getWidth())/2;
	 	    int imY = (GetScreenResolution.GetDispMetrics().heightPixels - Start.win.getHeight())/2;
			canvas.drawBitmap(Start.fail, imX, imY, null);	
   	 	}else{
   	 	// When a cell is wider than tall, the frame and card are shifted right by half the
   	 	// difference, so CellWidth 200 and CellHeight 120 give (200-120)/2 = 40 px; otherwise they
   	 	// sit at the cell's left edge.
   	 	if (RepeatMain.CellWidth < RepeatMain.CellHeight) {	
   	 	    if (RepeatMain.cardsState[j][i]==RepeatMain.CARD_STATE.CORRECT)
	    		  canvas.drawBitmap(RepeatMain.ramka_correct,imageX, RepeatMain.Y_Start + imageY, null);
	      	     else if (RepeatMain.cardsState[j][i]==RepeatMain.CARD_STATE.INCORRECT)
	        		  canvas.drawBitmap(RepeatMain.ramka_incorrect,imageX, RepeatMain.Y_Start + imageY, null);
	         // The card sits CellHeight/8 below the frame's top, 15 px for a 120 px cell.
	         canvas.drawBitmap(
	        		RepeatMain.cardsBitmap[j][i],
	        				 imageX, RepeatMain.Y_Start+imageY+RepeatMain.CellHeight/8, null); 
	         	         	         
   	 	}else {
   	 	     if (RepeatMain.cardsState[j][i]==RepeatMain.CARD_STATE.CORRECT)
   	 		  canvas.drawBitmap(RepeatMain.ramka_correct,imageX+(RepeatMain.CellWidth-RepeatMain.CellHeight)/2, RepeatMain.Y_Start+imageY, null);
	      	     else if (RepeatMain.cardsState[j][i]==RepeatMain.CARD_STATE.INCORRECT)
	      		  canvas.drawBitmap(RepeatMain.ramka_incorrect,imageX+(RepeatMain.CellWidth-RepeatMain.CellHeight)/2, RepeatMain.Y_Start+imageY, null);
	        canvas.drawBitmap(
	        		RepeatMain.cardsBitmap[j][i],
	        				 imageX +
	        				 (RepeatMain.CellWidth- RepeatMain.CellHeight )/2,
	        				 RepeatMain.Y_Start+imageY+RepeatMain.CellHeight/8, null); 
   	 	}
   	 	}
   	  } catch (NullPointerException e) {
   		  Log.d("Error","Ups");
   	  }
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		try {
			 if (canvas == null) return;
			 canvas.drawColor(Color.BLACK);
			 
			 // The label's baseline is 3 px above the top of the grid.
			 canvas.drawText("Level: "+ 
					 (RepeatMain.CurLevel +1), 0,
					 RepeatMain.Y_Start - 3, RepeatMain.mPaint);
			 
			 for (int j = 0; j < RepeatMain.rows ; j++) {		        	 	 
	        	 for(int i = 0; i < RepeatMain.cols; i++) {
	        		drawCard(canvas, i, j);   		 				
	     		}
			 }
			 
		 }
		 catch(Exception ex) {}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		 // Taps are ignored in every state other than START, so no input is taken after WIN or
		 // GAME_OVER.
		 if (RepeatMain.lState == RepeatMain.LEVEL_STATE.START) {
		  int action = e.getAction();
		  int curX = (int) e.getX();
		  // Touch Y is made relative to the top of the grid, so taps above Y_Start give negative
		  // values, which are ignored.
		  int curY = (int) e.getY() - RepeatMain.Y_Start;
		  switch (action) {
		   case MotionEvent.ACTION_UP:
		   	  try{
		   	   if (curY < 0)
		   	   	break;
		   	   // Integer division picks the cell: with CellHeight 120, a touch 250 px below
		   	   // Y_Start gives row 2.
		   	   cardRow = curY / RepeatMain.CellHeight;
		       cardCol = curX / RepeatMain.CellWidth;
		   	   UpdateCardsHandler.checkCards();
		   	  } catch (ArrayIndexOutOfBoundsException exc) {} 
		   	  this.invalidate();
		    break;
		  }
		 }
		 return true;
	}
	
	
	static class UpdateCardsHandler extends Handler {
    	
    	@Override
        public void handleMessage(Message msg) {
        	synchronized (lock) {
        	   // This runs on the handler's thread, about 100 ms after a correct tap. The message
        	   // carries that tap's row and column, so a newer tap does not change which cell
        	   // flips.
        	   RepeatMain.cardsState[msg.arg1][msg.arg2]
        	                         = RepeatMain.CARD_STATE.FACE;
        	   RepeatMain.puzzleView.invalidate();
        	   // turn was already advanced at the tap, so after the last correct tap it equals the
        	   // level's repeat count and this check sees it once the delay has passed.
        	   if(RepeatMain.turn == RepeatMain.repeat[RepeatMain.CurLevel]){
        		   RepeatMain.lState = RepeatMain.LEVEL_STATE.WIN;
        		   RepeatMain.turn = 0;
        	   }
        	}
        }
    	
    	public static void checkCards()
       {
    	  try {	
    		 if(isMatch){  
    		 // Sequence entries hold the row in x and the column in y.
    		 int crdRow = RepeatMain.sequence[RepeatMain.turn].x;
    		 int crdCol = RepeatMain.sequence[RepeatMain.turn].y;
    		 
    		 if (crdRow == cardRow && crdCol ==cardCol) {
    			// turn advances at once, so the next tap is checked against the next entry while
    			// this cell still shows CORRECT.
    			RepeatMain.turn++;
    		    RepeatMain.cardsState[cardRow][cardCol]
    		                        = RepeatMain.CARD_STATE.CORRECT;
		       	// A non-daemon timer thread is created for every correct tap and ends once its
		       	// task has run.
		       	Timer time = new Timer(false);
    		    TimerTask timerTask = new TimerTask() {

	                @Override
	                public void run() { 
	                  	  // possible exception
	                	  try {
	                	  synchronized (lock) {
		          	         // obtainMessage puts the row in arg1 and the column in arg2, which
		          	         // handleMessage uses to index cardsState.
		          	         handler.sendMessage(handler.obtainMessage(0, crdRow, crdCol));
	                	  }
	                	  } catch (Exception ex) {}
	                	  // Cancelling after the single run lets this timer's thread end.
	                	  time.cancel();
	                }
	          };
		        time.schedule(timerTask, 100);
    			} else {
    				// Resetting turn here means any later check starts again from the first
    				// sequence entry.
    				RepeatMain.lState = RepeatMain.LEVEL_STATE.GAME_OVER;
    				isMatch=false; 
    				RepeatMain.turn = 0;
    			}  						
    		 }
    		 RepeatMain.puzzleView.invalidate();
    	   } catch (Exception ex) {
    		   
    	   }
       }	
	}
	
}
