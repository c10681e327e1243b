/*
 * Helpers that build paths under the app's files directory and read or write text files, reporting
 * failure as null or false instead of throwing.
 */
package com.melteno.common.util;

import android.content.Context;

import com.melteno.common.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtil {

	/**
	 * Returns null for a null context or a null or empty name; the path is not created or checked.
	 */
	public static String getFilePath(Context context, String name) {
		if (context != null && name != null && !name.isEmpty()) {
			return context.getFilesDir() + File.separator + name;
		}
		return null;
	}

	public static boolean isFileExists(String path) {
		return path != null && !path.isEmpty() && new File(path).exists();
	}

	/**
	 * Reads the size reported by available() in one read and decodes it with the platform default
	 * charset; gives null for an empty asset or on any IOException.
	 */
	public static String readAssetFileData(Context context, String fileName) {

		String fileData = null;

		try (InputStream inputStream = context.getAssets().open(fileName)) {
			int size = inputStream.available();
			if (size > 0) {
				byte[] buffer = new byte[size];
				inputStream.read(buffer);
				fileData = new String(buffer);
			}
		} catch (IOException e) {
			Log.e(e.getMessage());
		}

		return fileData;
	}

	/**
	 * Returns null when the path is empty, the file is missing or cannot be opened, or a read
	 * fails partway.
	 */
	public static String readFile(String filePath) {

		if (filePath == null || filePath.isEmpty()) {
			return null;
		}

		File file = new File(filePath);

		if (!file.exists()) {
			return null;
		}

		FileReader fileReader;
		try {
			fileReader = new FileReader(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		BufferedReader bufReader = new BufferedReader(fileReader);
		StringBuilder builder = new StringBuilder();
		String line;
		boolean hasIOException = false;

		try {
			while ((line = bufReader.readLine()) != null) {
				// readLine strips line terminators, so the lines are joined with no separators:
				// "a\nb" comes back as "ab".
				builder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			hasIOException = true;
		}

		try {
			bufReader.close();
		} catch (IOException e) { }

		return hasIOException ? null : builder.toString();
	}

	/**
	 * Replaces any existing content of the file. Returns false for an empty path, null content or
	 * any write failure; an empty string still writes an empty file.
	 */
	public static boolean writeFile(String filePath, String content) {

		if (filePath == null || filePath.isEmpty() || content == null) {
			return false;
		}

		File file = new File(filePath);

		FileWriter fileWriter;

		try {
			fileWriter = new FileWriter(file);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
		try {
			bufferedWriter.write(content);
			// Closing flushes the buffer, so the data is only on disk once this line succeeds.
			bufferedWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				bufferedWriter.close();
			} catch (IOException ignored) { }
			return false;
		}

		return true;
	}
}
