/*
 * Wraps one string and tests other strings for exact, case-sensitive equality against it; when
 * either the held value or the input counts as empty under StringUtils.isEmpty, the result is
 * false.
 */
package protect.privacy.security.app.lock.antivirus.model.bean;

import com.framework.lite.utils.StringUtils;

/**
 * 判断字符串是否与持有的值相等
 */
public class StringMatcher {

	private String value = "";

	public StringMatcher(String value) {
		this.value = value;
	}

	public boolean equal(String str) {
		boolean charsEqual = false;
		if (!StringUtils.isEmpty(str) && !StringUtils.isEmpty(value)) {
			charsEqual = str.equals(value);
		}
		return charsEqual;
	}
}
