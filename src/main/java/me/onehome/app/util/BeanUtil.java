/*
 * Deep-copies an object by serializing it into a byte array and reading it back, so src and
 * everything it references must be Serializable. Any failure prints the stack trace and returns
 * null.
 */
package me.onehome.app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BeanUtil {

	/** 通过序列化深拷贝 */
	@SuppressWarnings("unchecked")
	public static <T> T cloneTo(T src) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(src);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			return (T) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
