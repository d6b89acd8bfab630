/*
 * Builds the vertical block for one sport: a header with the sport's icon and name, and below it a
 * holder for the Live, Results and Fixtures section views. Callers run initialise first, which
 * inflates the layout and finds the header and holder. They then run createAndAddSportSections,
 * which builds the three sections and adds them to that holder. While the container is attached to
 * a window it is registered on the default EventBus, and each SportFilterMessageEvent shows or
 * hides it and tells its live section of the change.
 */
package com.velnotor.livescoring.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnotor.livescoring.R;
import com.velnotor.livescoring.ui.sportsection.FixturesSportSection;
import com.velnotor.livescoring.ui.sportsection.LiveSportSection;
import com.velnotor.livescoring.ui.sportsection.ResultsSportSection;
import com.velnotor.livescoring.ui.sportsection.SportSection;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * LinearLayout that is used as a container for Sport Header View (eg Rugby) and section item
 * views eg Live, Results and Fixtures
 */

public class SportContainer extends LinearLayout {

    /**
     * Set by initialise, passed to each section created here, and compared against the filter's
     * sport in onMessageEvent.
     */
    private SportType sportType;
    /**
     * Header icon resources keyed by SportType ordinal, not by numericValue. Cricket and All have
     * no entry, so a lookup for them yields 0.
     */
    private SparseIntArray sportContainerIcons = new SparseIntArray();

    private ImageView sportHeaderIcon;
    /**
     * Holder for the section views. It stays null until initialise inflates the layout, which is
     * why the add and remove helpers check it.
     */
    private LinearLayout sportSectionCt;

    /**
     * Kept apart from the other sections because filter events forward visibility changes to this
     * one alone.
     */
    private LiveSportSection liveSportSection;
    private ResultsSportSection resultsSportSection;
    private FixturesSportSection fixturesSportSection;

    private List<SportSection> sportSections = new ArrayList<>();

    /**
     * Every constructor fills the same two icon entries, so the map is ready however the view is
     * created.
     */
    public SportContainer(Context context) {
        super(context);
        sportContainerIcons.put(SportType.Football.ordinal(), R.mipmap.ic_header_sport_type_soccer);
        sportContainerIcons.put(SportType.Rugby.ordinal(), R.mipmap.ic_header_sport_type_rugby);
    }

    public SportContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        sportContainerIcons.put(SportType.Football.ordinal(), R.mipmap.ic_header_sport_type_soccer);
        sportContainerIcons.put(SportType.Rugby.ordinal(), R.mipmap.ic_header_sport_type_rugby);
    }

    public SportContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sportContainerIcons.put(SportType.Football.ordinal(), R.mipmap.ic_header_sport_type_soccer);
        sportContainerIcons.put(SportType.Rugby.ordinal(), R.mipmap.ic_header_sport_type_rugby);
    }

    @TargetApi(21)
    public SportContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        sportContainerIcons.put(SportType.Football.ordinal(), R.mipmap.ic_header_sport_type_soccer);
        sportContainerIcons.put(SportType.Rugby.ordinal(), R.mipmap.ic_header_sport_type_rugby);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while the view is attached, because onDetachedFromWindow
        // unregisters it. A detached container therefore receives no filter events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stores the sport and sets vertical orientation before the null-context check, so both take
     * effect even when inflation is skipped.
     */
    public void initialise(SportType sportType) {

        this.sportType = sportType;
        setOrientation(VERTICAL);

        Context context = getContext();

        if (context == null) {
            return;
        }

        // Inflated with attachToRoot false and then added explicitly. The findViewById calls below
        // search the views of this new child.
        View sportContainer = LayoutInflater
                .from(context)
                .inflate(R.layout.sport_container, this, false);

        addView(sportContainer);

        TextView title = (TextView) findViewById(R.id.sport_container_title);
        sportSectionCt = (LinearLayout) findViewById(R.id.sport_section_ct);
        sportHeaderIcon = (ImageView) findViewById(R.id.sport_header_icon);

        // Example: Rugby gives the rugby icon. Cricket gives 0, so the drawable is null and the
        // header background is cleared.
        int sportHeaderIconRes = sportContainerIcons.get(sportType.ordinal());
        Drawable sportHeaderIconDrawable = sportHeaderIconRes == 0 ? null
                : ContextCompat.getDrawable(getContext(), sportHeaderIconRes);

        // setBackground exists from Jelly Bean onward; older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            sportHeaderIcon.setBackground(sportHeaderIconDrawable);
        } else {
            sportHeaderIcon.setBackgroundDrawable(sportHeaderIconDrawable);
        }

        title.setText(sportType.value());
    }

    /**
     * Must follow initialise, since it reads sportType and adds views to sportSectionCt. Each
     * section is initialised with this container before it is added, and the sections appear in
     * Live, Results, Fixtures order.
     */
    public void createAndAddSportSections() {

        liveSportSection = new LiveSportSection(getContext());
        liveSportSection.initialise(this, sportType);

        resultsSportSection = new ResultsSportSection(getContext());
        resultsSportSection.initialise(this, sportType);

        fixturesSportSection = new FixturesSportSection(getContext());
        fixturesSportSection.initialise(this, sportType);

        sportSections.add(liveSportSection);
        sportSections.add(resultsSportSection);
        sportSections.add(fixturesSportSection);

        sportSectionCt.addView(liveSportSection);
        sportSectionCt.addView(resultsSportSection);
        sportSectionCt.addView(fixturesSportSection);
    }

    /**
     * Does nothing if initialise has not yet inflated the holder.
     */
    public void addViewToContainer(View view) {
        if (sportSectionCt != null) {
            sportSectionCt.addView(view);
        }
    }

    public LinearLayout getSportSectionCt() {
        return sportSectionCt;
    }

    public void removeContainerViews() {
        if (sportSectionCt != null) {
            sportSectionCt.removeAllViews();
        }
    }

    /**
     * Runs on the main thread. The container is hidden when the filter names a different sport and
     * shown when the filter is All or matches; for example, a Rugby container hides for Football
     * and shows for All. liveSportSection is set only by createAndAddSportSections, so that method
     * must have run before an event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SportFilterMessageEvent sportFilterMessageEvent) {

        if (sportFilterMessageEvent.getSportType() != SportType.All &&
                sportType != sportFilterMessageEvent.getSportType()) {
            setVisibility(GONE);
            liveSportSection.notifyVisibilityChange(false);
            Log.d(EventBus.TAG, "Hiding " + sportType + " sport container: filter selection : " + sportFilterMessageEvent.getSportType());
        } else {
            Log.d(EventBus.TAG, "Showing sport container for filter selection " + sportFilterMessageEvent.getSportType());
            setVisibility(VISIBLE);
            liveSportSection.notifyVisibilityChange(true);
        }
    }

}
