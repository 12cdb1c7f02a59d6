/*
 * Marks a number as already checked by a remote scan. Each mark is a row of scanned_number with a
 * unique number and a scan time that defaults to the moment the object was created.
 */
package protect.privacy.security.app.lock.antivirus.caller.dao;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Server Scanned number
 */
@Table(id = "_id", name = "scanned_number")
public class ScannedNumber extends Model {
	@Column(name = "number", onUniqueConflicts = Column.ConflictAction.REPLACE, unique = true)
	public String number;
	/**
	 * isNumberRemoteScanned only tests whether a row exists; this time plays no part in that
	 * check.
	 */
	@Column(name = "lastScannedTime")
	public long lastScannedTime = System.currentTimeMillis();

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("ScannedNumber{");
		sb.append("number='").append(number).append('\'');
		sb.append(", lastScannedTime=").append(lastScannedTime);
		sb.append('}');
		return sb.toString();
	}
}
