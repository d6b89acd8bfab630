/*
 * Fires a fixed event with a fixed payload on the context's event bus at every click. The context,
 * event name and payload are captured at construction.
 */
package android24.ui.collectionview.templates;

import android.view.View;

import android24.ui.collectionview.UiContext;

/**
 * Trigger an event with on click.
 */
public class ClickTrigger implements View.OnClickListener {

	private final String event;
	private final Object data;
	private final UiContext context;
	
	public ClickTrigger(UiContext context, String event, Object data) {
		this.context = context;
		this.event = event;
		this.data = data;
	}
	
	@Override
	public void onClick(View v) {
		context.getEvents().trigger(event, data);
	}
	
}
