/*
 * Sets up an AppScanAction for a virus or malware scan and builds the ScanActionResult for each
 * state, with a text chosen by one bit of the category. The finish states also carry the counts
 * and problems gathered by the parent class.
 */
package protect.privacy.security.app.lock.antivirus.scan.action;

import com.framework.lite.utils.BitUtils;
import com.framework.lite.utils.ResourceUtils;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.model.pojo.ScanActionResult;

public class VirusScanTask extends AppScanAction {
    /**
     * 初始化
     * @param callback callback
     * @param category category
     */
    public VirusScanTask(ScanAction.ScanActionCallback callback, int category) {
        super(callback);
        // category is set before init(), so it is already in place when prepareAction and
        // prepareAppList run.
        this.setCategory(category);
        init();
    }

    /**
     * 初始化
     */
    @Override
    protected void init() {
        prepareAction();
        prepareAppList();
    }

    /**
     * 返回result
     * @return ScanResult
     */
    @Override
    protected ScanActionResult getResponseResult() {
        ScanActionResult result = new ScanActionResult();
        // appCount is filled in every state, from appList as prepared in init().
        result.appCount = appList.size();
        switch (state){
            case 1:
                // If bit 8 is set in category, the virus texts are used; otherwise the malware
                // texts are.
                result.message = ResourceUtils.getString( !BitUtils.typeMatch(category , 8)?R.string.malware_scan_start:R.string.virus_scan_start);
                break;
            case 2:
                result.message = ResourceUtils.getString( !BitUtils.typeMatch(category , 8)?R.string.malware_scan_start:R.string.virus_scan_start);
                break;
            case 3:
            // Only states 3 and 4 carry firstCount, secondCount and the problems list; other
            // states report just the app count and, for 1 and 2, the start message.
            case 4:
                result.message = ResourceUtils.getString(!BitUtils.typeMatch(category , 8)?R.string.malware_scan_finish:R.string.virus_scan_finish);
                result.firstCount = firstCount;
                result.secondCount = secondCount;
                result.problems = securityProblems;
                break;
            default:
        }
        return result;
    }
}
