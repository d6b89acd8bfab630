/*
 * Lists the four indicator groups and maps each one to a display label and to a category string.
 * The fallback return after each switch is reached only if a constant has no case.
 */
package com.lanviro.marketindicators;

public enum IndicatorType {
	Currencies, 
	Commodities, 
	JSEIndices, 
	InternationalIndices;
	
	public String displayName() {
		switch (this) {
			case Currencies:
				return "CURRENCIES";
			case Commodities:
				return "COMMODITIES";
			case JSEIndices:
				return "EQUITIES";
			case InternationalIndices:
				return "INT MARKETS";
		}
		
		return "?";
	}
	
	public String fin24Category() {
		switch (this) {
			case Currencies:
				return "Fin24|Currencies";
			case Commodities:
				return "Fin24|Commodities";
			case JSEIndices:
				return "Fin24|Equities";
			case InternationalIndices:
				return "Fin24|International-Markets";
		}
		
		return "Fin24|Currencies";
	}
}
