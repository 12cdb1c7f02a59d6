/*
 * Builds the ActiveAndroid configuration for the app's single SQLite database, "lite.db". It lists
 * the Model subclasses that make up the schema and passes them, together with a schema version
 * supplied by the caller, to Configuration.Builder. Every call to initConfiguration creates a
 * fresh Configuration from the framework application context and leaves this object unchanged, so
 * it can be called more than once.
 */
package protect.privacy.security.app.lock.antivirus.helper;

import com.activeandroid.Configuration;
import com.activeandroid.Model;
import com.framework.lite.ApplicationFramework;
import com.framework.lite.model.domain.ServerConfigInfo;

import protect.privacy.security.app.lock.antivirus.caller.dao.CallBlackNumber;
import protect.privacy.security.app.lock.antivirus.caller.dao.CallBlockHistory;
import protect.privacy.security.app.lock.antivirus.caller.dao.CallLog;
import protect.privacy.security.app.lock.antivirus.caller.dao.Contact;
import protect.privacy.security.app.lock.antivirus.caller.dao.IdentifyNumber;
import protect.privacy.security.app.lock.antivirus.caller.dao.ScannedNumber;
import protect.privacy.security.app.lock.antivirus.locker.pojo.LockerAdvanceApp;
import protect.privacy.security.app.lock.antivirus.locker.pojo.LockerApp;
import protect.privacy.security.app.lock.antivirus.model.pojo.AppAdvancedBlackMagicLearning;
import protect.privacy.security.app.lock.antivirus.model.pojo.AppAdvancedProtectAppInfo;
import protect.privacy.security.app.lock.antivirus.model.pojo.AppAdvancedProtectLearningInfo;
import protect.privacy.security.app.lock.antivirus.model.pojo.AppLockerCounter;
import protect.privacy.security.app.lock.antivirus.model.pojo.GameData;
import protect.privacy.security.app.lock.antivirus.model.pojo.GameLockedApp;
import protect.privacy.security.app.lock.antivirus.model.pojo.IllegalAccessInfo;
import protect.privacy.security.app.lock.antivirus.model.pojo.MessageSecurityConfigInfo;
import protect.privacy.security.app.lock.antivirus.model.pojo.MessageSecurityInfo;
import protect.privacy.security.app.lock.antivirus.model.pojo.Notification;
import protect.privacy.security.app.lock.antivirus.model.pojo.NotificationInfo;
import protect.privacy.security.app.lock.antivirus.model.pojo.NotificationWhiteListInfo;
import protect.privacy.security.app.lock.antivirus.model.pojo.RiskAppHashUploaded;
import protect.privacy.security.app.lock.antivirus.model.pojo.ScanCache;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityLogModel;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityProblemInfo;
import protect.privacy.security.app.lock.antivirus.model.pojo.SharedPreferencesErrorStatus;
import protect.privacy.security.app.lock.antivirus.model.pojo.UnknownSecurityInfo;
import protect.privacy.security.app.lock.antivirus.model.pojo.WifiInfo;
import protect.privacy.security.app.lock.antivirus.model.pojo.WifiInfoNoCheck;

public class DatabaseConfig {
	/**
	 * The literal is a raw Class[] stored in a generic array type, which is why the unchecked
	 * warning is suppressed. Only the classes listed here are handed to the builder, so a new
	 * Model class must be added to this array to become part of the configured schema.
	 */
	@SuppressWarnings("unchecked")
    private Class<? extends Model>[] modelClasses = new Class[] {
            LockerAdvanceApp.class, LockerApp.class, AppLockerCounter.class,
            Notification.class, MessageSecurityConfigInfo.class , MessageSecurityInfo.class,
            NotificationWhiteListInfo.class, NotificationInfo.class,
            AppAdvancedProtectAppInfo.class, AppAdvancedProtectLearningInfo.class,
            IllegalAccessInfo.class, ScanCache.class,RiskAppHashUploaded.class,
            SecurityLogModel.class, SecurityProblemInfo.class,ServerConfigInfo.class, SharedPreferencesErrorStatus.class,UnknownSecurityInfo.class,
            WifiInfo.class, WifiInfoNoCheck.class,
            AppAdvancedBlackMagicLearning.class, GameLockedApp.class, GameData.class,
            CallBlockHistory.class, CallBlackNumber.class, CallLog.class, Contact.class, IdentifyNumber.class, ScannedNumber.class
    };

    /**
     * databaseVersion is used unchanged as the SQLite schema version. A higher value than the one
     * already on the device makes the open helper run its upgrade path, so the value must not go
     * down between releases.
     */
    public Configuration initConfiguration(int databaseVersion) {
        // The builder is given the framework application context rather than an activity, so the
        // configuration does not hold a short-lived context.
        Configuration.Builder configurationBuilder = new Configuration.Builder(ApplicationFramework.getInstance());
        configurationBuilder.setDatabaseName("lite.db");
        configurationBuilder.setDatabaseVersion(databaseVersion);
        configurationBuilder.addModelClasses(modelClasses);
        // create() returns the finished Configuration; nothing here opens or initializes the
        // database itself.
        return configurationBuilder.create();
    }
}
