package protect.privacy.security.app.lock.antivirus.model.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

/**
 * A table the database keeps for this record kind; no field of it is read or written yet.
 */
@Table(name = "GameLockedApp")
public class GameLockedApp extends Model {
}
