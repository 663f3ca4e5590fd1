/*
 * Tests the utils helpers directly against Robolectric's package manager, file system and views.
 * Metadata and debug checks edit the app's own ApplicationInfo through ownInfo, and isSystemApp
 * runs against a fake package installed for the test. Other tests cover file copying,
 * whole-element matching in split lists, ActivityStackManager closing every registered activity,
 * and the images and text sizes LanguageUtils picks for each language tag.
 */
package com.vellalor.balance.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellalor.balance.AboutActivity;
import com.vellalor.balance.DialogActivity;
import com.vellalor.balance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private ApplicationInfo ownInfo() {
		// The shadow's internal package info is the record the package manager answers from, so
		// editing it changes what the helpers read.
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
	}

	private static int image(android.view.View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void theMetaDataChannelMarksAPreloadBuild() {
		// Without a "marketinfo" entry getMetaData is true, "preload" makes it false, and a null
		// context also gives false.
		assertTrue(OtherUtils.getMetaData(app));
		Bundle metaData = new Bundle();
		metaData.putString("marketinfo", "preload");
		ownInfo().metaData = metaData;
		assertFalse(OtherUtils.getMetaData(app));
		assertEquals("preload", OtherUtils.getMetaDataStr(app));
		assertFalse(OtherUtils.getMetaData(null));
	}

	@Test
	public void copyFileCopiesEveryByte() throws Exception {
		File from = File.createTempFile("source", ".txt");
		File to = File.createTempFile("copy", ".txt");
		byte[] data = new byte[12000];
		for (int i = 0; i < data.length; i++) {
			// Byte values cycle through the whole byte range over 12000 bytes, and both the length
			// and the final byte at index 11999 are checked.
			data[i] = (byte) i;
		}
		Files.write(from.toPath(), data);
		OtherUtils.copyFile(from.getPath(), to.getPath());
		assertEquals(data.length, Files.readAllBytes(to.toPath()).length);
		assertEquals(data[11999], Files.readAllBytes(to.toPath())[11999]);
	}

	@Test
	public void aSystemAppNeedsASystemUidAndASystemAppPath() {
		PackageInfo system = new PackageInfo();
		system.packageName = "com.example.system";
		system.applicationInfo = new ApplicationInfo();
		system.applicationInfo.packageName = system.packageName;
		// Both uid 1000 and a /system/app source path are given; the test app has neither and is
		// rejected.
		system.applicationInfo.uid = 1000;
		system.applicationInfo.sourceDir = "/system/app/Example.apk";
		shadowOf(app.getPackageManager()).installPackage(system);

		assertTrue(OtherUtils.isSystemApp(app, "com.example.system"));
		assertFalse(OtherUtils.isSystemApp(app, app.getPackageName()));
		assertFalse(OtherUtils.isSystemApp(app, null));
	}

	@Test
	public void isDebugReportsTheDebuggableFlag() {
		// The flag is set and then cleared on the same ApplicationInfo, so isDebug must read it
		// live each time.
		ownInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		assertTrue(OtherUtils.isDebug(app));
		ownInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
		assertFalse(OtherUtils.isDebug(app));
		assertFalse(OtherUtils.isDebug(null));
	}

	@Test
	public void isContainsMatchesWholeElementsOfTheSplitList() {
		// Matching is by whole element, so "a" is not found in "ab,c". The separator is a regular
		// expression, so a dot needs escaping. An empty key or a null list gives false.
		assertTrue(OtherUtils.isContains("b", "a,b,c", ","));
		assertFalse(OtherUtils.isContains("a", "ab,c", ","));
		assertTrue(OtherUtils.isContains("b", "a.b", "\\."));
		assertFalse(OtherUtils.isContains("", "a,b", ","));
		assertFalse(OtherUtils.isContains("a", null, ","));
	}

	@Test
	public void finishClosesEveryRegisteredActivity() {
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		Activity guide = Robolectric.buildActivity(DialogActivity.class).setup().get();
		// Activities register with ActivityStackManager when created, and finish() then closes
		// both.
		assertTrue(ActivityStackManager.isContain(AboutActivity.class.getName()));

		ActivityStackManager.finish();
		assertTrue(about.isFinishing());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void languageTagsFallBackToChineseWhenEmptyAndEnglishWhenUnknown() {
		ImageView button = new ImageView(app);
		TextView result = new TextView(app);
		// A null tag falls back to the zh_cn image with text size 24. An unknown "fr" falls back
		// to English with size 20, and "bo" has its own image.
		LanguageUtils.switchPic(button, result, null);
		assertEquals(R.drawable.button_zh_cn, image(button));
		assertEquals(24, result.getTextSize(), 0);
		LanguageUtils.switchPic(button, result, "fr");
		assertEquals(R.drawable.button_en, image(button));
		assertEquals(20, result.getTextSize(), 0);
		LanguageUtils.switchPic(button, result, "bo");
		assertEquals(R.drawable.button_bo, image(button));

		// The two-argument overload sets the pressed guide button. An empty tag again falls back
		// to zh_cn.
		LanguageUtils.switchPic((android.view.View) button, "zh-HK");
		assertEquals(R.drawable.start_button_pressed_zh_hk, image(button));
		LanguageUtils.switchPic((android.view.View) button, "");
		assertEquals(R.drawable.start_button_pressed_zh_cn, image(button));
	}
}
