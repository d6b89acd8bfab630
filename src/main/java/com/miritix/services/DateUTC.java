package com.miritix.services;

import com.miritix.app.App;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wraps a timestamp string that the JSON sends under the key "ISO8601".
 */
public class DateUTC {

	@JsonProperty("ISO8601")
	private String _ISO8601;

	public void setISO8601(String ISO8601) {
		this._ISO8601 = ISO8601;
	}

	public String getISO8601() {
		return this._ISO8601;
	}

	/**
	 * Ignored by Jackson so the derived Date is not written back as an extra property. Returns
	 * null for a null or empty string or a failed parse.
	 */
	@JsonIgnore
	public Date getDate() {
		Date o = null;
		try {

			if (getISO8601() != null && !"".equals(getISO8601())) {
				o = parse(this.getISO8601());
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return o;
	}

	public static SimpleDateFormat ISO8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ");
	
	/**
	 * Returns null on any failure, including a null value or a string under three characters.
	 * Errors are printed, not thrown.
	 */
	public static Date parse(String value) {
		Date result = null;
		try {
			// For a string ending in Z, this turns "...Z" into "...+00:00", and the next step
			// gives "...+0000".
			String ss = value.replace("Z", "+00:00");
			// Drop the colon from the zone offset so the Z pattern accepts it
			String x = ss.substring(0, ss.length() - 3) + ss.substring(ss.length()-2);
			// Keep only whole milliseconds of a seven-digit fraction, since S reads a count of milliseconds
			x = x.replaceFirst("\\.(\\d{3})\\d{4}(?=[+-])", ".0000$1");
			App.log().debug(DateUTC.class, x);
			result = ISO8601.parse(x);

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return result;
	}
}
