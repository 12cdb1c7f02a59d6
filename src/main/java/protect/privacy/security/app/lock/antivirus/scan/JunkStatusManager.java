/*
 * Maps the time since the later of the full and half junk clean timestamps to a JunkStatus fill
 * level in steps of 20.
 */
package protect.privacy.security.app.lock.antivirus.scan;

import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.utils.DateUtils;

public class JunkStatusManager {

    private static JunkStatusManager instance;


    private JunkStatusManager(){

    }

    public static JunkStatusManager getInstance(){
        if(instance==null){
            synchronized (JunkStatusManager.class){
                if(instance==null){
                    instance=new JunkStatusManager();
                }
            }
        }
        return instance;
    }


    public JunkStatus getCurrentStatus(){

        final long lastLevelClean = PreferenceUtils.getLong("last_junk_clean", 0L);
        final long lastHalfLevelClean = PreferenceUtils.getLong("last_half_junk_clean", 0L);
        long lastJunkCleanTime=Math.max(lastLevelClean,lastHalfLevelClean);
        // A clock set back makes span negative, which yields 0 units and so JUNK_EMPTY.
        long span = System.currentTimeMillis() - lastJunkCleanTime;

        // 以两小时为单位
        int hours = (int)(span / 7200000L);

        // Example: a clean 1.5 hours ago gives 5400000 / 7200000 = 0 units, so JUNK_EMPTY whatever
        // the day.
        if (hours < 1) {
            return JunkStatus.JUNK_EMPTY;
        }
        // At least two hours since a clean on an earlier day, or no clean ever stored, gives
        // JUNK_FULL.
        if (!DateUtils.isToday(lastJunkCleanTime)) {
            return JunkStatus.JUNK_FULL;
        }

        // Example: a clean today 5 hours ago gives 2 units, so JUNK_TWO_FIFTH; 8 or more hours
        // gives JUNK_FOUR_FIFTH.
        if (hours < 2){
            return JunkStatus.JUNK_ONE_FIFTH;
        }
        else if (hours < 3){
            return JunkStatus.JUNK_TWO_FIFTH;
        }
        else if (hours < 4){
            return JunkStatus.JUNK_THREE_FIFTH;
        }
        else {
            return JunkStatus.JUNK_FOUR_FIFTH;
        }
    }


    /**
     * statusValue is the fill percentage, 0 to 100 in steps of 20, and each constant has a
     * distinct value.
     */
    public enum JunkStatus{

        JUNK_FULL(100),
        JUNK_EMPTY(0),
        JUNK_ONE_FIFTH(20),
        JUNK_TWO_FIFTH(40),
        JUNK_THREE_FIFTH(60),
        JUNK_FOUR_FIFTH(80);

        private int statusValue;


        JunkStatus(int value){
            this.statusValue=value;
        }

        public int getStatusValue(){
            return this.statusValue;
        }



        /**
         * Compares by statusValue; since the values are distinct, this matches identity, and a
         * null argument throws NullPointerException.
         */
        public boolean equal(JunkStatus status){
            return status.getStatusValue()==getStatusValue();
        }
    }
}
