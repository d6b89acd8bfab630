/*
 * Describes one section as a layout, given either by resource id or by name, plus a list of
 * binders, and turns it into a BinderSection over a list of articles. The layout id is looked up
 * from the name the first time it is needed and then cached. Cloning makes a new template and
 * gives it its own copies of every binder. The nested Builder changes the one template it wraps
 * and hands back that same object.
 */
package android24.ui.collectionview.templates;

import android24.ui.collectionview.UiContext;

import app.StringUtils;

import com.miritix.app.App;
import com.miritix.services.Article;
import com.miritix.ui.sections.Section;

import java.util.ArrayList;
import java.util.List;

public class SectionBinderTemplate extends BaseTemplate {
    String layout;
    /**
     * -1 means the id has not been looked up from the layout name yet.
     */
    int layoutId = -1;
    List<Binder> binders = new ArrayList<>();

    public SectionBinderTemplate() {
        super(1);
    }

    public int getLayoutId() {
        // The lookup runs only while the id is still -1 and a name is set, and any result other
        // than -1 is kept. For example, setLayoutId(5) means the name is never looked up.
        if (this.layoutId == -1 && StringUtils.isNotEmpty(layout)) {
            layoutId = App.resByName("layout", layout);
        }
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public List<Binder> getBinders() {
        return binders;
    }

    public void setBinders(List<Binder> binders) {
        this.binders = binders;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    @Override
    public Section create(UiContext childContext, List<Article> data) {

        BinderSection binderSection = new BinderSection();

        if (childContext != null) {
            // With a null context the section gets no UiContext. Otherwise it gets the child
            // context returned by enter().
            binderSection.setUiContext(childContext.enter());
        }
        // Calls the getter rather than reading the field, so the name is looked up on first use.
        binderSection.setLayout(getLayoutId());
        binderSection.setStyleName(getLayout());
        binderSection.setData(data);
        binderSection.setBinders(binders);
        return binderSection;
    }

    /**
     * clone starts from this method, so a subclass that overrides it gets its own type back, but
     * only the fields copied in clone carry over.
     */
    public SectionBinderTemplate newInstance() {
        return new SectionBinderTemplate();
    }

    @Override
    public SectionBinderTemplate clone() {
        SectionBinderTemplate clone = newInstance();
        // getLayoutId resolves the id first, so the clone gets the looked-up value rather than -1.
        clone.setLayoutId(getLayoutId());
        clone.setLayout(getLayout());
        clone.setItemCount(getItemCount());


        // Each binder is cloned into the new template's own list, so changing a binder on the copy
        // leaves the original untouched.
        for (Binder binder : this.getBinders()) {
            Binder b = binder.clone();
            clone.getBinders().add(b);
        }
        return clone;
    }


    /**
     * Every setter changes the wrapped template directly, and build returns that same instance, so
     * calls made after build still change it.
     */
    public static class Builder {
        protected final SectionBinderTemplate tpl;

        public Builder() {
            this(new SectionBinderTemplate());
        }

        public Builder(SectionBinderTemplate tpl) {
            this.tpl = tpl;
        }

        public Builder layoutId(int id) {
            tpl.setLayoutId(id);
            return this;
        }

        public Builder layout(String name) {
            tpl.setLayout(name);
            return this;
        }

        public SectionBinderTemplate build() {
            return tpl;
        }

        public Builder addBinder(Binder binder) {
            // Appends to whatever list the template holds now, including a list passed in earlier
            // through binders().
            tpl.getBinders().add(binder);
            return this;
        }

        public Builder binders(List<Binder> binders) {
            tpl.setBinders(binders);
            return this;
        }

        public Builder itemCount(int count) {
            tpl.setItemCount(count);
            return this;
        }
    }
}
