/*
 * Pairs a Stage with its display name. Jackson builds the Stage through Stage.fromString, which
 * matches by name, then by number, and throws IllegalArgumentException for anything else.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

public class StageEntry
    {
        // Summary:
        //     Gets or sets the stage.
        @JsonProperty("Stage")
        private Stage _Stage;
        public void setStage(Stage value)
        {
            _Stage = value;
        }
        public Stage getStage()
        {
            return _Stage;
        }

        // Summary:
        //     Gets or sets the display name.
        @JsonProperty("DisplayName")
        private String _DisplayName;
        public void setDisplayName(String value)
        {
            _DisplayName = value;
        }
        public String getDisplayName()
        {
            return _DisplayName;
        }
    }
