/*
 * Runs junk cleans strictly one after another. doJunkCleanInBackground appends one
 * PendingJunkClean per node, and only the caller that flips isCleaning from false to true starts
 * the chain. Each clean goes to JunkCleaner with cleanListener, and its onJunkCleanItemEnd pulls
 * the next entry. When the list is empty, the flag is cleared so the next call can start a new
 * chain.
 */
package protect.privacy.security.app.lock.antivirus.scan;

import com.framework.lite.log.Logger;
import com.vellalin.cache.JunkCleanListener;
import com.vellalin.cache.JunkCleaner;
import com.vellalin.model.JunkInfo;
import com.vellalin.model.JunkNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;

public class JunkCleanQueue {

    private static JunkCleanQueue instance=null;

    /**
     * FIFO of waiting cleans, guarded by its own monitor.
     */
    private List<PendingJunkClean> pendingCleans=new ArrayList<>();
    /**
     * True while a chain is running; set by compare-and-set and cleared in processNextClean under
     * the list lock.
     */
    private AtomicBoolean isCleaning=new AtomicBoolean(false);

    private JunkCleanListener cleanListener=new JunkCleanListener() {
        @Override
        public void onJunkDeletePath(int type, String path) {

        }

        // Each end callback starts the next pending entry, which is what keeps the chain going.
        @Override
        public void onJunkCleanItemEnd(int type) {

            processNextClean();
        }
    };

    private JunkCleanQueue(){

    }

    public static JunkCleanQueue getInstance(){

        if(instance==null){
            synchronized (JunkCleanQueue.class){
                if(instance==null){
                    instance=new JunkCleanQueue();

                }
            }
        }
        return instance;
    }


    /**
     * An empty list adds nothing; if no chain is running, the compare-and-set still wins and
     * processNextClean clears the flag at once.
     */
    public void doJunkCleanInBackground(List<JunkNode<JunkInfo>> junkItems,int cleanType){

        synchronized (pendingCleans){

            for(JunkNode<JunkInfo> node:junkItems){
                pendingCleans.add(new PendingJunkClean(node,cleanType));
            }
            Logger.d("tester","add background junk clean job: "+pendingCleans.size());

        }

        // Only one caller wins; the others just enqueue, and the running chain picks their nodes
        // up.
        if(isCleaning.compareAndSet(false, true)){

            processNextClean();

        }
    }


    private void processNextClean(){

        PendingJunkClean clean=null;
        synchronized (pendingCleans){
            if(pendingCleans.size()==0){

                // Clearing the flag under the list lock when nothing is left lets the next
                // doJunkCleanInBackground restart the chain.
                isCleaning.set(false);
                return;
            }

            // Index 0 is the oldest entry, so cleans run in the order they were added.
            clean=pendingCleans.remove(0);

        }
        if(clean==null) {
            return;
        }

        // The clean is started after the list lock is released, so doJunkCleanInBackground is not
        // blocked while it starts.
        JunkCleaner.getInstance(ApplicationEx.getInstance())
                .doJunkClean(clean.junkItems, clean.cleanType, true, cleanListener);

    }

    /**
     * Pairs one junk node with the clean type it was queued with.
     */
    private class PendingJunkClean{
        JunkNode<JunkInfo> junkItems;
        int cleanType;

        public PendingJunkClean(JunkNode<JunkInfo> junkItems, int cleanType) {
            this.junkItems = junkItems;
            this.cleanType = cleanType;
        }
    }
}
