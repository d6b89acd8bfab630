/*
 * Static helpers for showing party results: a fixed table maps party abbreviations to hex colors
 * with a "default" fallback, one method builds a party logo address, and a set of DecimalFormat
 * instances format counts and percentages. All state lives in static fields filled by two static
 * initializers when the class loads. The formatting methods return raw text or "--" when a format
 * call throws.
 */
package com.lanviro.elections;

import android.graphics.Color;

import app.StringUtils;

import com.miritix.services.PartyResultBase;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;

public class StatsUtils {
	/**
	 * Lookups are exact-case string matches; several abbreviations share one color, and the
	 * "default" entry backs every miss.
	 */
	static Map<String, String> partyColors = new HashMap<String, String>();

	static {

		partyColors.put("ACDP", "#990000");
		partyColors.put("AFD", "#59CD38");
		partyColors.put("AIC", "#BB89CD");
		partyColors.put("ANC", "#54a954");
		partyColors.put("COPE", "#4284fe");
		partyColors.put("CX FORUM", "#FF00DA");
		partyColors.put("ARA", "#CCCC29");
		partyColors.put("BERA", "#2AF6F9");
		partyColors.put("U.C.I.P", "#9900FF");
		partyColors.put("D.R.P.A.", "#6B5C5C");
		partyColors.put("MQ", "#FCF300");
		partyColors.put("O.C.A.", "#118FA8");
		partyColors.put("PRA", "#BF3658");
		partyColors.put("P.P.P.", "#030576");
		partyColors.put("L.P.", "#CC0000");
		partyColors.put("CPC", "#CCCCCC");
		partyColors.put("DA", "#0159a0");
		partyColors.put("DP", "#0159a0");
		partyColors.put("EFF", "#FF0000");
		partyColors.put("FF", "#ec8713");
		partyColors.put("VF PLUS", "#6EFF70");
		partyColors.put("FF+", "#6EFF70");
		partyColors.put("AGANG SA", "#488C8C");
		partyColors.put("AGANG", "#488C8C");
		partyColors.put("ID", "#de25ca");
		partyColors.put("ICOSA", "#FFD70F");
		partyColors.put("IFP", "#CC1F00");
		partyColors.put("NFP", "#36BBBF");
		partyColors.put("NNP", "#4284fe");
		partyColors.put("NP", "#4284fe");
		partyColors.put("UDM", "#829902");
		partyColors.put("KGP", "#FF9214");
		partyColors.put("IND", "#8B572A");
		partyColors.put("BRA", "#16FC0A");
		partyColors.put("PAC", "#046637");
		partyColors.put("UCDP", "#F77211");

		partyColors.put("default", "#CCCCCC");

	}

	public static String getPartyIcon(PartyResultBase p) {
		return getPartyIcon(p.getPartyDisplayAbbreviation());
	}

	/**
	 * Encodes the abbreviation as a UTF-8 query value; a null abbreviation or an encoding failure
	 * yields an empty string.
	 */
	public static String getPartyIcon(String partyAbbr) {
		try {
			if (partyAbbr == null)
				return "";

			return "http://www.newsportal.example/elections/PartyLogo.axd?id=" + URLEncoder.encode(partyAbbr, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static int getPartyColor(PartyResultBase p) {
		if (p == null) {
			return Color.parseColor(partyColors.get("default"));
		}

		// The abbreviation is upper-cased before lookup, so "anc" finds "ANC"; the String overload
		// and getPartyHtmlColor look up the text as given.
		String part = partyColors.get(p.getPartyDisplayAbbreviation().toUpperCase());

		if (part == null) {
			part = partyColors.get("default");
		}

		return Color.parseColor(part);
	}

	public static int getPartyColor(String partyAbbr) {
		if (partyAbbr == null) {
			return Color.parseColor(partyColors.get("default"));
		}

		String part = partyColors.get(partyAbbr);

		if (part == null) {
			part = partyColors.get("default");
		}

		return Color.parseColor(part);
	}

	/**
	 * Returns the hex string itself rather than a parsed color int, with a literal grey as the
	 * last fallback.
	 */
	public static String getPartyHtmlColor(PartyResultBase p) {
		String c = null;

		if (p == null) {
			c = partyColors.get("default");
		} else {
			c = partyColors.get(p.getPartyDisplayAbbreviation());
			if (c == null) {
				c = partyColors.get("default");
			}
		}

		if (StringUtils.isEmpty(c)) {
			return "#CCCCCC";
		}
		return c;
	}

	public static DecimalFormat numberFormat;
	public static DecimalFormat percFormat;
	public static DecimalFormat percFormatOneDecimal;
	public static DecimalFormat percFormatNoDecimal;

	static {
		// Grouping by three with a space separator set below turns 1234567 into "1 234 567";
		// "###.0" always shows one decimal but no leading zero, so 0.5 becomes ".5".
		numberFormat = new DecimalFormat("#,###,###,##0");
		percFormat = new DecimalFormat("##0.00");
		percFormatOneDecimal = new DecimalFormat("###.0");
		percFormatNoDecimal = new DecimalFormat("##0");

		// The symbols getter returns a copy, so it must be set back on the format; only
		// numberFormat changes its grouping and only percFormatOneDecimal forces '.' as its
		// decimal separator.
		DecimalFormatSymbols sym = numberFormat.getDecimalFormatSymbols();
		sym.setGroupingSeparator(' ');
		numberFormat.setDecimalFormatSymbols(sym);
		
		DecimalFormatSymbols percSym = DecimalFormatSymbols.getInstance();
		percSym.setDecimalSeparator('.');
		percFormatOneDecimal.setDecimalFormatSymbols(percSym);
	}

	/**
	 * Formatting null throws inside DecimalFormat, which is caught and turned into "--".
	 */
	public static String format(Number l) {
		try {
			return numberFormat.format(l);
		} catch (Exception e) {
			return l == null ? "--" : (l + "");
		}
	}

	public static String formatPerc(Number n) {
		try {
			return percFormat.format(n) + "%";
		} catch (Exception e) {
			return n == null ? "--" : (n + "%");
		}
	}
	
	public static String formatPercOneDecimal(Number n) {
		try {
			return percFormatOneDecimal.format(n) + "%";
		} catch (Exception e) {
			return n == null ? "--" : (n + "%");
		}
	}
	
	public static String formatPercNoDecimal(Number n) {
		try {
			return percFormatNoDecimal.format(n) + "%";
		} catch (Exception e) {
			return n == null ? "--" : (n + "%");
		}
	}

	public static String value(Object p) {
		try {
			if (StringUtils.isNotEmpty(p + "")) {
				return p + "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "--";
	}

	public static String prevYear(String year) {
		if ("2014".equals(year)) {
			return "2009";
		} else if ("2009".equals(year)) {
			return "2004";
		} else if ("2004".equals(year)) {
			return "1999";
		}
		return "1994";
	}

	/**
	 * Null or zero gives the plain percentage; otherwise it is wrapped in an HTML font tag with
	 * one color and an up-triangle entity when positive, another color and a down-triangle entity
	 * when negative, so 1.5 gives a tagged "1.50% &#9650;".
	 */
	public static String formatPercChange(Double change) {
		String formattedPerc = formatPerc(change);
		if (change == null || change == 0.0d) {
			return formattedPerc;
		}
		return String.format("<font color='%s'>%s %s</font>", change > 0 ? "#009700" : "#FF0000", formattedPerc, change > 0 ? "&#9650;" : "&#9660;");
	}
}
