/*
 * A fragment that inflates whichever layout resource its builder arguments name, with no further
 * behavior.
 */
package com.lanviro.ui.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.app.Fragment;

public class PlaceholderFrag extends Fragment {

    @Override
    public Class<?> getBuilderClass() {
        return Builder.class;
    }


    @Override
    public Builder args() {
        return (Builder) super.args();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        // layout() returns -1 when the builder never set a layout, which is not a valid resource
        // id, so layout(int) must be called before the fragment is shown. attachToRoot is false
        // because the fragment's parent container adds the returned view itself.
        return inflater.inflate(args().layout(), parent, false);
    }


    public static class Builder extends Fragment.Builder<PlaceholderFrag> {
        private static final String KEY_LAYOUT = "layout";


        public Builder() {
        }


        public Builder(Bundle initialArgs) {
            super(initialArgs);
        }


        public int layout() {
            return bundle.getInt(KEY_LAYOUT, -1);
        }


        public Builder layout(int layout) {
            bundle.putInt(KEY_LAYOUT, layout);
            return this;
        }
    }
}
