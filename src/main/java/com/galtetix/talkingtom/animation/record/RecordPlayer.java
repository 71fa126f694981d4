/*
 * Records the microphone on a background thread, detects speech by a decibel range and saves each
 * utterance as a faster, amplified 16-bit mono WAV; it also plays saved files. init loads the
 * thresholds, empties the audio directory and starts the loop; the loop posts each listener
 * callback to the handler and then waits on latch until resumeRecord releases it. tryRestart makes
 * the loop discard its state and open a new temp file on its next pass, and destroy stops playback
 * and recording. One shared instance is used.
 */
package com.galtetix.talkingtom.animation.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;

import com.galtetix.talkingtom.animation.record.RecordConfig.Device;
import com.galtetix.talkingtom.animation.record.RecordConfig.Version;
import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.util.FileTool;
import com.galtetix.talkingtom.util.WaveTool;
import com.galtetix.talkingtom.util.XmlToolW3CAndroid;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class RecordPlayer {
	private static RecordPlayer instance = new RecordPlayer();
	private AudioRecord audioRecorder;
	public static String RECORD_DIR;
	private static String RECORD_TMP_DIR;
	/**
	 * Hz, used both for AudioRecord and in the WAV header.
	 */
	private static final int SAMPLE_RATE = 22050;
	/**
	 * While recording, up to five consecutive out-of-range buffers are still written; the sixth
	 * ends the utterance and is not written.
	 */
	private static final int MAX_PROTECT_RECORD_TIMES = 5;
	/**
	 * Consecutive in-range buffers needed before recording starts.
	 */
	private static final int MIN_VALID_CONTINUOUS_DB_COUNT = 2;
	private static final byte NUM_CHANNELS = 1;
	private static final byte BITS_PER_SAMPLE = 16;
	/**
	 * Up to five out-of-range buffers are kept before speech starts and written ahead of it, so
	 * its beginning is not cut off.
	 */
	private static final byte MAX_PRE_RECORD_TIMES = 5;
	/**
	 * Output keeps one sample per 1.35 input samples, so recordings play back about 26% shorter.
	 */
	private static final float VOICE_SPEED = 1.35f;
	private static String RECORD_TMP_FILE;
	/**
	 * Set by init from the matching config entries; they stay 0 when nothing matches.
	 */
	private static int VOICE_VOLUMN;
	private static int VOICE_LOW_DB;
	private static int VOICE_HIGH_DB;
	private RecordListener listener;
	private volatile boolean isQuit;
	private byte[] audioBuffer;
	private RecordConfig config;
	private Handler handler;
	private MediaPlayer mp;
	private int recordProtect = 0;
	private int validDBCount;
	/**
	 * Volatile because the loop thread replaces it while the handler thread counts it down.
	 */
	private volatile CountDownLatch latch;
	/**
	 * Starts true so the first pass opens the temp file and resets detection state.
	 */
	private boolean isRestart = true;
	private RecordPlayer(){
	}
	public static RecordPlayer getInstance(){
		return instance;
	}
	@SuppressWarnings("unchecked")
	public void init(){
		try{
			config = (RecordConfig) XmlToolW3CAndroid.getInstance().toBean(MyContext.getInstance().getContext().getAssets().open("configs/record_config.xml"), RecordConfig.class, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		// If parsing threw above, config is still null and this line throws out of init, so the
		// loop thread is not started.
		List<Version> versions = config.getVersions();
		for(Version v : versions){
			if(Build.VERSION.RELEASE.startsWith(v.getVersion())){
				VOICE_LOW_DB = v.getLow();
				VOICE_HIGH_DB = v.getHigh(); 
				VOICE_VOLUMN = v.getVoiceVolumn();
			}
		}
		List<Device> devices = config.getDevices();
		for(Device d : devices){
			if(Build.MODEL.toLowerCase().equals(d.getDevice())){
				VOICE_LOW_DB = d.getLow();
				VOICE_HIGH_DB = d.getHigh();
				VOICE_VOLUMN = d.getVoiceVolumn();
				break;
			}
		}
		handler = MyContext.getInstance().getHandler();
		isQuit = false;
		RECORD_DIR = MyContext.getInstance().getFileDir() +"audio/";
		RECORD_TMP_DIR = RECORD_DIR + "tmp/";
		RECORD_TMP_FILE = RECORD_TMP_DIR + "record.tmp";
		new File(RECORD_DIR).mkdirs();
		FileTool.getInstance().deleteFiles(RECORD_DIR, null);
		new File(RECORD_TMP_DIR).mkdirs();
		// The loop blocks on reads and latches, so it runs on its own thread.
		new Thread(new Runnable(){
			public void run() {
				record();
			}
		}).start();
	}
	private void record(){
		try{
			int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			isRestart = true;
			audioBuffer = new byte[bufferSize];
			List<AudioData> preDatas = new ArrayList<RecordPlayer.AudioData>();
			int tempIndex = -1;
			boolean isRecording = false;
			audioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			audioRecorder.startRecording();
			FileOutputStream tmpFos = null;
			// Each callback is posted to handler, and this thread then waits on latch. The
			// listener must call resumeRecord after every callback or recording stays blocked.
			// With no listener the thread waits here until resumeRecord, unless it has quit.
			while(true){
				if(listener == null && !isQuit){
					latch = new CountDownLatch(1);
					try {
						if(!isQuit){
							latch.await();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(isQuit){
					if(tmpFos != null){
						tmpFos.close();
					}
					break;
				}
				// Discards any partial capture: pre-buffers, counters and the temp file all start
				// over.
				if(isRestart){
					isRestart = false;
					if(tmpFos != null){
						tmpFos.close();
					}
					isRecording = false;
					validDBCount = 0;
					tempIndex = 0;
					new File(RECORD_TMP_FILE).delete();
					new File(RECORD_TMP_FILE).createNewFile();
					tmpFos = new FileOutputStream(new File(RECORD_TMP_FILE));
					recordProtect = 0;
					preDatas.clear();
				}
				int bufferReadResult;
				float totalAbsVolume = 0;
				bufferReadResult = audioRecorder.read(audioBuffer, 0, audioBuffer.length);
				// Decodes little-endian signed 16-bit samples and sums each absolute value divided
				// by the byte count, not the sample count, giving half the mean absolute sample:
				// samples 1000 and -3000 in a 4-byte read give 1000.
				for(int i=0;i<bufferReadResult;i+=2){
					int v = (audioBuffer[i] & 0xff) | audioBuffer[i+1] << 8;
					int volume = Math.abs(v);
					totalAbsVolume += 1.0f * volume / bufferReadResult;
				}
				//计算分贝值 
				float db = (float)Math.abs(10*Math.log10(totalAbsVolume * totalAbsVolume / 32767.0f / 32767.0f));
				// Before speech starts, an out-of-range buffer is only stored in the rolling
				// pre-buffer window.
				if((db < RecordPlayer.VOICE_LOW_DB || db > RecordPlayer.VOICE_HIGH_DB) && !isRecording){
					validDBCount = 0;
					tempIndex++;
					AudioData preData = new AudioData();
					preData.data = new byte[bufferReadResult];
					System.arraycopy(audioBuffer, 0, preData.data, 0, bufferReadResult);
					preDatas.add(preData);
					if(preDatas.size() > MAX_PRE_RECORD_TIMES){
						preDatas.remove(0);
					}
					continue;
				}else if((db >= RecordPlayer.VOICE_LOW_DB && db <= RecordPlayer.VOICE_HIGH_DB) && !isRecording){
					validDBCount++;
					if(validDBCount < MIN_VALID_CONTINUOUS_DB_COUNT){
						continue;
					}
					for(AudioData data : preDatas){
						tmpFos.write(data.data);
						tmpFos.flush();
					}
					preDatas.clear();
					isRecording = true;
					if(listener != null){
						latch = new CountDownLatch(1);
						handler.post(new Runnable(){
							public void run() {
								if(listener != null){
									listener.onRecordStart();
								}
							}
						});
						try {
							if(!isQuit){
								latch.await();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// tryRestart called during onRecordStart drops this buffer and starts over on
					// the next pass.
					if(isRestart){
						continue;
					}
				}
				if(isRecording){
					if(db >= RecordPlayer.VOICE_LOW_DB && db <= RecordPlayer.VOICE_HIGH_DB){
						recordProtect = 0;
					}else{
						if(recordProtect == MAX_PROTECT_RECORD_TIMES){
							//generate file
							tmpFos.close();
							generateRecordFile();
							tempIndex++;
							continue;
						}else{
							recordProtect++;
						}
					}
				}
				// Reached for every buffer while recording, including the one that started it.
				tmpFos.write(audioBuffer,0,bufferReadResult);
				tmpFos.flush();
				tempIndex++;
				if(listener != null){
					latch = new CountDownLatch(1);
					handler.post(new Runnable(){
						public void run() {
							if(listener != null){
								listener.onRecording();
							}
						}
					});
					try {
						if(!isQuit){
							latch.await();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void generateRecordFile(){
		final String fileName = RECORD_DIR + System.currentTimeMillis() + ".wav";
        // Both sizes go out as 0 because the data length is known only after the copy;
        // WaveTool.updateWaveHeader is run on the finished file.
        long totalAudioLen = 0;
        long totalDataLen = 0;
        long channels = NUM_CHANNELS;
        long longSampleRate = SAMPLE_RATE;
        int width= 2;
        // 22050 × 2 bytes × 1 channel = 44100 bytes per second; block align is 2 and bits per
        // sample 16.
        long byteRate = longSampleRate*width*channels;
        // The standard 44-byte PCM WAVE header, all fields little-endian.
        byte[] header = new byte[] { 
        		/* RIFF */
        		'R', 'I', 'F', 'F',
                (byte) (totalDataLen & 0xff),
                (byte) ((totalDataLen >> 8) & 0xff),
                (byte) ((totalDataLen >> 16) & 0xff),
                (byte) ((totalDataLen >> 24) & 0xff),
                /* WAVE */
                'W', 'A', 'V', 'E',
                 /* fmt */
                 'f', 'm', 't', ' ',
                 /*pcm size*/
                 16, 0, 0, 0,
                 1, 0,
                 (byte)channels, 0,
                 (byte) (longSampleRate & 0xff), 
                 (byte) ((longSampleRate >> 8) & 0xff), 
                 (byte) ((longSampleRate >> 16) & 0xff), 
                 (byte) ((longSampleRate >> 24) & 0xff),
                 (byte) (byteRate & 0xff),
                 (byte) ((byteRate >> 8) & 0xff),
                 (byte) ((byteRate >> 16) & 0xff),
                 (byte) ((byteRate >> 24) & 0xff),
                (byte)(width*channels), 0,
                (byte) (width*8), 0,
                 'd', 'a', 't', 'a',
                (byte) (totalAudioLen & 0xff),
                (byte) ((totalAudioLen >> 8) & 0xff),
                (byte) ((totalAudioLen >> 16) & 0xff),
                (byte) ((totalAudioLen >> 24) & 0xff) 
        };
		byte[] audioData = null;
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			fos = new FileOutputStream(fileName);
			fos.write(header);
			fos.flush();
			audioData = new byte[1024];
			long totalRead = 0;
			// nextStep is the byte offset of the next kept sample, (long)(step × 1.35) × 2: steps
			// 1 to 4 give offsets 2, 4, 8 and 10, so input sample 3 is skipped and about 74% of
			// samples survive.
			long step = 0;
	        long nextStep = 0;
	        fis = new FileInputStream(new File(RECORD_TMP_FILE));
	        while(true){
	        	int len = fis.read(audioData);
	        	if(len == -1){
	        		break;
	        	}else{
	        		ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        		for(int i=0;i<len;i+=2){
	        			if(totalRead + i == nextStep){
	        				int byte1 = (0xff & audioData[i]);
	        				int byte2 = (0xff & audioData[i+1]) << 8;
	        				int data = byte1 + byte2;
	        				// The sample is read unsigned, but the low 16 bits of the product
	        				// match the signed sample times VOICE_VOLUMN; results past ±32767
	        				// wrap, so 20000 × 2 becomes -25536.
	        				data *= VOICE_VOLUMN;
	        				audioData[i] = (byte) (data & 0xFF);  
		        			audioData[i + 1] = (byte) ((data >> 8) & 0xFF);
	        				bos.write(audioData[i] & 0xff);
	        				bos.write(audioData[i + 1] & 0xff);
	        				step += 1;
	        				nextStep = (long) (step*VOICE_SPEED)*2;
	        			}
	        		}
	        		bos.flush();
	        		fos.write(bos.toByteArray());
	        		fos.flush();
	        		bos.close();
	        		totalRead += len;
	        	}
	        }
	        fis.close();
	        fos.close();
	        WaveTool.getInstance().updateWaveHeader(fileName);
		}catch(Exception e){
			e.printStackTrace();
			FileTool.getInstance().close(fis, fos);
		}
		if(listener != null){
			latch = new CountDownLatch(1);
			handler.post(new Runnable(){
				public void run() {
					if(listener != null){
						listener.onRecordFinish(fileName);
					}
				}
			});
			try {
				if(!isQuit){
					latch.await();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Takes effect at the top of the loop's next pass, or right after the onRecordStart wait.
	 */
	public void tryRestart() {
		isRestart = true;
	}
	/**
	 * Counts down whichever latch is current when the delayed runnable runs on the handler thread;
	 * call it after each callback, since the loop makes a new latch before posting it.
	 */
	public void resumeRecord(long delay) {
		handler.postDelayed(new Runnable(){
			public void run() {
				if(latch != null){
					latch.countDown();
				}
			}
		}, delay);
	}
	/**
	 * Any earlier playback is stopped first. On completion, onPlayRecordFinish is posted 500 ms
	 * later and the player is released on a separate thread; if opening or preparing fails, no
	 * finish callback comes.
	 */
	public void playRecord(final String fileName) {
		stopPlayRecord();
		try{
        	mp = new MediaPlayer();
            FileInputStream fis = new FileInputStream(new File(fileName));
            mp.setDataSource(fis.getFD());
            fis.close();
            mp.prepare();
            mp.start();
            mp.setOnCompletionListener(new OnCompletionListener(){
				public void onCompletion(MediaPlayer mp) {
					final MediaPlayer mp_ = mp;
					new Thread(new Runnable(){
						public void run() {
							handler.postDelayed(new Runnable(){
								public void run() {
									if(listener != null){
										listener.onPlayRecordFinish(fileName);
									}
								}
							}, 500);
							try{
								mp_.release();
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}).start();
				}
			});
        }catch(Exception e){
        	e.printStackTrace();
        }
	}
	/**
	 * Removing the completion listener means a stopped playback never reports onPlayRecordFinish.
	 */
	public void stopPlayRecord(){
		if(mp != null){
			mp.setOnCompletionListener(null);
			final MediaPlayer mp_ = mp;
			new Thread(new Runnable(){
				public void run() {
					try{
						mp_.release();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	/**
	 * The loop sees isQuit only at the top of its next pass; the latch is released, and a latch
	 * made after it is not waited on, so the loop gets there.
	 */
	private void stopRecord(){
		this.isQuit = true;
		if(latch != null){
			latch.countDown();
		}
		if(audioRecorder != null){
        	try{
        		audioRecorder.release();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
	}
	public void setListener(RecordListener listener) {
		this.listener = listener;
	}
	/**
	 * The loop thread closes the temp file itself once it sees isQuit.
	 */
	public void destroy() {
		stopPlayRecord();
		stopRecord();
	}
	/**
	 * A private copy of one read, since audioBuffer is overwritten by the next read.
	 */
	private class AudioData{
		private byte[] data;
	}
	/**
	 * Called on the handler's thread; the first three block the recording loop until resumeRecord.
	 */
	public interface RecordListener{
		public void onRecordStart();
		public void onRecording();
		public void onRecordFinish(String fileName);
		public void onPlayRecordFinish(String fileName);
	}
}
