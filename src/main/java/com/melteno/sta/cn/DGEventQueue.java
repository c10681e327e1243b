/*
 * Stores analytics events in a Room database named event_db and runs each insert, delete and query
 * on the AppContext executor, passing results back through EventCallback. init must run first:
 * until it sets the DAO, the other three methods do nothing and never call back. removeEvent and
 * nextEvent both act on the single row that query() returns.
 */
package com.melteno.sta.cn;

import android.content.Context;

import androidx.room.Room;

import com.melteno.common.AppContext;
import com.melteno.sta.cn.database.DGEvent;
import com.melteno.sta.cn.database.DGEventDao;
import com.melteno.sta.cn.database.DGEventDataBase;

public class DGEventQueue {

    /**
     * Volatile so a thread calling init sees a handle already built by another thread.
     */
    private static volatile DGEventDataBase eventDataBase;
    private static DGEventDao eventDao;

    public static void init(Context context) {
        if (eventDataBase == null) {
            synchronized (DGEventDataBase.class) {
                // The application context is used so the database keeps no reference to whatever
                // Context the caller passed.
                eventDataBase = Room.databaseBuilder(context.getApplicationContext(), DGEventDataBase.class, "event_db")
                        .build();
                eventDao = eventDataBase.dgEventDao();
            }
        }
    }

    public static void addEvent(String eventId, String eventName, String eventParams, String country, String appVersion, long appTimeStamp, EventCallback callback) {
        if (eventDao != null) {
            AppContext.submit(() -> {
                DGEvent event = new DGEvent();
                event.setEventId(eventId);
                event.setEventName(eventName);
                event.setEventParams(eventParams);
                event.setCountry(country);
                event.setAppVersion(appVersion);
                event.setAppTimeStamp(appTimeStamp);
                // The callback gets the row id returned by insert.
                callback.onEventInsert(eventDao.insert(event));
            });
        }
    }

    /**
     * When the table is empty, query() returns null and no callback is made.
     */
    public static void removeEvent(EventCallback callback) {
        if (eventDao != null) {
            AppContext.submit(() -> {
                DGEvent event = eventDao.query();
                if (event != null) {
                    callback.onEventDelete(eventDao.delete(event));
                }
            });
        }
    }

    public static void nextEvent(EventCallback callback) {
        if (eventDao != null) {
            AppContext.submit(() -> {
                // Always calls back, with null when the table holds no row.
                callback.onEventQuery(eventDao.query());
            });
        }
    }

    public interface EventCallback {
        void onEventInsert(long rowId);
        void onEventDelete(int effectCount);
        void onEventQuery(DGEvent event);
    }

}
