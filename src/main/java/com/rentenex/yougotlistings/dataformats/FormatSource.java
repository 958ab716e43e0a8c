/*
 * Static helpers for source codes. codeToName looks a code up in the R.array.source pair list
 * through PairList.nameToValue, and the three checks compare a code with F, Y or S.
 */
package com.rentenex.yougotlistings.dataformats;

import android.content.Context;

import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.tools.PairList;

public class FormatSource {
	
	public static String codeToName(Context context, String contactCode) {
		return PairList.nameToValue(context, R.array.source, contactCode);
	}
	
	/**
	 * equals is called on the literal, so a null code returns false here and in the other two
	 * checks.
	 */
	public static boolean isInternal(String sourceFormatMaster) {
		
		return "F".equals(sourceFormatMaster);
		
	}
	
	public static boolean isYglDataEntry(String sourceFormatMaster) {
		
		return "Y".equals(sourceFormatMaster);
		
	}
	
	public static boolean isRealTime(String sourceFormatMaster) {
		
		return "S".equals(sourceFormatMaster);
		
	}

}
