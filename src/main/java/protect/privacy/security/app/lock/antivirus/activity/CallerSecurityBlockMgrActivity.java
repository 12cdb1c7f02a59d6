/*
 * Lists the blocked numbers and lets the user add one or tap a row to unblock it. After every
 * change, reload refetches the whole list from CallerManager, so the list shown always follows the
 * manager's data.
 */
package protect.privacy.security.app.lock.antivirus.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.framework.lite.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.caller.dao.CallBlackNumber;
import protect.privacy.security.app.lock.antivirus.caller.manager.CallerManager;

/**
 * The blocked numbers: add one, or tap one to unblock it.
 */
public class CallerSecurityBlockMgrActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Parallel to the adapter's rows: row i shows numbers.get(i). The click handler relies on this
     * to find which number to unblock.
     */
    private final List<CallBlackNumber> numbers = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caller_block_mgr);
        setPageTitle(R.string.caller_block_list_title);
        bindClicks(new int[]{R.id.btn_block_add}, this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = findViewById(ListView.class, R.id.lv_black_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes numbers, which stays valid because reload fills numbers and
                // the adapter in the same order.
                CallerManager.getInstance().removeBlackList(numbers.get(position).number);
                reload();
            }
        });
        reload();
    }

    private void reload() {
        numbers.clear();
        numbers.addAll(CallerManager.getInstance().getBlackList());
        adapter.clear();
        for (CallBlackNumber number : numbers) {
            // A row reads the contact name, two spaces and the number, or only the number when
            // there is no name.
            adapter.add(TextUtils.isEmpty(number.contactName) ? number.number : number.contactName + "  " + number.number);
        }
    }

    @Override
    public void onClick(View v) {
        EditText input = findViewById(EditText.class, R.id.et_block_number);
        // Surrounding spaces are trimmed; input that is empty after trimming is ignored, and the
        // field keeps its text.
        String number = input.getText().toString().trim();
        if (!number.isEmpty()) {
            CallerManager.getInstance().addBlackList(number);
            input.setText("");
            reload();
        }
    }
}
