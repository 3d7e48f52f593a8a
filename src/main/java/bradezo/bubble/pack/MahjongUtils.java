package bradezo.bubble.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

final class MahjongUtils {

	/** Number of distinct faces; each is dealt four times, so a board holds 144 dies. */
	static final int DIE_COUNT = 36;

	static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/** Fills the first DIE_COUNT * 4 entries with each face four times, in order. */
	static void Deal(int[] dies) {
		// dies must have at least 144 entries. Example: entry 37 gets face 1.
		for (int i = 0; i < DIE_COUNT * 4; ++i)
			dies[i] = i % DIE_COUNT;
	}

	/**
	 * Blank die of (sideWall + w) × (h + sideWall) pixels: the face is the rectangle (sideWall, 0)
	 * to (sideWall + w, h), and the body below it shows as a wall to its left and below.
	 */
	static Bitmap createDieImage(int w, int h, int sideWall) {
		Bitmap die = Bitmap.createBitmap(w + sideWall, h + sideWall, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(die);
		Paint p = new Paint();
		p.setColor(Color.rgb(176, 136, 80));
		// Paints a face-sized slab sideWall times, each one pixel further left and lower, from
		// farthest to nearest. With sideWall 3 the slabs start at (0,3), (1,2) and (2,1), which
		// gives a stepped wall.
		for (int i = sideWall; i > 0; --i)
			c.drawRect(sideWall - i, i, sideWall - i + w, i + h, p);
		p.setColor(Color.rgb(255, 248, 231));
		// The face is painted last so that it covers the slabs where they overlap.
		c.drawRect(sideWall, 0, sideWall + w, h, p);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.GRAY);
		// A stroke rectangle covers its right and bottom edge, so w - 1 and h - 1 keep the border
		// inside the face.
		c.drawRect(sideWall, 0, sideWall + w - 1, h - 1, p);
		return die;
	}

	/**
	 * Won: the level is cleared and only the confirm button, which runs onConfirm, closes the
	 * note. Not won: no pair is free, and confirming runs onConfirm to deal again.
	 */
	static void Note(Activity activity, boolean won, DialogInterface.OnClickListener onConfirm) {
		AlertDialog.Builder note = new AlertDialog.Builder(activity);
		if (won)
			note.setMessage(R.string.mahjong_won).setPositiveButton(R.string.mahjong_next, onConfirm)
					.setCancelable(false);
		else
			note.setMessage(R.string.mahjong_no_moves).setPositiveButton(R.string.mahjong_deal, onConfirm)
					.setNegativeButton(R.string.mahjong_cancel, null);
		// In the not-won case the cancel button has no listener, so it only closes the note.
		note.show();
	}
}
