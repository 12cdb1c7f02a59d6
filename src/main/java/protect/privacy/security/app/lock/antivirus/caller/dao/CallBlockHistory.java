/*
 * Records one blocked call as a row of call_block_history, with the inherited number, contact name
 * and location columns plus the time of the block.
 */
package protect.privacy.security.app.lock.antivirus.caller.dao;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(id = "id", name = "call_block_history")
public class CallBlockHistory extends PhoneNumber {
	@Column(name = "blockTime")
	public long blockTime;
	/**
	 * userAddName2, formattedNumber and isoCountryCode carry no Column annotation, so
	 * ActiveAndroid does not store them and they live only in memory.
	 */
	public String userAddName2;
	public String formattedNumber;
	public String isoCountryCode;

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("CallBlockHistory{");
		// toString prints userAddName2 under the label userAddName, not the inherited userAddName
		// field.
		sb.append("userAddName='").append(userAddName2).append('\'');
		sb.append(", number='").append(number).append('\'');
		sb.append(", location='").append(location).append('\'');
		sb.append(", countryCode='").append(isoCountryCode).append('\'');
		sb.append(", formattedNumber='").append(formattedNumber).append('\'');
		sb.append(", contactName='").append(contactName).append('\'');
		sb.append(", blockTime=").append(blockTime);
		sb.append('}');
		return sb.toString();
	}

}
