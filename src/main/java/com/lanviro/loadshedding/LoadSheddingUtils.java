/*
 * Maps a load-shedding stage to the short label and the colour used to display it.
 */
package com.lanviro.loadshedding;

import android.graphics.Color;

import com.miritix.services.Stage;

public class LoadSheddingUtils {
    public static String getStageDisplay(Stage stage) {
        // A null stage is treated as None, and any stage without its own case shows "-".
        switch (stage != null ? stage : Stage.None) {
            case None:
                return "\uD83D\uDCA1";
            case One:
                return "1";
            case Two:
                return "2";
            case Three:
                return "3";
            case Four:
                return "4";

            default:
                return "-";
        }
    }

    public static int getStageColor(Stage stage) {
        // Stages One to Four share one colour, and every other value, None included, gets a second
        // colour.
        switch (stage)
        {
            case One:
                return Color.parseColor("#FF00E1FE");
            case Two:
                return Color.parseColor("#FF00E1FE");
            case Three:
                return Color.parseColor("#FF00E1FE");
            case Four:
                return Color.parseColor("#FF00E1FE");
            default:
                return Color.parseColor("#7ac943");

        }
    }
}
