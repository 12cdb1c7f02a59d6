/*
 * Runs one of four network checks, chosen by its ScanActionType, and reports the outcome through
 * the inherited ScanAction responses. run() reports start and update, sets scanPassed from the
 * matching WifiUtils check and then reports finish. getResponseResult turns scanPassed and the
 * inherited state into a ScanActionResult with a start or finish message for that check type.
 * After a Wi-Fi encryption check, the current network is also recorded as checked in a task handed
 * to ThreadUtils.run.
 */
package protect.privacy.security.app.lock.antivirus.scan.action;

import android.content.Context;

import com.framework.lite.task.ThreadUtils;
import com.framework.lite.utils.ResourceUtils;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.scan.SecurityCacheManager;
import protect.privacy.security.app.lock.antivirus.notification.NotificationSender;
import protect.privacy.security.app.lock.antivirus.model.dao.WifiInfoDao;
import protect.privacy.security.app.lock.antivirus.model.pojo.ScanActionResult;
import protect.privacy.security.app.lock.antivirus.helper.WifiUtils;

public class NetworkSafetyTask extends ScanAction {
    private Context appContext = ApplicationEx.getInstance().getApplicationContext();
	/**
	 * scan passed
	 */
	private boolean scanPassed = true;
	
	public NetworkSafetyTask(ScanActionType type , ScanActionCallback callback) {
		super(callback);
		// actionType decides both which check run() performs and which message getResponseResult
		// picks.
		this.actionType = type;
		minRunningTime = 800L;
	}
	//scan until finish
	@Override
	public void run() {
		responseStart();
		responseUpdated();
		
		switch (actionType) {
		case ACTION_WIFI_ENCRYPT:
            int encryptionType = WifiUtils.getEncryptionType();
			// The check fails when getEncryptionType returns 0 or -1; any other value passes.
			scanPassed = encryptionType != 0 && encryptionType != -1;
			break;
		case ACTION_DNS_SAFE:
			// This check passes when checkDnsFake returns true, while the ARP and SSL checks below
			// pass when their checks return false.
			scanPassed = WifiUtils.checkDnsFake();
			break;
		case ACTION_ARP_SAFE:
			scanPassed = !WifiUtils.checkArp();
			break;
		case ACTION_SSL_SAFE:
			scanPassed = !WifiUtils.checkHttpsHookFake();
			break;
		default:
			break;
		}
		responseFinish();
		// Runs after responseFinish, whether the check passed or failed: it stores the BSSID and
		// SSID as checked, removes the BSSID through removeNoCheckedWifi and cancels notification
		// 6.
		if(ScanActionType.ACTION_WIFI_ENCRYPT == actionType){
			ThreadUtils.run(new Runnable() {
				@Override
				public void run() {
                    final String bssid = WifiUtils.getBSSID();
					final String ssid = WifiUtils.getSSID();
					WifiInfoDao.addCheckedWifiInfo(bssid,ssid);
					//as checked
					SecurityCacheManager.getInstance().removeNoCheckedWifi(bssid);
					//remove the notification
					NotificationSender.getInstance().cancelNotification(6);
				}
			});
		}
	}

	@Override
	protected ScanActionResult getResponseResult() {
		ScanActionResult result = new ScanActionResult();
		// safe is scanPassed for every type; until run() sets it, it keeps its initial value of
		// true.
		result.safe = scanPassed;
		switch (actionType) {
		case ACTION_WIFI_ENCRYPT:
			// States 1 and 2 give the start text, 3 and 4 give the finish text, and any other
			// state leaves message unset; the other three types follow the same pattern.
			if(1 == state) {
                result.message = ResourceUtils.getString(R.string.wifi_encrypt_scan_start);
			} else if(2 == state) {
                result.message = ResourceUtils.getString(R.string.wifi_encrypt_scan_start);
			} else if(3 == state || 4 == state) {
                result.message = ResourceUtils.getString(R.string.wifi_encrypt_scan_finish);
			}
			break;
		case ACTION_DNS_SAFE:
			if(1 == state) {
                result.message = ResourceUtils.getString(R.string.dns_safe_scan_start);
			} else if(2 == state) {
                result.message = ResourceUtils.getString(R.string.dns_safe_scan_start);
			} else if(3 == state || 4 == state) {
                result.message = ResourceUtils.getString(R.string.dns_safe_scan_finish);
			}
			break;
		case ACTION_ARP_SAFE:
			if(1 == state) {
                result.message = ResourceUtils.getString(R.string.arp_attack_scan_start);
			} else if(2 == state) {
                result.message = ResourceUtils.getString(R.string.arp_attack_scan_start);
			} else if(3 == state || 4 == state) {
                result.message = ResourceUtils.getString(R.string.arp_attack_scan_finish);
			}
			break;
		case ACTION_SSL_SAFE:
			if(1 == state) {
                result.message = ResourceUtils.getString(R.string.ssl_safe_scan_start);
			} else if(2 == state) {
                result.message = ResourceUtils.getString(R.string.ssl_safe_scan_start);
			} else if(3 == state || 4 == state) {
                result.message = ResourceUtils.getString(R.string.ssl_safe_scan_finish);
			}
			break;
		default:
			break;
		}
		return result;
	}

}
