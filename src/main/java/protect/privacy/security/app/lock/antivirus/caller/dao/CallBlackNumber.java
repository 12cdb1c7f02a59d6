/*
 * Stores one blacklisted number as a row of call_black_number, stamped with the time the object
 * was created.
 */
package protect.privacy.security.app.lock.antivirus.caller.dao;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(id = "_id", name = "call_black_number")
public class CallBlackNumber extends PhoneNumber {
	@Column(name = "timestamp")
	public long timestamp = System.currentTimeMillis();
}
