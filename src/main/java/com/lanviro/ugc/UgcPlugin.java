/*
 * Hooks the photo feature into the app: it registers names so config JSON can create the upload
 * sidebar item and the photos route by type name, and it initializes UgcApi when the app lifecycle
 * is created.
 */
package com.lanviro.ugc;

import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.app.App;
import com.miritix.app.SimplePlugin;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.NamedType;

public class UgcPlugin extends SimplePlugin {

  @Override public void onCreateConfigJsonMapper(ObjectMapper mapper) {
    super.onCreateConfigJsonMapper(mapper);
    App.log().debug(this, "create config mapper");
    // For example, a config entry typed "ugcPhotos" deserializes to UgcPhotosRoute.
    mapper.registerSubtypes(
        new NamedType(UgcUploadPhotoSidebarItem.class, "ugcUploadPhotoSidebarItem"),
        new NamedType(UgcPhotosRoute.class, "ugcPhotos")
    );
  }
  SimpleLifecycle appLifecycleListener = new SimpleLifecycle() {
    @Override public void onCreate(UiLifecycleController controller) {
      super.onCreate(controller);
      UgcApi.init();
    }
  };
  @Override  public UiLifecycle appLifecycle() {
    return appLifecycleListener;
  }

}
