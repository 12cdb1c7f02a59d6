/*
 * A mutable holder for one long timestamp, public and set at construction.
 */
package protect.privacy.security.app.lock.antivirus.model.bean;

/**
 * 时间戳，缓存时间戳
 */
public class TimestampHolder {
	public long timestamp;

	public TimestampHolder(long timestamp) {
		this.timestamp = timestamp;
	}
}
