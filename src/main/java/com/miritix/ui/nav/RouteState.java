/*
 * Persists route-state Bundles as text rows in a database table keyed by route path. A Bundle is
 * written to a Parcel, marshalled to bytes and Base64-encoded; getBundle reverses those steps. put
 * updates the row it finds for a key instead of adding another, and every write refreshes
 * LastAccess.
 */
package com.miritix.ui.nav;

import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import com.miritix.app.App;
import com.miritix.cache.AppDatabase;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;
import com.reactiveandroid.query.Select;

@Table(database = AppDatabase.class,name = "RouteState")
public class RouteState extends Model
{

    @PrimaryKey(name = "_id")
    private Long id;

    @Column(name = "Key")
    public String key;

    @Column(name = "Data")
    public String data;

    @Column(name = "Created")
    public long created;

    @Column(name = "LastAccess")
    public long lastAccess;

    /**
     * A null Bundle deletes the key's row instead of storing anything. If marshalling fails, the
     * error is logged and nothing is written, so any older row stays.
     */
    public static void put(String key, Bundle data)
    {
        if(data == null)
        {
            remove(key);
            return;
        }

        String str = null;
        Parcel p = Parcel.obtain();
        try
        {
            data.writeToParcel(p, 0);
            byte[] bit = p.marshall();
            str = Base64.encodeToString(bit, 0);
        }
        catch (Exception e)
        {
            App.log().error(RouteState.class, e);
        }
        finally
        {
            // The Parcel is recycled in every case, whether or not marshalling succeeded.
            p.recycle();
        }

        if (str != null)
        {
            put(key, str);
        }

    }

    /**
     * Created is set only when the row is first made; later writes change only Data and
     * LastAccess.
     */
    public static void put(String key, String data)
    {
        RouteState state = Select.from(RouteState.class).where("Key = ?", key).fetchSingle();
        if (state == null)
        {
            state = new RouteState();
            state.created = System.currentTimeMillis();
            state.key = key;
        }

        state.data = data;
        state.lastAccess = System.currentTimeMillis();
        state.save();
    }

    public static RouteState get(String key)
    {
        return Select.from(RouteState.class).where("Key = ?", key).fetchSingle();
    }

    /**
     * Returns null when there is no row or its data is null. Decoding errors are not caught here,
     * so callers must handle them.
     */
    public static Bundle getBundle(String key)
    {
        RouteState state = get(key);
        if(state == null){ return null;}
        String str = state.data;

        Bundle b = null;

        if (str != null)
        {

            String bits = str;
            Parcel p = Parcel.obtain();
            try
            {

                byte[] bit = Base64.decode(bits, 0);
                p.unmarshall(bit, 0, bit.length);
                // Rewinds after unmarshall so readBundle starts reading at the first byte.
                p.setDataPosition(0);
                b = p.readBundle();
            }
            finally
            {
                p.recycle();
            }
        }
        return b;
    }

    /**
     * Returns whether a row existed for the key.
     */
    public static boolean remove(String key)
    {
        RouteState state = Select.from(RouteState.class).where("Key = ?", key).fetchSingle();
        if(state != null)
        {
            state.delete();
            return true;
        }

        return false;
    }

}
