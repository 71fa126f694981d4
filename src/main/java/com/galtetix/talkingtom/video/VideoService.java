/*
 * Exposes a bound service whose binder turns file paths into ffmpeg argument arrays and hands each
 * array to the Videokit singleton. A client binds, calls any of three conversions, and the
 * service's process ends once it unbinds.
 */
package com.galtetix.talkingtom.video;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

/**
 * Video service that runs the ffmpeg commands through Videokit.
 */
public class VideoService extends Service {

//------------------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();
    }

//------------------------------------------------------------------------------

    @Override
    public IBinder onBind(Intent intent) {
        // A new stateless stub is built on each bind, so every method depends only on its
        // arguments.
        return new IVideoTool.Stub() {
            @Override
            public void createTmpMpg(String pathAudio, String pathImg, String pathVideo) throws RemoteException {
                // -r 1 reads the image input at one frame per second, and -target ntsc-vcd makes
                // ffmpeg pick NTSC Video CD format and codecs.
                String[] command = {"ffmpeg", "-r", "1", "-f", "image2", "-i", pathImg, "-i", pathAudio, "-target", "ntsc-vcd", pathVideo};
                Videokit.getInstance().run(command);
            }

            @Override
            public void convertImgToVideo(String pathImg, String pathAudio, String pathVideo) throws RemoteException {
                // With no target, ffmpeg infers the output container from pathVideo's extension.
                String[] command = {"ffmpeg", "-r", "10", "-f", "image2", "-i", pathImg, "-i", pathAudio, pathVideo};
                Videokit.getInstance().run(command);
            }

            @Override
            public void extractAudio(String pathVideo, String pathAudio) throws RemoteException {
                String[] command = {"ffmpeg", "-i", pathVideo, pathAudio};
                Videokit.getInstance().run(command);
            }
        };

    }

//------------------------------------------------------------------------------

    @Override
    public boolean onUnbind(Intent intent) {
        // Kills the process hosting this service once the client unbinds.
        Process.killProcess(Process.myPid());
        return super.onUnbind(intent);
    }


}
