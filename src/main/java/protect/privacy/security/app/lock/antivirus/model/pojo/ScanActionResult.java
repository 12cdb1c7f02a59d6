package protect.privacy.security.app.lock.antivirus.model.pojo;

import com.lorlebex.sdk.b.b_2;

import java.util.ArrayList;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.scan.action.ScanAction;

/**
 * What a scan step reports: its state, texts, counts, and the apps it found unsafe.
 */
public class ScanActionResult {
    /**
     * 1 started, 2 updated, 3 finished, 4 error.
     */
    public int state;
    public long minRunningTime;
    public long duration;
    public ScanAction.ScanActionType actionType;
    public String message;
    public String description;
    public List<b_2> scanResults = new ArrayList<>();
    public List<SecurityProblemInfo> problems = new ArrayList<>();
    public int firstCount;
    public int secondCount;
    public int appCount;
    public String md5;
    public boolean safe = true;
    public boolean success = true;
}
