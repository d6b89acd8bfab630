/*
 * Builds the settings page as one list: afterViewCreated fills a SectionAdapter in a single
 * transaction and then attaches it to the injected ListView. Most groups come from group(), which
 * puts their rows in an inner adapter of their own under an underlined header made by header().
 * Each switch is built with its stored value, and its listener writes every toggle straight back
 * through CollectionSettings. The push topic group is added first, and only when the notifier has
 * topics; every other group is always added.
 */
package com.lanviro.ui.core;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.Analytics;
import com.miritix.ui.articles.CollectionSettings;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.sections.HeaderFooterDataSection;
import com.miritix.ui.sections.HeaderUnderline;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SectionAdapter;
import com.miritix.ui.settings.FeedbackClick;
import com.miritix.ui.settings.IconText;
import com.miritix.ui.settings.NavigateClick;
import com.miritix.ui.settings.PushSettingsListView;
import com.miritix.ui.settings.RadioSetting;
import com.miritix.ui.settings.SwitchSetting;
import com.miritix.ui.settings.TextButton;
import com.taldato.notifier.Notifier;

/**
 * The settings page: push topics, notification sound and vibration, images, article reading
 * options and font size, feedback and the app version. Each switch reads and writes its setting
 * through CollectionSettings, so a change is kept in the app's preferences.
 */
@Layout(name = "settings")
public class Settings extends Fragment {

    /**
     * No id is given, so injection finds this view by the field's name; the adapter is attached to
     * it at the very end of afterViewCreated.
     */
    @InjectView
    ListView list;

    /**
     * Replaced on each afterViewCreated, so a recreated view gets a fresh adapter instead of new
     * rows added to the old one.
     */
    SectionAdapter adapter;

    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);
        Context ctx = getActivity();

        adapter = new SectionAdapter(ctx);
        adapter.registerAllLayouts();

        // Every row below goes into this one transaction, which is committed once before the
        // adapter is attached to the list.
        SectionAdapter.AdapterTransaction rows = adapter.beginUpdate();

        // Push topics come from the notifier once it is set up; without topics there is no group.
        if (Notifier.getInstance() != null && Notifier.getInstance().getTopics() != null
                && !Notifier.getInstance().getTopics().isEmpty()) {
            // Unlike the other groups, this is a ready-made list view given its header directly;
            // it does not go through group().
            rows.add(new PushSettingsListView(ctx)
                    .init(Notifier.getInstance().getTopics())
                    .setHeader(header(R.string.settings_push_topics)));
        }

        // The two notification switches are independent: each reads its own stored value and
        // writes only that value on every toggle.
        rows.add(group(ctx, R.string.settings_notifications,
                new SwitchSetting(getString(R.string.settings_notification_sounds),
                        CollectionSettings.notificationSoundsEnabled())
                        .onCheckChanged(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                CollectionSettings.notificationSoundsEnabled(isChecked);
                            }
                        }),
                new SwitchSetting(getString(R.string.settings_notification_vibrate),
                        CollectionSettings.notificationVibrateEnabled())
                        .onCheckChanged(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                CollectionSettings.notificationVibrateEnabled(isChecked);
                            }
                        })));

        // The Wi-Fi and never-show image switches are stored separately; nothing here turns one
        // off when the other is turned on.
        rows.add(group(ctx, R.string.settings_images,
                new SwitchSetting(getString(R.string.settings_images_wifi),
                        CollectionSettings.showImagesOnWifi())
                        .onCheckChanged(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                CollectionSettings.showImagesOnWifi(isChecked);
                            }
                        }),
                new SwitchSetting(getString(R.string.settings_images_never),
                        CollectionSettings.neverShowImages())
                        .onCheckChanged(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                CollectionSettings.neverShowImages(isChecked);
                            }
                        })));

        // A group with a single row still goes through group(), so it gets the same header and
        // inner adapter as the larger groups.
        rows.add(group(ctx, R.string.settings_articles,
                new SwitchSetting(getString(R.string.settings_list_animation),
                        CollectionSettings.isCollectionAnimationEnabled())
                        .onCheckChanged(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                CollectionSettings.setIsCollectionAnimationEnabled(isChecked);
                            }
                        })));

        // The radio buttons carry the constant names, which is how the font size is stored.
        rows.add(new RadioSetting(ctx, getString(R.string.settings_font_size),
                CollectionSettings.articleFontSize(), CollectionSettings.ArticleFontSize.class,
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // checkedId is used as an index into ArticleFontSize's constants, e.g. 1
                        // picks the second constant, and that constant's string form is what gets
                        // stored; checkedId must therefore be a valid ordinal.
                        CollectionSettings.articleFontSize(
                                CollectionSettings.ArticleFontSize.values()[checkedId].toString());
                    }
                }));

        // The about group mixes three row kinds: feedback navigates to the "feedback" route,
        // report-a-problem passes the support address and the version code to FeedbackClick, and
        // the version row has no click and only shows App.versionName().
        rows.add(group(ctx, R.string.settings_about,
                new TextButton(R.layout.settings_text_button, getString(R.string.settings_feedback))
                        .onClick(new NavigateClick("feedback", ctx, "feedback")),
                new IconText(R.layout.settings_icon_text, R.drawable.ic_settings_feedback,
                        getString(R.string.settings_report_problem))
                        .onClick(new FeedbackClick("Problem", App.config().supportEmail(),
                                App.versionCode())),
                new TextButton(R.layout.settings_text_button, getString(R.string.settings_version),
                        App.versionName())));

        // The rows are committed first, so the list first sees the adapter with all of its rows in
        // place.
        rows.commit();
        adapter.attach(list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume rather than once in afterViewCreated, so coming back to this page
        // from another screen reports it again.
        Analytics.setScreenName(getActivity(), "settings");
    }

    /**
     * Every group header uses the same settings_header layout, with its title given as a string
     * resource id.
     */
    private HeaderUnderline header(int title) {
        return new HeaderUnderline(R.layout.settings_header, getString(title));
    }

    /**
     * A titled group of rows.
     */
    private HeaderFooterDataSection group(Context ctx, int title, Section... items) {
        // Each group owns a separate inner adapter that holds only its rows; the outer adapter
        // receives the whole group as a single section.
        SectionAdapter data = new SectionAdapter(ctx);
        SectionAdapter.AdapterTransaction rows = data.beginUpdate();
        // Rows keep the order they are passed in; with no items, the inner adapter is committed
        // empty.
        for (Section item : items) {
            rows.add(item);
        }
        rows.commit();
        return new HeaderFooterDataSection(ctx)
                .setHeader(header(title))
                .setData(data);
    }

    /**
     * The "settings" route: shows the settings page.
     */
    public static class Route extends BaseRoute {
        public Route() {
            // The route name "settings" is the same string reported as the analytics screen name
            // in onResume.
            setRoute("settings");
            setText("Settings");
            setFragmentClass(Settings.class);
        }
    }
}
