package com.velnotor.livescoring.ui;

/**
 * MessageEvent used to communicate selected filter/sport-type across the app
 */

public class SportFilterMessageEvent {

    /**
     * The selected filter; SportType.All means no filtering.
     */
    private SportType sportType;

    public SportFilterMessageEvent(SportType sportType) {
        this.sportType = sportType;
    }

    public SportType getSportType() {
        return sportType;
    }
}
