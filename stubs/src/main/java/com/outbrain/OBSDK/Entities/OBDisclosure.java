// Stand-in for the Outbrain SDK (not served by Maven Central): the ad-choices disclosure of a paid recommendation.
package com.outbrain.OBSDK.Entities;

public interface OBDisclosure {

    String getIconUrl();

    String getClickUrl();
}
