/*
 * Routes the photos destination to the tab fragment.
 */
package com.lanviro.ugc;

import com.miritix.ui.config.BaseRoute;

public class UgcPhotosRoute extends BaseRoute {
  @Override public Class<?> getFragmentClass() {
    return UgcPhotoTabsFragment.class;
  }
}
