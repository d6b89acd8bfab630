/*
 * Provides a support DialogFragment base that keeps its arguments as a builder object, chooses a
 * layout, injects views and services, and passes each lifecycle callback to registered UiLifecycle
 * listeners. Each listener call is wrapped so that one failure is logged and the rest still run.
 * onCreate rebuilds the builder from saved state or arguments, and onSaveInstanceState writes it
 * back along with the hidden flag. A one-shot show event is raised from the visibility and menu
 * hints once the view exists, deferred until then, and re-armed on pause. The nested Builder
 * stores values, including JSON data with a class-name manifest, in a Bundle and creates the
 * fragment class that encloses it.
 */
package com.miritix.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import app.StringUtils;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.InjectionUtils;
import com.miritix.Layout;
import com.miritix.ReflectionUtils;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Fragment extends DialogFragment implements ActivityResultListener, UiLifecycleController {

	public static final String KEY_STATE = "$state";

	private static final String KEY_ARGS = "args";
	private static final String KEY_FAG_NAME = "fragmentName";
	/**
	 * onSaveInstanceState writes this key and onCreate reads it, so a fragment that was hidden is
	 * hidden again after it is recreated.
	 */
	public static final String SK_IS_HIDDEN = "isHidden";

	/**
	 * Becomes true only inside onCreateDialog, after the dialog view is inflated, so later
	 * onCreateView calls return null.
	 */
	private boolean dialog;

	private DialogProxy dialogProxy = null;

	private BaseBuilder args = null;

	/**
	 * A value of 0 means unset, because getLayout only uses a value greater than zero.
	 */
	private int layoutId;
	/**
	 * createArgs calls this class's (Bundle) constructor, and the result must be a Builder.
	 */
	private Class<?> builderClass = Builder.class;

	/**
	 * Set once onShow has run, and cleared again in onPause.
	 */
	boolean firedOnShowEvent;

	/**
	 * True when a show was requested before the view existed; onViewCreated then replays it.
	 */
	boolean pendingOnShowEvent;

	private LayoutInflater inflater;

	DynamicObject data = null;

	public DynamicObject getData() {
		// Built lazily from getArguments(), not from the args restored in onCreate, and cached
		// after the first call.
		return (data == null) ? data = new Builder<Fragment>(getArguments()).data() : data;
	}

	protected boolean isViewCreated;

	public Fragment() {

	}

	ArrayList<UiLifecycle> lifecycleListeners = new ArrayList<UiLifecycle>();

	public static interface DialogProxy {
		Dialog createDialog(Fragment activity, View view, Bundle savedInstanceState);
	}

	public void setDialogProxy(DialogProxy dialogProxy) {
		this.dialogProxy = dialogProxy;
	}

	public DialogProxy getDialogProxy() {
		return dialogProxy;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The view is inflated here through this class's own onCreateView, while dialog is still
		// false, with no container.
		View view = onCreateView(getInflater(), null, savedInstanceState);
		// Set after inflation so the framework's later onCreateView call returns null rather than
		// a second view.
		dialog = true;
		// Runs injection, afterViewCreated and any pending show on the dialog's view.
		onViewCreated(view, savedInstanceState);
		// A proxy, when set, replaces buildDialog entirely.
		if (dialogProxy != null)
			return dialogProxy.createDialog(this, view, savedInstanceState);
		return buildDialog(view);
	}

	protected Dialog buildDialog(View view) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setView(view);
		return dialog.create();
	}

	public Activity activity() {
		return (Activity) getActivity();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		App.log().debug(this, "startActivityForResult %s %s", requestCode, intent);
		getActivity().startActivityForResult(intent, requestCode);
	}

	/**
	 * Forwards the result to every child fragment that listens for activity results.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		App.log().debug(this, "onActivityResult reg:%s res:%s data:%s", requestCode, resultCode, intent);
		if (getChildFragmentManager() != null) {
			if (getChildFragmentManager().getFragments() != null)
				for (android.support.v4.app.Fragment fr : getChildFragmentManager().getFragments()) {
					if (fr instanceof ActivityResultListener) {
						((ActivityResultListener) fr).onActivityResult(requestCode, resultCode, intent);
					}
				}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public <T> T getParent(Class<T> c) {
		// Walks the parent fragments nearest first, then tries the activity, and returns null when
		// nothing matches c.
		android.support.v4.app.Fragment pFrag = getParentFragment();
		while (pFrag != null) {
			if (ReflectionUtils.instanceOf(pFrag, c)) {
				return (T) pFrag;
			}
			pFrag = pFrag.getParentFragment();
		}
		if (ReflectionUtils.instanceOf(getActivity(), c))
			return (T) getActivity();
		return null;
	}

	public void setFragment(int id, Fragment f) {
		FragmentTransaction trans = getChildFragmentManager().beginTransaction();
		trans.replace(id, f);
		trans.commit();
	}

	@SuppressLint("InlinedApi")
	public void pushFragment(int id, Fragment f) {
		FragmentTransaction trans = getChildFragmentManager().beginTransaction();
		// The slide animation is applied only from API 11 on; the back-stack entry lets
		// popFragment undo this replace.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			trans.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		trans.replace(id, f).addToBackStack(null).commit();
	}

	public void popFragment() {
		FragmentManager chFragManager = getChildFragmentManager();
		// Does nothing when the back stack is empty; anything thrown by the immediate pop is
		// printed and swallowed.
		if (chFragManager.getBackStackEntryCount() > 0) {
			App.log().debug(this, "popping backstack");
			try {
				chFragManager.popBackStackImmediate();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public void debug(String string, Object... args) {
		App.log().debug(this, string, args);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		App.log().debug(this, "onCreateOptionsMenu");
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		App.log().debug(this, "onPrepareOptionsMenu: visibile: %s", getUserVisibleHint());
		super.onPrepareOptionsMenu(menu);
	}

	public LayoutInflater getInflater() {
		// Created from the activity on first use and cached, so the first call needs an attached
		// activity.
		if (inflater == null)
			inflater = LayoutInflater.from(getActivity());
		return inflater;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		debug("onactivity created");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// In dialog mode the view was already built in onCreateDialog.
		if (dialog)
			return null;

		int layout = getLayout();
		// -1 means getLayout found no layout; super then supplies the view.
		if (layout != -1)
			return inflater.inflate(layout, null);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private int getLayout() {
		if (layoutId > 0)
			return layoutId;
		if (args() instanceof Builder) {
			String layStr = ((Builder) args()).getLayout();
			if (StringUtils.isNotEmpty(layStr)) {
				int res = App.resByName("layout", layStr);
				if (res > 0)
					return res;
			}
		}
		Layout annotation = InjectionUtils.getAnnotation(getClass(), Layout.class, Fragment.class);
		if (annotation != null)
			return InjectionUtils.getLayoutId(annotation);
		return -1;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		try {
			debug("onViewCreated");
			super.onViewCreated(view, savedInstanceState);
			// Injection runs before isViewCreated is set, and afterViewCreated runs after it, so
			// subclass code sees injected views.
			InjectionUtils.injectFragment(this, view);
			isViewCreated = true;
			afterViewCreated(view);
			// Replays a show that was requested before the view existed, but only if the fragment
			// is visible to the user.
			if (pendingOnShowEvent && getUserVisibleHint())
				fireOnShowEvent();
		} catch (Throwable t) {
			// Errors from injection or afterViewCreated are logged and never reach the framework.
			App.log().error(this, t);
		}
	}

	@Override
	public void onDestroyView() {
		debug("onDestroyView");
		super.onDestroyView();
		// With this flag false, fireOnShowEvent defers until a view is created again.
		isViewCreated = false;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		debug("onHiddenChanged %s", hidden);
		// The options menu is refreshed only when this fragment contributes one.
		if (hasOptionsMenu())
			getActivity().supportInvalidateOptionsMenu();

		try {
			if (getChildFragmentManager() != null) {
				if (getChildFragmentManager().getFragments() != null)
					for (android.support.v4.app.Fragment fr : getChildFragmentManager().getFragments()) {
						if (fr != null)
							fr.onHiddenChanged(hidden);
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (UiLifecycle l : lifecycleListeners) {
			try {
				// Listeners receive visibility, the inverse of hidden.
				l.onVisibilityChanged(this, !hidden);
			} catch (Exception e) {
				App.log().error(this, e);
			}
		}

	}

	/**
	 * Hook for subclasses; it runs after view injection and after isViewCreated is set.
	 */
	public void afterViewCreated(View view) {
		debug("afterViewCreated");
	}

	public boolean isViewCreated() {
		return isViewCreated;
	}

	@Override
	public void onAttach(android.app.Activity activity) {
		debug("onattach");
		super.onAttach(activity);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		debug("onCancel");
		super.onCancel(dialog);
	}

	/**
	 * Overrides {@link DialogFragment#onDestroy()} invoked when Fragment is being destroyed.
	 * 
	 * User-defined. Fragment is being destroyed.
	 */
	@Override
	public void onDestroy() {
		debug("onDestroy");
		super.onDestroy();
		for (UiLifecycle l : lifecycleListeners) {
			try {
				l.onDestroy(this);
			} catch (Exception e) {
				App.log().error(this, e);
			}
		}
	}

	@Override
	public void onDetach() {
		debug("onDetach");
		super.onDetach();
	}

	@Override
	public void onLowMemory() {
		debug("onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onStop() {
		debug("onStop");
		super.onStop();
		for (UiLifecycle l : lifecycleListeners) {
			try {
				l.onStop(this);
			} catch (Exception e) {
				App.log().error(this, e);
			}
		}
	}

	/**
	 * Overrides {@link DialogFragment#onCreate(Bundle)} invoked when Fragment is being created. The
	 * Fragment is initialized from the given Bundle.
	 * 
	 * User-defined. Fragment is being created.
	 * 
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		debug("onCreate");
		super.onCreate(savedInstanceState);

		InjectionUtils.injectServices(this, App.instance(), DialogFragment.class);

		// The args source is the KEY_ARGS bundle from saved state if present, else the whole saved
		// state, else getArguments(), else an empty Bundle. onSaveInstanceState merges args flat
		// into the state, so a restore usually takes the whole-state branch.
		Bundle b = getArguments();

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_ARGS)) {
				b = savedInstanceState.getBundle(KEY_ARGS);
			}
			else
				b = savedInstanceState;
		}

		setArgs(b != null ? b : new Bundle());
		// Listeners are notified only after args is set, so they can read it.
		for (UiLifecycle l : lifecycleListeners) {
			try {
				l.onCreate(this);
			} catch (Exception e) {
				App.log().error(this, e);
			}
		}
		if (savedInstanceState != null) {
			boolean hidden = savedInstanceState.getBoolean(SK_IS_HIDDEN, false);
			// The hidden state is reapplied through a new transaction on the parent manager.
			if (hidden)
				getFragmentManager().beginTransaction().hide(this).commit();
		}
	}

	public BaseBuilder getArgs() {
		return args;
	}

	public BaseBuilder args() {
		return getArgs();
	}

	protected BaseBuilder createArgs(Bundle args) {
		try {
			// Any failure, including a builder class that lacks a (Bundle) constructor or is not a
			// Builder, falls back to a plain Builder.
			return (Builder) getBuilderClass().getConstructor(Bundle.class).newInstance(args);
		} catch (Exception e) {
			return new Builder(args);
		}
	}

	public void setArgs(Bundle args) {
		this.args = createArgs(args);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		debug("onSaveInstanceState");
		// Needs args, which is set in onCreate. The hidden flag is written last, so it overrides
		// an arg stored under the same key.
		bundle.putAll(getArgs().bundle());
		for (UiLifecycle l : lifecycleListeners) {
			try {
				l.onSaveState(this);
			} catch (Exception e) {
				App.log().error(this, e);
			}
		}
		bundle.putBoolean(SK_IS_HIDDEN, isHidden());
	}

	/**
	 * Overrides {@link DialogFragment#onStart()} invoked when Fragment is being started.
	 * 
	 * User-defined. Fragment is being started.
	 */
	@Override
	public void onStart() {
		debug("onStart");
		super.onStart();
		for (UiLifecycle l : lifecycleListeners) {
			try {
				l.onStart(this);
			} catch (Exception e) {
				App.log().error(this, e);
			}
		}
	}

	public void log(String string, Object... args) {
		App.log().debug(this, string, args);
	}

	/**
	 * Overrides {@link DialogFragment#onResume()} invoked when Fragment is being resumed. The Fragment is
	 * active.
	 * 
	 * User-defined. Fragment is being resumed.
	 */
	@Override
	public void onResume() {
		debug("onResume");
		super.onResume();
		for (UiLifecycle l : lifecycleListeners) {
			try {
				l.onResume(this);
			} catch (Exception e) {
				App.log().error(this, e);
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		App.log().debug(this, "setUserVisibleHint(isVisibleToUser:%s)", isVisibleToUser);
		// Only a change to visible can fire the show event; a change to hidden does nothing here.
		if (isVisibleToUser) {
			fireOnShowEvent();
		}
	}

	public static class Builder<T extends Fragment> extends BaseBuilder {

		private static final String KEY_DATA = "data_";
		private static final String KEY_DATA_MANIFEST = "data_manifest";
		private static final String KEY_SHOW_DIALOG = "showAsDialog";
		private static final String KEY_LAYOUT = "layout";
		/**
		 * Jackson type for the manifest, a HashMap from data key to class name.
		 */
		final static JavaType manifestClass = TypeFactory.defaultInstance().constructMapType(HashMap.class,
				String.class, String.class);
		/**
		 * Cache that data() fills; data(key, value) updates it only once it exists.
		 */
		DynamicMap data;

		public Builder(Bundle args) {
			super(args);
		}

		public Builder() {
		}

		@Deprecated
		public Bundle buildBundle() {
			return bundle;
		}

		public String fragName() {
			return getString(KEY_FAG_NAME);
		}

		/**
		 * Stores the object as JSON and records its class name in the manifest so it can be restored.
		 */
		public Builder<T> data(String key, Object data) {
			// The value is stored as JSON under "data_" plus key, and its runtime class name is
			// recorded in the manifest. For example, data("user", u) writes "data_user", and the
			// manifest then maps "user" to u's class name. The value must be non-null, because its
			// class is read.
			String json = App.serialize(data);
			bundle.putString(KEY_DATA + key, json);
			Map<String, String> mf = bundle.containsKey(KEY_DATA_MANIFEST) ? (Map<String, String>) App.deserialize(
					bundle.getString(KEY_DATA_MANIFEST), manifestClass) : new HashMap<String, String>();
			mf.put(key, data.getClass().getName());
			bundle.putString(KEY_DATA_MANIFEST, App.serialize(mf));
			// Keeps an already built cache in step with the bundle.
			if (this.data != null)
				this.data.put(key, data);
			return this;
		}

		public DynamicObject data() {
			// Built only once. It stays empty when there is no manifest, and manifest entries
			// whose class cannot be loaded are printed and skipped.
			if (this.data == null) {
				this.data = new DynamicMap();
				if (!bundle.containsKey(KEY_DATA_MANIFEST))
					return this.data;
				App.log().debug(this, bundle.getString(KEY_DATA_MANIFEST));
				Map<String, String> deserialize = (Map<String, String>) App.deserialize(
						bundle.getString(KEY_DATA_MANIFEST), manifestClass);
				for (Map.Entry<String, String> entry : deserialize.entrySet()) {
					try {
						App.log().debug(this, "%s %s", entry.getValue(), Class.forName(entry.getValue()));
						App.log().debug(this, bundle.getString(KEY_DATA + entry.getKey()));
						this.data.put(
								entry.getKey(),
								App.deserialize(bundle.getString(KEY_DATA + entry.getKey()),
										Class.forName(entry.getValue())));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
				return this.data;
			}
			return this.data;
		}

		public Builder<T> fragName(String name) {
			bundle.putString(KEY_FAG_NAME, name);
			return this;
		}

		public Builder<T> put(String key, Serializable value) {
			bundle.putSerializable(key, value);
			return this;
		}

		public Builder<T> put(String key, String value) {
			bundle.putString(key, value);
			return this;
		}

		public Builder<T> put(String key, int value) {
			bundle.putInt(key, value);
			return this;
		}

		public Builder<T> put(String key, Object value) {
			// Stored as a JSON string; read it back with getObject or getList.
			bundle.putString(key, App.serialize(value));
			return this;
		}

		public String getString(String key) {
			// A missing key yields an empty string.
			return getString(key, "");
		}

		public String getString(String key, String defValue) {
			String str = bundle.getString(key);
			return str == null ? defValue : str;
		}

		public <TObj> TObj getObject(String key, Class<TObj> clazz) {
			return App.deserialize(bundle.getString(key), clazz);
		}

		public <TObj> ArrayList<TObj> getList(String key, Class<TObj> clazz) {
			return (ArrayList<TObj>) App.deserialize(bundle.getString(key),
					TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, clazz));
		}

		/** Instantiates the fragment class enclosing this builder and hands it the bundle. */
		public T build() {
			T inst;
			try {
				// Requires a no-arg constructor on the class that encloses the runtime builder
				// class; any failure is rethrown as a RuntimeException.
				inst = (T) getClass().getEnclosingClass().newInstance();
				inst.setArguments(bundle);
				return inst;
			} catch (Throwable e) {
				throw new RuntimeException(e);
			}
		}

		public boolean has(String key) {
			return bundle.containsKey(key);
		}

		public String getLayout() {
			return bundle.getString(KEY_LAYOUT, "");
		}

		public Builder setLayout(String string) {
			bundle.putString(KEY_LAYOUT, string);
			return this;
		}
	}

	public void onShow() {
		App.log().debug(this, getName() + ".show");
		// The event name is getName() followed by ".show".
		App.events().trigger(getName() + ".show", this);
	}

	public String getName() {
		// Uses the fragmentName argument when present, otherwise the class name.
		return getArguments() != null && getArguments().containsKey(KEY_FAG_NAME) ? getArguments().getString(
				KEY_FAG_NAME) : this.getClass().getName();
	}

	/** Overrides {@link DialogFragment#setMenuVisibility(boolean)} called when Fragment is hidden/shown. */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		App.log().debug(this, "setMenuVisibility(menuVisible:%s)", menuVisible);
		if (menuVisible) {
			fireOnShowEvent();
		}
	}

	/**
	 * Fires onShow at most once per resume, and only after the view exists (a request made earlier
	 * is deferred until then); onPause clears the flag.
	 */
	protected void fireOnShowEvent() {
		// For example, if setUserVisibleHint(true) comes before the view exists, pending becomes
		// true and nothing fires. onViewCreated later sees pending and the visible hint, calls
		// this again, and onShow runs once.
		pendingOnShowEvent = !isViewCreated;
		if (!firedOnShowEvent && isViewCreated && isOnShowEventReady()) {
			firedOnShowEvent = true;
			try {
				this.onShow();
			} catch (Exception e) {
				App.log().error(this, e);
			}
		}
	}

	/**
	 * Subclasses can return false to hold back the show event.
	 */
	public boolean isOnShowEventReady() {
		return true;
	}

	@Override
	public void onPause() {
		debug("onPause");
		super.onPause();
		// Re-arms the show event for the next resume.
		firedOnShowEvent = false;
		for (UiLifecycle l : lifecycleListeners) {
			try {
				l.onPause(this);
			} catch (Exception e) {
				App.log().error(this, e);
			}
		}
	}

	public Class<?> getBuilderClass() {
		return builderClass;
	}

	public void setBuilderClass(Class<?> builderClass) {
		this.builderClass = builderClass;
	}

	@Override
	public void addLifecycleListener(UiLifecycle listener) {
		// ArrayList allows duplicates, so a listener added twice gets each callback twice.
		lifecycleListeners.add(listener);
	}

	@Override
	public boolean removeLifecycleListener(UiLifecycle listener) {
		// Removes only the first equal entry and reports whether one was found.
		return lifecycleListeners.remove(listener);
	}

}
