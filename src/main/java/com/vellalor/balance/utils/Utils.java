package com.vellalor.balance.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Locale;

public class Utils {

	/**
	 * True when a running service has the given fully qualified class name.
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The language tag that LanguageUtils matches, from the context's configuration locale.
	 */
	public static String language(Context context) {
		return languageTag(context.getResources().getConfiguration().locale);
	}

	/**
	 * The same tag from the default locale.
	 */
	public static String getLanguageEnv() {
		return languageTag(Locale.getDefault());
	}

	// Chinese keeps its country (zh-CN, zh-TW, zh-HK); other languages give the bare code.
	private static String languageTag(Locale locale) {
		String language = locale.getLanguage();
		if ("zh".equals(language) && locale.getCountry().length() > 0) {
			return language + "-" + locale.getCountry();
		}
		return language;
	}
}
