/*
 * Abstract header view that loads a CMS component and passes its item named "header" to subclass
 * hooks. It fetches from the network at most once per hour and otherwise reads a serialized copy
 * kept in preferences. fetchComponent picks the source. Network results go through componentCb,
 * which checks, caches and timestamps them before processComponent, while the cached copy goes
 * straight to processComponent. Subclasses supply the component id, the validity check, the
 * display decision and the banner rendering, and every constructor calls their init hook.
 */
package com.miritix.ui.citypress;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.Callback;

import com.miritix.InjectView;
import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.services.Component;
import com.miritix.services.ComponentItem;

import java.util.ArrayList;

public abstract class CitypressHeader extends FrameLayout {

	public static final String PREF_UPDATE = "partnership.header.component.lastUpdate";
	public static final String PREF_COMPONENT = "partnership.header.component";
	public static final String HEADER_ITEM_NAME = "header";

	/**
	 * One hour in milliseconds (1000 × 60 × 60 = 3,600,000), the age after which the stored
	 * component is fetched again.
	 */
	public static final long COMPONENT_UPDATE_INTERVAL = 1000 * 60 * 60;

	@InjectView public ImageView logo;

	public CitypressHeader(Context context) {
		super(context);
		init();
	}

	public CitypressHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CitypressHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CitypressHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public abstract void init();

	public abstract String getComponentId();

	public abstract boolean checkComponent(Component component);

	public abstract boolean checkIfHeaderShouldDisplay(ComponentItem item);

	public abstract void showPartnershipBanner(ComponentItem item);

	public void fetchComponent() {

		long lastUpdate = App.prefs().get(PREF_UPDATE, 0L);
		// A zero timestamp means nothing has been stored yet, since 0 is the default when the key
		// is absent. Otherwise, with lastUpdate = T, a fetch happens once the clock passes T +
		// 3,600,000 ms.
		if (lastUpdate == 0 || lastUpdate + COMPONENT_UPDATE_INTERVAL < System.currentTimeMillis()) {
			// Get the new component
			Cms.instance().componentService().getComponent(getComponentId(), componentCb, false, false);
		} else {
			String serialized = App.prefs().get(PREF_COMPONENT, "");
			// A missing or empty stored copy leaves the header untouched until the next network
			// fetch.
			if (!TextUtils.isEmpty(serialized)) {
				Component cached = App.deserialize(serialized, Component.class);
				processComponent(cached);
			}
		}
	}

	private Callback<Component> componentCb = new Callback<Component>() {
		public void onResult(Component m) {
			// A rejected component leaves the stored copy and timestamp unchanged, so the next
			// fetchComponent call queries the service again.
			if (!checkComponent(m)) return;

			App.prefs().set(PREF_UPDATE, System.currentTimeMillis());
			App.prefs().set(PREF_COMPONENT, App.serialize(m));

			processComponent(m);
		}

		public void onError(Throwable e) {}
	};

	private void processComponent(Component m) {
		ArrayList<ComponentItem> items = m.getItems();
		if (items == null || items.isEmpty()) return;

		for (ComponentItem item : items) {
			// Each item named "header" is handled. When the subclass declines to display it, the
			// whole view is hidden rather than just the banner.
			if (item.getName().equals(HEADER_ITEM_NAME)) {
				if (checkIfHeaderShouldDisplay(item)) {
					showPartnershipBanner(item);
				} else {
					CitypressHeader.this.setVisibility(View.GONE);
				}
			}
		}
	}
}
