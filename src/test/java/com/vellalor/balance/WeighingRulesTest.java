/*
 * Checks the weighing rules inside SplashActivity and MainActivity by writing readings, fields and
 * handler messages into them directly instead of sampling the sensor. reading and fill push four
 * equal channels through force_Sum_array, settle lays a sum of 500 on a base of 100 and reads back
 * the weight, and show forces a result through the display handler. Other tests cover the start
 * latch, the screen-off receiver, the service check, images per language, back during the guide,
 * and the per-frame zte rule reached by reflection. g_weight_base is static and carries over
 * between readings, so one test sets it first.
 */
package com.vellalor.balance;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.vellalor.balance.service.SafeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules that weighing rests on, driven with made-up readings. */
@RunWith(RobolectricTestRunner.class)
public class WeighingRulesTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private static SplashActivity splash(String model) {
		Phone.zte(model);
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	private String string(int id) {
		return app.getString(id);
	}

	/** One reading of four equal channels, as the sample loop hands it on. */
	private static double reading(SplashActivity splash, int flag, int num, int channel, int k) throws Exception {
		// Sets the fresh channel data as the sample loop would before the sum and the weight are
		// computed.
		splash.data_fresh = new int[] { channel, channel, channel, channel };
		splash.force_Sum_array(channel, channel, channel, channel);
		// The four k arguments are the coefficients for the channels; all four get the same value
		// here.
		return splash.weight_Output(flag, num, k, k, k, k);
	}

	private static void fill(SplashActivity splash, int channel, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			splash.force_Sum_array(channel, channel, channel, channel);
		}
	}

	/** A weight of sum 400 laid on a panel at sum 100: base found, then the settled rise. */
	private static double settle(SplashActivity splash) throws Exception {
		// 195 idle readings of four channels at 25 (sum 100), four at 125 (sum 500), and then the
		// reading on the next line, make the 200 readings that match num.
		fill(splash, 25, 195);
		fill(splash, 125, 4);
		assertEquals(0, reading(splash, 0, 200, 125, 100), 0);
		assertEquals(100, SplashActivity.g_weight_base);
		// The first five settled readings return 0, and the sixth returns the rise 500 − 100 =
		// 400.
		for (int i = 0; i < 5; i++) {
			assertEquals(0, reading(splash, 1, 200, 125, 200), 0);
		}
		return reading(splash, 1, 200, 125, 200);
	}

	private static void show(SplashActivity splash, int objectWeight) {
		// Marks the next handler message as carrying a new result, so the display path runs at
		// once without waiting for the loop.
		splash.isFristGetResult = true;
		splash.objectWeight = objectWeight;
		splash.mHandler.handleMessage(new Message());
	}

	private CharSequence dialogMessage() {
		return Phone.text(ShadowDialog.getLatestDialog(), R.id.describeLabel);
	}

	@Test
	public void weightIsTheSettledRiseOverTheBaseWithTheFirstCoefficientsAndLiftingItEndsTheSession() throws Exception {
		SplashActivity splash = splash(Phone.AMAX);

		assertEquals(400, settle(splash), 0);
		assertEquals(string(R.string.weighting_), Phone.text(splash, R.id.result).toString());
		// k1 keeps the coefficient given with the base reading, 100, not the 200 passed with the
		// later readings.
		assertEquals(100, app.getSharedPreferences("com.vellalor.balance", 0).getInt("k1", 0));

		// A flag-2 reading back at sum 100 counts as the weight being lifted: the output drops to
		// 0 and the idle text returns.
		reading(splash, 2, 200, 25, 100);
		assertEquals(0, SplashActivity.g_weight_output);
		assertEquals(string(R.string.start_Balance), Phone.text(splash, R.id.result).toString());
	}

	@Test
	public void withoutAStablePointTheBaseComesFromJustBeforeTheSearchWindow() throws Exception {
		SplashActivity splash = splash(Phone.AMAX);
		// Zeroed first so the base asserted below can only come from this reading.
		SplashActivity.g_weight_base = 0;
		fill(splash, 25, 196);
		fill(splash, 40, 1);
		fill(splash, 50, 1);
		fill(splash, 60, 1);
		reading(splash, 0, 7, 70, 100);
		// 196 readings of sum 100, then rising sums of 160, 200 and 240 and a read at 280 with num
		// 7. The expected base is the mean of the sums 100, 100 and 160, which is 120.
		assertEquals((100 + 100 + 160) / 3, SplashActivity.g_weight_base);
	}

	@Test
	public void aminiShowsResultsFrom50To500AndRaisesRangeDialogsOutside() {
		SplashActivity splash = splash(Phone.AMINI);

		// On AMINI a raw 300 is displayed as 193, so the shown value is converted from
		// objectWeight rather than copied.
		show(splash, 300);
		assertEquals("193", Phone.text(splash, R.id.result).toString());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.unit).getVisibility());

		// Raw 800 raises the too-large dialog and raw 60 the too-light one, each as its own
		// dialog, two in total.
		show(splash, 800);
		assertEquals(string(R.string.object_too_large), dialogMessage().toString());
		show(splash, 60);
		assertEquals(string(R.string.object_too_light), dialogMessage().toString());
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void a2miniShowsTheWeightOnTheSecondScreen() {
		// On A2MINI the second screen shows the raw 300 unchanged and raises no dialog.
		Phone.zte(Phone.A2MINI);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.isFristGetResult = true;
		main.objectWeight = 300;
		main.mHandler.handleMessage(new Message());
		assertEquals("300", Phone.text(main, R.id.result).toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void amaxFitsTheResultFromThePeakAndTreats999AsTooLarge() throws Exception {
		SplashActivity splash = splash(Phone.AMAX);
		// settle first stores a settled weight of 400, which AMAX uses when it fits the shown
		// result.
		settle(splash);

		show(splash, 300);
		assertEquals("400", Phone.text(splash, R.id.result).toString());
		// 999 is handled as out of range, not displayed as a weight.
		show(splash, 999);
		assertEquals(string(R.string.object_too_large), dialogMessage().toString());
	}

	@Test
	public void confirmingARangeDialogEndsTheSessionAfterTheDelay() {
		SplashActivity splash = splash(Phone.AMINI);
		show(splash, 800);
		ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
		// Confirming hides the result at once, and it reappears with the idle text only after the
		// 1500 ms delay.
		assertEquals(View.INVISIBLE, splash.findViewById(R.id.result).getVisibility());

		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(View.VISIBLE, splash.findViewById(R.id.result).getVisibility());
		assertEquals(string(R.string.start_Balance), Phone.text(splash, R.id.result).toString());
	}

	@Test
	public void theStartLatchLetsOneTapThrough() {
		SplashActivity splash = splash(Phone.AMAX);
		View counter = splash.findViewById(R.id.counter);
		// Two taps before the looper runs: the latch lets only the first through, so only one
		// error dialog is shown.
		counter.performClick();
		counter.performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aminiEndsSamplingWhenTheScreenGoesOff() {
		splash(Phone.AMINI);
		Intent screenOff = new Intent(Intent.ACTION_SCREEN_OFF);
		// AMINI registers its screen-lock receiver for SCREEN_OFF. Sending the broadcast and
		// idling runs its onReceive, which must not throw.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(screenOff).get(0)
				instanceof SplashActivity.ScreenLockReceiver);
		app.sendBroadcast(screenOff);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void theSafeServiceIsNotStartedTwice() {
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, SafeService.class);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Reports a SafeService as already running, so the splash's service check finds it and
		// starts no second copy.
		shadowOf(am).setServices(Collections.singletonList(running));

		SplashActivity splash = splash(Phone.AMAX);
		assertEquals(null, shadowOf(splash).getNextStartedService());
	}

	@Test
	public void aStartOnAnotherPressurePhoneThatCannotOpenTheDeviceSaysSo() {
		SplashActivity splash = splash(Phone.OTHER_ZTE);
		// The probe at launch already shows one dialog, and the tap adds the second, with the
		// "weighing unavailable" text.
		shadowOf(getMainLooper()).idle();
		splash.findViewById(R.id.counter).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertEquals(string(R.string.is_weight), dialogMessage().toString());
	}

	@Test
	@Config(qualifiers = "bo")
	public void inTibetanTheProbeFailureShowsThePressureScreenText() {
		splash(Phone.OTHER_ZTE);
		shadowOf(getMainLooper()).idle();
		// Under Tibetan the same probe failure shows the pressure-screen text instead of the
		// weighing one.
		assertEquals(string(R.string.is_ptp), dialogMessage().toString());
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void theStartButtonAndGuideFollowTheLanguage() {
		SplashActivity splash = splash(Phone.AMAX);
		// zh-rTW yields the tag zh-TW, which selects the zh_tw start button and guide page.
		assertEquals(R.drawable.button_zh_tw, Phone.image(splash.findViewById(R.id.counter)));
		DialogActivity guide = Robolectric.buildActivity(DialogActivity.class).setup().get();
		assertEquals(R.drawable.start_page_zh_tw, Phone.image(guide.findViewById(R.id.introduce_view)));
	}

	@Test
	public void backDuringTheGuideClosesEveryActivity() {
		SplashActivity splash = splash(Phone.AMAX);
		DialogActivity guide = Robolectric.buildActivity(DialogActivity.class).setup().get();
		// Back in the guide closes every registered activity, the splash included, not just the
		// guide.
		guide.onBackPressed();
		assertTrue(splash.isFinishing());
		assertTrue(guide.isFinishing());
	}

	private static List<Integer> frame(int value) {
		// Nine zero values with only index 1 set, which is the value the rule reads here.
		List<Integer> frame = new ArrayList<>(Collections.nCopies(9, 0));
		frame.set(1, value);
		return frame;
	}

	/** Feeds frames of one value until the rule reports something; returns that and the frames fed. */
	private static int[] until(SplashActivity splash, Method rule, int value, int step) throws Exception {
		// Feeds up to 1000 frames, the n-th carrying value + n × step. 100000 is the rule's
		// "nothing yet" result. If nothing else comes back, {100000, 1000} is returned.
		for (int frames = 1; frames <= 1000; frames++) {
			int result = (Integer) rule.invoke(splash, frame(value + frames * step));
			if (result != 100000) {
				return new int[] { result, frames };
			}
		}
		return new int[] { 100000, 1000 };
	}

	@Test
	public void zteWeightRuleFindsTouchPeakReleaseAndTimeout() throws Exception {
		SplashActivity splash = splash(Phone.AMAX);
		// zteweightalgorithm is private, so it is called through reflection.
		Method rule = SplashActivity.class.getDeclaredMethod("zteweightalgorithm", List.class);
		rule.setAccessible(true);
		// Fifty flat zero frames report nothing, which sets the starting level for the steps
		// below.
		for (int i = 0; i < 50; i++) {
			assertEquals(100000, rule.invoke(splash, frame(0)));
		}

		// Frames held at -100 are eventually reported as -100, which also switches the screen to
		// the weighing text.
		assertEquals(-100, until(splash, rule, -100, 0)[0]);
		assertEquals(string(R.string.weighting_), Phone.text(splash, R.id.result).toString());
		// A return to 0 is reported as -2.
		assertEquals(-2, until(splash, rule, 0, 0)[0]);

		// A fall of 10 per frame yields -3 only after more than 600 frames.
		int[] timeout = until(splash, rule, 0, -10);
		assertEquals(-3, timeout[0]);
		assertTrue(timeout[1] > 600);
	}
}
