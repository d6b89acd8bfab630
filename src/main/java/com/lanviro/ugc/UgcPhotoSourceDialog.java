/*
 * Dialog that lets the user take a new photo or pick an existing one for upload, with two close
 * buttons. While shown it sets the analytics screen to "upload_photo" after saving the previous
 * name, and on destroy it restores that name only if the user closed it without choosing a source.
 */
package com.lanviro.ugc;

import android.view.View;

import com.miritix.Layout;
import com.miritix.app.Activity;
import com.miritix.app.Fragment;
import com.miritix.ui.Analytics;
import com.miritix.ui.articles.ViewBinder;

@Layout( name="ugc_photo_source_dialog")
public class UgcPhotoSourceDialog extends Fragment {
  private boolean didSelectPhotoOption;

  @Override public void onResume() {
    super.onResume();
    if (getActivity() != null) {
      // The name is saved before it is overwritten, so onDestroy can put it back.
      Analytics.previousScreenName = Analytics.currentScreenName;
      Analytics.setScreenName(getActivity(), "upload_photo");
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // After a choice the restore is skipped, leaving "upload_photo" as the screen name.
    if (getActivity() != null && !didSelectPhotoOption) {
      Analytics.setScreenName(getActivity(),  Analytics.previousScreenName);
    }
  }

  @Override public void afterViewCreated(View view) {
    super.afterViewCreated(view);
    new ViewBinder(view)
        .onClick(R.id.takePhoto, new View.OnClickListener() {
          @Override public void onClick(View v) {
            didSelectPhotoOption = true;
            UgcApi.takePhoto((Activity) getActivity());
            // dismissAllowingStateLoss lets the dialog close even if the activity state has
            // already been saved, for example while the camera or picker starts.
            dismissAllowingStateLoss();
          }
        })
        .onClick(R.id.pickPhoto, new View.OnClickListener() {
          @Override public void onClick(View v) {
            didSelectPhotoOption = true;
            UgcApi.pickPhoto((Activity) getActivity());
            dismissAllowingStateLoss();
          }
        })
    .onClick(R.id.close, new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismissAllowingStateLoss();
      }
    })
        .onClick(R.id.close2, new View.OnClickListener() {
          @Override public void onClick(View v) {
            dismissAllowingStateLoss();
          }
        });
  }
}
