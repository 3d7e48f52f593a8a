package bradezo.bubble.pack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GomokuView extends View{
    public static Context MyContext;
    public static int BoardWidth = 7;
    public static int BoardHeight = 10;
    int SX, SY;
    boolean InAction = false;
    Paint red;
    
    public static void PuzzleViewInit(){
    }
    
    public static Context GetContext(){
    	return MyContext;
    }
    
    public void FreeRes(){
    	MyContext = null;
    	red = null;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	try{
	    	canvas.drawBitmap(GomokuMain.Background, 0, 0, null);
			//draw board grid
			for(int i=0; i<BoardWidth+1; i++){
				canvas.drawLine(i*GomokuMain.cell_width, 0, i*GomokuMain.cell_width, GomokuMain.cell_height*BoardHeight, GomokuMain.dark);
				canvas.drawLine(i*GomokuMain.cell_width+1, 0, i*GomokuMain.cell_width+1, GomokuMain.cell_height*BoardHeight, GomokuMain.hilite);
			}
			for(int j=0; j<BoardHeight+1; j++){
				canvas.drawLine(0, j*GomokuMain.cell_height, getWidth(), j*GomokuMain.cell_height, GomokuMain.dark);
				canvas.drawLine(0, j*GomokuMain.cell_height+1, getWidth(), j*GomokuMain.cell_height+1, GomokuMain.hilite);
			}
	    	
			//draw previous move for Computer (last move by the computer)
			canvas.drawLine((GomokuConnect5.lastComputeMoveX-1)*GomokuMain.cell_width, GomokuConnect5.lastComputeMoveY*GomokuMain.cell_height+1, GomokuConnect5.lastComputeMoveX*GomokuMain.cell_width, 
										GomokuConnect5.lastComputeMoveY*GomokuMain.cell_height+1, GomokuMain.black);
			canvas.drawLine(GomokuConnect5.lastComputeMoveX*GomokuMain.cell_width+1, (GomokuConnect5.lastComputeMoveY-1)*GomokuMain.cell_height, GomokuConnect5.lastComputeMoveX*GomokuMain.cell_width+1, 
										GomokuConnect5.lastComputeMoveY*GomokuMain.cell_height, GomokuMain.black);
			canvas.drawLine((GomokuConnect5.lastComputeMoveX-1)*GomokuMain.cell_width, (GomokuConnect5.lastComputeMoveY-1)*GomokuMain.cell_height+1, GomokuConnect5.lastComputeMoveX*GomokuMain.cell_width, 
										(GomokuConnect5.lastComputeMoveY-1)*GomokuMain.cell_height+1, GomokuMain.black);
			canvas.drawLine((GomokuConnect5.lastComputeMoveX-1)*GomokuMain.cell_width+1, (GomokuConnect5.lastComputeMoveY-1)*GomokuMain.cell_height, (GomokuConnect5.lastComputeMoveX-1)*GomokuMain.cell_width+1, 
										GomokuConnect5.lastComputeMoveY*GomokuMain.cell_height, GomokuMain.black);
	
			//draw X and O pieces in their cells
			for(int i=1; i<BoardWidth+1; i++)
				for(int j=1; j<BoardHeight+1; j++){
					if(GomokuConnect5.Board[i][j][0] == GomokuConnect5.MARKX)
						canvas.drawBitmap(GomokuMain.xImg, (i-1)*GomokuMain.cell_width, (j-1)*GomokuMain.cell_height , null);
					if(GomokuConnect5.Board[i][j][0] == GomokuConnect5.MARKO)
						canvas.drawBitmap(GomokuMain.oImg, (i-1)*GomokuMain.cell_width, (j-1)*GomokuMain.cell_height , null);
				}
	
			if(GomokuConnect5.status == GomokuConnect5.WAITING){ //if somebody win the game
				red.setColor(Color.RED);
				red.setStrokeWidth(10);
				canvas.drawLine((GomokuConnect5.WinSeq[0][0]-1)*GomokuMain.cell_width + GomokuMain.cell_width/2, (GomokuConnect5.WinSeq[0][1]-1)*GomokuMain.cell_height + GomokuMain.cell_height/2, 
						(GomokuConnect5.WinSeq[1][0]-1)*GomokuMain.cell_width + GomokuMain.cell_width/2, (GomokuConnect5.WinSeq[1][1]-1)*GomokuMain.cell_height + GomokuMain.cell_height/2, red);	
				canvas.drawLine((GomokuConnect5.WinSeq[1][0]-1)*GomokuMain.cell_width + GomokuMain.cell_width/2, (GomokuConnect5.WinSeq[1][1]-1)*GomokuMain.cell_height + GomokuMain.cell_height/2, 
						(GomokuConnect5.WinSeq[2][0]-1)*GomokuMain.cell_width + GomokuMain.cell_width/2, (GomokuConnect5.WinSeq[2][1]-1)*GomokuMain.cell_height + GomokuMain.cell_height/2, red);	
				canvas.drawLine((GomokuConnect5.WinSeq[2][0]-1)*GomokuMain.cell_width + GomokuMain.cell_width/2, (GomokuConnect5.WinSeq[2][1]-1)*GomokuMain.cell_height + GomokuMain.cell_height/2, 
						(GomokuConnect5.WinSeq[3][0]-1)*GomokuMain.cell_width + GomokuMain.cell_width/2, (GomokuConnect5.WinSeq[3][1]-1)*GomokuMain.cell_height + GomokuMain.cell_height/2, red);	
				canvas.drawLine((GomokuConnect5.WinSeq[3][0]-1)*GomokuMain.cell_width + GomokuMain.cell_width/2, (GomokuConnect5.WinSeq[3][1]-1)*GomokuMain.cell_height + GomokuMain.cell_height/2, 
						(GomokuConnect5.WinSeq[4][0]-1)*GomokuMain.cell_width + GomokuMain.cell_width/2, (GomokuConnect5.WinSeq[4][1]-1)*GomokuMain.cell_height + GomokuMain.cell_height/2, red);	
			}
    	}catch(NullPointerException e){
    		e.printStackTrace();
    	}
    }

	public GomokuView(Context context, AttributeSet attrs){
        super(context, attrs);
        MyContext = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        red = new Paint();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch(action){
        case MotionEvent.ACTION_DOWN:
            SX = x;
            SY = y;
            break;
        case MotionEvent.ACTION_UP:  //the finger has been lifted from the screen
            if(!InAction && GomokuConnect5.status!=GomokuConnect5.WAITING){ // ignore touches while the AI is running
            	InAction = true;			
    			GomokuConnect5.RunAI(x, y);
        		InAction = false;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            break;
        }
        invalidate();
        return true;
    }
}
