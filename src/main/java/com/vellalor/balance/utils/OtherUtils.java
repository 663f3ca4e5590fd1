/*
 * Groups unrelated helpers: reading this app's or another package's manifest meta-data, checking
 * whether a package is a system app or this app is debuggable, copying one file by byte streams,
 * testing membership in a delimited list, and fetching a stack frame. The meta-data and debuggable
 * lookups catch their own exceptions and return a default instead of throwing.
 */
package com.vellalor.balance.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class OtherUtils {
    public static StackTraceElement getCallerStackTraceElement() {
        // Returns the element at index 4 of the current thread's stack trace; which caller that is
        // depends on the depth of the calls leading here.
        return Thread.currentThread().getStackTrace()[4];
    }


	/**
	 * 根据marketinfo标记判断是否不是预装渠道
	 * @param c
	 * @return
	 */
	public static boolean getMetaData(Context c) {
		ApplicationInfo ai;
		// Starts true, so a missing meta-data bundle, a missing key or a failed lookup all count
		// as not preload. Only a null context or the value preload gives false.
		boolean success = true;
		if (null != c) {
			try {
				ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
				if (ai != null && ai.metaData != null) {
					String ChannelName = ai.metaData.getString("marketinfo");// 对应的是 android:value
					if ("preload".equals(ChannelName)) {
						success = false;
					} else {
						success = true;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * 获取marketinfo标记的值
	 * @param c
	 * @return
	 */
	public static String getMetaDataStr(Context c) {
		ApplicationInfo ai;
		String result = "" ;
		if (null != c) {
			try {
				ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
				if (ai != null && ai.metaData != null) {
					// Bundle.getString returns null for an absent key, so the result can be null
					// even though the defaults are empty strings.
					result = ai.metaData.getString("marketinfo");// 对应的是 android:value
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			result = "";
		}
		return result;
	}

	/**
	 * 获取指定包的aliveUpdateChannel标记
	 * @param c
	 * @param packageName
	 * @return
	 */
	public static String getMetaDataAliveUpdateChannel(Context c , String packageName) {
		ApplicationInfo ai;
		String success = null;
		if (null != c) {
			try {
				ai = c.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				if (ai != null && ai.metaData != null) {
					// Unlike the two methods above, this reads the named package. It returns null
					// on a null context, an unknown package or an absent key.
					String ChannelName = ai.metaData.getString("aliveUpdateChannel");// 对应的是 android:value
					success = ChannelName;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			success = null;
		}
		return success;
	}
	
	/**
	 * @param oldPath
	 *            原文件路径
	 * @param newPath
	 *            复制后路径
	 *            不考虑权限,直接执行复制操作而不是重命名
	 *            不考虑文件夹,本待复制文件为 txt/mp3...等单个文件
	 */
	public static void copyFile(String oldPath, String newPath) {
				LogUtils.i("copyFile", "\u5bee???\u75af?");
				LogUtils.i("copyFile", "oldPath == " + oldPath );
				LogUtils.i("copyFile", "newPath == " + newPath );
				
				BufferedOutputStream outBuff = null;
				BufferedInputStream inBuff = null;	
				try {
					inBuff = new BufferedInputStream(
							new FileInputStream(oldPath));//字节输入流
					outBuff = new BufferedOutputStream(new FileOutputStream(
							newPath));//字节输出流
					// Copies in 5120-byte chunks, writing only the len bytes each read returned,
					// so the last partial chunk is not padded.
					byte[] buffer = new byte[1024*5];
					int len = -1;
					while ((len = inBuff.read(buffer)) != -1) {//读取字节
						outBuff.write(buffer, 0, len);//写入字节
					}					
				} catch (Exception ex) {//处理复制时出现的异常
					LogUtils.i("copyFile", ex.toString());
				} finally {
					// Every exception from opening, copying or closing ends here or in the catch
					// above, so callers get no signal that the copy failed.
					try {
						inBuff.close();					
						if (outBuff != null) {
							outBuff.close();
						}
					} catch (Exception ex) {
					}
				}		
	}

	public static boolean isSystemApp(Context c, String packageName) {
		boolean bFlag = false;
		PackageManager pm = c.getPackageManager();
		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
		for (PackageInfo packInfo : packageInfos) {
			if (packageName != null && packageName.equals(packInfo.packageName)) {
				// Android gives apps UIDs from 10000 upward, so a lower uid marks a system UID.
				// substring(0, 11) is exactly the length of /system/app, so
				// /system/app/Foo/Foo.apk matches, while /system/priv-app/Bar.apk yields
				// /system/pri and does not.
				if (packInfo.applicationInfo.uid < 10000 && "/system/app".equals(packInfo.applicationInfo.sourceDir.substring(0, 11))) {
					bFlag = true;
				}
				break;
			}
		}
		return bFlag;
	}
	public static boolean isDebug(Context context) {  
		boolean debuggable = false;  
        if (context == null) { 
        	debuggable = false ;
        	return debuggable ;
        }
		try {  
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);  
			// Tests the FLAG_DEBUGGABLE bit of the manifest flags; a failed lookup leaves false.
			debuggable = (0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE));  
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}  
		return debuggable;
	}

	public static boolean isContains(String str, String strs, String split) {
		boolean b = false;
		if (TextUtils.isEmpty(str)||TextUtils.isEmpty(strs)) {
			return b;
		}
		LogUtils.i("GetUninstallAppsInfoPresenter", "str  = "+str);
		LogUtils.i("GetUninstallAppsInfoPresenter", "strs  = "+strs);
		LogUtils.i("GetUninstallAppsInfoPresenter", "split  = "+split);
		LogUtils.i("GetUninstallAppsInfoPresenter", "-----------------------------");
		ArrayList<String> list = new ArrayList<String>();
		// String.split treats split as a regular expression, so a delimiter such as | or . must be
		// escaped. For example, str b with strs a,b,c and a comma gives [a, b, c] and true, while
		// b against ab,c is false because only whole items match.
		String[] tm = strs.split(split);
		if (tm == null) {
			return b;
		}
		for (int i = 0; i < tm.length; i++) {
			LogUtils.i("GetUninstallAppsInfoPresenter", "tm[i] split  = "+tm[i]);
			list.add(tm[i]);
		}
		if (list != null && list.size() >= 1) {
			b = list.contains(str);
		}
		return b;
	}

}
