/*
 * Caches what is known about a number as a row of identify_number. The number column is unique
 * with REPLACE on conflict, so saving a second object for the same number replaces the stored row.
 * CallNumberDao saves these with save() and reads them back by exact number.
 */
package protect.privacy.security.app.lock.antivirus.caller.dao;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * number information
 */
@Table(name = "identify_number")
public class IdentifyNumber extends Model implements Serializable {
	@Column(name = "number", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
	public String number;
	@Column(name = "contact")
	public String contact;
	@Column(name = "top_spam")
	public boolean isTopSpam;
	/**
	 * isEnabled has no Column annotation, so it is never stored and each newly built object holds
	 * true.
	 */
	public boolean isEnabled = true;
	@Column(name = "identify_spam")
	public boolean isIdentifySpam;
	@Column(name = "tag_count")
	public long tagCount;
	@Column(name = "user_tag_count")
	public long userTagCount;
	/**
	 * updateTime has no default; it stays zero unless the caller sets it, unlike the creation-time
	 * defaults of CallBlackNumber and ScannedNumber.
	 */
	@Column(name = "updateTime")
	public long updateTime;
	@Column(name = "identified")
	public boolean identified;
	@Column(name = "number_type")
	public int numberType;
	@Column(name = "title")
	public String title;

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("IdentifyNumber{");
		sb.append("number='").append(number).append('\'');
		sb.append(", contact='").append(contact).append('\'');
		sb.append(", isTopSpam=").append(isTopSpam);
		sb.append(", isIdentifySpam=").append(isIdentifySpam);
		sb.append(", tagCount=").append(tagCount);
		sb.append(", userTagCount=").append(userTagCount);
		sb.append(", updateTime=").append(updateTime);
		sb.append(", identified=").append(identified);
		sb.append(", numberType=").append(numberType);
		sb.append(", title='").append(title).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
