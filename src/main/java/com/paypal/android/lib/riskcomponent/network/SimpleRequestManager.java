/*
 * A single shared manager runs requests on new threads, at most three at a time. push queues a
 * request and starts one if a slot is free. didComplete removes a request from the active list and
 * starts the next queued one. A slot is freed only by didComplete, so a request that never reports
 * completion holds its slot.
 */
package com.paypal.android.lib.riskcomponent.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SimpleRequestManager {
    
    public static final int MAX_SIMULTANEOUS_REQUESTS = 3;
    private static final String TAG = "SimpleRequestManager";
    
    // thread safe for additions and removals
    private List<SimpleRequest> active = Collections.synchronizedList(new ArrayList<SimpleRequest>());
    private List<SimpleRequest> queue = Collections.synchronizedList(new ArrayList<SimpleRequest>());
    
    private SimpleRequestManager() {}
    
    public static SimpleRequestManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    public void push(SimpleRequest request) {
        queue.add(request);
        
        // This check is not locked and serves only as a shortcut; startNext checks the limit again
        // under the lock.
        if(active.size() < MAX_SIMULTANEOUS_REQUESTS) {
            startNext();
        }
    }
    
    public void didComplete(SimpleRequest request) {
        active.remove(request);
        
        startNext();
    }
    
    // sequential order is not enforced
    private void startNext() {
        if(!queue.isEmpty()) {
            // The limit check, the removal from the queue and the addition to active are done
            // together while holding this, so concurrent pushes cannot go past three. With two
            // active, the second of two simultaneous pushes sees three active and leaves its
            // request queued.
            synchronized(this) {                
                if(active.size() >= MAX_SIMULTANEOUS_REQUESTS) {
                    return;
                }
                if(!queue.isEmpty()) {                     
                    // Requests are taken oldest first, but each one runs on its own thread, so
                    // they may finish in any order.
                    SimpleRequest request = queue.get(0);
                    queue.remove(0);
                    
                    active.add(request);                    

                    Thread thread = new Thread(request);
                    
                    thread.start();             
                }
            }
        }
    }

    /**
     * The holder class creates INSTANCE on the first getInstance call, and JVM class
     * initialisation ensures there is only one.
     */
    private static class SingletonHolder {
        private static final SimpleRequestManager INSTANCE = new SimpleRequestManager();
    }
}
