/*
 * Scoped key/value context for UI expressions. Each context can have a parent. A lookup checks the
 * local map and then walks up through the parents. The event bus is linked to the parent's bus, so
 * events can pass along the chain. eval runs an Expression with this context as its variable
 * source.
 */
package android24.ui.collectionview;

import app.EventBus;

import com.miritix.app.App;
import com.miritix.ui.config.Expression;

import java.util.HashMap;
import java.util.Map;

public class UiContext implements Expression.ExpressionContext {
	
	UiContext parent;
	EventBus events = new EventBus();
	private Map<String, Object> state;

	/**
	 * Creates a child scope. Values set on the child shadow the parent's values and do not change
	 * them.
	 */
	public UiContext enter() {
		return new UiContext(this);
	}
	
	public UiContext() {
	}

	public UiContext(UiContext parent) {
		setParent(parent);
	}
	
	public UiContext getParent() {
		return parent;
	}

	/**
	 * Relinks the event bus before storing the parent, so that the bus and the value lookup both
	 * point at the same parent.
	 */
	public void setParent(UiContext parent) {
		if(parent == null) {
			this.events.setParent(null);
		}
		else {
			this.events.setParent(parent.getEvents());
		}
		this.parent = parent;
	}

	public EventBus getEvents() {
		return events;
	}

	public void setEvents(EventBus events) {
		this.events = events;
	}

	public void set(String path, Object value) {
		if(state == null) {
			state = new HashMap<String, Object>();
		}
		state.put(path, value);
	}
	
	@Override
	public Object get(String name) {
		return val(name);
	}
	
	/**
	 * A key stored with a null value counts as missing, so the lookup goes on to the parent's
	 * value. Walking up the chain works through parent.get, which calls val again. The cast is
	 * unchecked, so a wrong T only fails at the caller.
	 */
	public <T> T val(String path) {
		App.log().debug(this, "val "+path);
		T value = null;
		if(state != null) {
			value = (T)state.get(path);
		}
		
		if(value == null && parent != null) {
			App.log().debug(this, "val.parent "+path);
			value = (T)parent.get(path);
		}
		
		return value;
	}
	
	public <T> T eval(String expr) {
		return (T) new Expression(expr)
		.eval(this);
	}

	@Override
	public Object invoke(String name, Object[] args) {
		// Expressions that call functions fail here, because only variable lookup is supported.
		throw new RuntimeException("UiContext does not support invoke");
	}
}
