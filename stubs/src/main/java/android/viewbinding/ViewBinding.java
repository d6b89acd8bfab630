// Stand-in for android.viewbinding.ViewBinding (the viewbinding artifact, not served by Maven Central), which the
// served data-binding runtime's ViewDataBinding implements.
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
