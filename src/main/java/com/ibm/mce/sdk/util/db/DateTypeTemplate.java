/*
 * Maps a Date column to an INTEGER of epoch milliseconds and back, keeping null as null; new
 * Date(1000) is stored as 1000.
 */
package com.ibm.mce.sdk.util.db;

import java.util.Date;

/**
 * Stores a Date column as its milliseconds.
 */
public class DateTypeTemplate implements DatabaseHelper.TypeTemplate<Date, Long> {

    @Override
    public Date fromDbValue(Long dbValue) {
        return dbValue == null ? null : new Date(dbValue);
    }

    @Override
    public String getColumnType() {
        return DatabaseHelper.COLUMN_TYPE_INTEGER;
    }

    @Override
    public Long toDbValue(Date value) {
        return value == null ? null : value.getTime();
    }
}
