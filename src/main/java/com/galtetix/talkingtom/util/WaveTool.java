/*
 * A singleton with no state that wraps the musicg Wave API for WAV files, taking every time
 * argument in milliseconds and dividing it by 1000 before trimming. It measures a clip's length,
 * cuts time off a clip's end or start, returns a right-trimmed clip's bytes, and rewrites a file's
 * size fields after data has been appended to it.
 */
package com.galtetix.talkingtom.util;

import com.musicg.wave.Wave;
import com.musicg.wave.WaveFileManager;
import com.musicg.wave.WaveHeader;

import java.io.File;
import java.io.InputStream;

public class WaveTool
{
    private static WaveTool instance = new WaveTool();

    private WaveTool()
    {
    }

    public static WaveTool getInstance()
    {
        return instance;
    }

    public long getWaveDuration(InputStream is)
    {
        return (long) (new Wave(is).length() * 1000);
    }

    public void trimWaveRight(String src, long cut)
    {
        Wave wave = new Wave(src);
        wave.rightTrim(cut / 1000.0);
        WaveFileManager wfm = new WaveFileManager(wave);
        wfm.saveWaveAsFile(src);
    }

    public byte[] getBody(InputStream src, long rightCut)
    {
        Wave wave = new Wave(src);
        wave.rightTrim(rightCut / 1000.0);
        return wave.getBytes();
    }

    public void updateWaveHeader(String path)
    {
        Wave wave = new Wave(path);
        WaveHeader header = wave.getWaveHeader();

        File file = new File(path);
        // This assumes a 44-byte header: for a 1044-byte file the chunk size becomes 1036
        // (everything after the 8-byte RIFF id and size field) and the data size becomes 1000.
        header.setChunkSize(file.length() - 8);
        header.setSubChunk2Size(file.length() - 44);

        new WaveFileManager(wave).saveWaveAsFile(path);
    }

    public void leftTrimAndSave(long cut, String src, String target)
    {
        Wave wave = new Wave(src);
        wave.leftTrim(cut / 1000.0);
        WaveFileManager wm = new WaveFileManager(wave);
        wm.saveWaveAsFile(target);
    }

}
