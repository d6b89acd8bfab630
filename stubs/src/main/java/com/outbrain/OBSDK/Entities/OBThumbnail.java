// Stand-in for the Outbrain SDK (not served by Maven Central): a recommendation's image.
package com.outbrain.OBSDK.Entities;

public interface OBThumbnail {

    String getUrl();
}
