/*
 * Small static helpers: time differences in milliseconds, an identifier generated once and kept in
 * the app preferences, showing and hiding the soft keyboard through the application's
 * InputMethodManager, and conversion between int arrays and Integer lists.
 */
package com.miritix;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.StringUtils;

import com.miritix.app.App;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public class Helpers {
    public static long millisecondsFrom(Date date) {
        return millisecondsBetween(date, new Date());
    }

    /**
     * Positive when to is later than from; dates one minute apart give 60000.
     */
    public static long millisecondsBetween(Date from, Date to) {
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(from);

        Calendar endDate = Calendar.getInstance();
        endDate.setTime(to);
        long diff = endDate.getTimeInMillis() - startDate.getTimeInMillis();
        return diff;
    }

    public static String PREFS_CURRENT_UUID = Helpers.class.getName() + "PREFS_CURRENT_UUID";

    /**
     * The first call stores a random UUID, and later calls return that stored value; a stored
     * empty value causes a new one to be generated.
     */
    public static String getUUID() {
        String uuid = App.prefs().get(PREFS_CURRENT_UUID, "");
        if (StringUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            App.prefs().set(PREFS_CURRENT_UUID, uuid);
        }
        return uuid;
    }

    public static boolean isEmptyList(Collection<?> c) {
        return c == null || c.size() == 0;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) App.instance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) App.instance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    public static ArrayList<Integer> toArrayList(int[] ar) {
        ArrayList<Integer> list = new ArrayList<>();
        if(ar == null)return list;
        for (int i = 0; i < ar.length; i++) {
            list.add(ar[i]);
        }
        return list;
    }

    /**
     * A null list gives an empty array, while a null element throws when it is unboxed.
     */
    public static int[] toIntArray(ArrayList<Integer> list){
        if(list ==null)return new int[0];
        int[] ret = new int[list.size()];
        int i = 0;
        for (Integer e : list) ret[i++] = e.intValue();
        return ret;
    }
}
