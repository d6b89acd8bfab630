/*
 * Shows the latest photos tab: the shared base fragment drives paging, and this subclass only
 * fetches each page from the "news" gallery.
 */
package com.lanviro.ugc;

import android.os.Bundle;

import com.miritix.app.Fragment;

public class UgcLatestPhotosFrag extends UgcBasePhotosFrag {

  @Override protected void callServer() {
    ugcApi.getPhotos("news", page, this);
  }

  public static class Builder extends Fragment.Builder<UgcLatestPhotosFrag> {
    public Builder() {}

    public Builder(Bundle bundle) {
      super(bundle);
    }
  }
}
