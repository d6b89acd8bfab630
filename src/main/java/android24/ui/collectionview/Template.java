/*
 * Defines how a template works: it builds a Section from a list of items inside a UiContext, can
 * configure an existing section, and reports its item count. Jackson picks the concrete class from
 * the JSON "type" property.
 */
package android24.ui.collectionview;

import com.miritix.ui.sections.Section;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public interface Template<TItem> {

	UiContext getContext();

	void setContext(UiContext context);

	void configure(Section section);

	Section create(UiContext context, List<TItem> items);

	String getType();

	int getItemCount();
}
