/*
 * Shows a header banner built from a CMS component item and decides whether it appears. init
 * inflates the citypress_header layout and injects the text view. checkIfHeaderShouldDisplay fills
 * that text, then requires three second-level entries to pass: today's weekday, a visibility flag
 * and the current section's site. showPartnershipBanner loads the item's CDN image into the
 * inherited logo view and shows the header only if that load succeeds. setCmsSection must be
 * called before checkIfHeaderShouldDisplay, which reads the section's site.
 */
package com.lanviro.citypress;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.cms.CmsSection;
import com.miritix.services.Component;
import com.miritix.services.ComponentItem;
import com.miritix.ui.CmsApp;
import com.lanviro.ui.core.R;
import com.squareup.picasso.Callback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CitypressHeader extends com.miritix.ui.citypress.CitypressHeader {

    public static final String DAY_ITEM_NAME = "day";
    public static final String VISIBILITY_ITEM_NAME = "visibility";
    public static final String SECTION_ITEM_NAME = "section";

    public static final String COMPONENT_ID = "f26173d0-4b43-467c-8b2d-6c4ea65a01ea";
    /**
     * Read only by the section check, and stays null until setCmsSection is called.
     */
    private CmsSection section;

    /**
     * Filled by InjectionUtils.injectClass in init, so it is null before init runs; that is why
     * its use is null-checked.
     */
    @InjectView
    TextView text;

    public CitypressHeader(Context context) {
        super(context);
    }

    public CitypressHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CitypressHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CitypressHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void showPartnershipBanner(ComponentItem componentItem) {
        // With no logo view, nothing is loaded and the header's visibility stays as it was.
        if (logo != null) {
            CmsApp.imageLoader(getContext())
                    .load(componentItem.getCdnUrl())
                    .into(logo, new Callback() {
                        @Override
                        public void onSuccess() {
                            setVisibility(VISIBLE);
                        }

                        @Override
                        public void onError() {
                            setVisibility(GONE);
                        }
                    });
        }
    }

    @Override
    public boolean checkIfHeaderShouldDisplay(ComponentItem componentItem) {
        // All three flags start false, so an item list that lacks any of the three entries hides
        // the header.
        boolean isToday = false;
        boolean isForCurrentId = false;
        boolean isVisible = false;

        if (text != null) {
            text.setText(componentItem.getText());
        }

        // Entries with other names are ignored, and if a name repeats, the last entry decides its
        // flag.
        for (ComponentItem item : componentItem.getSecondLevelItems()) {
            if (item.getName().equals(DAY_ITEM_NAME)) {
                // Matches on the first three letters, ignoring case: a configured Wednesday
                // becomes wed, which equals today's Wed on a Wednesday. property1 needs at least
                // three characters.
                isToday = TextUtils.equals
                        (
                                item.getProperty1().substring(0, 3).toLowerCase(),
                                getDayOfTheWeek().toLowerCase()
                        );

            } else if (item.getName().equals(VISIBILITY_ITEM_NAME)) {
                // Only the exact string 1 counts as visible.
                isVisible = TextUtils.equals("1", item.getProperty1());

            } else if (item.getName().equals(SECTION_ITEM_NAME)) {
                // True when the site name appears anywhere in property1, ignoring case.
                isForCurrentId = item.getProperty1().toLowerCase().contains(section.getSite().toLowerCase());
            }
        }

        return isToday && isVisible && isForCurrentId;
    }

    private String getDayOfTheWeek() {
        // Uses English, so day abbreviations match the configured English day names.
        return new SimpleDateFormat("EEE", Locale.ENGLISH).format(new Date());
    }


    @Override
    public void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        addView(inflater.inflate(R.layout.citypress_header, this, false));

        // Comes after addView, so the inflated layout is already a child of this view when
        // injection runs.
        InjectionUtils.injectClass(this, this, FrameLayout.class);
    }

    @Override
    public boolean checkComponent(Component component) {
        // Accepts any non-null component without inspecting its content.
        return component != null;
    }


    @Override
    public String getComponentId() {
        return COMPONENT_ID;
    }

    public void setCmsSection(CmsSection cmsSection) {
        this.section = cmsSection;
    }
}
