/*
 * Wraps the videokit native library behind one process-wide instance.
 */
package com.galtetix.talkingtom.video;

public final class Videokit {

    public void init() {}

    public native void run(String[]cmd);

    private  static Videokit instance;

    static {

        // The library loads before the instance is created, so run is bound before any caller can
        // reach it.
        System.loadLibrary("videokit");
        instance = new Videokit();
    }

    private Videokit(){}

    public static Videokit getInstance(){
        return instance;
    }





}
