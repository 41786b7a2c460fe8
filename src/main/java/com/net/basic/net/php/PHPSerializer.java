/*
 * Wraps the phprpc PHPSerializer and creates a new UTF-8 instance for each call. serialize turns
 * any failure into an IllegalArgumentException. unserialize decodes the bytes into an instance of
 * cls, then rewrites every public field declared as Object: byte arrays become UTF-8 strings and
 * associative arrays become HashMaps, recursively through nested values. An IllegalAccessException
 * from setting a field is rethrown as it is; every other failure becomes an
 * IllegalArgumentException.
 */
package com.net.basic.net.php;

import org.phprpc.util.AssocArray;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 说明：PHP格式的序列化和反序列化, 交给org.phprpc.util.PHPSerializer完成
 * 
 * PHP数组以HashMap的形式交回, 以便调用者直接转换为Map使用
 */
public class PHPSerializer {

	private static final String CHARSET = "UTF-8";

	public static byte[] serialize(Object obj) {
		try {
			return newSerializer().serialize(obj);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static Object unserialize(byte[] bytes, Class<?> cls)
			throws IllegalAccessException {
		try {
			Object obj = newSerializer().unserialize(bytes, cls);
			// getFields lists only public fields, inherited ones included, so a private field
			// typed Object keeps whatever the library produced.
			for (Field field : cls.getFields()) {
				if (field.getType() == Object.class) {
					field.set(obj, toHashMap(field.get(obj)));
				}
			}
			return obj;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static org.phprpc.util.PHPSerializer newSerializer() {
		org.phprpc.util.PHPSerializer serializer = new org.phprpc.util.PHPSerializer();
		serializer.setCharset(CHARSET);
		return serializer;
	}

	// nested PHP arrays become HashMaps too, and PHP strings inside them Strings
	private static Object toHashMap(Object value) throws UnsupportedEncodingException {
		if (value instanceof byte[]) {
			return new String((byte[]) value, CHARSET);
		}
		// Values that are neither byte arrays nor associative arrays, such as numbers or null, are
		// returned unchanged.
		if (!(value instanceof AssocArray)) {
			return value;
		}
		HashMap<Object, Object> map = ((AssocArray) value).toHashMap();
		for (Map.Entry<Object, Object> entry : map.entrySet()) {
			// Replacing values through setValue while iterating is allowed because no keys are
			// added or removed.
			entry.setValue(toHashMap(entry.getValue()));
		}
		return map;
	}
}
