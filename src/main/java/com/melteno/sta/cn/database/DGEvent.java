/*
 * A Room entity for one tracked event kept in the event_data table. It holds the event, its
 * parameters as a single string, and the app version, timestamp and country it was recorded with.
 * Room reaches the private fields through the matching getters and setters, so each column needs
 * both.
 */
package com.melteno.sta.cn.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * desc   : 埋点事件, one row of event_data (schema in DGEventDataBase_Impl)
 */
@Entity(tableName = "event_data")
public class DGEvent {

    /**
     * With autoGenerate, a row inserted with id 0 gets its id from SQLite, and setId lets Room put
     * the stored id back when it reads a row.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private long id;

    /**
     * A caller-supplied string that is separate from the numeric primary key id.
     */
    @ColumnInfo(name = "event_id")
    private String eventId;

    @ColumnInfo(name = "event_name")
    private String eventName;

    @ColumnInfo(name = "event_params")
    private String eventParams;

    @ColumnInfo(name = "app_version")
    private String appVersion;

    @ColumnInfo(name = "app_time_stamp")
    private long appTimeStamp;

    /**
     * The column is named country_code, not country, and queries must use that name.
     */
    @ColumnInfo(name = "country_code")
    private String country;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventParams() {
        return eventParams;
    }

    public void setEventParams(String eventParams) {
        this.eventParams = eventParams;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public long getAppTimeStamp() {
        return appTimeStamp;
    }

    public void setAppTimeStamp(long appTimeStamp) {
        this.appTimeStamp = appTimeStamp;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
