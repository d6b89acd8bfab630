/*
 * A list section built from one layout. Each item view is inflated from that layout, and every
 * binder then fills its own sub-view. Each binder receives the whole data list and picks its item
 * by position. There is one layout type, so each row shares the same view structure.
 */
package android24.ui.collectionview.templates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android24.ui.collectionview.UiContext;

import com.miritix.app.App;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.BaseSection;

import java.util.ArrayList;
import java.util.List;

public class BinderSection extends BaseSection {

	List<Binder> binders = new ArrayList<Binder>();
	List<? extends Object> data = new ArrayList();
	UiContext uiContext;
	int layout;
	private String styleName;

	public UiContext getUiContext() {
		return uiContext;
	}

	public void setUiContext(UiContext uiContext) {
		this.uiContext = uiContext;
	}

	public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup parent) {
		App.log().debug(this, "creating layout");
		return inflater.inflate(getLayout(), parent, false);
	}

	/**
	 * A single layout type, so the list treats every row's view as the same kind for reuse.
	 */
	@Override
	public int[] getLayoutTypes() {		
		return new int[]{layout};
	}
	
	@Override
	public int getLayoutType(int index) {
		return layout;
	}
	
	public List<Binder> getBinders() {
		return binders;
	}

	public void setBinders(List<Binder> binders) {
		this.binders = binders;
	}

	public List<? extends Object> getData() {
		return data;
	}

	public void setData(List<? extends Object> data) {
		this.data = data;
	}

	/**
	 * The row index is not used. The binder in position i is given dataIndex i, so it shows
	 * data[i]. With three binders and two items, the third ArticleBinder gets null and hides its
	 * view. Each binder's sub-view is found by its resolved resource id.
	 */
	@Override
	public void bind(int index, View view) {
		App.log().debug(this, "binding view %s, #binders:%s", getLayout(), binders.size());
		int binderIndex = 0;
		for(Binder binder : binders) {
			binder.setDataIndex(binderIndex);
			binder.bind(getUiContext(), new ViewBinder(view).resovleId(binder.getViewResId()), data);
			binderIndex++;
		}
	}
	
	/**
	 * Sets the style name of this section.
	 * @param styleName
	 */
	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	/**
	 * Returns the style name, or null if not set.
	 * @return
	 */
	public String getStyleName() {
		return styleName;
	}	
}
