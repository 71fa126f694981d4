/*
 * Builds a video from the frames and sounds that AnimationManager captured. It copies each frame,
 * followed by logo frames, into a temp directory as numbered JPEGs. It then joins audio clips and
 * silence into one WAV whose header sizes are corrected at the end. Next it binds VideoService and
 * asks it, over the remote interface, to encode the images and audio into the target file.
 * convertCapturedVideo runs these steps in order on the caller's thread, and the encode runs on a
 * thread of its own. stopConvertCapturedVideo can be called from another thread and sets the
 * volatile isQuit flag, which the preparation loops poll.
 */
package com.galtetix.talkingtom.video;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;

import com.galtetix.talkingtom.animation.AnimationFactory;
import com.galtetix.talkingtom.animation.AnimationManager;
import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.util.FileTool;
import com.galtetix.talkingtom.util.StringTool;
import com.galtetix.talkingtom.util.WaveTool;
import com.galtetix.talkingtom4.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Converter
{
    public final static String CAPTURE_VIDEO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TalkingTom/";

    /**
     * This is static but assigned in the constructor rather than at its declaration, because it
     * depends on MyContext's file directory.
     */
    public static String CAPTURE_VIDEO_TMP_DIR;
    public final static String CAPTURE_FRAME_LONGEST_PREFIX = "0000";

    /**
     * The instance is created when the class loads, so the constructor runs at that point, and
     * MyContext must already be able to supply its file directory.
     */
    private static Converter instance = new Converter();

    private static String CAPTURE_TMP_WHOLE_AUDIO;
    private static final String AUDIO_HEADER = "audios/audio_header";
    /**
     * Every chunk appended to the whole-audio file is padded to a multiple of this many bytes.
     */
    private static final int SUB_AUDIO_BASE_SIZE = 256;
    private static final String BLANK_RES = "audios/audio_silence10s";
    private String captureVideoFile;
    /**
     * Marked volatile because a stop call from another thread must be seen by the loops in
     * prepareImg and prepareAudio and by the bind check.
     */
    private volatile boolean isQuit;

    private Converter()
    {
        CAPTURE_VIDEO_TMP_DIR = MyContext.getInstance().getFileDir() + "video/tmp/";
        CAPTURE_TMP_WHOLE_AUDIO = CAPTURE_VIDEO_TMP_DIR + "tmp_whole_audio.wav";
        FileTool.getInstance().mkdirs(CAPTURE_VIDEO_TMP_DIR);
    }

    public static Converter getInstance()
    {
        return instance;
    }

    public void stopConvertCapturedVideo()
    {
        try
        {
            isQuit = true;
            // Cleanup happens only while the remote video process is running. It is posted through
            // MyContext's handler, which deletes the partial output file and unbinds the service.
            if (MyContext.getInstance().getRunningProcess().contains("com.galtetix.talkingtom4:remote"))
            {
                MyContext.getInstance().getHandler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        FileTool.getInstance().deleteFiles(captureVideoFile, null);
                        MyContext.getInstance().getContext().unbindService(captureImgToVideoConn);
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void convertCapturedVideo(String captureVideoFile)
    {
        isQuit = false;
        FileTool.getInstance().mkdirs(CAPTURE_VIDEO_DIR);
        this.captureVideoFile = captureVideoFile;
        // Clears files from an earlier run so the frame numbering, which restarts at 1, and the
        // audio file begin empty.
        FileTool.getInstance().deleteFiles(CAPTURE_VIDEO_TMP_DIR, null);
        prepareImg();
        prepareAudio();

        // Binding is skipped if a stop arrived during preparation. The encode itself starts in
        // onServiceConnected.
        if (!isQuit)
        {
            MyContext.getInstance().getContext().bindService(new Intent(MyContext.getInstance().getContext(), VideoService.class), captureImgToVideoConn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * A counter shared by prepareImg and writeFile that gives each written JPEG the next sequence
     * number.
     */
    private int imgPrepareCount;

    private void prepareImg()
    {
        imgPrepareCount = 0;
        List<String> captureFrames = AnimationManager.getInstance().getCaptureFrames();
        int size = captureFrames.size();

        try
        {
            // An IOException on any frame asset ends this loop, but the logo frames below are
            // still written after it.
            for (int i = 0; i < size && (!isQuit); i++)
            {
                String frame = captureFrames.get(i);
                writeFile(MyContext.getInstance().getContext().getAssets().open(frame + ".jpg"));
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        for (int i = 0; i < AnimationManager.CAPTURE_VIDEO_LOGO_COUNT && (!isQuit); i++)
        {
            writeFile(MyContext.getInstance().getContext().getResources().openRawResource(R.drawable.welcome_jpg));
        }

    }

    private void writeFile(InputStream is)
    {
        imgPrepareCount++;
        // The name is padded to five digits by keeping only the last five characters: count 7
        // gives "00007" and count 123 gives "00123". Counts above 99999 keep only their last five
        // digits.
        String imgFile = CAPTURE_FRAME_LONGEST_PREFIX + imgPrepareCount;
        imgFile = CAPTURE_VIDEO_TMP_DIR + imgFile.substring(imgFile.length() - CAPTURE_FRAME_LONGEST_PREFIX.length() - 1) + ".jpg";
        FileTool.getInstance().writeData(imgFile, is);
    }

    private void prepareAudio()
    {
        if (!isQuit)
        {
            try
            {
                List<String> types = new ArrayList<String>();
                List<List<String>> typeFrames = new ArrayList<List<String>>();
                String type = null;
                List<String> frames = null;
                List<String> captureFrames = AnimationManager.getInstance().getCaptureFrames();
                List<String> captureFrameTypes = AnimationManager.getInstance().getCaptureFrameTypes();
                // Splits the captured frames into runs of consecutive frames that share a type.
                // Each run becomes one audio segment, and types and typeFrames stay index-aligned.
                for (int i = 0; i < captureFrames.size(); i++)
                {
                    String t = captureFrameTypes.get(i);
                    String f = captureFrames.get(i);
                    if (!t.equals(type))
                    {
                        type = t;
                        types.add(type);
                        frames = new ArrayList<String>();
                        typeFrames.add(frames);
                    }
                    else
                    {
                        // Talk runs are never split. For any other type, a frame index lower than
                        // the previous one means the animation started over, so a new segment
                        // begins; for example, indexes 0 to 9 followed by 0 again give two
                        // segments.
                        if (!type.equals(AnimationFactory.getInstance().getTalkAnimType()))
                        {
                            int lastFrameIndex = AnimationFactory.getInstance().getFrameIndex(type, frames.get(frames.size() - 1));
                            int frameIndex = AnimationFactory.getInstance().getFrameIndex(type, f);
                            if (frameIndex < lastFrameIndex)
                            {
                                types.add(type);
                                frames = new ArrayList<String>();
                                typeFrames.add(frames);
                            }
                        }
                    }
                    frames.add(f);
                }

                List<String> audioRess = new ArrayList<String>();
                List<Long> audioTakes = new ArrayList<Long>();
                // Recorded takes are used in order, one for each talk segment.
                int recordTakeIndex = 0;
                List<String> captureAudioFiles = AnimationManager.getInstance().getCaptureAudioFiles();
                List<Integer> recordAudioResIndexs = new ArrayList<Integer>();
                for (int i = 0; i < types.size(); i++)
                {
                    String segmentType = types.get(i);
                    List<String> segmentFrames = typeFrames.get(i);

                    String audioFrameRes = AnimationFactory.getInstance().getAudioFrameRes(segmentType);
                    String audioRes = AnimationFactory.getInstance().getAudioRes(segmentType);
                    // A talk segment's audio starts at its first frame, so audioIndex is 0 and no
                    // leading silence is added. That keeps the index stored here pointing at the
                    // recording's own entry in audioRess.
                    if (segmentType.equals(AnimationFactory.getInstance().getTalkAnimType()))
                    {
                        audioFrameRes = segmentFrames.get(0);
                        audioRes = captureAudioFiles.get(recordTakeIndex);
                        recordTakeIndex++;
                        recordAudioResIndexs.add(audioRess.size());
                    }

                    if (!StringTool.isNull(audioRes))
                    {
                        // For example, if the segment has 20 frames with the sound frame at index
                        // 5 and the clip lasts 1200 ms, it gets 500 ms of silence, then the clip
                        // with a 1500 ms limit, then 300 ms of silence to fill.
                        int audioIndex = segmentFrames.indexOf(audioFrameRes);
                        if (audioIndex == -1)
                        {
                            audioIndex = 0;
                        }
                        else
                        {
                            if (audioIndex != 0)
                            {
                                audioRess.add(BLANK_RES);
                                audioTakes.add(audioIndex * 100L);
                            }
                        }
                        // Each frame counts as 100 ms, which is the time the sound can fill from
                        // its start frame to the end of the segment.
                        long audioMaxDuration = (segmentFrames.size() - audioIndex) * 100L;
                        InputStream is;

                        if (segmentType.equals(AnimationFactory.getInstance().getTalkAnimType()))
                        {
                            is = new FileInputStream(audioRes);
                        }
                        else
                        {
                            is = MyContext.getInstance().getContext().getAssets().open(audioRes + ".wav");
                        }
                        long audioDuration = WaveTool.getInstance().getWaveDuration(is);
                        is.close();

                        if (audioMaxDuration > audioDuration)
                        {
                            audioRess.add(audioRes);
                            audioTakes.add(audioDuration);
                            audioRess.add(BLANK_RES);
                            audioTakes.add(audioMaxDuration - audioDuration);
                        }
                        else
                        {
                            audioRess.add(audioRes);
                            audioTakes.add(audioMaxDuration);
                        }
                    }
                    else
                    {
                        // A segment with no sound gets silence for its whole frame time.
                        audioRess.add(BLANK_RES);
                        audioTakes.add(segmentFrames.size() * 100L);
                    }

                }

                // The header asset is written first and all data chunks are appended after it; its
                // size fields are corrected at the end.
                FileTool.getInstance().writeData(CAPTURE_TMP_WHOLE_AUDIO, MyContext.getInstance().getContext().getAssets().open(AUDIO_HEADER));
                for (int i = 0; i < audioRess.size(); i++)
                {
                    String res = audioRess.get(i);
                    long take = audioTakes.get(i);
                    InputStream is = null;

                    // Entries at recorded indexes are file-system paths, and all other entries are
                    // asset names opened with a .wav suffix.
                    for (int index : recordAudioResIndexs)
                    {
                        if (index == i)
                        {
                            is = new FileInputStream(res);
                            break;
                        }
                    }
                    if (is == null)
                    {
                        is = MyContext.getInstance().getContext().getAssets().open(res + ".wav");
                    }
                    // This stream is used only to measure the clip. Reading it consumes it, so it
                    // is opened again below for writing.
                    long duration = WaveTool.getInstance().getWaveDuration(is);
                    is.close();

                    is = null;
                    for (int index : recordAudioResIndexs)
                    {
                        if (index == i)
                        {
                            is = new FileInputStream(res);
                            break;
                        }
                    }
                    if (is == null)
                    {
                        is = MyContext.getInstance().getContext().getAssets().open(res + ".wav");
                    }
                    if (res.equals(BLANK_RES))
                    {
                        // 音频太短, 需要重复.
                        if (duration < take)
                        {
                            is.close();
                            // 重复次数
                            for (int j = 0; j < (take / duration); j++)
                            {
                                is = MyContext.getInstance().getContext().getAssets().open(BLANK_RES + ".wav");
                                writeSubAudio(is, 0L);
                                is.close();
                            }
                            is = MyContext.getInstance().getContext().getAssets().open(BLANK_RES + ".wav");
                            // For example, with a 10000 ms clip and a 25000 ms take, two full
                            // copies are written, then a copy with 5000 ms cut off the end, which
                            // leaves 5000 ms.
                            writeSubAudio(is, duration - (take % duration));
                            is.close();
                        }
                        else
                        {
                            // Keeps only the first take milliseconds, e.g. a 10000 ms clip with a
                            // 4000 ms take has 6000 ms cut off.
                            writeSubAudio(is, duration - take);
                            is.close();
                        }
                    }
                    else
                    {
                        // 按需裁剪
                        writeSubAudio(is, duration - take);
                        is.close();
                    }
                }
                // The header now has its sizes set from the file's final length, which includes
                // every chunk and its padding.
                WaveTool.getInstance().updateWaveHeader(CAPTURE_TMP_WHOLE_AUDIO);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void writeSubAudio(InputStream sub, long rightCut)
    {
        byte[] data = WaveTool.getInstance().getBody(sub, rightCut);
        FileTool.getInstance().writeData(CAPTURE_TMP_WHOLE_AUDIO, data, true);

        // Pad each chunk with zero bytes up to a multiple of SUB_AUDIO_BASE_SIZE
        if (data.length % SUB_AUDIO_BASE_SIZE != 0)
        {
            // For example, a 1000-byte chunk leaves 232 over a multiple of 256, so 24 zero bytes
            // are added to make 1024.
            byte[] extra = new byte[SUB_AUDIO_BASE_SIZE - (data.length % SUB_AUDIO_BASE_SIZE)];
            FileTool.getInstance().writeData(CAPTURE_TMP_WHOLE_AUDIO, extra, true);
        }
    }

    private ServiceConnection captureImgToVideoConn = new ServiceConnection()
    {

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The encode runs on its own thread so this callback returns straight away.
            final IVideoTool vt = IVideoTool.Stub.asInterface(service);
            new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    try
                    {
                        // The image pattern becomes "%5d.jpg" under the temp directory, its width
                        // taken from the prefix length plus one. The audio is the joined WAV and
                        // the output is the file given to convertCapturedVideo.
                        vt.convertImgToVideo(CAPTURE_VIDEO_TMP_DIR + "%" + (CAPTURE_FRAME_LONGEST_PREFIX.length() + 1) + "d.jpg", CAPTURE_TMP_WHOLE_AUDIO, captureVideoFile);
                        // Notifies AnimationManager, then unbinds, only after the remote call has
                        // returned without an exception.
                        AnimationManager.getInstance().captureVideoFinish();
                        MyContext.getInstance().getContext().unbindService(captureImgToVideoConn);
                    }
                    catch (RemoteException | IllegalArgumentException e)
                    {
                        // IllegalArgumentException: a stop during encoding has already unbound.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    };
}
