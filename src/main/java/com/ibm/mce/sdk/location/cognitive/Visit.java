/*
 * Holds one stay at a place as a row of the "visit" table, with columns mapped by the Database
 * annotations and the two dates stored through DateTypeTemplate. A visit is created from a place
 * id and an arrival time. Setting the departure date later recomputes the stored duration in hours
 * from the two timestamps. Equality and hash code use only the place id and the arrival date, so
 * two records with the same arrival compare equal whatever their departure or duration.
 */
package com.ibm.mce.sdk.location.cognitive;

import com.ibm.mce.sdk.util.Iso8601;
import com.ibm.mce.sdk.util.db.Database;
import com.ibm.mce.sdk.util.db.DateTypeTemplate;

import java.util.Date;

@Database.Table(name = "visit")
public class Visit {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u05b2\u00a9 Copyright Example Corp. 2017, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    /**
     * The place id column is declared with an ascending index.
     */
    @Database.Column(index = "ASC", name = "place_id")
    private String placeId;

    @Database.Column(name = "arrival_date", typeTemplate = DateTypeTemplate.class)
    private Date arrivalDate;

    @Database.Column(name = "departure_date", typeTemplate = DateTypeTemplate.class)
    private Date departureDate;

    @Database.Column(name = "hours")
    private float durationInHours;

    /**
     * Leaves every field at its Java default: null place id and dates, and zero hours.
     */
    public Visit() {
    }

    /**
     * The departure stays null and the duration stays zero until setDepartureDate or
     * updateDuration is called.
     */
    public Visit(String placeId, Date arrivalDate) {
        this.placeId = placeId;
        this.arrivalDate = arrivalDate;
        this.departureDate = null;
        this.durationInHours = 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Visit visit = (Visit) o;
        // placeId and arrivalDate on this object must be non-null, because equals is called on
        // them directly.
        return (placeId.equals(visit.placeId)) && (arrivalDate.equals(visit.arrivalDate));
    }

    public Date getArrivalDate() {
        return arrivalDate;
    }

    public Date getDepartureDate() {
        return departureDate;
    }

    public float getDurationInHours() {
        return durationInHours;
    }

    public String getPlaceId() {
        return placeId;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal visits always hash alike.
        int result = placeId.hashCode();
        result = 31 * result + arrivalDate.hashCode();
        return result;
    }

    public void setDepartureDate(Date departureDate) {
        this.departureDate = departureDate;
        // departureDate must be non-null, because its time is read to recompute durationInHours.
        updateDuration(departureDate.getTime());
    }

    public void setDurationInHours(float durationInHours) {
        // Stores the value as given and leaves departureDate unchanged.
        this.durationInHours = durationInHours;
    }

    @Override
    public String toString() {
        return "Visit{" +
                "placeId='" + placeId + '\'' +
                ", arrivalDate=" + Iso8601.toString(arrivalDate) +
                ", departureDate=" + Iso8601.toString(departureDate) +
                ", durationInHours=" + durationInHours +
                '}';
    }

    public void updateDuration(long departureTime) {
        // Example: a departure 90 minutes after arrival gives 5,400,000 ms / 3,600,000 = 1.5
        // hours. A departure before arrival gives a negative duration.
        long duration = departureTime - arrivalDate.getTime();
        float durationInHours = duration / 3600000.0f;
        this.durationInHours = durationInHours;
    }
}
