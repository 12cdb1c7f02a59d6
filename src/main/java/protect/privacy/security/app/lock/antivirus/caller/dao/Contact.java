/*
 * Describes one address-book entry on top of the shared number fields, adding contact id, lookup
 * key, photo, number type and a blacklist flag. None of its own fields carry a Column annotation.
 */
package protect.privacy.security.app.lock.antivirus.caller.dao;

import java.io.Serializable;

public class Contact  extends PhoneNumber implements Serializable{
	public long contactId;
	public String formattedNumber;
	public String normalizedNumber;
	public int numberType;
	/**
	 * countryISO is typed Object, so toString appends it through its own toString and without
	 * quotes, unlike the string fields.
	 */
	public Object countryISO;
	public String contactPhotoId;
	public String lookupKey;
	public boolean isHavePhoto;
	/**
	 * isBlack is a plain flag; this class never looks the number up in the blacklist.
	 */
	public boolean isBlack;

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("Contact{");
		sb.append("id=").append(contactId);
		sb.append(", formattedNumber='").append(formattedNumber).append('\'');
		sb.append(", numberType=").append(numberType);
		sb.append(", photoId='").append(contactPhotoId).append('\'');
		sb.append(", normalizedNumber='").append(normalizedNumber).append('\'');
		sb.append(", countryISO=").append(countryISO);
		sb.append(", isHavePhoto=").append(isHavePhoto);
		sb.append(", isBlack=").append(isBlack);
		sb.append(", lookupKey='").append(lookupKey).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
