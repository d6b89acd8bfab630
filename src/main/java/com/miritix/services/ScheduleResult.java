/*
 * Decodes the zone schedule response. "Schedule" holds a list of ScheduleDay values, each with its
 * time slots, and "Stages" holds a list of StageEntry values that pair each Stage with a display
 * name.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class ScheduleResult
    {
        // Summary:
        //     Gets or sets the schedule.
        @JsonProperty("Schedule")
        private ArrayList<ScheduleDay> _Schedule;
        public void setSchedule(ArrayList<ScheduleDay> value)
        {
            _Schedule = value;
        }
        public ArrayList<ScheduleDay> getSchedule()
        {
            return _Schedule;
        }

        // Summary:
        //     Gets or sets the stages.
        @JsonProperty("Stages")
        private ArrayList<StageEntry> _Stages;
        public void setStages(ArrayList<StageEntry> value)
        {
            _Stages = value;
        }
        public ArrayList<StageEntry> getStages()
        {
            return _Stages;
        }
    }
