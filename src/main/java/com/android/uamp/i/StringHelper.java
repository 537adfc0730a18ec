package com.android.uamp.i;

public class StringHelper{
	/**
	 * Returns its argument unchanged, including null.
	 */
	public static String passThrough(String message) {
		return message;
	}
}
