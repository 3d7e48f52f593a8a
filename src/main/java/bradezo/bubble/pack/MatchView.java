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

public class MatchView extends View {

    public static Context MyContext;
    // Delays checkCards(): the timer thread posts a message to the handler
    // after the interval has passed
    Timer timer; // timer
    TimerTask timerTask; // timed task for timer

    private static int    firstCard = -1;  // index of first clicked card
    private static int    secondCard = -1; // index of second clicked card
    private static int    thirdCard = -1; // index of third clicked card
    static boolean isMatch; // if is match
    private static final Object lock = new Object(); // object for synchronization
    public static Context GetContext() {
        return MyContext;
    }

    public void free() {
        // Free used resources
        handler = null;
        MyContext = null;
        if ( timerTask != null ) {
            timerTask.cancel();
            timerTask = null;
        }
        if ( timer != null ) {
            timer.cancel();
            timer = null;
        }
    }

    public void ChangePicture() {
        // Clears the three selected cells and puts the level back into PLAY. These fields are
        // static, so they are shared by every MatchView.
        MatchView.firstCard = -1;  // index of first clicked card
        MatchView.secondCard = -1; // index of second clicked card
        MatchView.thirdCard = -1; // index of third clicked card
        MatchMain.lState = MatchMain.LEVEL_STATE.PLAY;
    }

    private UpdateCardsHandler   handler; // handler to handle checkCards() function

    // Class constructor
    public MatchView(Context context, AttributeSet attrs) {
        super (context,attrs);
        MyContext = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        handler = new UpdateCardsHandler();
        ChangePicture();
    }

    // Draws one cell with the card back or the card front bitmap
    private void drawCard(Canvas canvas, int i, int j) {
        int x  = (MatchMain.CellWidth * i);   // x coordinate
        int y  = (MatchMain.CellHeight * j);  // y coordinate
        try {
            // Switch by cards state
            switch (MatchMain.cardsState[j][i]) {
                case SHIRT: // SHIRT state, draw button with card back picture
                    canvas.drawBitmap( MatchMain.backImage, x, y + MatchMain.Y_Start, null);
                    break;
                case FACE: // FACE state, draw button with card front picture
                    // to center bitmaps in case that width
                    // is bigger than height
                    if ( MatchMain.CellWidth < MatchMain.CellHeight ) {
                        canvas.drawBitmap(MatchMain.bitmaps[MatchMain.cards[j][i]],
                                x, y + MatchMain.Y_Start + MatchMain.CellHeight/8, null);
                    } else {
                        canvas.drawBitmap(MatchMain.bitmaps[MatchMain.cards[j][i]],
                                x + (MatchMain.CellWidth-MatchMain.CellHeight)/2, y + MatchMain.Y_Start + MatchMain.CellHeight/8, null);
                    }
                    break;
            }
        } catch (NullPointerException e) {
            // If cardsState was not initialized
            Log.d("Error","Ups");
        }
    }

    // On draw
    protected void onDraw(Canvas canvas) {
        try {
            if ( canvas == null ) return;
            canvas.drawColor(Color.BLACK);
            String topStr = "Tries: " + MatchMain.turns;
            topStr += "  Level: " + (MatchMain.CurLevel + 1);
            // A best score of 0 means none has been recorded for this level, so it is not shown.
            if ( MatchMain.BestScoreLevel[MatchMain.CurLevel] != 0 ) {
                topStr += "  Best: " + MatchMain.BestScoreLevel[MatchMain.CurLevel];
            }
            // The status line sits 3 px above Y_Start, where the table begins.
            canvas.drawText(topStr,0, MatchMain.Y_Start-3, MatchMain.mPaint);
            // Draws table
            for ( int i=0; i<MatchMain.rows; i++ ) {
                for ( int j=0; j<MatchMain.cols; j++ ) {

                    // drawCard takes (column, row), so the loop indexes are passed swapped.
                    drawCard(canvas, j, i);
                }
            }

        } catch (Exception e) {}
    }

    // On touch event
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction(); // event action
        int x      = (int)event.getX(); // x coordinate
        int y      = (int)event.getY(); // y coordinate

        y -= MatchMain.Y_Start;         // table is shown lower, correct it

        switch(action) {
            case MotionEvent.ACTION_UP:
                try {
                    // Dividing by the cell size gives row and column. A touch outside the table
                    // throws ArrayIndexOutOfBoundsException, which is caught below. A touch above
                    // the table gives a negative y and is ignored.
                    if (y >= 0 && MatchMain.cardsState[y / MatchMain.CellHeight][x / MatchMain.CellWidth] == MatchMain.CARD_STATE.SHIRT) {
                        // When three cards are already face up and the one-second delay has not
                        // yet run, a new click settles them at once. checkCards() then runs on the
                        // UI thread without taking the lock.
                        if (MatchView.firstCard != -1 && MatchView.secondCard != -1 && MatchView.thirdCard != -1) {
                            UpdateCardsHandler.checkCards();
                        }

                        if (MatchView.firstCard == -1) {
                            // Each clicked cell is packed as (row << 8) + column, so row 2, column
                            // 5 gives 517; ">> 8" gives back the row and "& 0x00ff" the column.
                            // This holds only while there are fewer than 256 columns.
                            MatchView.firstCard = ((y / MatchMain.CellHeight) << 8) + (x / MatchMain.CellWidth);
                            MatchMain.cardsState[y / MatchMain.CellHeight][x / MatchMain.CellWidth] = MatchMain.CARD_STATE.FACE;
                        } else if (MatchView.secondCard == -1) {
                            MatchView.secondCard = ((y / MatchMain.CellHeight) << 8) + (x / MatchMain.CellWidth);
                            MatchMain.cardsState[y / MatchMain.CellHeight][x / MatchMain.CellWidth] = MatchMain.CARD_STATE.FACE;
                        } else if (MatchView.thirdCard == -1) {
                            MatchView.thirdCard = ((y / MatchMain.CellHeight) << 8) + (x / MatchMain.CellWidth);
                            // The third click is compared with the first only. A third click on
                            // the second card would count as a new cell and use up a try.
                            if ((MatchView.firstCard == MatchView.secondCard) || (MatchView.firstCard == MatchView.thirdCard)) {
                                MatchView.thirdCard = -1;
                            } else {
                                MatchMain.turns += 1;
                                MatchMain.cardsState[y / MatchMain.CellHeight][x / MatchMain.CellWidth] = MatchMain.CARD_STATE.FACE;

                                if ((MatchMain.cards[MatchView.firstCard >> 8][MatchView.firstCard & 0x00ff] ==
                                        MatchMain.cards[MatchView.secondCard >> 8][MatchView.secondCard & 0x00ff]) &&
                                        (MatchMain.cards[MatchView.firstCard >> 8][MatchView.firstCard & 0x00ff] ==
                                                MatchMain.cards[MatchView.thirdCard >> 8][MatchView.thirdCard & 0x00ff])) {
                                    isMatch = true;
                                }

                                // The timer thread does not change card state itself. It sends an
                                // empty message, and the handler runs checkCards() on the thread
                                // that created it.
                                timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            synchronized (lock) {
                                                // Here handler may already be null after free(). The
                                                // exception is caught and dropped, so the delayed
                                                // check is then skipped.
                                                handler.sendEmptyMessage(0);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                };
                                // A new Timer is made for every full triple, and the old one is
                                // cancelled first. free() cancels the most recent timer.
                                if (timer != null)
                                    timer.cancel();
                                timer = new Timer(false);
                                timer.schedule(timerTask, 1000);    // 1 second
                            }
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    // click was outside the table
                }

                invalidate();
                break;
        }
        return true;
    }

    // Handler static class
    // Hides the three found cards or turns the wrong ones back
    static class UpdateCardsHandler extends Handler {
        public void handleMessage(Message msg) {
            synchronized (MatchView.lock) {
                checkCards();
            }
        }
        public static void checkCards() {
            // If the three clicked cards are the same, mark them as not visible, otherwise turn them back
            try {
                // isMatch is set only when all three cards show the same picture. Its cell indexes
                // are cleared here, so a second call that finds all of them at -1 does nothing.
                if ( isMatch ) {
                    isMatch = false;
                    MatchMain.cardsState[MatchView.firstCard >> 8][MatchView.firstCard & 0x00ff] = MatchMain.CARD_STATE.NON_VISIBLE;
                    MatchMain.cardsState[MatchView.secondCard >> 8][MatchView.secondCard & 0x00ff] = MatchMain.CARD_STATE.NON_VISIBLE;
                    MatchMain.cardsState[MatchView.thirdCard >> 8][MatchView.thirdCard & 0x00ff] = MatchMain.CARD_STATE.NON_VISIBLE;
                    MatchView.firstCard = MatchView.secondCard = MatchView.thirdCard = -1;    // correct cards
                    // RemainOpen counts cards still in play and drops by three for each found
                    // triple.
                    MatchMain.RemainOpen-=3;
                } else if (MatchView.firstCard != -1 && MatchView.secondCard != -1 && MatchView.thirdCard != -1) {
                    MatchMain.cardsState[MatchView.firstCard >> 8][MatchView.firstCard & 0x00ff] = MatchMain.CARD_STATE.SHIRT;
                    MatchMain.cardsState[MatchView.secondCard >> 8][MatchView.secondCard & 0x00ff] = MatchMain.CARD_STATE.SHIRT;
                    MatchMain.cardsState[MatchView.thirdCard >> 8][MatchView.thirdCard & 0x00ff] = MatchMain.CARD_STATE.SHIRT;
                    MatchView.firstCard = MatchView.secondCard  = MatchView.thirdCard = -1;    // at false cards initialize clicked cards
                }
                MatchMain.puzzleView.invalidate();
            } catch (Exception e) {
            }
        }
    }
}
