/*
 * Reports whether the installed APK is signed with one specific certificate, by comparing the hash
 * code of its first signing signature with a fixed constant.
 */
package com.rentenex.yougotlistings.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class SignatureManager {
    private static final int HASH_VADIM_DEBUG = 2136759339;

	public static boolean isDebug(Context applicationContext) {
		return getApkSignatureHash(applicationContext) == HASH_VADIM_DEBUG;
	}
	
	/**
	 * The loop returns on its first pass, so only the first signature counts; with no signatures
	 * or an unknown package name the result is 0.
	 */
	private static int getApkSignatureHash(Context applicationContext) {
		
	    try {
	        PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), PackageManager.GET_SIGNATURES);
	        for (int i = 0; i<packageInfo.signatures.length; i++) {
	            Signature apkSig = packageInfo.signatures[i];
	            return apkSig.hashCode();
	        }
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }

	    return 0;
	}
}
