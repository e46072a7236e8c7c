/*
 * Checked exception type with no fields beyond its serialization version.
 */
package com.cylaria.api.util;

public class DataTranslateException extends Exception {
	
	private static final long serialVersionUID = 1L;

}
