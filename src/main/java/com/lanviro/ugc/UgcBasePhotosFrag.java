/*
 * Abstract grid fragment that fetches pictures and shows each as a thumbnail cell; tapping a cell
 * opens UgcGalleryView at that picture. Subclasses implement callServer, which has to report back
 * to this fragment's onResult or onError. load guards with the loading flag so the first fetch and
 * the scroll-triggered fetches never overlap, and both callbacks clear it. Each result replaces
 * the grid cells and images together, keeping positions aligned for the gallery.
 */
package com.lanviro.ugc;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.Callback;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Units;
import com.miritix.app.App;
import com.miritix.services.EntityList;
import com.miritix.services.Picture;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.EndlessScrollListener;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.GridUtils;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SectionAdapter;
import com.miritix.ui.sections.SimpleSection;

import java.util.ArrayList;

@Layout(name = "ugc_photos_frag")
public abstract class UgcBasePhotosFrag extends AsyncFeedbackFragment implements Callback<EntityList<Picture>>, AdapterView.OnItemClickListener {

    @InjectView
    protected GridView list;
    protected SectionAdapter adapter;
    protected boolean loading;
    protected Integer cols = 1;
    /**
     * Request page for callServer implementations; reload sets it back to 1.
     */
    protected int page = 1;
    protected UgcApi ugcApi = new UgcApi();
    private ArrayList<Picture> images = new ArrayList<>();

    /**
     * Grid cell for one picture; it binds the thumbnail URL into the photo view of the
     * ugc_photo_frame layout.
     */
    public static class PhotoItem extends SimpleSection {

        private Picture photo;

        public PhotoItem(Picture photo) {
            super(R.layout.ugc_photo_frame, -1);
            setPhoto(photo);
        }

        @Override
        public void bindView(int position, View view) {
            new ViewBinder(view).image(R.id.photo, getPhoto().getThumbnail());
        }

        public Picture getPhoto() {
            return photo;
        }

        public void setPhoto(Picture photo) {
            this.photo = photo;
        }
    }

    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);

        list.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        // Derives the column count from the cell width dimension; the result only updates cols.
        GridUtils.autoCols(list, Units.dimen(R.dimen.ugc_photo_cell_width), new Callback<Integer>() {
            @Override
            public void onResult(Integer result) {
                cols = result;
            }

            @Override
            public void onError(Throwable error) {

            }
        });

        adapter = new SectionAdapter(getActivity());
        adapter.registerAllLayouts();

        // Near the end of the grid it asks for more; while a request is in flight, the loading
        // guard in load drops these calls.
        list.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                UgcBasePhotosFrag.this.load();
            }
        });

        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        // The first fetch runs only after the adapter exists, since onResult writes into it.
        load();
    }

    protected abstract void callServer();

    /**
     * The flag and the feedback state are set before calling the server, so the spinner shows at
     * once and repeat calls return until onResult or onError clears the flag.
     */
    protected void load() {
        if (loading) {
            return;
        }

        loading = true;
        setState(AsyncFeedbackView.FeedbackState.Loading);
        callServer();
    }

    /**
     * Starts over at page 1 with an empty list. If a load is already in flight, the guard in load
     * turns this into a reset only.
     */
    protected void reload() {
        page = 1;
        images = new ArrayList<>();
        load();
    }


    @Override
    public void onResult(EntityList<Picture> result) {
        loading = false;
        App.log().debug(this, "photos loaded %s", result.getEntities().size());
        ArrayList<Section> sections = new ArrayList<>();
        images = new ArrayList<>(result.getEntities());
        for (Picture model : images) {
            sections.add(new PhotoItem(model));
        }
        // The grid is replaced with this result, so images is replaced too; a clicked grid
        // position then indexes the same picture in the gallery.
        adapter.getDataSource().update(sections);
        onResults(adapter.getDataSource());
    }

    @Override
    public void onError(Throwable error) {
        App.log().error(this, error);
        // Clearing the flag lets a later scroll or reload try again; the base class then handles
        // the error display.
        loading = false;
        super.onError(error);
    }

    @Override
    public boolean showFeedbackAsOverlay() {
        return adapter != null && adapter.size() > 0;
    }

    /**
     * Passes the full current list and the tapped position, so the gallery opens on that picture
     * and can page through the rest.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        new FragmentViewActivity.Builder()
                .setFragmentClass(UgcGalleryView.class)
                .setArgs(new UgcGalleryView.Builder()
                        .selected(position)
                        .setImages(images)
                        .bundle())
                .start(getActivity());
    }

}
