package com.miritix.cms;

import app.StringUtils;

import com.miritix.app.App;
import com.miritix.services.Article;
import com.miritix.services.CompetitionDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class CompetitionUtil {

    private static final String TAG = "CompetitionUtil";

    private static final String PREFS_PREFIX = "COMPETITION4_";

    /** Check if the user has entered the competition and the entry cooldown has not yet expired*/
    public static boolean hasEnteredCompetition(Article article) {
        // The stored value is the cooldown end, so entry counts as active only while that moment
        // lies in the future.
        String date = App.prefs().get(PREFS_PREFIX + article.getArticleId(), "");
        if(StringUtils.isEmpty(date))
            return false;

        Calendar hasEnteredDate = Calendar.getInstance();
        // This pattern must match the one in setHasEnterned, or stored dates fail to parse and
        // count as not entered.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            hasEnteredDate.setTime(sdf.parse(date));
            Calendar now = Calendar.getInstance();

            if(hasEnteredDate.compareTo(now) > 0)
                return true;

        } catch (ParseException e) {
            // A date that cannot be parsed is logged and treated as not entered.
            App.log().error(TAG, e);
        }
        return false;
    }

    /**
     * Add params for a competition entry to the article view model
     * **/
    public static HashMap<String, Object> populateCompetitionArgs(Article a, HashMap<String, Object> args) {
        // A null map is replaced, so callers must use the returned map rather than their own
        // reference.
        if(args == null)
            args = new HashMap<>();

        // Type 7 is a competition article
        if(a.getType().intValue() != 7) {
            args.put("isCompetitionArticle", false);
            return args;
        }
        else
            args.put("isCompetitionArticle", true);

        args.put("hasEnteredCompetition", hasEnteredCompetition(a));
        return args;
    }

    /** Stores the date until which the user may not enter the competition again*/
    public static void setHasEnterned(CompetitionDetails comp) {
        // NOTSET and ASOFTENASTHEYLIKE store nothing, so no cooldown applies to them.
        Calendar now = Calendar.getInstance();
        Calendar expires = null;
        switch (comp.getEntryType()) {
            case NOTSET:
                return;

            case ONCEADAY:
                // Set cooldown date to tomorow
                expires = Calendar.getInstance();
                // Midnight today plus one day, so an entry at 23:50 unlocks ten minutes later.
                expires.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                expires.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case ONCEAWEEK:
                // Set cooldown date to 7 days from now
                expires = Calendar.getInstance();
                expires.add(Calendar.DAY_OF_MONTH, 7);
                break;
            case ONCEAMONTH:
                // Set cooldown date to one month from now
                expires = Calendar.getInstance();
                expires.add(Calendar.MONTH, 1);
                break;
            case ASOFTENASTHEYLIKE:
                return;

            case ONLYONCEFORTHISCOMPETITION:
                // Set cooldown date to one year from now
                expires = Calendar.getInstance();
                expires.add(Calendar.YEAR, 1);
                break;
            default:
                // Unknown entry types expire now, so the check soon reports not entered.
                expires = Calendar.getInstance();
                break;
        }

        SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String cooldownDate = sdf.format(expires.getTime());
        App.prefs().set(PREFS_PREFIX + comp.getArticleId(), cooldownDate);
    }
}
