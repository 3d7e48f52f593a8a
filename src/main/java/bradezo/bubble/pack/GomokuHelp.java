/*
 * Shows the help layout and gives its about_content text view a scrolling movement method, so long
 * text scrolls inside the view.
 */
package bradezo.bubble.pack;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

public class GomokuHelp extends Activity {
	TextView tv1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gomoku_help);

		tv1 = (TextView) this.findViewById(R.id.about_content);
		tv1.setMovementMethod(new ScrollingMovementMethod());
	}
}
