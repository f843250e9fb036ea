/*
 * Native static calls into the "bmp" library, loaded at class initialization.
 */
package com.pelrofen.nativelib;

public class BmpFactory 
{
	public native static Object get(int w, int h);
	public native static void free(Object o);

	static 
	{
		System.loadLibrary("bmp");
	}
}
