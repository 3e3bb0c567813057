/*
 * Process-wide holder of push settings. initial stores the main activity, two icon ids and the
 * message table, and push code then reads them through getInstance, picking a random message or
 * building one with createItem.
 */
package com.zl.infrastructure.push;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class PushContext {
    /**
     * 24 hours in milliseconds, the delay that both the alarm and the job wait between wake-ups.
     */
    public static final long interWakeupTime = TimeUnit.HOURS.toMillis(24);
    private int appIconId;
    private int pushIconId;
    private Class<?> mainActivity;
    private List<PushItem> pushMsgs = new ArrayList<>();

    private static PushContext singleton = null;

    public static PushContext getInstance() {
        if (singleton == null) {
            synchronized (PushContext.class) {
                if (singleton == null) {
                    singleton = new PushContext();
                }
            }
        }

        return singleton;
    }

    public PushItem createItem(String title, String desc){
        return new PushItem(appIconId, pushIconId, title, desc);
    }

    public Class<?> getMainActivity(){
        return mainActivity;
    }

    public void initial(Class<?> mainActivity, int appIconId, int smallIconId, String[][] pushMsgs){
        this.mainActivity = mainActivity;
        this.appIconId = appIconId;
        this.pushIconId = smallIconId;
        this.pushMsgs.clear();

        // Each row gives the title at index 0 and the description at index 1; the rows replace any
        // earlier set.
        for (int i = 0; i < pushMsgs.length; i++) {
            this.pushMsgs.add(new PushItem(appIconId, smallIconId, pushMsgs[i][0], pushMsgs[i][1]));
        }
    }

    public PushItem selectPushItem(){
        Random rand = new Random();
        // Picks uniformly; with no rows nextInt(0) throws IllegalArgumentException, so initial
        // must first run with at least one row.
        return pushMsgs.get(rand.nextInt(pushMsgs.size()));
    }
}
