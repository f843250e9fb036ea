/*
 * Loads the native scanner library once, when the class initialises, and declares the native image
 * decode, encode and scale entry points implemented in it.
 */
package com.pelrofen.scanner;

public class ScannerEngine
{
    static int loadState = -1;

    /**
     * A non-null libpath loads libscanner.so from that directory by absolute path, while null lets
     * the system resolve "scanner" from the app's library path. Load failures are only printed, so
     * a later call to a native method fails instead.
     */
    public static void loadScannerLibrary(String libpath)
    {
        try
        {
            if(libpath != null)
                System.load(libpath + "/libscanner.so");
            else
                System.loadLibrary("scanner");
        }
        catch(Exception | UnsatisfiedLinkError e)
        {
            e.printStackTrace();
        }
    }
    
    static
    {
        loadScannerLibrary(null);
    }
    
    
    static int defaultLevel = 10;
    
    static String tempImagePath = "/sdcard/bcr/imgs/.tmp.jpg";
    
    public static native int decodeImageS(String path, int scaleDistance);
    public static native int encodeImageS(int bmp, String path, int qulity);
    public static native int scaleImage(String path, int scaleDistance, float scale, int qulity, String outpath);
}
