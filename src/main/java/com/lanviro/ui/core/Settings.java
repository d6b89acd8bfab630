package com.lanviro.ui.core;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.articles.CollectionSettings;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.sections.HeaderUnderline;
import com.miritix.ui.sections.SectionAdapter;
import com.miritix.ui.settings.FeedbackClick;
import com.miritix.ui.settings.PushSettingsListView;
import com.miritix.ui.settings.SwitchSetting;
import com.miritix.ui.settings.TextButton;
import com.taldato.notifier.Notifier;

/**
 * The settings screen (route "settings"): push topics, image loading and feedback.
 */
@Layout(name = "settings")
public class Settings extends Fragment {

    @InjectView(name = "list")
    ListView list;

    /**
     * Route "settings".
     */
    public static class Route extends BaseRoute {
        public Route() {
            setRoute("settings");
            setText("Settings");
            setFragmentClass(Settings.class);
        }
    }

    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);
        SectionAdapter adapter = new SectionAdapter(getActivity());
        adapter.registerAllLayouts();

        if (Notifier.getInstance() != null) {
            adapter.add(new HeaderUnderline("Notifications"));
            adapter.add(new PushSettingsListView(getActivity()).init(Notifier.getInstance().getTopics()));
        }

        adapter.add(new HeaderUnderline("Images"));
        adapter.add(new SwitchSetting("Load images on Wi-Fi only", CollectionSettings.showImagesOnWifi())
                .onCheckChanged(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        CollectionSettings.showImagesOnWifi(isChecked);
                    }
                }));

        adapter.add(new HeaderUnderline("Feedback"));
        adapter.add(new TextButton(R.layout.settings_text_button, "Send feedback")
                .onClick(new FeedbackClick("Feedback", null, App.versionCode())));

        list.setAdapter(adapter);
    }
}
