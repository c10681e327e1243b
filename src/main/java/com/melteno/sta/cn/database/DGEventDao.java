package com.melteno.sta.cn.database;

import java.util.List;

/**
 * desc   : 埋点事件数据库最基本的操作
 *          增 删 改 查
 */
public interface DGEventDao {
    /**
     * Returns the new row id.
     */
    long insert(DGEvent event);
    /**
     * Returns the number of rows removed.
     */
    int delete(DGEvent event);
    int update(DGEvent event);
    /**
     * Returns one row, or null when the table is empty.
     */
    DGEvent query();
    List<DGEvent> getAll();
}
