/*
 * Sends bytes over HTTP and reports the outcome to listeners in the order they were added; a send
 * calls one of the three callbacks on them, and listeners can be added but not removed.
 */
package com.galtetix.talkingtom.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络工具
 *
 */
public class NetTool {
	public interface NetToolListener {
		public void netOperationSuccess(byte[] result);

		public void netOperationFail();

		public void netError();
	}

	private List<NetToolListener> listeners = new ArrayList<NetToolListener>();

	public void addListener(NetToolListener listener) {
		listeners.add(listener);
	}

	/**
	 * POSTs data to address on the calling thread. An answer of 200 gives netOperationSuccess
	 * with the answer's body, any other answer netOperationFail, and a failed connection
	 * netError.
	 */
	public void sendData(String address, byte[] data) {
		// Stays null unless the answer is 200, which is how the loop below chooses fail over
		// success; a 200 with an empty body gives an empty array, still a success.
		byte[] result = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				FileTool.getInstance().copy(conn.getInputStream(), bos);
				result = bos.toByteArray();
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			for (NetToolListener listener : listeners) {
				listener.netError();
			}
			return;
		}
		// Listeners are called outside the try, so an exception thrown by a listener propagates to
		// the caller instead of becoming netError.
		for (NetToolListener listener : listeners) {
			if (result != null) {
				listener.netOperationSuccess(result);
			} else {
				listener.netOperationFail();
			}
		}
	}
}
