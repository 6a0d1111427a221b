/*
 * Keeps one shared list of onboarding screens so they can all be closed together. Each screen
 * calls register in onCreate. finishAll finishes every screen that is still referenced and not
 * already finishing, then empties the list. Weak references let closed screens be collected
 * without unregistering.
 */
package com.syledor.tapatalkpro.directory.onboarding;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OnboardingManager {
    private List<WeakReference<Activity>> activities;
    private static OnboardingManager instance;

    private OnboardingManager() {
    }

    public static OnboardingManager getInstance() {
        if(instance==null)
            instance = new OnboardingManager();
        return instance;
    }

    public void finishAll(){
        if(activities==null) return;
        for(WeakReference<Activity> ref:activities){
            try {
                if (ref==null) continue;
                Activity ac = ref.get();
                if(ac!=null && !ac.isFinishing()){
                    ac.finish();
                }
            }catch (Exception ignored){}
        }
        activities.clear();
    }

    public void register(Activity activity){
        if(activities == null) activities = new ArrayList<>();
        activities.add(new WeakReference<>(activity));
    }
}
