package com.galtetix.talkingtom.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 *
 */
public class FileTool {
	private static FileTool instance = new FileTool();

	private FileTool() {
	}

	public static FileTool getInstance() {
		return instance;
	}

	public boolean isFileExist(String path) {
		return new File(path).exists();
	}

	public void mkdirs(String dir) {
		new File(dir).mkdirs();
	}

	/**
	 * The whole file, or null when it can't be read.
	 */
	public byte[] readContent(String path) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copy(new FileInputStream(path), bos);
			return bos.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	public void writeData(String path, byte[] data) {
		writeData(path, data, false);
	}

	public void writeData(String path, byte[] data, boolean isAppend) {
		try {
			FileOutputStream fos = new FileOutputStream(path, isAppend);
			fos.write(data);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the file with what the stream holds, and closes the stream.
	 */
	public void writeData(String path, InputStream is) {
		try {
			copy(is, new FileOutputStream(path));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the stream into os, and closes both.
	 */
	void copy(InputStream is, OutputStream os) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
		} finally {
			is.close();
			os.close();
		}
	}

	/**
	 * Closes each stream that was opened (not null); a failure to close is only printed.
	 */
	public void close(Closeable... streams) {
		for (Closeable stream : streams) {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes the file at path, or every file below the directory at path; the directories stay,
	 * so files can be written into them again. A filter limits the deletion to the files it
	 * accepts; null deletes them all.
	 */
	public void deleteFiles(String path, FileFilter filter) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children == null) {
			if (filter == null || filter.accept(file)) {
				file.delete();
			}
			return;
		}
		for (File child : children) {
			deleteFiles(child.getPath(), filter);
		}
	}
}
