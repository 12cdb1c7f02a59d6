/*
 * Caller-protection dashboard with a safe/risk status card, a caller-library update card and a
 * block-history list. doInit works out both cards from stored preferences, starts a background
 * load of the block history, loads the last 90 days of call logs, and then binds the four buttons
 * to onClick. State is shared through preferences: the last update and scan times and the server
 * and local library counts. The hasUpdate field is set by refreshUpdateState and later read by the
 * update button. The onEventMainThread handlers redraw the list or the cards when matching events
 * arrive. The scan button passes the cached recent call logs to CallLogManager before it opens the
 * scan screen.
 */
package protect.privacy.security.app.lock.antivirus.pages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.lite.ApplicationFramework;
import com.framework.lite.page.ActivityPage;
import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.task.ThreadUtils;
import com.framework.lite.utils.DateUtils;
import com.framework.lite.utils.FormatUtils;
import com.framework.lite.utils.IntentUtils;
import com.framework.lite.utils.NetworkUtils;
import com.framework.lite.utils.ResourceUtils;
import com.framework.lite.utils.ResultCallback;
import com.framework.lite.utils.StringUtils;
import com.framework.lite.utils.ToastUtils;
import com.framework.lite.view.ListViewForScrollView;
import com.framework.lite.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.activity.CallerLibUpdateActivity;
import protect.privacy.security.app.lock.antivirus.activity.CallerScanActivity;
import protect.privacy.security.app.lock.antivirus.activity.CallerSecurityBlockMgrActivity;
import protect.privacy.security.app.lock.antivirus.activity.ResultAdActivity;
import protect.privacy.security.app.lock.antivirus.caller.dao.CallBlockHistory;
import protect.privacy.security.app.lock.antivirus.caller.dao.CallLog;
import protect.privacy.security.app.lock.antivirus.caller.event.CallerDataChangedEvent;
import protect.privacy.security.app.lock.antivirus.caller.event.CallerUpdateEvent;
import protect.privacy.security.app.lock.antivirus.caller.manager.CallLogManager;
import protect.privacy.security.app.lock.antivirus.caller.manager.CallerManager;
import protect.privacy.security.app.lock.antivirus.caller.util.CallerBlockApi;
import protect.privacy.security.app.lock.antivirus.caller.util.CallerUtils;
import protect.privacy.security.app.lock.antivirus.helper.PhoneNumberHelper;
import protect.privacy.security.app.lock.antivirus.model.event.BlockHistoryChangedEvent;
import protect.privacy.security.app.lock.antivirus.model.event.BlockHistoryRefreshEvent;
import protect.privacy.security.app.lock.antivirus.model.pojo.AdResultInfo;

public class CallerBlockPage extends ActivityPage implements View.OnClickListener {

    /**
     * Backing list for the history adapter. It is refilled in place on the UI thread and cleared
     * directly by the delete button.
     */
    private List<CallBlockHistory> blockHistoryItems = new ArrayList<CallBlockHistory>();

    private BaseAdapter historyAdapter;

    private ListViewForScrollView historyListView;

    /**
     * Call logs from the last 90 days, loaded in doInit and handed to CallLogManager when a scan
     * is started.
     */
    private ArrayList<CallLog> recentCallLogs;

    private TextView updateLabel = null;

    /**
     * refreshUpdateState overwrites this during initViews, before any click can read it.
     */
    private boolean hasUpdate = true;

    public CallerBlockPage(Activity activity, int style, boolean needBack) {
        super(activity, style, needBack);
    }

    @Override
    protected void doInit() {
        initViews();
        reloadBlockHistory();
        bindClickListeners();
    }

    private void initViews() {
        historyListView = findViewById(ListViewForScrollView.class, R.id.lv_block_history);
        historyAdapter = new BlockHistoryAdapter();
        historyListView.setAdapter(historyAdapter);

        updateLabel = findViewById(TextView.class, R.id.tv_caller_update);
        // updateLabel must be looked up first, because refreshUpdateState styles it.
        updateStatusView();
        refreshUpdateState();
    }

    private void loadRecentCallLogs() {
        // 90 × 24 × 60 × 60 × 1000 = 7,776,000,000 ms, which is beyond int range. The l suffix
        // keeps the whole product in long arithmetic.
        long beforeTime = System.currentTimeMillis() - 90l * 24 * 60 * 60 * 1000;
        // This runs on the calling thread, unlike the block-history load.
        recentCallLogs = CallLogManager.getInstance().getRecentCallLogs(beforeTime);

        // The server total is re-fetched only when DateUtils.didCross2Day reports a day change
        // since last_caller_update_time, which reads as 0 if it was never stored.
        boolean updateNumber = DateUtils.didCross2Day(PreferenceUtils.getLong("last_caller_update_time", 0));
        if (updateNumber) {
            // The callback only stores the amount. Nothing on this page redraws when it arrives,
            // so the new value shows the next time refreshUpdateState runs. On failure the
            // previously stored value is kept.
            CallerBlockApi.fetchTotalBlockCount(new ResultCallback<Long>() {
                @Override
                public void callback(Long amount) {
                    PreferenceUtils.setLong("current_server_call_number", amount);
                }

                @Override
                public void failure(Exception ex) {

                }
            });
        }
    }

    private void showLocalCallNumber() {
        // Math.random() is in [0, 1), so after truncation the fallback falls between 2332332 and
        // 2342332. It is used only while current_local_call_number has never been stored, and each
        // call can show a different value.
        long fallbackCallNum = (long)(2342332 - Math.random() * 10000);
        long localCallNum = PreferenceUtils.getLong("current_local_call_number", fallbackCallNum);

        findViewById(TextView.class, R.id.tv_caller_lib_amount).setText(FormatUtils.formatLocaleLong(localCallNum));
    }

    private void updateStatusView() {
        boolean safe = isCallerSafe();
        // A safe result gives a blue status and a muted scan button. A risk result gives a red
        // status and a highlighted green scan button that invites a scan.
        if (safe) {
            findViewById(ImageView.class, R.id.iv_caller_status_security).
                    setImageResource(R.drawable.ic_caller_security);
            findViewById(TextView.class, R.id.tv_caller_status).setTextColor(ResourceUtils.getColor(R.color.color_FF0085E3));
            findViewById(TextView.class, R.id.tv_caller_status).setText(R.string.security_level_class_safe);

            findViewById(R.id.tv_caller_scan).setBackground(ResourceUtils.getDrawable(R.drawable.btn_65242e45_round4dp));
            findViewById(TextView.class, R.id.tv_caller_scan).setTextColor(ResourceUtils.getColor(R.color.color_8F242E45));
        } else {
            findViewById(ImageView.class, R.id.iv_caller_status_security).
                    setImageResource(R.drawable.ic_caller_risk);
            findViewById(TextView.class, R.id.tv_caller_status).setTextColor(ResourceUtils.getColor(R.color.color_FFDE5767));
            findViewById(TextView.class, R.id.tv_caller_status).setText(R.string.risk);
            findViewById(R.id.tv_caller_scan).setBackground(ResourceUtils.getDrawable(R.drawable.btn_ff00b973_round4dp));
            findViewById(TextView.class, R.id.tv_caller_scan).setTextColor(ResourceUtils.getColor(R.color.white));
        }
    }

    private void refreshUpdateState() {
        // An update is offered only after a day change and only when the stored server and local
        // counts differ. For example, if neither count was ever stored, the defaults 2342332 and 0
        // differ, so hasUpdate becomes true.
        boolean didDiffDay = DateUtils.didCross2Day(PreferenceUtils.getLong("last_caller_update_time", 0));
        if (didDiffDay) {
            hasUpdate = PreferenceUtils.getLong("current_server_call_number", 2342332) !=
                    PreferenceUtils.getLong("current_local_call_number", 0);
        } else {
            hasUpdate = false;
        }

        // Without an update, the label reads as up to date and uses the muted button style. With
        // an update, it uses the highlighted style.
        if (!hasUpdate) {
            findViewById(ImageView.class, R.id.iv_caller_libs_security).setImageResource(R.drawable.ic_caller_secure);
            updateLabel.setText(R.string.caller_security_updated);
            updateLabel.setBackground(ResourceUtils.getDrawable(R.drawable.btn_65242e45_round4dp));
            updateLabel.setTextColor(ResourceUtils.getColor(R.color.color_8F242E45));
        } else {
            findViewById(ImageView.class, R.id.iv_caller_libs_security).setImageResource(R.drawable.ic_caller_libs_security);
            updateLabel.setText(R.string.caller_security_update);
            updateLabel.setBackground(ResourceUtils.getDrawable(R.drawable.btn_ff00b973_round4dp));
            updateLabel.setTextColor(ResourceUtils.getColor(R.color.white));
        }
        // The displayed library amount is refreshed every time the update state is re-evaluated.
        showLocalCallNumber();
    }

    // Safe when scanned today, or when no calls came in since the last scan
    private boolean isCallerSafe() {
        // When no scan has been stored, 0 is used, so the recent-call query starts from 0 and any
        // call it returns marks risk.
        long lastScanTime = PreferenceUtils.getLong("last_caller_scan_time", 0);
        boolean didDiffDay = !DateUtils.isToday(lastScanTime);
        if (didDiffDay) {
            // This call-log query runs on whatever thread calls the method, which includes the UI
            // thread from initViews and the event handler.
            if (CallLogManager.getInstance().getRecentCallLogs(lastScanTime).isEmpty()) {
                return true;
            } else
                return false;
        } else {
            return true;
        }
    }

    private void updateEmptyState() {
        // The delete control is shown only while there is history to delete. The empty tip is
        // shown otherwise.
        if (blockHistoryItems.size() > 0) {
            findViewById(R.id.layout_empty_tips).setVisibility(View.GONE);
            findViewById(R.id.layout_delete).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_empty_tips).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_delete).setVisibility(View.GONE);
        }
    }

    /**
     * This handler and the BlockHistoryRefreshEvent handler reload the history the same way.
     */
    public void onEventMainThread(BlockHistoryChangedEvent e) {
        loadBlockHistory();
    }

    /**
     * A caller-data change can affect both the safe/risk status and the update offer, so both
     * cards are recomputed.
     */
    public void onEventMainThread(CallerDataChangedEvent e) {
        updateStatusView();
        refreshUpdateState();
    }

    public void onEventMainThread(BlockHistoryRefreshEvent e) {
        loadBlockHistory();
    }

    public void onEventMainThread(CallerUpdateEvent e) {
        refreshUpdateState();
    }

    private void reloadBlockHistory() {
        // The history load returns at once and finishes on a worker thread. The recent call logs
        // and any server-count fetch then start on this thread.
        loadBlockHistory();
        loadRecentCallLogs();
    }

    private void loadBlockHistory() {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                // Read on the worker thread. A null result ends up as an empty list.
                final List<CallBlockHistory> dataSet = CallerManager.getInstance().getBlockHistory();

                //empty caller icon
                CallerUtils.setBodyIcon(dataSet);

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The swap happens on the UI thread, and updateEmptyState runs after it so
                        // that the tips match the new contents.
                        blockHistoryItems.clear();
                        if (dataSet != null) {
                            blockHistoryItems.addAll(dataSet);
                        }

                        historyAdapter.notifyDataSetChanged();
                        updateEmptyState();
                    }
                });
            }
        });
    }

    private void bindClickListeners() {
        bindClicks(new int[]{R.id.tv_caller_update, R.id.iv_block, R.id.tv_caller_scan, R.id.layout_delete}, this);
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
    }

    @Override
    public void pageOnResume() {
        super.pageOnResume();
    }

    @Override
    public void pageOnDestroy() {
        super.pageOnDestroy();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_block: {
                Activity reference = activityRef.get();
                Intent intent = IntentUtils.createActivityStartIntentWithFrom(
                        reference,
                        CallerSecurityBlockMgrActivity.class,
                        "caller block page add block btn");
                reference.startActivity(intent);

                break;
            }
            case R.id.tv_caller_update: {
                // Without a connection, the toast is shown and neither the update screen nor the
                // result screen opens.
                if (!NetworkUtils.isConnected(activityRef.get())) {
                    ToastUtils.showToast(R.string.network_disconnect_desc, Toast.LENGTH_LONG);
                    return;
                }

                // hasUpdate is read when this delayed runnable runs, 100 ms after the tap, not at
                // the moment of the tap.
                ThreadUtils.scheduleTaskOnUiThread(100, new Runnable() {
                    @Override
                    public void run() {
                        if (hasUpdate) {
                            Activity reference = activityRef.get();
                            Intent intent = IntentUtils.createActivityStartIntentWithFrom(
                                    reference,
                                    CallerLibUpdateActivity.class,
                                    "caller block page update btn");
                            reference.startActivity(intent);
                        } else {
                            // With no update pending, a result screen opens with an AdResultInfo
                            // in the "intent_data" extra that reports the library as newest and
                            // secure.
                            AdResultInfo info = new AdResultInfo();
                            info.title = ResourceUtils.getString(R.string.caller_lib_newest);
                            info.description = ResourceUtils.getString(R.string.security_result_secure);

                            info.admobUnitId = "ca-app-pub-0000000000000000/0000000000";
                            info.facebookPlacementId = "YOUR_FACEBOOK_PLACEMENT_ID";
                            info.resultPageName = "CALL_SECURITY_RESULT";
                            info.interstitialName = "INTERSTITIAL_CALL";
                            Intent intent = IntentUtils.createActivityStartIntentWithFrom(activityRef.get(), ResultAdActivity.class, "caller block page update btn");
                            intent.putExtra("intent_data", info);
                            activityRef.get().startActivity(intent);
                        }
                    }
                });

                break;
            }
            case R.id.tv_caller_scan: {
                ThreadUtils.scheduleTaskOnUiThread(100, new Runnable() {
                    @Override
                    public void run() {
                        Activity reference = activityRef.get();
                        Intent intent = IntentUtils.createActivityStartIntentWithFrom(reference, CallerScanActivity.class, "caller block page risk scan btn");
                        // The list is cached before the activity starts, so the scan screen can
                        // read it from CallLogManager.
                        CallLogManager.getInstance().setRecentCachedCallLogs(recentCallLogs);
                        reference.startActivity(intent);
                    }
                });
                break;
            }
            case R.id.layout_delete: {
                // The stored history is removed and the on-screen list is cleared right away, with
                // no background reload.
                CallerManager.getInstance().removeAllBlockHistory();
                blockHistoryItems.clear();
                historyAdapter.notifyDataSetChanged();

                updateEmptyState();
                break;
            }
        }
    }

    private class BlockHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return blockHistoryItems.size();
        }

        @Override
        public Object getItem(int position) {
            return blockHistoryItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Unlike the call-history rows, these rows have no click listeners.
                convertView = LayoutInflater.from(ApplicationFramework.getInstance()).inflate(R.layout.layout_caller_block_list_item, null);
            }

            CallBlockHistory info = (CallBlockHistory)getItem(position);
            String name = PhoneNumberHelper.getContactName(info);
            // The name line falls back to the number, while the number line always shows the
            // number.
            String number = PhoneNumberHelper.getNumber(info);
            String regine = PhoneNumberHelper.getLocation(info);
            ((TextView)ViewHolder.get(convertView, R.id.tv_caller_name)).setText(TextUtils.isEmpty(name) ?
                    number :
                    name);
            ((TextView)ViewHolder.get(convertView, R.id.tv_caller_time)).setText(CallerUtils.getSmartDateString(info.blockTime));
            ((TextView)ViewHolder.get(convertView, R.id.tv_caller_number)).setText(number);
            ((TextView)ViewHolder.get(convertView, R.id.tv_caller_regine)).setText(regine);
            // The default body icon is used when there is no photo id or when the photo lookup
            // returns null.
            String photoId = PhoneNumberHelper.getPhotoId(info);
            if (!StringUtils.isEmpty(photoId)) {
                Bitmap bmp = CallLogManager.getInstance().getContactPhoto(photoId);
                if (bmp != null) {
                    ((ImageView)ViewHolder.get(convertView, R.id.iv_body)).setImageBitmap(bmp);
                } else {
                    ((ImageView)ViewHolder.get(convertView, R.id.iv_body)).setImageResource(R.drawable.ic_body_icon);
                }
            } else {
                ((ImageView)ViewHolder.get(convertView, R.id.iv_body)).setImageResource(R.drawable.ic_body_icon);
            }

            ((ImageView)ViewHolder.get(convertView, R.id.iv_caller_behavior)).setImageResource(info.getCallIcon());
            return convertView;
        }
    }
}
