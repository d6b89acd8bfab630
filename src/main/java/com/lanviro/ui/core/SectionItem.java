/*
 * Shows one CMS section as a sidebar row and expands or collapses that section's categories
 * beneath it. bind() styles the row from the section's colour, bolds it when its route is current,
 * and wires two click targets: the main panel hands selection to the hosting SidebarActivity, and
 * the action panel runs the expand/collapse steps. Those steps share the categories list and the
 * selectedSectionItem and isCollapse fields, and must run in order: collect and collapse, remove
 * old categories, then insert new ones.
 */
package com.lanviro.ui.core;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.StringUtils;

import com.miritix.Units;
import com.miritix.app.App;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsSection;
import com.miritix.ui.Analytics;
import com.miritix.ui.CmsApp;
import com.miritix.ui.LineDrawable;
import com.miritix.ui.Sidebar;
import com.miritix.ui.SidebarActivity;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.config.SectionRoute;
import com.miritix.ui.drawables.SectionItemStateListDrawable;
import com.miritix.ui.drawables.ShapeConfig;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.sections.Section;

import java.util.ArrayList;
import java.util.List;

public class SectionItem extends Sidebar.SimpleItem {
    private boolean isExpanded;
    /**
     * Section id, matched case-insensitively against CmsSection ids and taken from a SectionRoute
     * when one is assigned.
     */
    private String section;
    /**
     * True when the clicked section was already expanded before the click, meaning the click
     * should only collapse it.
     */
    private boolean isCollapse = false;
    private SectionItem selectedSectionItem = null;
    /**
     * Scratch list: it first holds category rows being removed and is cleared, then holds the new
     * rows to insert.
     */
    private List<CategoryItem> categories = new ArrayList<CategoryItem>();

    public SectionItem() {
        super(R.layout.section_sidebar_item);
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public CmsSection getCmsSection() {
        return CmsApp.config().section(getSection());
    }

    @Override
    public void setBaseRoute(BaseRoute baseRoute) {
        super.setBaseRoute(baseRoute);
        if (baseRoute instanceof SectionRoute) {
            setSection(((SectionRoute) baseRoute).getSection());
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return new ViewBinder(super.createView(inflater, parent)).view();
    }

    @Override
    public void bind(int position, View view) {
        super.bind(position, view);

        // Publishes the selected row's section as the app-wide current section.
        App.log().debug(this, "%s %s", getText(), isSelected());
        if (isSelected()) {
            CmsApp.section = getCmsSection();
        }
        new ViewBinder(view)
                .bg(R.id.mainPanel, sectionBg())
                .bg(R.id.actionPanel, sectionBg())
                .onClick(R.id.mainPanel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SidebarActivity ctx = (SidebarActivity) getSidebar().getContext();
                        ctx.onItemSelect(SectionItem.this);
                    }
                })
                .onClick(R.id.actionPanel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CmsSection selectedSection = getCmsSection();
                        Sidebar sideBar = getSidebar();

                        // Order matters: the insertion index is computed only after the old
                        // category rows are removed, so it reflects the shortened list.
                        populateCategoryListWith(sideBar, selectedSection);
                        removeCategoriesFromDataSourceList(sideBar);
                        expandSidebarSection(sideBar, selectedSection);
                    }
                })
                .textView(R.id.text)
                .bold(isSelected())
                .end()
                .rotate(R.id.expandIcon, isExpanded() ? 180.0F : 0.0F);
    }

    private void populateCategoryListWith(Sidebar sideBar, CmsSection selectedSection) {
        // Example: list [S1, C1, C2, S2] with S1 open, and S2's action panel clicked. C1 and C2
        // are collected and both sections are marked collapsed. S2 matches with isCollapse false,
        // so after removal the list is [S1, S2] and S2's categories go in at index 2.
        for (Section section : sideBar.getSectionsDataSource()) {
            if (section instanceof CategoryItem) {
                categories.add((CategoryItem) section);
            } else if (section instanceof  SectionItem) {
                SectionItem sectionItem = (SectionItem) section;
                App.log().debug(SectionItem.class, "section found: %s exp:%s", sectionItem.getSection(), selectedSection.getId());
                setSelectedSection(sectionItem, selectedSection);
            }
        }
    }

    private void setSelectedSection(SectionItem sectionItem, CmsSection selectedSection) {
        if (sectionItem.getSection().equalsIgnoreCase(selectedSection.getId())) {
            App.log().debug(SectionItem.class, "section found: %s exp:%s", sectionItem.getSection(), sectionItem.isExpanded());
            isCollapse = sectionItem.isExpanded();
            selectedSectionItem = sectionItem;
        }
        // Every section, including the matched one, is marked collapsed; the matched one's prior
        // state was saved first.
        sectionItem.setExpanded(false);
    }

    private void removeCategoriesFromDataSourceList(Sidebar sideBar) {
        if (categories.size() > 0) {
            App.log().debug(SectionItem.class, "removing cats: %s", categories.size());
            sideBar.removeCategoriesFromDataSourceList(categories);
            categories.clear();
        }
    }

    private void expandSidebarSection(Sidebar sideBar, CmsSection selectedSection) {
        if (selectedSectionItem != null) {
            int index = sideBar.getIndexOfSectionItemPlusOne(selectedSectionItem);
            // A second click on an open section finds isCollapse true, so its categories are
            // removed and nothing is re-added.
            if (!isCollapse) {
                List<CmsCategory> categoryList = selectedSection.getCategories();
                for (CmsCategory category : categoryList) {
                    createCategoryItem(sideBar, category , selectedSection);
                }

                sideBar.getSectionDataSourceDataList().addAll(index, categories);
                selectedSectionItem.setExpanded(true);
            }
        }
        sideBar.updateAdapter();
        sideBar.setSelected(selectedSectionItem, true);
    }

    private void createCategoryItem(Sidebar sidebar, CmsCategory category, CmsSection selectedSection) {
        CategoryItem categoryItem = new CategoryItem(category.getId());
        categoryItem.setBg(selectedSection.getColor());
        categoryItem.setRoute(selectedSectionItem.getRoute());
        // The category row reuses the section's navigation data, with this category marked as
        // selected.
        categoryItem.setData(new SectionView.Builder(selectedSectionItem.getData()).selected(categoryItem.getCmsCategory().getId()).bundle());
        categoryItem.setSidebar(sidebar);

        categories.add(categoryItem);
    }

    private boolean isSelected() {
        // Selected when this row's route equals the navigator's current route, ignoring case.
        return getBaseRoute().getRoute().equalsIgnoreCase(NavigationController.from(getSidebar().getContext()).currentRoute().route.getRoute());
    }

    Drawable sectionBg() {
        // Builds a state drawable from the section colour: a 6dp square marker over transparency,
        // a line in that colour, and plain transparency. Returns null when there is no section id,
        // or when reading or parsing the colour throws, for example a non-SectionRoute route or a
        // malformed colour string.
        try {
            if (null != section) {
                int color = Color.parseColor(((SectionRoute)getBaseRoute()).cmsSection().getColor());
                ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
                ShapeDrawable marker = new ShapeConfig().makeDrawableRectangleWithBackgroundColor(Units.dp(6), new Rect(0, 0, Units.dp(6), Units.dp(6)), color);
                return new SectionItemStateListDrawable(
                        new LayerDrawable(new Drawable[] {
                                transparent,
                                marker
                        }),
                        new LineDrawable(color),
                        transparent
                );
            }
        } catch (Throwable ignore) {
            App.log().error(this, ignore);
        }
        return null;
    }

    @Override
    public void performAnalyticsTracking() {
        // Sends the section id in lower case, or an empty string when none is set.
        Analytics.trackEvent("app_menu_brand", new Analytics.AnalyticsBuilder().addTrackingParam("item_brand", StringUtils.isNotEmpty(getSection()) ? getSection().toLowerCase() : "").bundle());
    }

    @Override
    protected Drawable makeBg() {
        return null;
    }
}
