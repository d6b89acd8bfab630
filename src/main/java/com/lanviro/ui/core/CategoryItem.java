package com.lanviro.ui.core;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.miritix.app.App;
import com.miritix.cms.CmsCategory;
import com.miritix.ui.CmsApp;
import com.miritix.ui.Sidebar;
import com.miritix.ui.drawables.CategoryItemStateListDrawable;

/**
 * A sidebar row for one category of an expanded section (see SectionItem); it opens the
 * section's route with that category selected.
 */
public class CategoryItem extends Sidebar.SimpleItem {

    private final String category;

    public CategoryItem(String category) {
        super(R.layout.category_sidebar_item);
        this.category = category;
        // The category string doubles as the sidebar item's id.
        setId(category);
    }

    public CmsCategory getCmsCategory() {
        return CmsApp.config().category(category);
    }

    /**
     * The category's name, else its id.
     */
    @Override
    public String getText() {
        CmsCategory cmsCategory = getCmsCategory();
        // Falls back to the id when the category isn't configured or has no name.
        return cmsCategory != null && cmsCategory.getName() != null ? cmsCategory.getName() : category;
    }

    /**
     * The section's colour, lighter when pressed or checked.
     */
    @Override
    protected Drawable makeBg() {
        // Without a bg expression the item gets no background of its own.
        try {
            if (bg != null) {
                int color = Color.parseColor(bg.eval());
                LayerDrawable highlighted = new LayerDrawable(new Drawable[]{
                        new ColorDrawable(color), new ColorDrawable(Color.parseColor("#22FFFFFF"))
                });
                return new CategoryItemStateListDrawable(highlighted, highlighted, new ColorDrawable(color));
            }
        } catch (Throwable e) {
            // A bad colour string makes parseColor throw. That is logged and leaves the item
            // without a background.
            App.log().error(this, e);
        }
        return null;
    }
}
