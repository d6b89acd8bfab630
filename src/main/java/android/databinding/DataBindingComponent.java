package android.databinding;

/**
 * The app's binding component, as the data-binding compiler makes it: the app's only binding
 * adapter (com.miritix.ui.DataBindingUtil.setEntries) is static, so it has no getters.
 */
public interface DataBindingComponent {
}
