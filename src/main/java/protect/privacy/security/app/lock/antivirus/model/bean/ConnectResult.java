/*
 * Holds the outcome of a WiFi connection attempt as one of four status values; the field starts at
 * FAIL but the constructor always overwrites it.
 */
package protect.privacy.security.app.lock.antivirus.model.bean;

/**
 * WiFi连接的结果
 */
public class ConnectResult {
	public enum ConnectStatus{
		SUCCCESS, FAIL, HANGON, UNCONNECTED
	}
	public ConnectStatus status = ConnectStatus.FAIL;
	
	public ConnectResult(ConnectStatus status) {
		this.status = status;
	}
	
}
