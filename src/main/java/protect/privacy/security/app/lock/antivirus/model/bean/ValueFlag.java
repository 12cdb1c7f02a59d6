/*
 * A mutable pair of an int count and a boolean flag, both public and set at construction.
 */
package protect.privacy.security.app.lock.antivirus.model.bean;

/**
 * 记录用于判定的值，含Boolean及整型
 */
public class ValueFlag {
	public int count;
	public boolean flag;

	public ValueFlag(int count, boolean flag) {
		this.count = count;
		this.flag = flag;
	}
}
