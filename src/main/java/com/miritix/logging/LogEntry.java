/*
 * ReactiveAndroid model stored as rows of the LogEntry table in AppDatabase, one row per entry
 * with type, tag, message and creation time.
 */
package com.miritix.logging;

import com.miritix.cache.AppDatabase;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;

@Table(database = AppDatabase.class, name = "LogEntry")
public class LogEntry extends Model
{
    @PrimaryKey(name="_id")
    private Long id;

    @Column(name = "Type")
    public String type;

    @Column(name = "Tag")
    public String tag;

    @Column(name = "Message")
    public String message;

    @Column(name = "Created")
    public long created;

    public LogEntry()
    {

    }

    public LogEntry(String type, String tag, String message)
    {
        this.type = type;
        this.tag = tag;
        this.message = message;
        // Creation time is in epoch milliseconds; the no-argument constructor leaves it at 0.
        this.created = System.currentTimeMillis();
    }
}
