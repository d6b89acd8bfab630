/*
 * Holds named sets of template configurations and picks one for a screen width. The width configs
 * in each set are sorted widest first. resolve tries the given names in order and uses the first
 * name that is registered.
 */
package android24.ui.collectionview;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class TemplateService {
	
	Map<String, TemplateSet> components = new LinkedHashMap<String, TemplateService.TemplateSet>();
	
	public Map<String, TemplateSet> getComponents() {
		return components;
	}

	public void setComponents(Map<String, TemplateSet> components) {
		this.components = components;
	}

	/**
	 * Returns null when no name matches. For a set of 600 and 320: a width of 400 gives 320, and a
	 * width of 200 matches neither, so it falls back to 320. An empty set fails on last().
	 */
	public TemplateConfig resolve(int width, String ... names) {
		for(String name : names) {
			if(components.containsKey(name)) {
				SortedSet<TemplateConfig> widths = components.get(name);
				TemplateConfig bestMatch = null;
				
				// Because the set runs widest first, the first config that fits is the widest one
				// not wider than the device.
				for(TemplateConfig width_config : widths) {
					if(width >= width_config.getDpWidth()) {
						bestMatch = width_config;
						break;
					}
				}
				
				if(bestMatch == null) {
					// Select the smallest if there is no suitable config for the current device.
					bestMatch = widths.last();
				}
				return bestMatch;
			}
		}
		return null;
	}

	public static class TemplateSet extends TreeSet<TemplateConfig> {
		public TemplateSet() {
			// Sort in decending order by dpWidth
			super(new Comparator<TemplateConfig>() {
				@Override
				public int compare(TemplateConfig lhs, TemplateConfig rhs) {
					// The set treats configs with equal dpWidth as the same element, so only the
					// first one added is kept.
					return rhs.getDpWidth() - lhs.getDpWidth();
				}
			});
		}
	}
}
