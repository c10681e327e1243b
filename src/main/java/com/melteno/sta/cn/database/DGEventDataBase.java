/*
 * Abstract Room database that hands out the event DAO.
 */
package com.melteno.sta.cn.database;

import androidx.room.RoomDatabase;

/**
 * desc   : 埋点事件数据库
 */
public abstract class DGEventDataBase extends RoomDatabase {
    public abstract DGEventDao dgEventDao();
}
