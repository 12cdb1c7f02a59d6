package protect.privacy.security.app.lock.antivirus.locker.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

/**
 * A table the database keeps for this record kind; no field of it is read or written yet.
 */
@Table(name = "LockerAdvanceApp")
public class LockerAdvanceApp extends Model {
}
