/*
 * A compact banner that sums up every image upload in the "ugc_image_uploads" group. It starts
 * hidden, and an upload start makes it visible. Progress, complete and error events reload the job
 * list into one shared callback. That callback shows the average progress of active jobs, a
 * failure count, or a completion message followed by a delayed hide. Tapping the banner opens
 * UgcUploadListFrag with the full list.
 */
package com.lanviro.ugc;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.Callback;
import app.EventBus;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.app.Fragment;

import java.util.ArrayList;

@Layout(name = "ugc_upload_progress_frag")
public class UgcUploadProgressFrag extends Fragment {

    @InjectView
    TextView title;

    @InjectView
    ImageView stateIndicator;

    @InjectView
    ProgressBar progress;


    /**
     * One instance serves all three reload listeners, so its autoHiding flag is shared between
     * them.
     */
    private Callback<ArrayList<BackgroundJobService.Job>> progressCallback = new Callback<ArrayList<BackgroundJobService.Job>>() {

        // True while a hide is scheduled, which stops a second timer from being queued.
        boolean autoHiding = false;
        public void onResult(ArrayList<BackgroundJobService.Job> jobs) {
            float sumProgress = 0;
            int noJobs = 0;
            int noErrors = 0;
            for (BackgroundJobService.Job job : jobs) {
                if (job instanceof UgcImageUploadJob) {
                    UgcImageUploadJob upload = (UgcImageUploadJob) job;
                    // CREATED jobs count as active alongside INPROGRESS, so queued uploads lower
                    // the average.
                    if (upload.getState() == UgcImageUploadJob.State.INPROGRESS || upload.getState() == UgcImageUploadJob.State.CREATED) {
                        noJobs += 1;
                        sumProgress += upload.getProgress();
                    }
                    if (upload.getState() == UgcImageUploadJob.State.ERROR) {
                        noErrors += 1;
                    }
                }
            }
            if (noJobs>0) {
                // Integer average over active jobs: two jobs at 30 and 71 give 101 / 2 = 50.5,
                // shown as 50.
                final int perc = (int) (sumProgress / (float) noJobs);
                final int noJobs_ = noJobs;
                Ui.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getView().setVisibility(View.VISIBLE);
                        title.setText("UPLOADING... (" + noJobs_ + ")");
                        App.log().debug(this,"ugc_upload_progress %s",perc);
                        progress.setProgress(perc);
                        stateIndicator.setVisibility(View.GONE);
                    }
                });
            }
            // Checked after the progress branch, and its runnable is queued later. With active
            // jobs and failures, the title ends as the failure count while the bar keeps the
            // average.
            if (noErrors>0) {
                final int noErrors_ = noErrors;
                Ui.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getView().setVisibility(View.VISIBLE);
                        title.setText("UPLOADING... (" + noErrors_ + " failed)");
                        stateIndicator.setImageResource(R.drawable.ic_warn);
                        stateIndicator.setVisibility(View.VISIBLE);
                    }
                });

            } else if (noJobs==0) {
                Ui.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        title.setText("UPLOAD COMPLETE");
                        stateIndicator.setImageResource(R.drawable.ic_done_green);
                        stateIndicator.setVisibility(View.VISIBLE);
                    }
                });
                autoHide();
            }
        }

        // Hides the banner once the scheduled delay passes; calls made while a hide is pending do
        // nothing, and the flag is cleared when the hide runs.
        private void autoHide() {
            if (autoHiding)
                return;
            autoHiding = true;
            App.log().debug(this,"auto hiding");
            Ui.runLater(new Runnable() {
                @Override
                public void run() {
                    autoHiding = false;
                    // The fragment's view may be gone by the time the delayed hide runs, hence the
                    // null check.
                    View view = getView();
                    if (view != null)
                        view.setVisibility(View.GONE);
                    App.log().debug(this,"auto hiding complete");
                }
            },5000);

        }

        public void onError(Throwable e) {
            App.log().error(this,e);
        }
    };

    @Override
    public void afterViewCreated(final View view) {
        super.afterViewCreated(view);

        App.managedEvent(this, UgcImageUploadJob.EVENT_PROGRESS, new EventBus.Listener<UgcImageUploadJob>() {
            @Override
            public void onEvent(String s, UgcImageUploadJob data) {
                App.log().debug(this,"ugc upload progress");
                BackgroundJobService.getJobsByGroup(getActivity(), "ugc_image_uploads", progressCallback);
            }
        });
        App.managedEvent(this, UgcImageUploadJob.EVENT_UPLOAD_COMPLETE, new EventBus.Listener<UgcImageUploadJob>() {
            @Override
            public void onEvent(String s, UgcImageUploadJob data) {
                App.log().debug(this,"ugc upload complete");
                BackgroundJobService.getJobsByGroup(getActivity(), "ugc_image_uploads", progressCallback);
            }
        });
        App.managedEvent(this, UgcImageUploadJob.EVENT_UPLOAD_ERROR, new EventBus.Listener<UgcImageUploadJob>() {
            @Override
            public void onEvent(String s, UgcImageUploadJob data) {
                App.log().debug(this,"ugc upload error");
                BackgroundJobService.getJobsByGroup(getActivity(), "ugc_image_uploads", progressCallback);
            }
        });
        // A start only reveals the banner; its numbers update on the next progress, complete or
        // error event.
        App.managedEvent(this, UgcImageUploadJob.EVENT_UPLOAD_START, new EventBus.Listener<UgcImageUploadJob>() {
            @Override
            public void onEvent(String s, UgcImageUploadJob data) {
                App.log().debug(this,"ugc upload start");
                Ui.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        // The banner stays hidden until an upload event shows it.
        view.setVisibility(View.GONE);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new UgcUploadListFrag().show(getFragmentManager(), UgcUploadListFrag.class.getName());
            }
        });
    }
}
