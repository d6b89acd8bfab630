/*
 * Contract for a sport section: initialise binds it to a container and a sport, fetchData requests
 * scorecards into a callback, and notifyVisibilityChange reports whether the section is active.
 */
package com.velnotor.livescoring.ui.sportsection;

import com.velnotor.livescoring.service.LiveScoringResponse;
import com.velnotor.livescoring.ui.SportContainer;
import com.velnotor.livescoring.ui.SportType;

import model.BaseScorecard;

import retrofit2.Callback;

public interface SportSection<T extends BaseScorecard> {
    void initialise(SportContainer container, SportType sportType);

    void fetchData(SportType type, Callback<LiveScoringResponse> callback);

    void notifyVisibilityChange(boolean visibility);
}
