/*
 * Shows the current image upload jobs as a list, each with a thumbnail, a progress bar and a state
 * icon, and lets failed uploads be retried or cancelled. afterViewCreated builds the adapter,
 * subscribes to upload events and loads the list once. Progress and completion events only re-bind
 * the rows already shown. Start, error and EVENT_REFRESH events rebuild the list from the
 * "ugc_image_uploads" job group. Cancelling a failed row fires EVENT_REFRESH, which loops back
 * into that rebuild.
 */
package com.lanviro.ugc;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import app.EventBus;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.SectionAdapter;
import com.miritix.ui.sections.SimpleSection;

import java.util.ArrayList;

@Layout(name = "ugc_upload_list_frag")
public class UgcUploadListFrag extends AsyncFeedbackFragment {
    /**
     * Event name built from the class name plus ".refresh"; the cancel button on a failed row
     * triggers it, and any trigger makes this fragment reload its job list.
     */
    public static final String EVENT_REFRESH = UgcUploadListFrag.class.getName()+".refresh";

    @InjectView
    ListView list;
    private SectionAdapter adapter;

    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);
        // The adapter is created here, so it stays null until the view exists;
        // showFeedbackAsOverlay depends on that.
        adapter = new SectionAdapter(getActivity());
        adapter.registerAllLayouts();
        list.setAdapter(adapter);

        // Re-binds the existing rows without fetching jobs again; the change is posted to the UI
        // thread because adapter notifications must run there.
        final EventBus.Listener<UgcImageUploadJob> notifyListener = new EventBus.Listener<UgcImageUploadJob>() {
            @Override
            public void onEvent(String s, final UgcImageUploadJob data) {
                App.log().debug(this,"refresh");
                Ui.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        final EventBus.Listener<UgcImageUploadJob> refreshListener = new EventBus.Listener<UgcImageUploadJob>() {
            @Override
            public void onEvent(String s, UgcImageUploadJob data) {
                refresh();
            }
        };
        App.managedEvent(this, UgcImageUploadJob.EVENT_PROGRESS, notifyListener);
        App.managedEvent(this, UgcImageUploadJob.EVENT_UPLOAD_COMPLETE, notifyListener);

        // Start and error reuse the refresh listener: those events can change which row type a job
        // needs (normal or failed), so the section list is rebuilt instead of re-bound.
        EventBus.Listener<UgcImageUploadJob> errorListener = refreshListener;
        EventBus.Listener<UgcImageUploadJob> startListener = refreshListener;
        App.managedEvent(this, UgcImageUploadJob.EVENT_UPLOAD_ERROR, errorListener);
        App.managedEvent(this, UgcImageUploadJob.EVENT_UPLOAD_START, startListener);

        App.managedEvent(this, EVENT_REFRESH, refreshListener);

        // The first load runs after the listeners are registered, so events fired from here on
        // also cause reloads.
        refresh();

        ViewBinder binder = new ViewBinder(view);
        binder.onClick(R.id.close, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses while allowing state loss, so a close that comes after the state was
                // saved still goes through.
                UgcUploadListFrag.this.dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public boolean showFeedbackAsOverlay() {
        // Answers true only when the adapter exists and holds at least one row; before
        // afterViewCreated it answers false.
        return adapter != null && adapter.getDataSource().size() > 0;
    }

    private void refresh() {
        // Fetches the job group asynchronously and rebuilds every section from the result, so rows
        // always mirror the service's current job list.
        BackgroundJobService.getJobsByGroup(getActivity(), "ugc_image_uploads", new Ui.Callback<ArrayList<BackgroundJobService.Job>>(getActivity()){
            @Override
            public void success(ArrayList<BackgroundJobService.Job> jobs) {
                ArrayList sections = new ArrayList<>();
                for (BackgroundJobService.Job job : jobs) {
                    // Jobs in the group that are not image uploads are skipped and get no row.
                    if (job instanceof UgcImageUploadJob) {
                        UgcImageUploadJob upload = (UgcImageUploadJob) job;
                        if (UgcImageUploadJob.State.ERROR.equals(upload.getState())) {
                            sections.add(new UgcUploadErrorSection(upload));
                        } else {
                            sections.add(new UgcUploadSection(upload));
                        }
                    }
                }
                // The data source is replaced before the result state is reported, so
                // showFeedbackAsOverlay already sees the new row count.
                adapter.getDataSource().update(sections);
                if (sections.isEmpty()) {
                    onNoResults();
                } else {
                    onResults();
                }
            }
            // Fetch failures go to the fragment's own error handling; the rows already shown are
            // left as they were.
            public void failure(Throwable e) {
                UgcUploadListFrag.this.onError(e);
            }
        });
    }

    /**
     * Row for a failed upload: the failed-item layout plus an error icon and retry and cancel
     * buttons.
     */
    public static class UgcUploadErrorSection extends UgcUploadSection {
        /**
         * Kept here as well because the parent's field is private and the click handlers need the
         * job.
         */
        private final UgcImageUploadJob upload;

        public UgcUploadErrorSection(UgcImageUploadJob upload) {
            super(upload, R.layout.ugc_upload_failed_list_item);
            this.upload = upload;
        }

        @Override
        public void bindView(int index, View sectionLayout) {
            super.bindView(index, sectionLayout);
            // Runs after the parent bind, so the error icon replaces the state icon that the
            // parent chose.
            new ViewBinder(sectionLayout)
                .image(R.id.stateIndicator, R.drawable.ic_error)
                .onClick(R.id.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The state goes back to CREATED before the retry, so the next rebuild
                        // shows a normal row and the progress banner counts the job as active
                        // again.
                        upload.state = UgcImageUploadJob.State.CREATED;
                        BackgroundJobService.retryJob((Activity) view.getContext(),upload);
                    }
                })
                .onClick(R.id.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BackgroundJobService.removeJob((Activity) view.getContext(), upload);
                        // Marked COMPLETE after removal, so code still holding this job no longer
                        // counts it as failed or active.
                        upload.state = UgcImageUploadJob.State.COMPLETE;

                        // Rebuilds this list through the refresh listener so the cancelled row
                        // goes away.
                        App.events().trigger(UgcUploadListFrag.EVENT_REFRESH,upload);
                    }
                });
        }
    }

    /**
     * Row for one upload; the extra constructor lets the failed-row subclass use its own layout.
     */
    public static class UgcUploadSection extends SimpleSection {
        private final UgcImageUploadJob upload;

        public UgcUploadSection(UgcImageUploadJob upload) {
            this(upload,R.layout.ugc_upload_list_item);
        }

        public UgcUploadSection(UgcImageUploadJob upload,int layoutId) {
            super(layoutId,-1);
            this.upload = upload;
        }

        @Override
        public void bindView(int i, final View sectionLayout) {

            // The id is stored on the row before the thumbnail request, so the callback can
            // compare it later; binding the row to another upload overwrites it.
            sectionLayout.setTag(R.id.ugc_image_tag,upload.getId());

            upload.loadThumbnail(new Ui.Callback<Bitmap>(sectionLayout.getContext()) {
                @Override
                public void success(Bitmap value) {
                    // the row may have been recycled for another upload while the thumbnail loaded
                    String idOnView = (String) sectionLayout.getTag(R.id.ugc_image_tag);

                    if (idOnView != null && idOnView.equals(upload.getId())) {
                        new ViewBinder(sectionLayout)
                            .image(R.id.icon,value);
                    }

                }

                public void failure(Throwable e) {
                    // A failed thumbnail load is only logged, and the icon keeps whatever it
                    // showed before.
                    App.log().error(this,e);
                }

            });

            // Progress is cast to int, so a fraction such as 42.7 would show as 42.
            ViewBinder binder = new ViewBinder(sectionLayout).progress(R.id.progress,(int)upload.getProgress());

            // Only COMPLETE gets the done icon; created and in-progress jobs show the upload icon.
            if (UgcImageUploadJob.State.COMPLETE.equals(upload.getState())) {
                binder.image(R.id.stateIndicator, R.drawable.ic_done_green);
            } else {
                binder.image(R.id.stateIndicator, R.drawable.ic_upload);
            }
        }
    }
}
