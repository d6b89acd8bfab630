package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Current and upcoming stage. NextStageStartTime is when NextStage takes effect.
 */
public class StageResult
    {
        // Summary:
        //     Gets or sets the current stage.
        @JsonProperty("CurrentStage")
        private Stage _CurrentStage;
        public void setCurrentStage(Stage value)
        {
            _CurrentStage = value;
        }
        public Stage getCurrentStage()
        {
            return _CurrentStage;
        }

        // Summary:
        //     Gets or sets the next stage.
        @JsonProperty("NextStage")
        private Stage _NextStage;
        public void setNextStage(Stage value)
        {
            _NextStage = value;
        }
        public Stage getNextStage()
        {
            return _NextStage;
        }

        // Summary:
        //     Gets or sets the next stage start time.
        @JsonProperty("NextStageStartTime")
        private DateUTC _NextStageStartTime;
        public void setNextStageStartTime(DateUTC value)
        {
            _NextStageStartTime = value;
        }
        public DateUTC getNextStageStartTime()
        {
            return _NextStageStartTime;
        }
    }
