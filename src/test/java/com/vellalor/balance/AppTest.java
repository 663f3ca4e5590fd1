/*
 * Drives the app end to end under Robolectric, one test per feature a user sees: the idle screen
 * and first-run guide, the error dialog on a host without the pressure screen, the About page's
 * tap count, starting a weighing on AMAX, on other pressure phones and on the second screen, the
 * back-press session end, the service and the debug window. Each test first gives the host a phone
 * identity through Phone, then builds activities, clicks views and advances the main looper so
 * that posted work runs. Assertions read shown text and background drawable ids through Phone's
 * helpers, and read the preferences file the app writes.
 */
package com.vellalor.balance;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vellalor.balance.service.SafeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** One test for each thing the app does, through its own activities and service. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * Application context used to read string resources and the app's preferences file.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Opens the same preferences file name the app writes, so tests can read flags such as "first"
	 * and "isClickOnce".
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences("com.vellalor.balance", Context.MODE_PRIVATE);
	}

	private String string(int id) {
		return app.getString(id);
	}

	/**
	 * Runs every main-looper task that is already due without moving the clock, so work the
	 * activities post on a click takes effect before the assertions.
	 */
	private static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void mainScreenShowsTheIdlePanelAndStartsTheGuideOnFirstRun() {
		// Sets a ZTE manufacturer, the AMAX model and the pressure-screen property, so the app
		// takes its AMAX path.
		Phone.zte(Phone.AMAX);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		assertEquals(string(R.string.start_Balance), Phone.text(splash, R.id.result).toString());
		// The start button's drawable follows the locale, and under the default English locale it
		// is the _en image.
		assertEquals(R.drawable.button_en, Phone.image(splash.findViewById(R.id.counter)));
		// With no "first" preference stored yet, the splash starts the guide activity on its first
		// run.
		assertEquals(DialogActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aPhoneWithoutThePressureScreenGetsTheErrorDialogWhoseButtonClosesAll() {
		// Only media and AsyncTask behaviour are set, with no ZTE identity, so the app sees a
		// phone without the pressure screen.
		Phone.host();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();

		assertEquals(string(R.string.error), Phone.text(dialog, R.id.alertTitle).toString());
		assertEquals(string(R.string.is_ptp), Phone.text(dialog, R.id.describeLabel).toString());
		// The dialog's single button is expected to close the splash screen as well as the dialog.
		dialog.findViewById(R.id.button).performClick();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void theGuideShowsItsPageAndClosesWhenStartIsReleased() {
		Phone.host();
		DialogActivity guide = Robolectric.buildActivity(DialogActivity.class).setup().get();
		View start = guide.findViewById(R.id.introduce_start);

		assertEquals(R.drawable.start_page_en, Phone.image(guide.findViewById(R.id.introduce_view)));
		assertEquals(R.drawable.start_button_en, Phone.image(start));
		// A bare ACTION_UP with zero times and coordinates is enough: releasing start swaps in the
		// pressed image, stores "first" as false and finishes the guide.
		start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(R.drawable.start_button_pressed_en, Phone.image(start));
		assertFalse(prefs().getBoolean("first", true));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndTheCodeAfter28Taps() {
		Phone.zte(Phone.AMAX);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Removes the guide's intent from the queue, so the next call returns the activity started
		// by the hint click.
		shadowOf(splash).getNextStartedActivity(); // the first-run guide
		splash.findViewById(R.id.hint).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		TextView version = about.findViewById(R.id.version);
		assertEquals(string(R.string.version) + "1.0", version.getText().toString());
		// Twenty-seven taps on the version text show nothing. The assertion below checks that the
		// 28th tap is the one that raises the build toast.
		for (int i = 0; i < 27; i++) {
			version.performClick();
		}
		assertNull(ShadowToast.getLatestToast());
		version.performClick();
		assertEquals("1  20160622 15:20", ShadowToast.getTextOfLatestToast());
		about.findViewById(R.id.back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void weighingOnAmaxShowsTheLoadingFramesAndTheStartFailure() {
		Phone.zte(Phone.AMAX);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		View panel = splash.findViewById(R.id.panel);

		// Tapping start, then idling, shows a loading frame and text and, because the start fails
		// on this host, the pressure-screen error dialog.
		splash.findViewById(R.id.counter).performClick();
		idle();
		assertEquals(R.drawable.load3, Phone.image(panel));
		assertEquals(string(R.string.loading), Phone.text(splash, R.id.result).toString());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(string(R.string.is_ptp), Phone.text(dialog, R.id.describeLabel).toString());

		// Advancing the clock 400 ms moves the panel's animation one frame on, from load3 to
		// load4.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(R.drawable.load4, Phone.image(panel));
		// After a further 2000 ms neither handler still holds its runnable, which shows that the
		// sampling and display loops stopped after the failure.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertFalse(splash.handler_raw.hasCallbacks(splash.runnable_raw));
		assertFalse(splash.handler_show.hasCallbacks(splash.runnable_show));
	}

	@Test
	public void otherPressurePhonesProbeTheDeviceAndSayWhenWeighingIsUnavailable() {
		// On a ZTE pressure phone that is not AMAX, the app probes the device at launch. The
		// AsyncTask runs inline, and idling shows the "weighing unavailable" dialog it posts.
		Phone.zte(Phone.OTHER_ZTE);
		Robolectric.buildActivity(SplashActivity.class).setup();
		idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.error), Phone.text(dialog, R.id.alertTitle).toString());
		assertEquals(string(R.string.is_weight), Phone.text(dialog, R.id.describeLabel).toString());
	}

	@Test
	public void backPressEndsTheSessionAndRestoresTheIdleScreen() {
		Phone.zte(Phone.AMAX);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		View counter = splash.findViewById(R.id.counter);
		// The first tap sets the "isClickOnce" latch to false, which the back press below is
		// expected to reset to true.
		counter.performClick();
		idle();
		assertFalse(prefs().getBoolean("isClickOnce", true));

		splash.onBackPressed();
		assertEquals(string(R.string.start_Balance), Phone.text(splash, R.id.result).toString());
		assertEquals(R.drawable.button_en, Phone.image(counter));
		assertTrue(counter.isClickable());
		assertTrue(prefs().getBoolean("isClickOnce", false));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void theSecondScreenStartsWeighingAndShowsZtesErrorDialog() {
		Phone.zte(Phone.AMAX);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The second screen shows its idle text in the end view and starts the service while it is
		// created.
		assertEquals(string(R.string.start_Balance), Phone.text(main, R.id.end).toString());
		assertEquals(SafeService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

		main.findViewById(R.id.counter).performClick();
		idle();
		assertEquals(R.drawable.load4, Phone.image(main.findViewById(R.id.panel)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// This screen builds its dialog through AlertDialog.Builder, so the error arrives as the
		// dialog's message and is read through ShadowAlertDialog.
		assertEquals(string(R.string.is_ptp), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void theSafeServiceStartsOnAmaxAndStopsWhenTheTaskIsRemoved() {
		Phone.zte(Phone.AMAX);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent started = shadowOf(splash).getNextStartedService();
		assertEquals(SafeService.class.getName(), started.getComponent().getClassName());

		SafeService service = Robolectric.buildService(SafeService.class, started).create().get();
		// In SafeService, stopSelf comes after the try block, so the service stops whether or not
		// the reflective stress-end call succeeds.
		service.onTaskRemoved(new Intent());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void theDebugWindowShowsOnBothScreensWhenItsPreferenceIsSet() {
		Phone.zte(Phone.AMAX);
		// The preference is written before the activities are built, because they read it while
		// they start.
		prefs().edit().putBoolean("showDebugWindow", true).commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Only create() runs here, so the assertion below depends on the window's visibility being
		// set during onCreate.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();

		assertEquals(View.VISIBLE, splash.findViewById(R.id.debug_window).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.debug_window).getVisibility());
	}
}
