/*
 * Reacts to phone-call events and manages the call blocklist, block history and cached number
 * identifications. One shared instance registers itself on the event bus, and its handlers show,
 * hide and reuse a single caller popup, start the communication detail screen and send
 * notifications, depending on preference flags. The blocklist, block history and identification
 * data are read and written through ActiveAndroid queries and CallNumberDao. The remote
 * CallerBlockApi identifies numbers, downloads a top spam list into local storage and supplies a
 * server block count that is refreshed at most once per DateUtils window.
 */
package protect.privacy.security.app.lock.antivirus.caller.manager;

import android.content.Intent;
import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.framework.lite.event.EventBus;
import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.task.ThreadUtils;
import com.framework.lite.utils.DateUtils;
import com.framework.lite.utils.IntentUtils;
import com.framework.lite.utils.ResultCallback;
import com.framework.lite.utils.StringUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import protect.privacy.security.app.lock.antivirus.activity.CallerCommunicationDetailActivity;
import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.caller.dao.CallBlackNumber;
import protect.privacy.security.app.lock.antivirus.caller.dao.CallBlockHistory;
import protect.privacy.security.app.lock.antivirus.caller.dao.IdentifyNumber;
import protect.privacy.security.app.lock.antivirus.caller.dao.IncomingCallInfo;
import protect.privacy.security.app.lock.antivirus.caller.dao.ScannedNumber;
import protect.privacy.security.app.lock.antivirus.caller.event.BlockedCallEvent;
import protect.privacy.security.app.lock.antivirus.caller.event.CallEndedEvent;
import protect.privacy.security.app.lock.antivirus.caller.event.CallMissedEvent;
import protect.privacy.security.app.lock.antivirus.caller.event.CallOffHookEvent;
import protect.privacy.security.app.lock.antivirus.caller.event.CallerShowEvent;
import protect.privacy.security.app.lock.antivirus.caller.util.CallReminderSettings;
import protect.privacy.security.app.lock.antivirus.caller.util.CallerBlockApi;
import protect.privacy.security.app.lock.antivirus.notification.NotificationSender;
import protect.privacy.security.app.lock.antivirus.view.CallerPopupView;

public class CallerManager {
	private static CallerManager instance;
	private CallerPopupView popupView;
	public static long delayMillis = 20000L;
	/**
	 * Keeps tryUpdateNumLibFromServer to one pending fetch. It is set before the request and
	 * cleared in both the success and the failure callback.
	 */
	private AtomicBoolean updateInProgress = new AtomicBoolean(false);
	
	/**
	 * Creates the instance lazily. The first call also runs the constructor's side effects: event
	 * registration, the top spam download and the delayed PhoneCallManager start.
	 */
	public static CallerManager getInstance() {
		if (instance == null) {
			synchronized (CallerManager.class) {
				if (instance == null) {
					instance = new CallerManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * The isRegistered check stops the instance from registering twice. The top spam list is
	 * downloaded again on each construction until a download has succeeded and set the flag. If
	 * the user has visited the caller feature, PhoneCallManager is created on the UI thread after
	 * 5 seconds.
	 */
	public CallerManager() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		
		if (!PreferenceUtils.getBoolean("local_top_spam_updated", false)) {
			updateLocalTopSpams();
		}
		
		if (PreferenceUtils.getBoolean("has_visit_caller", false)) {
			// initialize the phone call manager after a short delay
			ThreadUtils.scheduleTaskOnUiThread(5 * 1000L, new Runnable() {
				@Override
				public void run() {
					PhoneCallManager.getInstance();
				}
			});
		}
	}
	
	/**
	 * Records the blocked number before ending the call, then tells the user through a
	 * notification.
	 */
	public void onEventAsync(BlockedCallEvent event) {
		CallNumberDao.addBlockCall(event.number);
		PhoneCallManager.getInstance().interruptCall();
		NotificationSender.getInstance().sendCallBlockedNotification(event);
	}
	
	/**
	 * If the detail screen is already showing, it is relaunched with the relaunch flag whatever
	 * the preferences are. The popup appears only when the reminder preference is on and the
	 * number is not private. It is created on the first show and then reused, so later events only
	 * update its content.
	 */
	public void onEventMainThread(CallerShowEvent event) {
		try {
			if (CallerCommunicationDetailActivity.isShowing) {
				Intent intent = IntentUtils.createActivityStartIntent(ApplicationEx.getInstance(), CallerCommunicationDetailActivity.class);
				intent.putExtra(CallerCommunicationDetailActivity.EXTRA_RELAUNCH, true);
				ApplicationEx.getInstance().startActivity(intent);
			}
			
			if (!PreferenceUtils.getBoolean("caller_reminder_enable", false)) return ;

			if (event.isPrivateNumber) return ;
			
			if (popupView == null) {
				popupView = new CallerPopupView(ApplicationEx.getInstance());
			}
			popupView.updateUI(event.callInfo);
			popupView.show();
		} catch (Exception e) {

		}
	}
	
	/**
	 * The detail screen of type 1 opens only for non-private numbers with the preference enabled.
	 * For that reason EXTRA_FROM_CALL is always true when it is sent here.
	 */
	public void onEventMainThread(CallEndedEvent event) {
		try {
			if (popupView != null) {
				popupView.hide();
			}
		} catch (Exception e) {

		}
		
		if (!event.isPrivateNumber && PreferenceUtils.getBoolean("caller_detail_notify_enable", false)) {
			Intent intent = IntentUtils.createActivityStartIntent(ApplicationEx.getInstance(), CallerCommunicationDetailActivity.class);
			intent.putExtra(
					CallerCommunicationDetailActivity.EXTRA_TYPE,
					1);
			intent.putExtra(CallerCommunicationDetailActivity.EXTRA_CALL_INFO, event.callInfo);
			intent.putExtra(CallerCommunicationDetailActivity.EXTRA_FROM_CALL, !event.isPrivateNumber);
			ApplicationEx.getInstance().startActivity(intent);
		}
	}
	
	public void onEventMainThread(CallMissedEvent event) {
		// The missed-call notification is sent every time. Only the detail screen depends on a
		// preference.
		NotificationSender.getInstance().sendCallerSecurityNotification(event.callInfo);  //missed call

		try {
			if (popupView != null) {
				popupView.hide();
			}
		} catch (Exception e) {

		}
		
		if (PreferenceUtils.getBoolean("caller_missed_call_notify_enable", false)) {
			Intent intent = IntentUtils.createActivityStartIntent(ApplicationEx.getInstance(), CallerCommunicationDetailActivity.class);
			// Type 2 marks the missed-call variant of the detail screen, and type 1 is used when a
			// call ends.
			intent.putExtra(CallerCommunicationDetailActivity.EXTRA_TYPE, 2);
			intent.putExtra(CallerCommunicationDetailActivity.EXTRA_FROM_CALL, true);
			intent.putExtra(CallerCommunicationDetailActivity.EXTRA_CALL_INFO, event.callInfo);
			ApplicationEx.getInstance().startActivity(intent);
		}
	}
	
	/**
	 * Answering the call hides any popup that is showing.
	 */
	public void onEventMainThread(CallOffHookEvent event) {
		try {
			if (popupView != null) {
				popupView.hide();
			}
		} catch (Exception e) {

		}
	}
	
	/************************************分割线，下面为call block manager**********************************************************/
	public void removeAllBlockHistory() {
		new Delete().from(CallBlockHistory.class).execute();
	}
	
	public List<CallBlockHistory> getBlockHistory() {
		// Newest blocks come first.
		return new Select().from(CallBlockHistory.class).orderBy("blockTime desc").execute();
	}
	
	public void removeBlackList(String number, String title, String content) {
		new Delete().from(CallBlackNumber.class).where("number=?", number).execute();
	}
	
	public void removeBlackList(String number) {
		new Delete().from(CallBlackNumber.class).where("number=?", number).execute();
	}
	
	/**
	 * The number is normalized with getNumberByPattern, and any row already holding that
	 * normalized form is deleted before saving. Adding the same number twice therefore leaves
	 * exactly one row, carrying the latest contact name.
	 */
	public void addBlackList(String number, String contactName) {
		String formatNumber = CallReminderSettings.getNumberByPattern(number);
		
		new Delete().from(CallBlackNumber.class).where("number=?", formatNumber).execute();
		
		CallBlackNumber blackNumber = new CallBlackNumber();
		blackNumber.number = formatNumber;
		blackNumber.contactName = contactName;
		blackNumber.save();
	}
	
	public void addBlackList(String number) {
		String formatNumber = CallReminderSettings.getNumberByPattern(number);

		new Delete().from(CallBlackNumber.class).where("number=?", formatNumber).execute();
		
		CallBlackNumber blackNumber = new CallBlackNumber();
		blackNumber.number = formatNumber;
		// The contact name is looked up with the normalized number, not with the raw input.
		blackNumber.contactName = PhoneCallManager.getInstance().getContactNameByNumber(formatNumber);
		blackNumber.save();
	}
	
	/**
	 * Uses the same replace-then-save step as the other overloads, and also stores the country
	 * code and location.
	 */
	public void addBlackList(String number, String contactName, String countryCode, String location) {
		String formatNumber = CallReminderSettings.getNumberByPattern(number);
		
		new Delete().from(CallBlackNumber.class).where("number=?", formatNumber).execute();
		
		CallBlackNumber blackNumber = new CallBlackNumber();
		blackNumber.number = formatNumber;
		blackNumber.contactName = contactName;
		blackNumber.countryCode = countryCode;
		blackNumber.location = location;
		blackNumber.save();
	}
	
	public List<CallBlackNumber> getBlackList() {
		// Newest entries first, by their timestamp column.
		return new Select().from(CallBlackNumber.class).orderBy("timestamp desc").execute();
	}
	
	public CallBlackNumber getBlackNumber(String number) {
		return CallNumberDao.getBlackInfoByNumber(number);
	}
	
	/**
	 * Matches a blocklist row that equals the number as given, or the country code from
	 * getCountryCodeByNumber followed by the number. For example, a code "C" and the number "N"
	 * also match a stored "CN".
	 */
	public boolean isBlack(String number) {
		String countryCode = CallReminderSettings.getCountryCodeByNumber(number);
		
		boolean isBlack = !(new Select().from(CallBlackNumber.class).where("number=? or number=?", number, countryCode + number).execute().isEmpty());
		
		// fall back to the locally stored top spam numbers
		isBlack = isBlack || !(new Select().from(IdentifyNumber.class).where("top_spam=1 and number=?", number).execute().isEmpty());
		
		return isBlack;
	}
	
	/**
	 * Sends the numbers under "numberinfolist" with the action "caller_number_query_patch". On
	 * success, each result is inserted or updated locally before the list goes to the caller, so
	 * local lookups already see the new data when resultCallback runs. resultCallback may be null.
	 */
	public void identifyNumber(List<String> phones, final ResultCallback<List<IdentifyNumber>> resultCallback) {
		JSONObject object = new JSONObject();
		try {
			object.put("numberinfolist", phones);
			object.put("action", "caller_number_query_patch");
			CallerBlockApi.identifyNumber(object, new ResultCallback<List<IdentifyNumber>>() {

				@Override
				public void callback(List<IdentifyNumber> list) {
					for(IdentifyNumber number: list) {
						CallNumberDao.insertOrUpdateIdentifyNumber(number);
					}
					if (resultCallback != null) {
						resultCallback.callback(list);
					}
				}

				@Override
				public void failure(Exception e) {
					if (resultCallback != null) {
						resultCallback.failure(e);
					}	
				}
			});
		} catch (JSONException e) {

		}
	}
	
	/**
	 * Saves each downloaded entry as an IdentifyNumber row; these rows are what isBlack checks
	 * with top_spam=1. The flag becomes true only after a success, so a failure makes the next
	 * constructor try again.
	 */
	public void updateLocalTopSpams() {
		CallerBlockApi.queryForTopSpams(new ResultCallback<List<IdentifyNumber>>() {

			@Override
			public void callback(List<IdentifyNumber> list) {
				for(IdentifyNumber localNumber: list) {
					localNumber.save();
				}
				PreferenceUtils.setBoolean("local_top_spam_updated", true);
			}

			@Override
			public void failure(Exception e) {
				PreferenceUtils.setBoolean("local_top_spam_updated", false);
			}
			
		});
	}
	
	/**
	 * Builds the call info from contacts, location, photo, the blocklist and the identification
	 * cache. The phone contact name has priority. Only when it is empty does the name come from
	 * StringUtils.ifNull applied to the identification's contact and title.
	 */
	public IncomingCallInfo getIdentifyNumberInfo(String number) {
		IncomingCallInfo callInfo = new IncomingCallInfo();
		callInfo.number = number;
		callInfo.location = PhoneCallManager.getInstance().getNumberLocationByNumber(number);
		callInfo.photoId = PhoneCallManager.getInstance().getContactPhotoId(number);
		callInfo.contactName = PhoneCallManager.getInstance().getContactNameByNumber(number);
		CallBlackNumber blackNumber = CallNumberDao.getBlackInfoByNumber(number);
		if (blackNumber != null) {
			callInfo.isBlackNumber = true;
		}
		
		IdentifyNumber identifyNumber = CallNumberDao.getIdentiedNumberInfo(number);
		if (identifyNumber != null) {
			// Spam when the number is either on the top spam list or was identified as spam by the
			// query.
			callInfo.isSpam = identifyNumber.isTopSpam || identifyNumber.isIdentifySpam;
			if (TextUtils.isEmpty(callInfo.contactName)) {
				callInfo.contactName = StringUtils.ifNull(identifyNumber.contact, identifyNumber.title);
			}
		}
		
		return callInfo;
	}
	
	public void addScannedNumber(ScannedNumber number) {
		CallNumberDao.insertScannedNumber(number);
	}
	
	public boolean isNumberRemoteScanned(String number) {
		return CallNumberDao.isNumberRemoteScanned(number);
	}
	
	/**
	 * Returns at once while a fetch is pending. Otherwise it fetches only when didCross2Day
	 * reports that the saved last-update time is past its window. On success, the count and the
	 * current time are saved, which restarts the window. On failure, nothing is saved, so the next
	 * call tries again.
	 */
	public void tryUpdateNumLibFromServer() {
		if (updateInProgress.get()) return ;
		
		if (DateUtils.didCross2Day(PreferenceUtils.getLong("last_caller_update_lib_from_server_time", 0L))) {
			updateInProgress.set(true);
			
			CallerBlockApi.fetchTotalBlockCount(new ResultCallback<Long>() {

				@Override
				public void callback(Long count) {
					PreferenceUtils.setLong("current_server_call_number", count);
					PreferenceUtils.setLong("last_caller_update_lib_from_server_time", System.currentTimeMillis());
					
					updateInProgress.set(false);
				}

				@Override
				public void failure(Exception e) {
					updateInProgress.set(false);
				}
			});
		}
	}
}
