/*
 * Returns the given string unchanged, including null.
 */
package com.android.uamp.utils;

public class StringHelper{
	public static String passThrough(String message) {
		return message;
	}
}
