/*
 * Loads virus descriptions from the bundled virus_description XML resource and answers lookups by
 * virus name. A pull parser walks the descriptions, item and child elements through read helpers
 * that each stop on the end tag of the element they consumed, so the calling loop can resume with
 * next(). Names containing XXX go to a generic map and all others go to an exact map. A lookup
 * reloads the resource, then tries the exact map, then a regex table that leads to generic
 * entries, and finally the entry named default.
 */
package protect.privacy.security.app.lock.antivirus.scan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.framework.lite.event.EventBus;
import com.framework.lite.log.Logger;
import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.model.event.DescriptionReloadEvent;
import protect.privacy.security.app.lock.antivirus.model.pojo.PermissionGroup;

public class VirusDescriptionManager {

    private static VirusDescriptionManager instance = null;

    /**
     * Exact entries keyed by name, including the default fallback.
     */
    private HashMap<String, PermissionGroup> virusInfoMap = new HashMap<>();
    /**
     * Entries whose names contain XXX, reached only through the pattern table in matchVariant.
     */
    private HashMap<String, PermissionGroup> genericVirusInfoMap = new HashMap<>();

    private VirusDescriptionManager() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        loadVirusInfos();
    }

    /**
     * The first call parses the resource on the calling thread, because the constructor loads it.
     */
    public static VirusDescriptionManager getInstance() {
        if (instance == null) {
            synchronized (VirusDescriptionManager.class) {
                if (instance == null) {
                    instance = new VirusDescriptionManager();
                }
            }
        }

        return instance;
    }

    public void onEventMainThread(DescriptionReloadEvent ev) {
        loadVirusInfos();
    }


    /**
     * Returns the text of the current element and leaves the parser on its end tag. For
     * <summary>Text</summary>, next() yields TEXT, so Text is returned and nextTag() moves to
     * </summary>. For <summary/>, next() already yields the end tag and an empty string is
     * returned.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private String readVirusName(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "virusName");
        String name = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "virusName");
        return name;
    }

    private String readSummary(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "summary");
        String summary = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "summary");
        return summary;
    }

    private String readAction(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "action");
        String action = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "action");
        return action;
    }

    /**
     * Collects each action child until the end tag of actions, ignoring whitespace text. A child
     * with any other name makes readAction's require throw, which ends parsing in
     * loadDescriptions.
     */
    private List<String> readActions(XmlPullParser parser) throws IOException, XmlPullParserException {
        List<String> list = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                list.add(readAction(parser));
            }
        }
        return list;
    }

    private String readDetail(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "detail");
        String detail = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "detail");
        return detail;
    }

    /**
     * Expects the parser on an item start tag and reads the known children in any order. An absent
     * child leaves its field null, and a repeated one keeps the last value. Unknown children are
     * skipped whole, so their nested tags are not read as fields.
     */
    private PermissionGroup readItem(XmlPullParser parser)
        throws IOException, XmlPullParserException {

        String virusName = null;
        String summary = null;
        String detail = null;
        List<String> actions = null;

        parser.require(XmlPullParser.START_TAG, null, "item");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("virusName")) {
                virusName = readVirusName(parser);

            } else if (name.equals("summary")) {
                summary = readSummary(parser);

            } else if (name.equals("actions")) {
                actions = readActions(parser);

            } else if (name.equals("detail")) {
                detail = readDetail(parser);

            } else {
                skipElement(parser);
            }
        }

        return new PermissionGroup(virusName, summary, actions, detail);
    }

    /**
     * Consumes the current element and all its descendants by counting depth, and ends on its
     * matching end tag. For <a><b/></a> the depth goes 1, then 2 at <b>, 1 at </b> and 0 at </a>.
     * Calling it when the parser is not on a start tag throws IllegalStateException.
     */
    private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;

                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Called on a descriptions start tag. Gathers the item children in document order, skips other
     * elements and returns at the descriptions end tag.
     */
    private List<PermissionGroup> readItems(XmlPullParser parser)
        throws XmlPullParserException, IOException {

        List<PermissionGroup> items = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if ("item".equals(parser.getName())) {
                items.add(readItem(parser));

            } else {
                skipElement(parser);
            }
        }

        return items;
    }

    /**
     * Appends the items of every descriptions element in the resource. Items join the result only
     * after their block finishes, so a parse error is logged and only the earlier complete blocks
     * are returned. The parser is closed on every path.
     */
    private List<PermissionGroup> loadDescriptions(int id) {

        XmlResourceParser xpp = ApplicationEx.getInstance().getResources().getXml(id);
        List<PermissionGroup> items = new ArrayList<>();

        // anything thrown while parsing or logging is swallowed
        try {
            try {
                while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:
                            if ("descriptions".equals(xpp.getName())) {
                                items.addAll(readItems(xpp));
                            }
                    }
                    xpp.next();
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        } catch (Throwable t) {
        } finally {
            xpp.close();
        }

        return items;
    }

    /**
     * 加载所有病毒信息
     */
    private void loadVirusInfos() {

        List<PermissionGroup> items = loadDescriptions(R.xml.virus_description);

        // The maps are never cleared, so a name seen again replaces its earlier entry, and names
        // gone from the resource keep their old one.
        for (PermissionGroup item : items) {
            // For example, Android.Xiny.XXX goes to the generic map and is reached through the
            // Android.Xiny pattern.
            if (item.name.contains("XXX")) {
                genericVirusInfoMap.put(item.name, item);
            } else {
                virusInfoMap.put(item.name, item);
            }
        }
    }

    /**
     * 根据病毒名获取病毒信息描述
     *
     * @param virusName
     * @return PermissionGroup 病毒信息
     */
    public PermissionGroup getVirusDescription(String virusName) {

        // 重新载入一次virus_description.xml
        loadVirusInfos();

        PermissionGroup virusInfo = null;
        if (virusInfoMap.containsKey(virusName)) {
            virusInfo = virusInfoMap.get(virusName);
        } else {
            // 匹配病毒名称XXX类型
            virusInfo = matchVariant(virusName);
        }

        return virusInfo;
    }

    /**
     * 匹配病毒名称XXX类型
     *
     * @param virusName
     * @return PermissionGroup 病毒信息
     */
    private PermissionGroup matchVariant(String virusName) {

        // 病毒变种类型匹配
        final HashMap<String, String> matchVirusMap = new HashMap<String, String>() {{
            put("Android\\.Smssend\\.(.*)", "Android.Smssend.XXX.Origin");
            put("Android\\.Backdoor\\.(.*)", "Android.Backdoor.XXX.Origin");
            put("Android\\.Malware\\.Spy(.*)", "Android.Malware.Spy.XXX");
            put("Android\\.Xiny\\.(.*)", "Android.Xiny.XXX");
            put("Android\\.Fakealert\\.(.*)", "Android.Fakealert.XXX");
            put("(.*)\\.Fakegupdt$", "Android.XXX.Fakegupdt");
            // 其他类型病毒变种类型匹配(eicar test等)
            put(".*Adware.*", "Android.XXX.Adware");            // 广告插件
            put(".*EICAR.*", "Android.EICAR.XXX");      // Eicar-Test-Signature
        }};

        Set<String> regexs = matchVirusMap.keySet();
        // HashMap order is unspecified, so a name that fits two patterns, such as
        // Android.Backdoor.Adware, may get either generic entry. matches() requires the whole name
        // to fit the pattern.
        for (String regex : regexs) {
            if (Pattern.compile(regex).matcher(virusName).matches()) {
                String key = matchVirusMap.get(regex);
                // Returns null when the mapped generic name is absent from the resource; default
                // is not tried in that case.
                return genericVirusInfoMap.get(key);
            }
        }

        // Reached only when no pattern matches. Returns null if no item is named default.
        return virusInfoMap.get("default");
    }
}
