/*
 * Lists the device call log in a ListView. doInit builds the adapter and then loadCallLogs shows a
 * loading overlay, reads the logs and fills in their icons on a worker thread, and posts back to
 * the UI thread to swap them into callLogs, refresh the adapter and hide the overlay. The adapter
 * and the row click listeners all read the shared callLogs list, which is changed only inside that
 * UI-thread step. Each row has two tap areas, tagged with the row position: one dials the number
 * and the other opens the detail screen with the CallLog attached.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.lite.stats.StatisticsUtils;
import com.framework.lite.page.ActivityPage;
import com.framework.lite.utils.IntentUtils;
import com.framework.lite.utils.StringUtils;
import com.framework.lite.view.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.activity.CallerSecurityDetailActivity;
import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.caller.dao.CallLog;
import protect.privacy.security.app.lock.antivirus.caller.manager.CallLogManager;
import protect.privacy.security.app.lock.antivirus.caller.util.CallReminderSettings;
import protect.privacy.security.app.lock.antivirus.caller.util.CallerUtils;
import protect.privacy.security.app.lock.antivirus.helper.PhoneNumberHelper;
import com.framework.lite.task.ThreadUtils;

public class CallHistoryPage extends ActivityPage {

    /**
     * Backing list for the adapter. It is refilled in place with clear and addAll, so the adapter
     * keeps the same reference.
     */
    private List<CallLog> callLogs = new ArrayList<>();

    private ListView historyListView;
    private BaseAdapter callHistoryAdapter;

    public CallHistoryPage(Activity activity, int style, boolean needBack) {
        super(activity, style, needBack);
    }

    @Override
    protected void doInit() {
        initViews();
        loadData();
    }

    private void initViews() {
        historyListView = findViewById(ListView.class, R.id.lv_caller_history);
        callHistoryAdapter = new CallHistoryAdapter();
        historyListView.setAdapter(callHistoryAdapter);
    }


    private void loadData() {
        loadCallLogs();
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
    }

    @Override
    public void pageOnDestroy() {
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    private void loadCallLogs() {
        // The overlay is hidden again only in the UI-thread callback below, once the data is in
        // place.
        findViewById(RelativeLayout.class, R.id.layout_loading).setVisibility(View.VISIBLE);

        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread. The result may be null, which the UI step turns into
                // an empty list.
                final List<CallLog> dataSet = CallLogManager.getInstance().getCallLogs();

                // empty caller icon
                CallerUtils.setBodyIcon(dataSet);

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The swap runs on the UI thread, so the adapter never reads the list
                        // while it is half changed. A null dataSet leaves the list empty.
                        callLogs.clear();
                        if (dataSet != null) {
                            callLogs.addAll(dataSet);
                        }
                        callHistoryAdapter.notifyDataSetChanged();
                        findViewById(RelativeLayout.class, R.id.layout_loading).setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private class CallHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return callLogs.size();
        }

        @Override
        public Object getItem(int position) {
            return callLogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Listeners are attached only when a row view is first inflated. Recycled views
                // keep the same listeners and learn their current row from the tag set at the end
                // of getView.
                convertView = LayoutInflater.from(ApplicationEx.getInstance()).inflate(R.layout.layout_caller_history_list_item, null);

                convertView.findViewById(R.id.layout_callback).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read from the tag rather than captured, because a
                        // recycled view may now show a different row.
                        int position = (int)v.getTag();
                        String number = PhoneNumberHelper.getNumber(callLogs.get(position));
                        // Dials the raw number from getNumber, not the pattern-formatted text
                        // shown in the row.
                        CallerUtils.call(activityRef.get(), number);
                        StatisticsUtils.logParamsEventForce("CallerSecurity Event", "打电话", "call" + " history item");
                    }
                });

                convertView.findViewById(R.id.layout_item_content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int)v.getTag();
                        String number = PhoneNumberHelper.getNumber(callLogs.get(position));
                        Intent intent = IntentUtils.createActivityStartIntentWithFrom(activityRef.get(), CallerSecurityDetailActivity.class, "caller history page");
                        // The CallLog is cast to Serializable so that it can travel as the
                        // "call_info" extra.
                        intent.putExtra("call_info", (Serializable) callLogs.get(position));
                        activityRef.get().startActivity(intent);
                    }
                });
            }

            CallLog info = (CallLog)getItem(position);
            String name = PhoneNumberHelper.getContactName(info);
            String number = PhoneNumberHelper.getNumber(info);
            // The number is reformatted for display only. When a contact name exists, that name is
            // shown instead.
            number = CallReminderSettings.getNumberByPattern(number);
            String regine = PhoneNumberHelper.getLocation(info);
            ((TextView)ViewHolder.get(convertView, R.id.tv_caller_time)).setText(CallerUtils.getSmartDateString(info.date));
            ((TextView)ViewHolder.get(convertView, R.id.tv_caller_number)).setText(TextUtils.isEmpty(name) ? number : name);
            ((TextView)ViewHolder.get(convertView, R.id.tv_caller_regine)).setText(regine);
            ((ImageView)ViewHolder.get(convertView, R.id.iv_caller_behavior)).setImageResource(info.getCallIcon());
            // The default body icon is used both when there is no photo id and when the photo
            // lookup returns null.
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

            // Row position, read back by the click listeners
            convertView.findViewById(R.id.layout_item_content).setTag(position);
            convertView.findViewById(R.id.layout_callback).setTag(position);
            return convertView;
        }
    }
}
