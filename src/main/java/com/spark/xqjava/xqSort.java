/*
 * Declares an empty class with no fields or methods.
 */
package com.spark.xqjava;

public class xqSort {
	
}
