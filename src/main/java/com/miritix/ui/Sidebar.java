/*
 * A navigation drawer view that shows configured items in a single-choice ListView through a
 * SectionAdapter and keeps the checked row in step with navigation. Items come from JSON through
 * Jackson, keyed by a "type" property, and Config.init binds each one to a BaseRoute whose route
 * string matches. Clicks check the item and notify a listener. Global navigation events select the
 * item with a matching route, and every data-source change reselects the last selected item,
 * because replacing the data can lose the check. update() must give each item its Sidebar before
 * the adapter binds, since binding reads the list's checked state through it.
 */
package com.miritix.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.EventBus;
import app.StringUtils;
import app.data.ChangeEvent;
import app.data.DataSource;
import app.data.OnChanged;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleUtils;

import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.app.App;
import com.miritix.app.config.AppConfig;
import com.miritix.app.config.ConfigInit;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.cms.CmsAppConfig;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.config.DeepLinkRoute;
import com.miritix.ui.config.Expression;
import com.miritix.ui.drawables.SidebarStateListDrawable;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.Route;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SectionAdapter;
import com.miritix.ui.sections.SimpleSection;
import com.miritix.ui.settings.TrackableSidebarItem;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Sidebar extends FrameLayout implements AdapterView.OnItemClickListener {


    /**
     * A JSON "type" of "item" or "header" picks the subclass; a missing type deserializes as
     * SimpleItem.
     */
    @JsonSubTypes({
            @JsonSubTypes.Type(name = "item", value = SimpleItem.class),
            @JsonSubTypes.Type(name = "header", value = SimpleHeader.class)})
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = SimpleItem.class, property = "type")
    public interface Item {
        public String getId();

        public String getType();

        public void onClick(View v, AdapterView<?> parent, Sidebar sidebar);

        public void setSidebar(Sidebar s);

        public boolean isSelectable();

        public void onSelect(View v, AdapterView<?> parent, Sidebar sidebar);

        Bundle getData();
    }

    @JsonTypeName("item")
    public static class SimpleItem extends SimpleSection implements Item, RoutableItem, TrackableSidebarItem {
        @Override
        public void bindView(int pos, View view) {

        }

        String id;
        String text;
        String type;
        String route;
        String color;

        /**
         * White acts as "no color strip": bind skips the strip while the value is white, so a
         * configured "#FFFFFF" also shows none.
         */
        int colorValue = Color.WHITE;
        String layout;
        /**
         * The default icon is an expression over this item's baseRoute icon; it is evaluated in
         * getIcon, not here.
         */
        Expression icon = new Expression("#{baseRoute.icon}").bind(this);


        boolean header;
        @JsonIgnore
        private transient BaseRoute baseRoute;
        private Bundle data;
        @JsonIgnore
        private transient Sidebar sidebar;

        String analyticsValue;
        boolean categoryTracking;


        public SimpleItem() {
            super(R.layout.sidebar_section_item, -1);
        }

        public SimpleItem(int layout) {
            super(layout, -1);
        }

        @Override
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getText() {
            // An empty text falls back to the bound route's text; with no route bound it returns
            // the field as is, even if null.
            return StringUtils.isEmpty(text) && baseRoute != null ? baseRoute.getText() : text;
        }

        public String getAnalyticsValue() {
            return analyticsValue;
        }

        public void setAnalyticsValue(String analyticsValue) {
            this.analyticsValue = analyticsValue;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public String getType() {
            return type;
        }

        public Boolean getCategoryTracking() {
            return categoryTracking;
        }

        public void setCategoryTracking(Boolean isCategoryTracking) {
            this.categoryTracking = isCategoryTracking;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String getRoute() {
            // Same fallback as getText: an empty route takes the bound BaseRoute's route.
            return StringUtils.isEmpty(route) && baseRoute != null ? baseRoute.getRoute() : route;
        }

        @Override
        public void setRoute(String route) {
            this.route = route;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            App.log().info(this, "setColor: %s", color);
            if (StringUtils.isNotEmpty(color)) {
                // Color.parseColor throws IllegalArgumentException on a malformed string. That
                // happens before the field is assigned, so a bad value leaves color and colorValue
                // unchanged.
                colorValue = Color.parseColor(color);

            }
            this.color = color;
        }

        public String getLayout() {
            return layout;
        }

        public void setLayout(String layout) {
            App.log().info(this, "setLayout: %s", layout);
            if (StringUtils.isNotEmpty(layout)) {
                // Resolves the layout by resource name in the app package; getIdentifier returns 0
                // when no such layout exists.
                int layoutId = App.res().getIdentifier(layout, "layout", App.packageName());
                layout(layoutId);
            }
            this.layout = layout;
        }

        public String getIcon() {
            return icon.eval();
        }

        public void setIcon(String icon) {
            this.icon = new Expression(icon).bind(this);
        }


        protected Expression bg;

        public String getBg() {
            if (bg != null) {
                return bg.eval();
            }
            // An empty string, not null, means no background expression.
            return "";
        }

        public void setBg(String bg) {
            this.bg = new Expression(bg).bind(this);
        }

        @Override
        public Bundle getData() {
            return data;
        }

        @Override
        public void setData(Bundle data) {
            this.data = data;
        }

        @Override
        public boolean isSelectable() {
            // True only for headers. onItemClick treats true as "do not check", so header rows are
            // never checked.
            return header;
        }


        public void setHeader(boolean isHeader) {
            this.header = isHeader;
        }

        @Override
        public void setBaseRoute(BaseRoute baseRoute) {
            this.baseRoute = baseRoute;
        }

        public BaseRoute getBaseRoute() {
            return baseRoute;
        }

        @JsonIgnore
        @Override
        public void setSidebar(Sidebar sidebar) {
            this.sidebar = sidebar;
        }

        @JsonIgnore
        public Sidebar getSidebar() {
            return sidebar;
        }

        @Override
        public void bind(int position, View item) {
            super.bind(position, item);
            // Needs setSidebar to have been called first. The checked state is read at the item's
            // position across all sections (global start plus local position).
            boolean checked = sidebar.getList().isItemChecked(getGlobalStart() + position);
            App.log().debug(this, "%s : %s (%s,%s)", getGlobalStart() + position, checked, getGlobalStart(), position);
            ViewBinder vb = new ViewBinder(item)
                    .text(R.id.text, getText())
                    .image(R.id.icon, getIcon())
                    .checked(-1, checked);
            if (colorValue != Color.WHITE) {
                vb.bgColor(R.id.color, colorValue);

            }
            Drawable d = makeBg();
            if (d != null)
                vb.bg(-1, d);
            else
                vb.bg(-1, 0);
        }

        @Override
        public void onClick(View v, AdapterView<?> parent, Sidebar sidebar) {
            App.log().debug(this, "click: %s", getRoute());
            try {
                if (baseRoute != null)
                    App.log().debug(this, "click: %s", baseRoute.getType());
            } catch (Exception e) {
                App.log().error(this, e);
            }
        }

        public String analyticsName() {
            return this.getText();
        }

        @Override
        public void onSelect(View v, AdapterView<?> parent, Sidebar sidebar) {
            App.log().debug(this, "select: %s", getRoute());
        }

        protected Drawable makeBg() {
            try {
                if (bg != null) {
                    int bgcolor = Color.
                            parseColor(bg.eval());
                    // Layers the item color under a translucent white overlay. This layered
                    // drawable is the first two arguments and the plain color is the third.
                    LayerDrawable l = new LayerDrawable(new Drawable[]{
                            new ColorDrawable(bgcolor), new ColorDrawable(Color.parseColor("#22FFFFFF"))
                    });
                    return new SidebarStateListDrawable(l, l, new ColorDrawable(bgcolor));
                }

            } catch (Throwable e) {
                // A bg expression that doesn't parse as a color is logged, and null makes bind
                // clear the background.
                App.log().error(this, e);
            }
            return null;
        }


        @Override
        public void performAnalyticsTracking() {
            // Items with category tracking are skipped entirely here.
            if (categoryTracking) {
                return;
            }
            String analyticValue = getAnalyticsValue();
            if (StringUtils.isEmpty(analyticValue)) {
                analyticValue = getText();
            }

            if (StringUtils.isEmpty(analyticValue)) {
                return;
            }
            // Spaces become underscores. The text "Top Stories" is sent as the event
            // "app_menu_top_stories".
            analyticValue = analyticValue.replace(" ", "_");

            if (getBaseRoute() instanceof DeepLinkRoute) {
                Analytics.AnalyticsBuilder builder = new Analytics.AnalyticsBuilder();
                // Deep-link items all share one event name; the partner goes in the lowercased
                // referral_partner parameter.
                builder.addTrackingParam("referral_partner", analyticValue.toLowerCase());
                Analytics.trackEvent("app_menu_partner", builder.bundle());
            } else {
                // "my_subs" items are tracked as "epublications"
                if (analyticValue.equalsIgnoreCase("my_subs")) {
                    analyticValue = "epublications";
                }
                Analytics.trackEvent(String.format("%s%s", "app_menu_", analyticValue.toLowerCase()), null);
            }
        }
    }

    @JsonTypeName("header")
    public static class SimpleHeader extends SimpleItem {
        @JsonCreator
        public SimpleHeader() {
            // Uses the header layout and sets header, which marks the row as not checkable on
            // click.
            super(R.layout.sidebar_section_header);
            setHeader(true);
        }


    }

    /**
     * Items that can be matched to a route. Config.init binds BaseRoutes to them, and navChange
     * compares their routes with navigation events.
     */
    public interface RoutableItem extends Item {


        String getRoute();

        void setRoute(String route);

        void setBaseRoute(BaseRoute route);

        void setData(Bundle data);

        void setSidebar(Sidebar sidebar);
    }

    /**
     * Assigned by InjectionUtils.injectView from the view named "list" in the inflated sidebar
     * layout.
     */
    @InjectView(name = "list")
    private ListView list;
    private SectionAdapter adapter;
    /**
     * Remembered so a data-source change can check this item again.
     */
    private Item lastSelected;

    public ListView getList() {
        return list;
    }

    public void setList(ListView list) {
        this.list = list;
    }

    private UiLifecycle lifecycleListener = new SimpleLifecycle() {

        public void onDestroy() {
            // Removes the navigation listener added in init when the hosting UI is destroyed, so
            // the bus doesn't keep this view alive.
            App.events().un(NavigationController.EVENT_NAVIGATE, navListener);
        }

        ;
    };


    public static interface OnItemSelectListener {
        public void onItemSelect(Item i);
    }

    private OnItemSelectListener onSelectListener;

    public OnItemSelectListener getOnSelectListener() {
        return onSelectListener;
    }

    public void setOnSelectListener(OnItemSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }


    public Sidebar(Context c) {
        super(c);
        init(null);
    }

    public Sidebar(Context c, AttributeSet attrs) {
        super(c, attrs);
        init(attrs);
    }

    @TargetApi(11)
    public Sidebar(Context c, AttributeSet attrs, int style) {
        super(c, attrs, style);
        init(attrs);
    }

    /**
     * The order matters. The layout must be inflated and the list injected before it is
     * configured, the adapter must exist before it is attached, and the listeners come last.
     */
    private void init(AttributeSet attrs) {
        inflateSidebar();
        configureListView();
        initializeSectionAdapter();
        setListViewAdapter();
        addNavigationListener();
        addLifeCycleListener();
    }

    private void inflateSidebar() {
        LayoutInflater.from(getContext()).inflate(R.layout.sidebar, this, true);
        InjectionUtils.injectView(this);
    }

    private void configureListView() {
        getList().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getList().setOnItemClickListener(this);
    }

    private void initializeSectionAdapter() {
        adapter = new SectionAdapter(getContext());
        try {
            registerAdapterLayouts();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        adapter.getDataSource().addOnChangedListener(this.reselectItemChangeListener);
    }

    private void registerAdapterLayouts() throws ClassNotFoundException {
        // Loads the R$layout class of the base package (with the build suffix removed) so the
        // adapter can register every layout in it. If the class is missing, construction fails
        // with a RuntimeException.
        String packageName = App.instance().removeBuildSuffixFromPackageName(App.packageName());
        Class<?> layouts = Class.forName(packageName + ".R$layout");
        this.adapter.registerAllLayouts(layouts);
    }


    private void setListViewAdapter() {
        getList().setAdapter(adapter);
    }


    private void addNavigationListener() {
        App.events().on(NavigationController.EVENT_NAVIGATE, navListener);
    }

    private void addLifeCycleListener() {
        UiLifecycleUtils.addListener(getContext(), lifecycleListener);
    }

    /**
     * A data change can reset the list's checked state, so this reselects the last item silently,
     * without calling the select listener again.
     */
    private OnChanged<DataSource<Section>> reselectItemChangeListener = new OnChanged<DataSource<Section>>() {

        @Override
        public void onChanged(DataSource<Section> src, ChangeEvent evt) {
            if (lastSelected != null) {
                setSelected(lastSelected, true);
            }
        }
    };

    public SectionAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {
        Item item = getSideBarItemWith(pos);
        // onClick runs for every row. Only non-header rows are then checked, get onSelect, and
        // reach the select listener.
        item.onClick(v, parent, this);
        if (!item.isSelectable()) {
            App.log().debug(this, "click %s %s", pos, item);
            getList().setItemChecked(pos, true);
            item.onSelect(v, parent, this);
            if (getOnSelectListener() != null)
                getOnSelectListener().onItemSelect(item);

        }
    }

    private Item getSideBarItemWith(int pos) {
        return (Item) adapter.get(pos);
    }


    private EventBus.Listener<Route> navListener = new EventBus.Listener<Route>() {
        @Override
        public void onEvent(String name, Route route) {
            navChange(route);
        }
    };


    /**
     * Selects the first RoutableItem whose route equals the navigated route, silently. If nothing
     * matches, the current check stays as it is.
     */
    protected void navChange(Route r) {

        for (Section section : this.adapter.getDataSource().data()) {
            if (!(section instanceof RoutableItem)) {
                continue;
            }
            RoutableItem item = ((RoutableItem) section);

            if (item.getRoute() != null) {
                if (item.getRoute().equals(r.getRoute())) {
                    setSelected(item, true);
                    break;
                }
            }
        }
    }

    public void setSelected(Item i) {
        setSelected(i, false);
    }

    /**
     * Matches by reference, not equals. lastSelected is stored even when the item isn't in the
     * adapter yet, so the change listener can select it once it shows up. The old checked row is
     * cleared before the new one is checked.
     */
    public void setSelected(Item i, boolean silent) {
        this.lastSelected = i;
        for (int j = 0; j < adapter.getCount(); j++) {
            if (adapter.getItem(j) == i) {
                int selectedPos = getList().getCheckedItemPosition();
                if (selectedPos > -1) {
                    getList().setItemChecked(selectedPos, false);
                }
                getList().setItemChecked(j, true);
                if (!silent && getOnSelectListener() != null) {
                    getOnSelectListener().onItemSelect(i);
                }
            }
        }
    }

    public Item getLastSelected() {
        return lastSelected;
    }

    /**
     * The id match ignores case. Every section must implement Item, or the cast throws
     * ClassCastException.
     */
    public Item getItem(String itemId) {
        for (Section section : this.adapter.getDataSource().data()) {

            Item i = (Item) section;
            if (i.getId() != null && i.getId().equalsIgnoreCase(itemId)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Sidebar items as read from app config. init links each routable item to the BaseRoute that
     * has the same route string.
     */
    public static class Config implements ConfigInit {
        private ArrayList<Item> items = new ArrayList<Item>();

        public ArrayList<Item> getItems() {
            return items;
        }

        public void setItems(ArrayList<Item> items) {
            this.items = items;
        }

        public void init(CmsAppConfig config) {

            // Maps route strings to routes; if two routes share a string, the later one wins.
            Map<String, BaseRoute> routes = new HashMap<String, BaseRoute>();
            List<Route> routesList = config.getRoutes().getRoutes();


            for (Route r : routesList) {
                if (r instanceof BaseRoute) {
                    BaseRoute br = (BaseRoute) r;
                    routes.put(br.getRoute(), br);
                }
            }
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof RoutableItem) {

                    RoutableItem ri = (RoutableItem) items.get(i);
                    // Items without a route are left unbound. A route that matches nothing is only
                    // logged.
                    if (ri.getRoute() != null) {
                        if (routes.containsKey(ri.getRoute())) {
                            ri.setBaseRoute(routes.get(ri.getRoute()));
                        } else {
                            App.log().warn(this, "sidebar item not bound to any route: item %s(pos:%s) route%s",
                                    ri.getId(), i, ri.getRoute());
                        }
                    }
                }
            }
        }

        @Override
        public void init(AppConfig config) {
            // Needs a CmsAppConfig; any other AppConfig fails the cast.
            init((CmsAppConfig) config);
        }

    }


    public DataSource<Section> getSectionsDataSource() {
        return getAdapter().getDataSource();
    }

    public void removeCategoriesFromDataSourceList(List<?> objects) {
        // Removes from the list returned by data() directly, whereas
        // removeCategoriesFromDataSource goes through the DataSource's own removeAll.
        getSectionDataSourceDataList().removeAll(objects);
    }

    public List<Section> getSectionDataSourceDataList() {
        return getSectionsDataSource().data();
    }

    public void removeCategoriesFromDataSource(List<?> objects) {
        getSectionsDataSource().removeAll(objects);
    }

    public int getIndexOfSectionItemPlusOne(Object object) {
        // An object that isn't found gives -1 + 1 = 0.
        return getIndexOfSectionItem(object) + 1;
    }

    public int getIndexOfSectionItem(Object object) {
        return getSectionDataSourceDataList().indexOf(object);
    }

    public void updateAdapter() {
        getAdapter().fireChanged();
    }

    public void update(ArrayList<Item> items) {
        for(Item i:items){
            // Each item gets its sidebar before the adapter can bind it, because bind reads
            // sidebar.getList().
            i.setSidebar(this);
        }
        getAdapter().getDataSource().update((List)items);
        getAdapter().notifyDataSetChanged();
        list.invalidate();

    }

    public ArrayList<Item> items() {
        // Casts the sections list without a check; it holds only Items while every section added
        // is one.
        return (ArrayList<Item>) (List) getAdapter().getDataSource().data();
    }


    public static void registerTypes(ObjectMapper mapper) {
        // Registers both subtypes so the "item" and "header" type names resolve on this mapper.
        mapper.registerSubtypes(SimpleItem.class, Sidebar.SimpleHeader.class
        );
    }
}
