/*
 * Robolectric tests of the Scratch screen. open() reaches ScratchMain through the Start button
 * labelled R.string.scratch, then idles the looper so ScratchView has its size. Tests then touch
 * the view or press its buttons, and read its bitmaps: FillBitmap is the picture, MaskBitmap and
 * mBitmap are cover layers. They also read static fields such as PicMode, mPaint and
 * LastSavedFile. The share and permission tests grant or deny WRITE_EXTERNAL_STORAGE on the
 * application before opening the screen.
 */
package bradezo.bubble.pack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Native graphics mode makes drawing and getPixel use real rendering, so the pixel assertions
 * below compare actual colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest {
	private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	@Before
	public void setUp() {
		// A static flag, set before each test so no test depends on what an earlier one left
		// there.
		ScratchMain.writeExternalAccepted = true;
	}

	// opens Scratch from Start's menu button and lets its view take its size
	private ScratchMain open() {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		ArrayList<View> found = new ArrayList<>();
		// Finds the menu button by its visible label; the first match is clicked.
		start.getWindow().getDecorView().findViewsWithText(found, start.getString(R.string.scratch), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		ScratchMain scratch = Robolectric.buildActivity(ScratchMain.class, shadowOf(start).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return scratch;
	}

	private void touch(View view, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	// the cover pixel in the middle is the picture's pixel through the weights w: three for all
	// channels, or a colour matrix whose rows weigh each channel
	private void assertCover(ScratchView view, float... w) {
		int pic = view.FillBitmap.getPixel(ScratchView.Width / 2, ScratchView.Height / 2);
		int cover = view.MaskBitmap.getPixel(ScratchView.Width / 2, ScratchView.Height / 2);
		int[] out = {Color.red(cover), Color.green(cover), Color.blue(cover)};
		for (int c = 0; c < 3; c++) {
			// With more than three weights, w is a matrix whose rows are five wide, so channel c's
			// weights start at 5*c. Green, for example, reads w[5], w[6] and w[7].
			int r = w.length > 3 ? 5 * c : 0;
			// The sum is clamped to 255, and the delta of 1 allows for rounding. With grey weights
			// and a picture pixel of (100,200,50), the sum is 30+118+5.5 = 153.5, so every channel
			// must be about 153.
			assertEquals(Math.min(255, w[r] * Color.red(pic) + w[r + 1] * Color.green(pic) + w[r + 2] * Color.blue(pic)), out[c], 1);
		}
	}

	@Test
	public void dragUncoversThePictureUnderThePath() {
		ScratchView view = open().findViewById(R.id.puzzle);
		// The drag runs along the middle row, from one fifth to four fifths of the width.
		int w = view.getWidth(), y = view.getHeight() / 2;
		touch(view, MotionEvent.ACTION_DOWN, w / 5, y);
		touch(view, MotionEvent.ACTION_MOVE, w / 2, y);
		touch(view, MotionEvent.ACTION_MOVE, w * 4 / 5, y);
		touch(view, MotionEvent.ACTION_UP, w * 4 / 5, y);

		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen)); // this frame settles the picture's mesh
		view.draw(new Canvas(screen));
		// The centre lies on the dragged path, so the screen shows the picture there.
		assertEquals(view.FillBitmap.getPixel(w / 2, y), screen.getPixel(w / 2, y));
		// Height/6 lies above the stroke's row, so the screen there still shows the mBitmap cover.
		assertEquals(view.mBitmap.getPixel(w / 2, y / 3), screen.getPixel(w / 2, y / 3));
	}

	@Test
	public void pencilCyclesTheStrokeWidth() {
		View pencil = open().findViewById(R.id.mode);
		pencil.performClick();
		// Starting from the opening state, each click raises the stroke width by 10, from 10 to 20
		// to 30.
		assertEquals(10, ScratchView.mPaint.getStrokeWidth(), 0);
		pencil.performClick();
		assertEquals(20, ScratchView.mPaint.getStrokeWidth(), 0);
		pencil.performClick();
		assertEquals(30, ScratchView.mPaint.getStrokeWidth(), 0);
	}

	@Test
	public void pictureButtonsLoadANewPictureUnderTheirCover() {
		ScratchMain scratch = open();
		ScratchView view = scratch.findViewById(R.id.puzzle);
		Bitmap picture = view.FillBitmap;

		scratch.findViewById(R.id.mode2).performClick();
		assertEquals(ScratchMain.PICTURE_MODE.PICTURE_GRAY, ScratchMain.PicMode);
		assertNotSame(picture, view.FillBitmap);
		// Grey mode weighs every channel with the same luminance weights.
		assertCover(view, 0.3f, 0.59f, 0.11f);

		// a second tap within a second is ignored
		picture = view.FillBitmap;
		// Setting rotateTime to now makes the next button press fall within the one-second
		// lockout.
		scratch.rotateTime = System.currentTimeMillis();
		scratch.findViewById(R.id.mode3).performClick();
		assertSame(picture, view.FillBitmap);

		// Moving rotateTime back 1001 ms puts the last change just over a second ago, so the next
		// press is accepted.
		scratch.rotateTime -= 1001;
		scratch.findViewById(R.id.mode3).performClick();
		assertEquals(ScratchMain.PICTURE_MODE.PICTURE_COLOR, ScratchMain.PicMode);
		assertNotSame(picture, view.FillBitmap);
		assertNotEquals(0.3f, view.mat[0], 0);
		// each channel has weights of its own, so the cover is in colour, not grey
		assertNotEquals(view.mat[0], view.mat[5], 0);
		assertCover(view, view.mat);

		picture = view.FillBitmap;
		scratch.rotateTime -= 1001;
		scratch.findViewById(R.id.new_pic).performClick();
		assertEquals(ScratchMain.PICTURE_MODE.PICTURE_HIDE, ScratchMain.PicMode);
		assertNotSame(picture, view.FillBitmap);
		// Hide mode fills the cover with one opaque colour, checked at opposite corners.
		int cover = view.mBitmap.getPixel(0, 0);
		assertEquals(255, Color.alpha(cover));
		assertEquals(cover, view.mBitmap.getPixel(ScratchView.Width - 1, ScratchView.Height - 1));
	}

	@Test
	public void shareSavesAPngAndSendsItsContentUri() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
		ScratchMain scratch = open();
		scratch.findViewById(R.id.share).performClick();

		File saved = new File(ScratchMain.LastSavedFile);
		// The PNG is saved in a "ScrapePrincess" folder under external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ScrapePrincess"), saved.getParentFile());
		byte[] png = Files.readAllBytes(saved.toPath());
		assertEquals(ScratchView.Width, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

		Intent chooser = shadowOf(scratch).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream must be a content URI from the app's own provider authority, not a
		// file path.
		assertEquals("content://bradezo.bubble.pack.provider", uri.getScheme() + "://" + uri.getAuthority());
		// left open: closing a file descriptor needs java.io opened to Robolectric on Java 17
		assertArrayEquals(png, scratch.getContentResolver().openInputStream(uri).readAllBytes());
	}

	@Test
	public void refusedStorageShareAsksForThePermissionAgain() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE);
		ScratchMain scratch = open();
		// Opening the screen without the permission requests it once.
		PermissionsRequest asked = shadowOf(scratch).getLastRequestedPermission();
		assertArrayEquals(new String[] {WRITE}, asked.requestedPermissions);
		// Reports the user's refusal back to the activity.
		scratch.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		shadowOf(scratch).clearNextStartedActivities(); // the system's permission screen

		scratch.findViewById(R.id.share).performClick();
		// Share starts nothing while refused; it shows a dialog explaining the request instead.
		assertNull(shadowOf(scratch).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(scratch.getString(R.string.request_write_permission), shadowOf(dialog).getMessage());

		// The dialog's positive button must make a fresh permission request, not reuse the first
		// one.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PermissionsRequest again = shadowOf(scratch).getLastRequestedPermission();
		assertNotSame(asked, again);
		assertArrayEquals(new String[] {WRITE}, again.requestedPermissions);
	}
}
