/*
 * Launches the app once as a ZTE AMAX phone and prints what a user would see, without asserting
 * anything: the idle text, the activity the first run opens, the text after a tap on start, and
 * the title and message of any dialog then showing.
 */
package com.vellalor.balance;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a ZTE AMAX phone would, under Robolectric, and prints what a user sees:
 * mvn -B -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() {
		Phone.zte(Phone.AMAX);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("Screen: " + Phone.text(splash, R.id.result));
		Intent guide = shadowOf(splash).getNextStartedActivity();
		// getNextStartedActivity returns null when nothing was started, hence the "nothing"
		// fallback.
		System.out.println("First run starts: " + (guide == null ? "nothing" : guide.getComponent().getShortClassName()));

		splash.findViewById(R.id.counter).performClick();
		// Idling lets the work posted by the tap, and any dialog it raises, appear before they are
		// read.
		shadowOf(getMainLooper()).idle();
		System.out.println("After a tap on the start button: " + Phone.text(splash, R.id.result));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + Phone.text(dialog, R.id.alertTitle) + " / " + Phone.text(dialog, R.id.describeLabel));
		}
	}
}
