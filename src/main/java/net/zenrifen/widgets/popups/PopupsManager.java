/*
 * Shows at most one Popup per run, picking them in turn starting after the last one shown, with
 * global and per-popup time limits kept in UserProperties. show first checks the gap since any
 * popup was shown, then schedules deferredShow 1500 ms later, replacing an earlier pending run;
 * cancel drops that pending run. deferredShow walks the list once and stops at the first popup
 * that passes checkStart and checkRepeat and reports it was shown. recordShownTime then stores the
 * time and id that these checks read on the next run.
 */
package net.zenrifen.widgets.popups;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Date;
import java.util.List;

import net.zenrifen.widgets.storage.UserProperties;

/**
 * Показывает popup компоненты по очереди, начиная со следующего после последнего показанного,
 * соблюдая условия:
 * - с первого старта прошло не меньше заданного времени
 * - с последнего показа окна прошёл период повторов
 */
public class PopupsManager {

    private static final String LOG_TAG = "EC_POPUP_MANAGER";
    private static final String KEY_PREFIX = "POPUP_MANAGER_";
    private static final String KEY_PREFIX_START = "POPUP_MANAGER_START_";

    /**
     * ключик по последнему показанному окошку.
     */
    private static final String KEY_POPUP_MANAGER_LAST_SHOW_ID = KEY_PREFIX + "POPUP_MANAGER_LAST_SHOW_ID";
    /**
     * ключик по последнему времени показа любого окна.
     */
    private static final String KEY_POPUP_MANAGER_LAST_SHOW_TIME = KEY_PREFIX + "POPUP_MANAGER_LAST_SHOW_TIME";
    /**
     * 12 hours in milliseconds: 1000 * 60 * 60 * 12 = 43,200,000.
     */
    private static final long DEFAULT_INTERVAL = 1000l * 60 * 60 * 12;
    private List<Popup> popups;
    private long minimalInterval = DEFAULT_INTERVAL;

    public PopupsManager() {

    }

    public PopupsManager(List<Popup> popups, long minimalInterval) {
        this.popups = popups;
        this.minimalInterval = minimalInterval;
    }

    public PopupsManager(List<Popup> popups) {
        this(popups, DEFAULT_INTERVAL);
    }

    public void cancel(){
        // Does nothing when no run is pending, and clearing runnable makes a second cancel a no-op
        // as well.
        if(runnable != null){
            Log.i(LOG_TAG, "canceled");
            handler.removeCallbacks(runnable);
            runnable = null;
        }
    }

    private Handler handler;
    private Runnable runnable;

    public void show(final Activity context) {
        if(!checkLastShow(context)){
            Log.i(LOG_TAG, "Show Popup: not today");
            return;
        }

        // A show still waiting is dropped, so only the newest one runs.
        cancel();
        // The Handler binds to the calling thread's Looper, so show must be called on a thread
        // that has one, normally the main thread.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                Log.i(LOG_TAG, "start after 1500 ... ");
                deferredShow(context);
            }
        };
        handler.postDelayed(runnable, 1500L);

    }
    public void deferredShow(Activity context) {
        Log.i(LOG_TAG, "start.");
        if(popups == null || popups.size() == 0){
            return;
        }

        String shownId = UserProperties.getValue(context, KEY_POPUP_MANAGER_LAST_SHOW_ID, "");
        int size = popups.size();
        int startIndex = 0;
        // No stored id, or an id not in the list, starts from index 0, and finding the last entry
        // wraps to 0 too. With 3 popups and the third shown last, startIndex is 3, reset to 0, so
        // the order is 0, 1, 2.
        if (!shownId.isEmpty()) {
            for (int i = 0; i < size; i++) {
                if (shownId.equals(popups.get(i).getId())) {
                    startIndex = i + 1;
                    if (startIndex == size) {
                        startIndex = 0;
                    }
                    break;
                }
            }
        }
        for (int i = 0; i < size; i++) {
            final int index = (startIndex + i) % size;
            Popup popup = popups.get(index);
            if (checkStart(context, popup)) {
                if (checkRepeat(context, popup)) {
                    // A popup that declines to show updates no stored time, and the loop moves on
                    // to the next candidate.
                    if(popup.show(context)){
                        recordShownTime(context, popup);
                        break;
                    }
                }
            }
        }


    }

    public List<Popup> getPopups() {
        return popups;
    }

    public void setPopups(List<Popup> popups) {
        this.popups = popups;
    }

    private boolean checkLastShow(Activity context){
        Date today = new Date();
        long todayMilis = today.getTime();

        long value = UserProperties.getValue(context, KEY_POPUP_MANAGER_LAST_SHOW_TIME, 0l);

        // With no stored time the default 0 makes the gap equal to the whole current time, so the
        // first call passes for any realistic interval.
        return (todayMilis - value) >= minimalInterval;
    }

    private void recordShownTime(Context context, Popup popup){
        String key = KEY_PREFIX + popup.getId();
        Date today = new Date();
        long todayMilis = today.getTime();
        UserProperties.setValue(context, key, todayMilis);

        UserProperties.setValue(context, KEY_POPUP_MANAGER_LAST_SHOW_TIME, todayMilis);
        UserProperties.setValue(context, KEY_POPUP_MANAGER_LAST_SHOW_ID, popup.getId());
    }

    private boolean checkStart(Context context, Popup popup){
        String key = KEY_PREFIX_START + popup.getId();

        Long firstStart = popup.getFirstStart();
        if (firstStart != null) {
            Date today = new Date();
            long todayMilis = today.getTime();
            long value = UserProperties.getValue(context, key, -1L);
            // A popup's first-start clock begins the first time it is checked: that call stores
            // now and, for any positive firstStart, returns false.
            if (value == -1) {
                value = todayMilis;
                UserProperties.setValue(context, key, new Date().getTime());
            }

            if ((todayMilis - value) < firstStart) {
                return false;
            }

        }
        return true;
    }

    private boolean checkRepeat(Context context, Popup popup){
        String key = KEY_PREFIX + popup.getId();
        Date today = new Date();
        long todayMilis = today.getTime();
        long value = UserProperties.getValue(context, key, -1L);
        // Never shown passes, and shown with a null repeat period never passes again. Otherwise it
        // passes once value + repeatPeriod is no later than now: shown at 1,000 with period 500,
        // it passes from 1,500.
        if (value != -1) {
            Long repeatPeriod = popup.getRepeatPeriod();
            if (repeatPeriod == null) {
                return false;
            } else {
                if (value + repeatPeriod > todayMilis) {
                    return false;
                }
            }
        }
        return true;
    }

}
