package protect.privacy.security.app.lock.antivirus.scan;

import com.activeandroid.query.Select;
import com.framework.lite.utils.ResourceUtils;

import java.util.List;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.model.dao.SecurityProblemDao;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityLogModel;

/**
 * The phone's security state, from the stored problems and the last full scan (its log, type 1).
 */
public class SecurityStatusHelper {

    /**
     * A full scan older than this no longer vouches for the phone.
     */
    public static final long SCAN_VALID_MS = 3 * 24 * 3600 * 1000L;

    public enum SecurityStatus {
        SECURITY_SAFE,
        SECURITY_HAS_PROBLEM,
        SECURITY_NEVER_SCANNED,
        SECURITY_SCAN_EXPIRED
    }

    public static SecurityStatus getCurrentSecurityStatus() {
        if (!SecurityProblemDao.getUnHandleProblem().isEmpty()) {
            return SecurityStatus.SECURITY_HAS_PROBLEM;
        }
        List<SecurityLogModel> scans = new Select().from(SecurityLogModel.class).where("type == ?", 1).orderBy("eventStartedTime DESC").execute();
        if (scans.isEmpty()) {
            return SecurityStatus.SECURITY_NEVER_SCANNED;
        }
        return System.currentTimeMillis() - scans.get(0).eventStartedTime > SCAN_VALID_MS
                ? SecurityStatus.SECURITY_SCAN_EXPIRED : SecurityStatus.SECURITY_SAFE;
    }

    /**
     * The sentence that tells the state (with the problem count when there are problems).
     */
    public static CharSequence getDescForSecurityStatus(SecurityStatus status, boolean shortForm) {
        switch (status) {
            case SECURITY_HAS_PROBLEM:
                return String.format(ResourceUtils.getString(R.string.security_status_problems), SecurityProblemDao.getUnHandleProblem().size());
            case SECURITY_NEVER_SCANNED:
                return ResourceUtils.getString(R.string.security_status_never_scanned);
            case SECURITY_SCAN_EXPIRED:
                return ResourceUtils.getString(R.string.security_status_scan_expired);
            default:
                return ResourceUtils.getString(R.string.security_status_safe);
        }
    }
}
