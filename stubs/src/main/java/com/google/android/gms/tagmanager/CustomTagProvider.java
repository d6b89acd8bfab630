// Stand-in for Google Tag Manager's CustomTagProvider (not served by Maven Central): a tag the container
// executes with its parameters.
package com.google.android.gms.tagmanager;

import java.util.Map;

public interface CustomTagProvider {

    void execute(Map<String, Object> parameters);
}
