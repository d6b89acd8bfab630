package com.lanviro.loadshedding;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanviro.ui.core.MainActivity;
import com.lanviro.ui.core.R;
import com.miritix.app.App;
import com.miritix.services.DateUTC;
import com.miritix.services.Stage;
import com.miritix.services.StageResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import static com.lanviro.ui.core.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's resume schedules the stage poll; each alarm the receiver gets asks the content
 * stand-in for the stage, a changed stage fires the status event and the section's StageHeader
 * shows it, an unchanged one fires nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadSheddingTest {

    @Test
    public void stageChangeFiresStatusEventAndShowsInSectionHeader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        StageHeader header = (StageHeader) activity.findViewById(R.id.stageHeader);
        assertEquals(View.GONE, header.getVisibility());

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(LoadSheddingBroadcastReceiver.INTERVAL_MILLIS, alarm.getIntervalMs());

        final List<Object> events = new ArrayList<>();
        App.events().on(LoadSheddingApi.EVENT_STATUS_CHANGE, (key, data) -> events.add(data));
        StageResult before = new StageResult();
        before.setCurrentStage(Stage.None);
        LoadSheddingBroadcastReceiver.previousResult = before;

        // the stand-in is at stage 2: a change from None
        alarm.operation.send();
        waitFor(() -> LoadSheddingApi.getCurrentStage() != null);
        StageResult first = LoadSheddingApi.getCurrentStage();
        assertEquals(1, events.size());
        assertEquals(Stage.Two, ((StageResult) events.get(0)).getCurrentStage());
        assertEquals(View.VISIBLE, header.getVisibility());
        String text = ((TextView) header.findViewById(R.id.text)).getText().toString();
        assertTrue(text, text.startsWith("Stage 2 in progress - Stage "));

        // the same stage again: no event
        alarm.operation.send();
        waitFor(() -> LoadSheddingApi.getCurrentStage() != first);
        assertEquals(1, events.size());

        // once its screen is closed, the banner is no longer updated
        controller.pause().stop().destroy();
        App.events().trigger(LoadSheddingApi.EVENT_STATUS_CHANGE, null);
        assertEquals(View.VISIBLE, header.getVisibility());

        // the server's times carry seven fraction digits, of which a time keeps whole milliseconds
        assertEquals(Instant.parse("2024-05-01T08:00:00.123Z").toEpochMilli(),
                DateUTC.parse("2024-05-01T10:00:00.1234567+02:00").getTime());
    }
}
