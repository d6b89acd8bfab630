/*
 * Maps a ticker movement to the arrow drawable and the text color resource used to show it.
 * Constant, and any value without its own case, gets the no-change arrow and the neutral color.
 */
package com.lanviro.marketindicators;

import com.miritix.services.TickerMovementType;

public class IndicatorUtils {
	
	public static int getIndicatorImage(TickerMovementType movement) {
		switch (movement) {
			case Upwards:
				return R.drawable.indicators_arrow_up;
			case Downwards:
				return R.drawable.indicators_arrow_down;
			case Constant:
				return R.drawable.indicators_arrow_no_change;
		}
		
		return R.drawable.indicators_arrow_no_change;
	}
	
	public static int getColor(TickerMovementType movement) {
		switch (movement) {
			case Upwards:
				return R.color.indicatorsPositiveColor;
			case Downwards:
				return R.color.indicatorsNegativeColor;
			default:
				return R.color.indicatorsNeutralColor;
		}
	}
}
