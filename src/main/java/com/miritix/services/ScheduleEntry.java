package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One time slot. Each StageN flag says whether load shedding applies in this slot at that stage.
 * The flags are independent booleans, not an ordered level.
 */
public class ScheduleEntry
    {
        // Summary:
        //     Gets or sets the start time.
        @JsonProperty("StartTime")
        private DateUTC _StartTime;
        public void setStartTime(DateUTC value)
        {
            _StartTime = value;
        }
        public DateUTC getStartTime()
        {
            return _StartTime;
        }

        // Summary:
        //     Gets or sets the end time.
        @JsonProperty("EndTime")
        private DateUTC _EndTime;
        public void setEndTime(DateUTC value)
        {
            _EndTime = value;
        }
        public DateUTC getEndTime()
        {
            return _EndTime;
        }

        // Summary:
        //     Gets or sets a value indicating whether loadshedding at Stage 1.
        @JsonProperty("Stage1")
        private Boolean _Stage1;
        public void setStage1(Boolean value)
        {
            _Stage1 = value;
        }
        public Boolean getStage1()
        {
            return _Stage1;
        }

        // Summary:
        //     Gets or sets a value indicating whether loadshedding at Stage 2.
        @JsonProperty("Stage2")
        private Boolean _Stage2;
        public void setStage2(Boolean value)
        {
            _Stage2 = value;
        }
        public Boolean getStage2()
        {
            return _Stage2;
        }

        // Summary:
        //     Gets or sets a value indicating whether loadshedding at Stage 3.
        @JsonProperty("Stage3")
        private Boolean _Stage3;
        public void setStage3(Boolean value)
        {
            _Stage3 = value;
        }
        public Boolean getStage3()
        {
            return _Stage3;
        }

        // Summary:
        //     Gets or sets a value indicating whether loadshedding at Stage 4.
        @JsonProperty("Stage4")
        private Boolean _Stage4;
        public void setStage4(Boolean value)
        {
            _Stage4 = value;
        }
        public Boolean getStage4()
        {
            return _Stage4;
        }
    }
