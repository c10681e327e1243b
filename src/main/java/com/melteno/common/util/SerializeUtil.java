/*
 * Reads and writes one Java-serialized object per file in the app's private storage, and offers
 * helpers for custom readObject code. The field readers return a default whenever a field cannot
 * be read. The equal and hash helpers treat null as a normal value: two nulls are equal and null
 * hashes to 0. Errors are logged, not thrown.
 */
package com.melteno.common.util;

import android.content.Context;

import com.melteno.common.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class SerializeUtil {

	private static final String fieldReadErrorMessage = "Unable to read '%s' field in migration device with message (%s)";

	/**
	 * Returns null when the file is missing, cannot be opened, or holds something that is not of
	 * type clazz.
	 */
	public static <T> T readObject(Context context, String fileName, String objectName, Class<T> clazz) {

		T object = null;
		Closeable resource = null;

		try {
			FileInputStream fis = context.openFileInput(fileName);
			// resource always points at the outermost stream opened so far. If the
			// ObjectInputStream constructor fails, the raw file stream is still closed below; once
			// it exists, closing it closes the streams it wraps.
			resource = fis;

			BufferedInputStream bis = new BufferedInputStream(fis);

			ObjectInputStream ois = new ObjectInputStream(bis);
			resource = ois;

			try {
				object = clazz.cast(ois.readObject());
				Log.d("Read %s: %s", objectName, object);
			} catch (ClassNotFoundException e) {
				Log.e("Failed to find %s class (%s)", objectName, e.getMessage());
			} catch (ClassCastException e) {
				Log.e("Failed to cast %s object (%s)", objectName, e.getMessage());
			} catch (Exception e) {
				Log.e("Failed to read %s object (%s)", objectName, e.getMessage());
			}
		} catch (FileNotFoundException e) {
			Log.d("%s file not found", objectName);
		} catch (Exception e) {
			Log.e("Failed to open %s file for reading (%s)", objectName, e);
		}

		if (resource != null) {
			try {
				resource.close();
			} catch (Exception e) {
				Log.e("Failed to close %s file for reading (%s)", objectName, e);
			}
		}

		return object;
	}

	/**
	 * Writes with MODE_PRIVATE, which replaces the file's earlier content; failures are only
	 * logged, so callers cannot tell whether the write happened.
	 */
	public static <T> void writeObject(T object, Context context, String fileName, String objectName) {

		Closeable resource = null;

		try {
			OutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			resource = fos;

			BufferedOutputStream bos = new BufferedOutputStream(fos);

			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// Closing the object stream below flushes the BufferedOutputStream; without that
			// close, the buffered bytes would not reach the file.
			resource = oos;

			try {
				oos.writeObject(object);
				Log.d("Wrote %s: %s", objectName, object);
			} catch (NotSerializableException e) {
				Log.e("Failed to serialize %s", objectName);
			} catch (Exception e) {
				Log.e("Failed to open %s for writing (%s)", objectName, e);
			}
		} catch (Exception e) {
			Log.e("Failed to open %s for writing (%s)", objectName, e);
		}

		if (resource != null) {
			try {
				resource.close();
			} catch (Exception e) {
				Log.e("Failed to close %s file for writing (%s)", objectName, e);
			}
		}
	}

	public static String readStringField(ObjectInputStream.GetField fields, String name, String defaultValue) {
		return readObjectField(fields, name, defaultValue);
	}

	/**
	 * GetField.get returns defaultValue when the stream has no value for the field, and throws
	 * when the name is not a serializable field or its type does not match; both cases end in
	 * defaultValue here.
	 */
	public static <T> T readObjectField(ObjectInputStream.GetField fields, String name, T defaultValue) {
		T value;
		try {
			value = (T) fields.get(name, defaultValue);
		} catch (Exception e) {
			Log.d(fieldReadErrorMessage, name, e.getMessage());
			value = defaultValue;
		}
		return value;
	}

	/**
	 * Uses the boolean overload of GetField.get, so a field stored with a different primitive type
	 * throws and yields defaultValue.
	 */
	public static boolean readBooleanField(ObjectInputStream.GetField fields, String name, boolean defaultValue) {
		boolean value;
		try {
			value = fields.get(name, defaultValue);
		} catch (Exception e) {
			Log.d(fieldReadErrorMessage, name, e.getMessage());
			value = defaultValue;
		}
		return value;
	}

	public static int readIntField(ObjectInputStream.GetField fields, String name, int defaultValue) {
		int value;
		try {
			value = fields.get(name, defaultValue);
		} catch (Exception e) {
			Log.d(fieldReadErrorMessage, name, e.getMessage());
			value = defaultValue;
		}
		return value;
	}

	public static long readLongField(ObjectInputStream.GetField fields, String name, long defaultValue) {
		long value;
		try {
			value = fields.get(name, defaultValue);
		} catch (Exception e) {
			Log.d(fieldReadErrorMessage, name, e.getMessage());
			value = defaultValue;
		}
		return value;
	}

	/**
	 * Null-aware equality: (null, null) is true, (null, x) is false, otherwise x.equals(y)
	 * decides.
	 */
	public static boolean equalObject(Object obj1, Object obj2) {
		if (obj1 != null && obj2 != null) {
			return obj1.equals(obj2);
		} else {
			return obj1 == null && obj2 == null;
		}
	}

	/**
	 * Compares raw bit patterns, so NaN equals NaN, but 0.0 and -0.0 are treated as different.
	 */
	public static boolean equalsDouble(Double a, Double b) {
		if (a != null && b != null) {
			// Using naive implementation of equals can return false for
			// different NaN representations.
			return Double.doubleToLongBits(a) == Double.doubleToLongBits(b);
		} else {
			return a == null && b == null;
		}
	}

	public static boolean equalString(String obj1, String obj2) {
		return equalObject(obj1, obj2);
	}

	public static boolean equalEnum(Enum obj1, Enum obj2) {
		return equalObject(obj1, obj2);
	}

	public static boolean equalLong(Long obj1, Long obj2) {
		return equalObject(obj1, obj2);
	}

	public static boolean equalInt(Integer obj1, Integer obj2) {
		return equalObject(obj1, obj2);
	}

	public static boolean equalBoolean(Boolean obj1, Boolean obj2) {
		return equalObject(obj1, obj2);
	}

	public static int hashBoolean(Boolean val) {
		return val == null ? 0 : val.hashCode();
	}

	public static int hashLong(Long val) {
		return val == null ? 0 : val.hashCode();
	}

	public static int hashDouble(Double val) {
		return val == null ? 0 : val.hashCode();
	}

	public static int hashString(String str) {
		return str == null ? 0 : str.hashCode();
	}

	public static int hashEnum(Enum val) {
		return val == null ? 0 : val.hashCode();
	}

	public static int hashObject(Object val) {
		return val == null ? 0 : val.hashCode();
	}
}
