// Stand-in for the Outbrain SDK (not served by Maven Central): one recommended article, organic or paid.
package com.outbrain.OBSDK.Entities;

public interface OBRecommendation {

    String getContent();

    String getSourceName();

    OBThumbnail getThumbnail();

    boolean isPaid();

    boolean isRTB();

    OBDisclosure getDisclosure();
}
