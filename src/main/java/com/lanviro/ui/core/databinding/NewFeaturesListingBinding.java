/*
 * Holds one String and writes it into the root TextView, the layout's only bound view. setTitle
 * and invalidateAll set dirty bits and request a rebind; executeBindings clears the bits and
 * writes the text. The bits are changed under the object's lock, while mTitle itself is written
 * outside it.
 */
package com.lanviro.ui.core.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

/**
 * The binding of layout new_features_listing (as the data-binding compiler makes it): one feature
 * line, its text bound to the variable "title" (BR id 1).
 */
public class NewFeaturesListingBinding extends ViewDataBinding {

    private static final int BR_TITLE = 1;

    private final TextView mboundView0;
    private String mTitle;
    /**
     * Bit 0x1 marks a changed title and 0x2 a full rebind; the field starts as all ones, but the
     * constructor's invalidateAll sets it to 0x2.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public NewFeaturesListingBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (TextView) root;
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the title id is accepted; any other id returns false and changes nothing.
        if (variableId == BR_TITLE) {
            setTitle((String) variable);
            return true;
        }
        return false;
    }

    public void setTitle(String title) {
        this.mTitle = title;
        synchronized (this) {
            // ORed in, so a pending full rebind (0x2) is kept.
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so no field change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // All bits are cleared without checking which one was set: whatever was dirty, the
            // text is rewritten from mTitle, and a null title is passed on as it is.
            mDirtyFlags = 0;
        }
        mboundView0.setText(mTitle);
    }
}
