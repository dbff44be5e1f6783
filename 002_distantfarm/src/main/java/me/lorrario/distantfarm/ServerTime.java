/*
 * Wraps one millisecond time value in a serializable object.
 */
package me.lorrario.distantfarm;

import java.io.Serializable;

public class ServerTime implements Serializable {

	public long time;
	
	private static final long serialVersionUID = -4999665723737733235L;

	public ServerTime(long time) {
		this.time = time;
	}
}
