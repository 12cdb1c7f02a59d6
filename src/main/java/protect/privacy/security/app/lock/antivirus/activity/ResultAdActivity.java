package protect.privacy.security.app.lock.antivirus.activity;

import android.os.Bundle;
import android.text.TextUtils;

import protect.privacy.security.app.lock.antivirus.model.pojo.AdResultInfo;

/**
 * A result page: the title, description and summary it is handed in "intent_data" (the ad places
 * in it stay empty: the app shows no ads).
 */
public class ResultAdActivity extends PlainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdResultInfo info = (AdResultInfo) getIntent().getSerializableExtra("intent_data");
        if (info != null) {
            setTitle(info.title);
            findViewById(android.widget.TextView.class, protect.privacy.security.app.lock.antivirus.R.id.tv_page_title).setText(info.title);
            setContent(TextUtils.isEmpty(info.summary) ? info.description : info.description + "\n" + info.summary);
        }
    }
}
