/*
 * Groups one day of a schedule: the DateUTC it applies to and the ScheduleEntry time slots for
 * that day. ScheduleResult holds a list of these under its "Schedule" key.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class ScheduleDay
    {
        // Summary:
        //     Gets or sets the date.
        @JsonProperty("Date")
        private DateUTC _Date;
        public void setDate(DateUTC value)
        {
            _Date = value;
        }
        public DateUTC getDate()
        {
            return _Date;
        }

        // Summary:
        //     Gets or sets the entries.
        @JsonProperty("Entries")
        private ArrayList<ScheduleEntry> _Entries;
        /**
         * The list may be null when the JSON omits "Entries".
         */
        public void setEntries(ArrayList<ScheduleEntry> value)
        {
            _Entries = value;
        }
        public ArrayList<ScheduleEntry> getEntries()
        {
            return _Entries;
        }
    }
