/*
 * Classifies the device by substrings of Build.MODEL: B2015 or B2016, in either first-letter case,
 * gives Amini, C2016 gives Amax, and anything else gives the text unknow phone name.
 */
package com.vellalor.balance.utils;

import android.os.Build;

/**
 * 用来判断是哪款平台用户
 */
public class PhoneModel {
	/**
	 * 机型名称为Amax|Amini
	 */
	public static String AMAX  = "Amax" ;
	public static String AMINI = "Amini" ;
	
	/**
	 * 获取当前的手机型号名字
	 * @return
	 */
	public static String getPhoneModel(){
		if (Build.MODEL.contains("B2015") || Build.MODEL.contains("b2015") 
				|| Build.MODEL.contains("B2016") || Build.MODEL.contains("b2016")) {
			return AMINI  ;
		}else if (Build.MODEL.contains("C2016") || Build.MODEL.contains("c2016")) {
			return  AMAX ;
		}else {
			return "unknow phone name"  ;
		}
	}
}
