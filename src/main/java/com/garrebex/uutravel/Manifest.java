/*
 * Holds the app's custom permission name as a string constant.
 */
package com.garrebex.uutravel;

public final class Manifest { 
	public static final class permission {
		public static final String uutravel="getui.permission.GetuiService.com.ntt.uutravel";
	}
}
