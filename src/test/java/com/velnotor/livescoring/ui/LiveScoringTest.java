/*
 * Robolectric UI tests for the live scoring fragment, which each test hosts in a bare
 * FragmentActivity. The server it loads from is reached through LaunchNews24App. Each test first
 * uses waitFor on the texts of the view tree until the expected teams appear, and only then taps,
 * selects or asserts. The main looper is advanced by hand, with idle or idleFor, so that delayed
 * fetches and periodic refreshes run. The helpers walk the view tree to find sport containers,
 * sections and clickable cards by the text they show.
 */
package com.velnotor.livescoring.ui;

import static com.lanviro.ui.core.MainLooper.waitFor;
import static com.lanviro.ui.core.ViewTexts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanviro.ui.core.LaunchNews24App;
import com.velnotor.livescoring.R;
import com.velnotor.livescoring.ui.sportsection.FixturesSportSection;
import com.velnotor.livescoring.ui.sportsection.ResultsSportSection;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Live scores against the content stand-in: the lists, the sport filter and the match detail.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveScoringTest {

    /**
     * A new activity is built for each test in openLiveScores, so no state carries over between
     * tests.
     */
    private FragmentActivity activity;

    @Before
    public void openLiveScores() throws Exception {
        // setup() takes the activity through create, start and resume, which lets commitNow attach
        // the fragment at once.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // As SectionView creates it for the "live" category.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, LiveScoringFragment.newInstance(
                        new ArrayList<>(Arrays.asList(SportType.All, SportType.Rugby, SportType.Football))))
                .commitNow();
    }

    @Test
    public void listsLiveResultsAndFixturesOfEachSport() throws Exception {
        // Waits until both a soccer team and a rugby team are listed, because the lists load
        // asynchronously.
        waitFor(() -> texts(root()).containsAll(Arrays.asList("Kaizer Chiefs", "Stormers")));
        // live cards carry the match minute
        assertTrue(texts(root()).stream().anyMatch(text -> text.matches("\\d+'")));

        // Opens the Soccer results section; the helper also moves the clock one second so that the
        // section's delayed fetch runs.
        tapSectionTitle(ResultsSportSection.class, "Soccer");
        waitFor(() -> texts(root()).contains("Mamelodi Sundowns"));
        assertTrue(texts(root()).contains("2 - 0"));

        tapSectionTitle(FixturesSportSection.class, "Soccer");
        waitFor(() -> texts(root()).contains("AmaZulu"));
    }

    @Test
    public void sportFilterKeepsOneSport() throws Exception {
        waitFor(() -> texts(root()).containsAll(Arrays.asList("Kaizer Chiefs", "Stormers")));

        Spinner filter = (Spinner) root().findViewById(R.id.sport_filter);
        // This is the position of Rugby in the list given to newInstance in openLiveScores, which
        // is 1 here. It must change if that list's order changes.
        filter.setSelection(Arrays.asList(SportType.All, SportType.Rugby, SportType.Football).indexOf(SportType.Rugby));
        // Runs the queued main-looper work so that the selection has taken effect before the texts
        // are read.
        idle();

        List<String> texts = texts(root());
        assertTrue(texts.contains("Stormers"));
        assertFalse(texts.contains("Kaizer Chiefs"));
        // The Soccer container is hidden, not removed, which is why container() can still find it.
        assertEquals(View.GONE, container("Soccer").getVisibility());
    }

    @Test
    public void matchOpensDetailWithScoreAndCommentary() throws Exception {
        waitFor(() -> texts(root()).contains("Stormers"));
        // Gets the first clickable view, in depth-first order, whose texts include the team name.
        View card = findCard(root(), "Stormers");
        assertNotNull(card);
        card.performClick();

        // Robolectric records the started activity instead of launching it, so the test builds
        // MatchDetailActivity itself from the same intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatchDetailActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MatchDetailActivity> controller = Robolectric.buildActivity(MatchDetailActivity.class, intent);
        // The manifest gives the activity this theme (live-manifest-fragment.xml).
        controller.get().setTheme(R.style.LiveScoringMatchDetailTheme);
        final View detail = controller.setup().get().getWindow().getDecorView();

        // The match clock runs from the server's start: by the 30th minute Stormers have a try and
        // a conversion (7), Bulls a try and a penalty (8); Stormers' next penalty comes at the 33rd.
        waitFor(() -> texts(detail).containsAll(Arrays.asList("W. Willemse - 8'",
                "TRY! Arendse finishes a fine move.")));
        List<String> texts = texts(detail);
        // Both scores are accepted because the result depends on the match minute when the page
        // loads: 7 - 8 before the 33rd minute, 10 - 8 after it. The texts are printed if the check
        // fails.
        assertTrue(texts.toString(), texts.contains("7 - 8") || texts.contains("10 - 8"));

        // while the match is live, its details are asked for again every 30 seconds
        long asked = matchRequests();
        // Moves the clock 31 seconds, just past the 30-second refresh interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor(() -> matchRequests() > asked);
    }

    private static long matchRequests() {
        // Counts every match request recorded so far, including earlier ones, so callers compare
        // the count with a snapshot.
        return LaunchNews24App.server().requests().stream().filter(r -> r.contains("/livescoring/match/")).count();
    }

    private View root() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Matches the container title exactly; an unknown label fails the test with an AssertionError.
     */
    private SportContainer container(String sportLabel) {
        ViewGroup host = (ViewGroup) root().findViewById(R.id.sport_container_host);
        for (int i = 0; i < host.getChildCount(); i++) {
            View child = host.getChildAt(i);
            if (sportLabel.equals(((TextView) child.findViewById(R.id.sport_container_title)).getText().toString())) {
                return (SportContainer) child;
            }
        }
        throw new AssertionError("no container for " + sportLabel);
    }

    /**
     * Clicks the title of the first section of the given class in that sport's container, and
     * fails if there is none.
     */
    private void tapSectionTitle(Class<?> sectionClass, String sportLabel) {
        ViewGroup sections = container(sportLabel).getSportSectionCt();
        for (int i = 0; i < sections.getChildCount(); i++) {
            if (sectionClass.isInstance(sections.getChildAt(i))) {
                sections.getChildAt(i).findViewById(R.id.title_ct).performClick();
                // The section fetches after its one-second expand delay.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return;
            }
        }
        throw new AssertionError("no " + sectionClass.getSimpleName());
    }

    /** The clickable scorecard that shows the text. */
    private static View findCard(View view, String text) {
        // The check runs before descending, so it returns the outermost clickable view that
        // contains the text.
        if (view.hasOnClickListeners() && texts(view).contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findCard(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs only the tasks that are already due and does not advance the clock, unlike idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
