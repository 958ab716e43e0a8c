/*
 * Looks up values in string-array resources whose entries are "name=value" text, splitting each at
 * the first '=' so "a=b=c" yields name "a" and value "b=c".
 */
package com.rentenex.yougotlistings.tools;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PairList {	
	private static List<NameValuePair> listAsPairs(String[] list) {
		List<NameValuePair> nvList = new ArrayList<NameValuePair>();
		for (int i=0;i<list.length;i++) {
			NameValuePair nvp = new BasicNameValuePair(list[i].substring(0, list[i].indexOf('=')), list[i].substring(list[i].indexOf('=') + 1));
			nvList.add(nvp);
		}
		return nvList;
	}
	
	
	/**
	 * Parses the whole array on each call and returns the first matching value, or null when
	 * nameCode is null or no name matches.
	 */
	public static String nameToValue(Context context, int nListId, String nameCode) {
		if (nameCode != null) {
			List<NameValuePair> nvList = listAsPairs(context.getResources().getStringArray(nListId));
			for (int i=0;i<nvList.size();i++) {
				if (nvList.get(i).getName().equals(nameCode)) {
					return nvList.get(i).getValue();
				}
			}
		}
		return null;
	}
}
