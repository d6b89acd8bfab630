package com.miritix.ui.nav;

/**
 * Can be used for intercepting a back request, e.g. on routes/views that handle back themselves.
 */
public interface NavigateBackInterceptor {
    /**
     * Returns true when the back request was handled and normal back navigation must not happen.
     */
    public boolean interceptBack(NavigationController controller);
}
