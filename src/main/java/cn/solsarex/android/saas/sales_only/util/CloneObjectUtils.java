/*
 * Deep-copies an object by serializing it into an in-memory byte array and reading a fresh
 * instance back, so every object reachable from it must be Serializable.
 */
package cn.solsarex.android.saas.sales_only.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * <p>深度克隆
 * */
public class CloneObjectUtils{
    /**
     * Returns null when src is null or when writing or reading fails; a non-serializable field
     * raises NotSerializableException, which the IOException branch only prints.
     */
    public static <T> T cloneObject(T src) {
        Object dst = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();

            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(src);
            byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());

            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            dst = objectInputStream.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException c) {
            c.printStackTrace();
        } finally {
            // Each opened stream is closed; an error while closing is printed and does not affect
            // the returned copy.
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return (T) dst;
    }
}
