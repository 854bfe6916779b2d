/*
 * Holds file locations under the external storage root for uploaded data and apk update files,
 * plus two mutable static flags for upload completion and for interrupting uploads.
 */
package com.velsatec.misdk.app;

import android.os.Environment;

import java.io.File;

public class Constants {
	
	public static final String PATH = Environment.getExternalStorageDirectory() + File.separator;
	
	/**
	 * 上传数据到服务器的txt文件的存放路径，和文件名字
	 */
	public static final String UPLOADDATA = PATH+"appTimeData.txt";
	
	/**
	 * 下载新的apk文件的路径和文件名字
	 */
	public static final String NEW_APK_PATH = PATH +"new.apk";
	
	/**
	 * A separate rlk directory, built on its own rather than from PATH.
	 */
	public static final String APP_PATH = Environment.getExternalStorageDirectory() + File.separator+"rlk"+File.separator;
	
	public static final String PATCH_PATH = PATH +"patch.patch";
	
	public static final String OLD_APK_PATH = PATH +"old.apk";
	
	/**上传数据是否完成,True:完成  False:未完成**/
	public static boolean is = false;
	
	/**上传数据过程中，退出APP是否终止上传数据,True:终止  False:不终止**/
	public static boolean interruptUpload = false;
	
}
