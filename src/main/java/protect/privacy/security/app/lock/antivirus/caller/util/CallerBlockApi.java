/*
 * Talks to the caller server, one task per request through ThreadUtils.run. Each public method
 * builds a JSON request, and post seals it into the "data" form field and parses the reply.
 * numbers turns the reply's "list" into IdentifyNumber objects. Results reach the ResultCallback
 * from inside the task. Any failure, whether network, HTTP status or JSON, goes to failure and is
 * not thrown.
 */
package protect.privacy.security.app.lock.antivirus.caller.util;

import com.framework.lite.task.ThreadUtils;
import com.framework.lite.utils.DeviceIdUtils;
import com.framework.lite.utils.HttpUtils;
import com.framework.lite.utils.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import protect.privacy.security.app.lock.antivirus.caller.dao.IdentifyNumber;

/**
 * The caller server: what is known of numbers, the top spam numbers, and how many numbers the
 * library holds. Requests go as the app's sealed form field "data"; answers are plain JSON.
 */
public class CallerBlockApi {

    public static final String URL = "https://caller.example/entry.php";

    /**
     * A non-2xx status throws, so callers see it through failure; try-with-resources closes the
     * response after its body is read.
     */
    private static JSONObject post(JSONObject request) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("data", DeviceIdUtils.encrypt(request.toString()));
        try (Response response = HttpUtils.postHttpRequest(URL, params)) {
            if (!response.isSuccessful()) {
                throw new IllegalStateException("HTTP " + response.code());
            }
            return new JSONObject(response.body().string());
        }
    }

    /**
     * Each item needs "number": if it is missing, getString throws and the whole reply fails.
     * Missing contact or title become null, flags false and counts 0. Each item is marked
     * identified with the current time.
     */
    private static List<IdentifyNumber> numbers(JSONObject answer) throws Exception {
        List<IdentifyNumber> list = new ArrayList<>();
        JSONArray array = answer.getJSONArray("list");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            IdentifyNumber number = new IdentifyNumber();
            number.number = item.getString("number");
            number.contact = item.optString("contact", null);
            number.title = item.optString("title", null);
            number.isTopSpam = item.optBoolean("top_spam");
            number.isIdentifySpam = item.optBoolean("identify_spam");
            number.tagCount = item.optLong("tag_count");
            number.userTagCount = item.optLong("user_tag_count");
            number.numberType = item.optInt("number_type");
            number.identified = true;
            number.updateTime = System.currentTimeMillis();
            list.add(number);
        }
        return list;
    }

    /**
     * Looks up the numbers of the request's "numberinfolist" (a list or a JSON array).
     */
    public static void identifyNumber(final JSONObject request, final ResultCallback<List<IdentifyNumber>> callback) {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                try {
                    // A Java Collection in the request is replaced by a JSONArray so it is sent as
                    // a JSON array; a value that is already a JSONArray is left as it is.
                    Object list = request.opt("numberinfolist");
                    if (list instanceof Collection) {
                        request.put("numberinfolist", new JSONArray((Collection<?>) list));
                    }
                    callback.callback(numbers(post(request)));
                } catch (Exception e) {
                    callback.failure(e);
                }
            }
        });
    }

    public static void queryForTopSpams(final ResultCallback<List<IdentifyNumber>> callback) {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                try {
                    // The reply has the same "list" shape as an identify reply, so the same parser
                    // reads it.
                    callback.callback(numbers(post(HttpUtils.getBasicParam("caller_top_spams"))));
                } catch (Exception e) {
                    callback.failure(e);
                }
            }
        });
    }

    public static void fetchTotalBlockCount(final ResultCallback<Long> callback) {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                try {
                    // A reply without "count" makes getLong throw, which reaches the callback as a
                    // failure.
                    callback.callback(post(HttpUtils.getBasicParam("caller_total_count")).getLong("count"));
                } catch (Exception e) {
                    callback.failure(e);
                }
            }
        });
    }
}
