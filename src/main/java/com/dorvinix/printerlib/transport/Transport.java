/*
 * Abstract link contract for printer I/O: opening and closing, reads, writes, a retry count,
 * status and permission checks, plus a public status field starting at 0.
 */
package com.dorvinix.printerlib.transport;

public abstract class Transport {
	public abstract boolean open();

	public abstract boolean close();

	public abstract int read(byte[] data);

	public abstract int send(byte[] data, int size);

	/**
	 * 阻塞读取
	 */
	public abstract int readBlocking(byte[] data, boolean blocking);

	public abstract void setRetryCount(int count);

	public abstract int write(byte[] data);

	public abstract int getStatus();

	public abstract boolean hasPermission();

	public int status = 0;
}
