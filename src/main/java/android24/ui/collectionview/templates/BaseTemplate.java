/*
 * Base class for templates read from JSON. The "type" property selects AdTemplate or
 * NativeAdTemplate; anything else becomes SectionBinderTemplate. It holds an item count, a
 * visibility expression, a UiContext and a free-form data map. configure does nothing and create
 * returns null until a subclass overrides them. calculatePosNo numbers the row sizes of each
 * category in the order they are first seen, and shares that numbering across all templates.
 */
package android24.ui.collectionview.templates;

import android24.ui.collectionview.Template;
import android24.ui.collectionview.UiContext;
import android24.ui.collectionview.templates.ads.AdTemplate;
import android24.ui.collectionview.templates.ads.NativeAdTemplate;

import com.miritix.app.App;
import com.miritix.services.Article;
import com.miritix.ui.config.Expression;
import com.miritix.ui.sections.Section;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonSubTypes( { @JsonSubTypes.Type(AdTemplate.class), @JsonSubTypes.Type(NativeAdTemplate.class)})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, defaultImpl = SectionBinderTemplate.class, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class BaseTemplate  implements Template<Article> {

	String type;
	private int itemCount;
	
	@Override
	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	// The only constructer, no need for default one.
	public BaseTemplate(int itemcount){
		itemCount = itemcount;
	}
	
	// visibility rule
	Expression visible;
	private UiContext ctx;
	// Free-form values taken from the template's JSON. Their meaning is left to subclasses.
	Map<String, Object> data = new HashMap<String, Object>();

	// Static, so position numbers stay the same across every template instance for as long as the
	// process runs.
	private static HashMap<String,ArrayList<Integer>>categories = new HashMap<String, ArrayList<Integer>>();
	private ArrayList<Integer> rowSizes;

	public String getType() {
		return type;
	}

	public Expression getVisible() {
		return visible;
	}

	public void setVisible(Expression visible) {
		this.visible = visible;
	}

	public UiContext getContext() {
		return ctx;
	}
	public void setContext(UiContext ctx) {
		this.ctx = ctx;
	}
	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	public void configure(Section section) {
	}

	public Section create(UiContext context, List<Article> items) {
		return null;
	}

	// Each new row size gets the next number, and a size seen before gets its old number back. For
	// category "news": size 3 gives "1", size 2 gives "2", and size 3 again gives "1". As a side
	// effect, rowSizes is left pointing at the category's list.
	public String calculatePosNo(String category, int rowSize){
		String posNo = null;
		
		if(categories.get(category) == null) {
			rowSizes = new ArrayList<Integer>();
			rowSizes.add(rowSize);
			categories.put(category, rowSizes);
			posNo = ""+1;
		}
		else if(!categories.get(category).contains(rowSize)){
			rowSizes = categories.get(category);
			rowSizes.add(rowSize);
			categories.put(category, rowSizes);
			posNo = String.valueOf(categories.get(category).size());
		}
		else{
			posNo = String.valueOf(categories.get(category).indexOf(rowSize)+1);
		}		
		App.log().debug(this, "calculated posno=%s, rowSize=%s, category=%s", posNo, String.valueOf(rowSize), category);
		return posNo;
		
	}
	
}
