/*
 * Converts a JSON size string to an AdSize. Named sizes are matched case-insensitively after
 * trimming; otherwise "WIDTHxHEIGHT" is parsed; any other input logs a warning and falls back to
 * BANNER. toString returns the original string.
 */
package android24.ui.collectionview.templates.ads;

import com.miritix.app.App;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.android.gms.ads.AdSize;

import java.util.HashMap;
import java.util.Map;

public class Size
{
	static Map<String, AdSize> predefined = new HashMap<String, AdSize>();
	String value;
	AdSize adSize;
	
	static
	{
		predefined.put("banner", AdSize.BANNER);
		predefined.put("fullbanner", AdSize.FULL_BANNER);
		predefined.put("largebanner", AdSize.LARGE_BANNER);
		predefined.put("leaderboard", AdSize.LEADERBOARD);
		predefined.put("mediumrectangle", AdSize.MEDIUM_RECTANGLE);
		predefined.put("smartbanner", AdSize.SMART_BANNER);
		predefined.put("wideskyscraper", AdSize.WIDE_SKYSCRAPER);
	}
	
	@JsonCreator
	public Size(String dimensions)
	{
		value = dimensions;
		adSize = predefined.get(dimensions.toLowerCase().trim());
		// The split works on the untrimmed string and a lowercase x only: "320x50" gives a 320 by
		// 50 size, " 320x50" fails parseInt, and "320X50" skips parsing; both of the latter end as
		// BANNER.
		if (adSize == null && dimensions.contains("x"))
		{
			String[] dims = value.split("x");
			try
			{
				adSize = new AdSize(Integer.parseInt(dims[0]), Integer.parseInt(dims[1]));
			}
			catch (Exception ex)
			{
				App.log().warn(this, "failed to parse ad size %s, " +
						"error: %s %s", dimensions, ex.getClass().getSimpleName(), ex.getMessage());
			}
		}
		
		if (adSize == null)
		{
			App.log().warn(this, "failed to parse ad size %s, defaulting to banner", dimensions);
			adSize = AdSize.BANNER;
		}
	}
	
	public AdSize toAdSize()
	{
		return adSize;
	}
	
	@Override
	public String toString()
	{
		return value;
	}
}
