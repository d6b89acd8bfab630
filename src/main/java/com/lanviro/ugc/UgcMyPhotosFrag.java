/*
 * Shows the signed-in user's own uploads in the photo tabs. The base fragment drives paging and
 * calls callServer for each page; this subclass fetches the user's photos, or reports no results
 * when nobody is signed in, and maps the empty state to a layout with take-photo and pick-photo
 * buttons. It also sets the analytics screen name on resume.
 */
package com.lanviro.ugc;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.miritix.app.Fragment;
import com.miritix.ui.Analytics;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.FeedbackStateMapper;
import com.miritix.ui.Rap;
import com.miritix.ui.articles.ViewBinder;

public class UgcMyPhotosFrag extends UgcBasePhotosFrag implements FeedbackStateMapper {

  private String previousScreenName;

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override public void afterViewCreated(View v) {
    // Registers this fragment as the feedback view's state mapper before the base setup in super
    // runs.
    getAsyncFeedback().setStateMapper(this);
    super.afterViewCreated(v);
  }

  @Override public void onResume() {
    super.onResume();
    if (getActivity() != null) {
      Analytics.setScreenName(getActivity(), "photos");
    }
  }

  @Override protected void callServer() {
    // Signed-out users trigger no request; onNoResults is reported instead.
    if (Rap.isLoggedIn()) {
      ugcApi.getUserPhotos("news", Rap.user().getRapUserId(), page, this);
    } else {
      onNoResults();
    }
  }

  @Override public void onNoResults() {
    super.onNoResults();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (getActivity() != null) {
      Analytics.setScreenName(getActivity(), previousScreenName);
    }
  }

  /**
   * Only the Empty state gets a custom view, offering camera and gallery; every other state
   * returns null.
   */
  @Override public View getViewForState(AsyncFeedbackView.FeedbackState state) {
    if( state == AsyncFeedbackView.FeedbackState.Empty) {
      View v = LayoutInflater.from(getActivity()).inflate(R.layout.ugc_no_photos, null);
      new ViewBinder(v)
          .onClick(R.id.takePhoto, new View.OnClickListener() {
            @Override public void onClick(View v) {
              UgcApi.takePhoto((com.miritix.app.Activity) getActivity());
            }
          })
          .onClick(R.id.pickPhoto, new View.OnClickListener() {
            @Override public void onClick(View v) {
              UgcApi.pickPhoto((com.miritix.app.Activity) getActivity());
            }
          })
      ;
      return v;
    }
    return null;
  }

  /**
   * Delegates to this fragment's own feedback view, so mappings land there.
   */
  @Override public FeedbackStateMapper setViewForState(AsyncFeedbackView.FeedbackState feedbackState, int viewId) {
    return getAsyncFeedback().setViewForState(feedbackState, viewId);
  }

  public static class Builder extends Fragment.Builder<UgcMyPhotosFrag> {
    public Builder() {}

    public Builder(Bundle bundle) {
      super(bundle);
    }
  }
}
