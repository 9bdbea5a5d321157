/*
 * Applies a brightness level from the launching intent to this activity's own window, then closes
 * itself half a second later. No other state is kept.
 */
package com.torvafen.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

/**
 * Started by the brightness button below SDK 17 with extra "b" (1 to 255): applies that level to
 * its own window so that the screen takes it at once, then finishes. It has no layout.
 */
public class DummyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window expects a value from 0 to 1, so the 1 to 255 extra is divided by 255. For
		// example, 51 gives 0.2. A missing extra gives 255, which is full brightness 1.0.
		lp.screenBrightness = getIntent().getIntExtra("b", 255) / 255f;
		getWindow().setAttributes(lp);

		// The window must be shown for a moment for the level to take effect.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 500);
	}
}
