/*
 * Receives outgoing-call and phone-state broadcasts, saves the number in a static field and
 * registers one of two PhoneStateListeners. Each listener reads the current call state and posts
 * EventBus events: caller show, blocked, off-hook, ended or missed. The TelephonyManager, the
 * numbers and the listeners are static, so all receiver instances share them. Each listener gets
 * an IncomingCallInfo from CallerManager, stamps its start and end times and clears it on idle.
 * Each listener also unregisters itself with LISTEN_NONE at set states.
 */
package protect.privacy.security.app.lock.antivirus.caller.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import com.framework.lite.event.EventBus;
import protect.privacy.security.app.lock.antivirus.caller.event.BlockedCallEvent;
import protect.privacy.security.app.lock.antivirus.caller.event.CallEndedEvent;
import protect.privacy.security.app.lock.antivirus.caller.event.CallMissedEvent;
import protect.privacy.security.app.lock.antivirus.caller.event.CallOffHookEvent;
import protect.privacy.security.app.lock.antivirus.caller.event.CallerShowEvent;
import protect.privacy.security.app.lock.antivirus.caller.dao.IncomingCallInfo;

/**
 * Listens to outgoing and incoming calls and turns call state changes into events
 */
public class CallSecurityReceiver extends BroadcastReceiver {

	/**
	 * Reassigned on every broadcast and used by both listeners, so neither listener can run before
	 * the first onReceive.
	 */
	private static TelephonyManager telephonyManager;

	/**
	 * Held by the incoming listener while it reads incomingNumber and fetches call info for it.
	 */
	private static Object  stateLock =new Object();
	/**
	 * Last state seen by the outgoing listener. It starts idle and carries over from one call to
	 * the next.
	 */
	public static int  lastCallState =  TelephonyManager.CALL_STATE_IDLE;
	/**
	 * Number from the latest phone-state broadcast. When it is null, the incoming listener returns
	 * early at any callback that needs fresh call info.
	 */
	private static String incomingNumber;
	/**
	 * The number an outgoing broadcast dials; the listener gets it when the platform hands none.
	 */
	private static String outgoingNumber;
	@Override public void onReceive(Context context, Intent intent) {
		//监控电话状态
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// 注册电话状态监听 我们主要要拦截的是来电，而去电我们不会去拦截，我们只需要在去电的时候，去通知一下 电话服务可以查询信息了
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			//监听外拨电话
			outgoingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			telephonyManager.listen(outgoingCallListener, PhoneStateListener.LISTEN_CALL_STATE);
		} else {
			//监听来电
			incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			telephonyManager.listen(incomingCallListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

	}

	/**
	 * 播出电话监听器
	 */
	private static PhoneStateListener outgoingCallListener = new PhoneStateListener() {

		IncomingCallInfo  callInfo;
		@Override public void onCallStateChanged(int state, String phoneNumber) {
			super.onCallStateChanged(state,phoneNumber);
			// When the platform hands no number, the number saved from the outgoing broadcast is
			// used.
			if (TextUtils.isEmpty(phoneNumber)) {
				phoneNumber = outgoingNumber;
			}
			// The switch uses the state read back from TelephonyManager, not the state argument of
			// the callback.
			int callState = telephonyManager.getCallState();
			switch (callState) {
				case TelephonyManager.CALL_STATE_IDLE:
					//空闲状态
					break;

				case TelephonyManager.CALL_STATE_RINGING:
					//振铃状态(来电状态)
					break;

				case TelephonyManager.CALL_STATE_OFFHOOK:
					// A lookup happens only while callInfo is null, which is once per call until
					// the idle step clears it.
					if(null==callInfo  ||  TelephonyManager.CALL_STATE_RINGING == callState){
						callInfo = CallerManager.getInstance().getIdentifyNumberInfo(phoneNumber);
					}
					//接听状态
					if(lastCallState != TelephonyManager.CALL_STATE_OFFHOOK){
						CallerShowEvent callerShowEvent = new CallerShowEvent(phoneNumber);
						callerShowEvent.isOutgoing = true;
						callInfo.startTime = System.currentTimeMillis();
						callerShowEvent.callInfo = callInfo;
						EventBus.getDefault().post(callerShowEvent);
					}
					break;
				default:break;
			}
			// An outgoing call ends on a move from OFFHOOK to IDLE; reaching IDLE without a prior
			// OFFHOOK posts nothing.
			if(callState == TelephonyManager.CALL_STATE_IDLE  && lastCallState == TelephonyManager.CALL_STATE_OFFHOOK){
				callInfo.endTime = System.currentTimeMillis();
				CallEndedEvent  callEndedEvent = new CallEndedEvent(phoneNumber);
				callEndedEvent.callInfo = callInfo;
				callEndedEvent.isOutgoing = true;
				EventBus.getDefault().post(callEndedEvent);
				// Cleared so the next outgoing call fetches fresh info.
				callInfo = null;
				//关闭监听
				telephonyManager.listen(outgoingCallListener, PhoneStateListener.LISTEN_NONE);
			}
			lastCallState = callState;
		}
	};

	/**
	 * 电话监听器,将状态转化为事件
	 */
	private static PhoneStateListener incomingCallListener = new PhoneStateListener() {
		/**
		 * 电话处理的状态标记是否已经出现 false表示没有 true表示已经有
		 */
		private AtomicBoolean handled = new AtomicBoolean(false);
		/**
		 * 上一次的状态
		 */
		private int lastState;
		// Remembers the state just before the call went off hook, which tells an answered call
		// (RINGING then OFFHOOK) apart from one that went off hook without ringing.
		private int stateBeforeOffHook = TelephonyManager.CALL_STATE_IDLE;
		private long lastTime = 0l;
		private IncomingCallInfo  callInfo;
		// Set at ringing; a blocked call posts no ended or missed event at idle. It keeps its
		// value until the next ringing callback.
		private AtomicBoolean  blocked = new AtomicBoolean();
		@Override public void onCallStateChanged(int state, String phoneNumber) {
			super.onCallStateChanged(state,phoneNumber);
			int callState = telephonyManager.getCallState();
			// Info is fetched whenever the listener has none, and again on every ringing callback.
			// If the lookup throws, the exception is dropped and the previous callInfo stays.
			if(null==callInfo  ||  TelephonyManager.CALL_STATE_RINGING == callState){
				try {
					synchronized (stateLock){
						if(incomingNumber!=null){
							callInfo = CallerManager.getInstance().getIdentifyNumberInfo(incomingNumber);
						}else {
							return;
						}
					}
				}catch (Exception e){
				}
			}
			switch (callState) {
				// Idle resets handled and unregisters; the end-of-call events are posted in the
				// check after the switch.
				case TelephonyManager.CALL_STATE_IDLE:
					//空闲状态
					handled.set(false);
					//关闭电话状态监听
					telephonyManager.listen(incomingCallListener, PhoneStateListener.LISTEN_NONE);
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					//振铃状态(来电状态)
					if (!handled.get()) {
						callInfo.startTime = System.currentTimeMillis();
						handled.set(true);
						// A blacklisted number posts BlockedCallEvent instead of CallerShowEvent.
						if(CallerManager.getInstance().isBlack(incomingNumber)){
							blocked.set(true);
							BlockedCallEvent mBlockedCallEvent = new BlockedCallEvent(incomingNumber);
							mBlockedCallEvent.callInfo = callInfo;
							EventBus.getDefault().post(mBlockedCallEvent);
						}else {
							blocked.set(false);
							CallerShowEvent callerShowEvent = new CallerShowEvent(incomingNumber);
							callerShowEvent.callInfo = callInfo;
							EventBus.getDefault().post(callerShowEvent);
						}
					} else {
						//有电话在响的时候,有电话进来
						return;
					}
					break;
				// After unregistering here, the later IDLE callback arrives only once a new
				// phone-state broadcast registers the listener again in onReceive.
				case TelephonyManager.CALL_STATE_OFFHOOK:
					//接听状态
					if (lastState != TelephonyManager.CALL_STATE_OFFHOOK) {
						stateBeforeOffHook = lastState;
					}
					handled.set(false);
					//关闭电话状态监听
					telephonyManager.listen(incomingCallListener, PhoneStateListener.LISTEN_NONE);
					CallOffHookEvent callOffHookEvent = new CallOffHookEvent();
					EventBus.getDefault().post(callOffHookEvent);
					break;
				default:
					break;
			}

			// When the phone is idle and the call was not blocked, endTime is stamped and the
			// previous state chooses the event. RINGING, OFFHOOK, IDLE posts CallEndedEvent;
			// RINGING, IDLE posts CallMissedEvent; any other path posts nothing.
			if (callState == TelephonyManager.CALL_STATE_IDLE) {
				//没有被拦截

				if (!blocked.get()) {
					callInfo.endTime =  System.currentTimeMillis();
					//接听后挂断
					if (lastState == TelephonyManager.CALL_STATE_OFFHOOK && stateBeforeOffHook == TelephonyManager.CALL_STATE_RINGING) {
						CallEndedEvent callEndedEvent = new CallEndedEvent(incomingNumber);
						callEndedEvent.callInfo = callInfo;
						EventBus.getDefault().post(callEndedEvent);

						//被叫未接听
					} else if (lastState == TelephonyManager.CALL_STATE_RINGING) {
						CallMissedEvent callMissedEvent = new CallMissedEvent(incomingNumber);
						callMissedEvent.callInfo = callInfo;
						EventBus.getDefault().post(callMissedEvent);
					}
				}
				// Cleared on every idle, blocked or not, so the next call starts with a fresh
				// lookup.
				callInfo = null;
			}
			// Saved last so that the next callback compares against this state.
			lastState = callState;
		}
	};
}
