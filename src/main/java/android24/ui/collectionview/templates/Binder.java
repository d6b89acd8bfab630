/*
 * Abstract base for binders that fill one sub-view of a section layout from the section's data
 * list. The JSON "type" selects AdBinder, and anything else becomes ArticleBinder. viewId is
 * turned into a resource id on first use, dataIndex chooses the item, and styles change how it is
 * shown. Binders are set up with the generic Builder and copied with clone.
 */
package android24.ui.collectionview.templates;

import android.view.View;

import android24.ui.collectionview.UiContext;
import android24.ui.collectionview.templates.ads.AdBinder;

import app.StringUtils;

import com.miritix.app.App;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

@JsonSubTypes(@JsonSubTypes.Type(AdBinder.class))
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = ArticleBinder.class, include = JsonTypeInfo.As.PROPERTY, property = "type")
public abstract class Binder {
    
	String type;
	/**
	 * -1 means the index has not been set yet. BinderSection gives each binder its index before
	 * each bind.
	 */
	int dataIndex = -1;
	String viewId;
	List<String> styles = new ArrayList<String>();
	
	private int viewResId = -1;
    
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    
    public int getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }

	public String getViewId() {
		return viewId;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}
    
    public List<String> getStyles() {
		return styles;
	}

	public void setStyles(List<String> styles) {
		this.styles = styles;
	}

	/**
	 * The resource id is looked up once and cached. It stays -1 while viewId is empty.
	 */
	public int getViewResId() {
		if(viewResId == -1 && StringUtils.isNotEmpty(viewId)) {
			viewResId = App.resByName("id", viewId);
		}
		return viewResId;
	}

	public void bind(UiContext uiContext, final View view, final List<? extends Object> data) {
    }

	/**
	 * The self-typed parameter lets subclass builders, such as ArticleBinder.Builder, keep their
	 * own type across chained calls. The casts are unchecked.
	 */
	public static class Builder<TBuilder extends Builder<?>> {
		
		protected final Binder b;

		public Builder(Binder binder){
			this.b = binder;
		}
		
		public TBuilder viewId(String viewId) {
			b.setViewId(viewId);
			return (TBuilder)this;
		}

		public TBuilder dataIndex(int index) {
			b.setDataIndex(index);
			return (TBuilder) this;
		}

		public TBuilder type(String type) {
			b.setType(type);
			return (TBuilder) this;
		}

		public Binder build() {
			return b;
		}
		
		/**
		 * Adds to the list the binder currently holds, which may be a list passed in through
		 * styles().
		 */
		public TBuilder addStyle(String style) {
			b.getStyles().add(style);
			return (TBuilder) this;
		}
		
		public TBuilder styles(List<String> classes) {
			b.setStyles(classes);
			return (TBuilder) this;
		}
	}
    
    /**
     * The clone gets the same styles list object, so adding a style to one binder changes the
     * other. viewResId is not copied and is looked up again when first needed.
     */
    @Override
    public Binder clone() {
    	Binder clone = newInstance();
    	clone.setDataIndex(getDataIndex());
    	clone.setType(getType());
    	clone.setViewId(getViewId());
    	clone.setStyles(getStyles());
    	return clone;
    }
    
    /**
     * Needs a public no-argument constructor. If creating the object fails, the error is logged
     * and null is returned.
     */
    public Binder newInstance() {
    	try {
			return getClass().newInstance();
		} catch (Exception e) {
			App.log().error(this, e);
		}
    	return null;
    }
}
