/*
 * Declares an empty public class with no fields or methods.
 */
package com.km.video.helper;

public class PlaceholderUtils {
}
