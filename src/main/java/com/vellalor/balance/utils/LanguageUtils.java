/*
 * Maps a language string to localized backgrounds through four switchPic overloads, each a chain
 * of exact, case-sensitive comparisons. A null or empty string picks the zh_cn resources, and the
 * tags zh-CN, en, zh-TW, zh-HK and bo pick their own. Any other value, including a differently
 * cased tag such as zh-cn, falls back to the en resources. Which overload runs depends on the
 * declared argument types: DialogActivity passes a Button for the intro screen and a plain View in
 * its touch handler, which selects the pressed-button drawables.
 */
package com.vellalor.balance.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellalor.balance.R;

public class LanguageUtils {

	/**
	 * Besides the button background, sets the label's text size in scaled pixels: 24 for empty and
	 * Chinese tags, 20 for en, bo and anything else.
	 */
	public static void switchPic(ImageView countTV, TextView showResult, String language) {
		if (TextUtils.isEmpty(language)) {
			countTV.setBackgroundResource(R.drawable.button_zh_cn);
			showResult.setTextSize(24);
		} else if ("zh-CN".equals(language)) {
			countTV.setBackgroundResource(R.drawable.button_zh_cn);
			showResult.setTextSize(24);
		} else if ("en".equals(language)) {
			countTV.setBackgroundResource(R.drawable.button_en);
			showResult.setTextSize(20);
		} else if ("zh-TW".equals(language)) {
			countTV.setBackgroundResource(R.drawable.button_zh_tw);
			showResult.setTextSize(24);
		} else if ("zh-HK".equals(language)) {
			countTV.setBackgroundResource(R.drawable.button_zh_hk);
			showResult.setTextSize(24);
		} else if ("bo".equals(language)) {
			countTV.setBackgroundResource(R.drawable.button_bo);
			showResult.setTextSize(20);
		} else {
			countTV.setBackgroundResource(R.drawable.button_en);
			showResult.setTextSize(20);
		}
	}

	/**
	 * Chosen for an argument typed ImageView and uses the unpressed button drawables; a View-typed
	 * argument selects the pressed set below.
	 */
	public static void switchPic(ImageView countTV, String language) {
		if (TextUtils.isEmpty(language)) {
			countTV.setBackgroundResource(R.drawable.button_zh_cn);
		} else if ("zh-CN".equals(language)) {
			countTV.setBackgroundResource(R.drawable.button_zh_cn);
		} else if ("en".equals(language)) {
			countTV.setBackgroundResource(R.drawable.button_en);
		} else if ("zh-TW".equals(language)) {
			countTV.setBackgroundResource(R.drawable.button_zh_tw);
		} else if ("zh-HK".equals(language)) {
			countTV.setBackgroundResource(R.drawable.button_zh_hk);
		} else if ("bo".equals(language)) {
			countTV.setBackgroundResource(R.drawable.button_bo);
		} else {
			countTV.setBackgroundResource(R.drawable.button_en);
		}
	}

	/**
	 * Sets the pressed start-button drawable; for example, the language fr falls through to
	 * start_button_pressed_en.
	 */
	public static void switchPic(View v, String language) {
		if (TextUtils.isEmpty(language)) {
			v.setBackgroundResource(R.drawable.start_button_pressed_zh_cn);
		} else if ("zh-CN".equals(language)) {
			v.setBackgroundResource(R.drawable.start_button_pressed_zh_cn);
		} else if ("en".equals(language)) {
			v.setBackgroundResource(R.drawable.start_button_pressed_en);
		} else if ("zh-TW".equals(language)) {
			v.setBackgroundResource(R.drawable.start_button_pressed_zh_tw);
		} else if ("zh-HK".equals(language)) {
			v.setBackgroundResource(R.drawable.start_button_pressed_zh_hk);
		} else if ("bo".equals(language)) {
			v.setBackgroundResource(R.drawable.start_button_pressed_bo);
		} else {
			v.setBackgroundResource(R.drawable.start_button_pressed_en);
		}
	}

	/**
	 * Because Button extends TextView, a Button-typed second argument selects this overload over
	 * the one taking a TextView. It sets both the start page and the start button backgrounds.
	 */
	public static void switchPic(ImageView introduce_view, Button introduce_start, String language) {
		if (TextUtils.isEmpty(language)) {
			introduce_view.setBackgroundResource(R.drawable.start_page_zh_cn);
			introduce_start.setBackgroundResource(R.drawable.start_button_zh_cn);
		} else if ("zh-CN".equals(language)) {
			introduce_view.setBackgroundResource(R.drawable.start_page_zh_cn);
			introduce_start.setBackgroundResource(R.drawable.start_button_zh_cn);
		} else if ("en".equals(language)) {
			introduce_view.setBackgroundResource(R.drawable.start_page_en);
			introduce_start.setBackgroundResource(R.drawable.start_button_en);
		} else if ("zh-TW".equals(language)) {
			introduce_view.setBackgroundResource(R.drawable.start_page_zh_tw);
			introduce_start.setBackgroundResource(R.drawable.start_button_zh_tw);
		} else if ("zh-HK".equals(language)) {
			introduce_view.setBackgroundResource(R.drawable.start_page_zh_hk);
			introduce_start.setBackgroundResource(R.drawable.start_button_zh_hk);
		} else if ("bo".equals(language)) {
			introduce_view.setBackgroundResource(R.drawable.start_page_bo);
			introduce_start.setBackgroundResource(R.drawable.start_button_bo);
		} else {
			introduce_view.setBackgroundResource(R.drawable.start_page_en);
			introduce_start.setBackgroundResource(R.drawable.start_button_en);
		}
	}
}
