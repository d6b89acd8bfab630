/*
 * Maps a layout id and its root view's tag to a generated binding for new_features_listing, its
 * one layout, and maps a tag back to that layout id. It also turns a binding-resource index into
 * its name. Both tag lookups switch on the string's hash first and then confirm with equals, so a
 * different string that shares the hash still gets no match.
 */
package android.databinding;

import android.view.View;

import com.lanviro.ui.core.R;
import com.lanviro.ui.core.databinding.NewFeaturesListingBinding;

class DataBinderMapperImpl extends DataBinderMapper {

    public DataBinderMapperImpl() {
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.new_features_listing: {
                final Object tag = view.getTag();
                if(tag == null) {
                    throw new RuntimeException("view must have a tag");
                }
                // A view with this layout but any other tag, including one whose hash matches but
                // whose text differs, falls through to the IllegalArgumentException below.
                switch(tag.hashCode()) {
                    case -1613832905: {
                        if(tag.equals("layout/new_features_listing_0")) {
                            return new NewFeaturesListingBinding(component, view);
                        }
                    }
                }
                throw new IllegalArgumentException("The tag for new_features_listing is invalid. Received: " + tag);
            }
        }
        // Any other layout id gets null rather than an exception.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Multi-view roots are not mapped for any layout, so this always returns null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        final int code = tag.hashCode();
        switch(code) {
            case -1613832905: {
                if(tag.equals("layout/new_features_listing_0")) {
                    return R.layout.new_features_listing;
                }
            }
        }
        // 0 means no layout for both a null tag and an unknown tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        String tmpVal = null;
        int tmpBr = localId;
        // Indexes outside the table, negative or too large, give null rather than throwing; for
        // example 1 gives "title" and 2 gives null.
        if((tmpBr >= 0) && (tmpBr < InnerBrLookup.sKeys.length)) {
            tmpVal = InnerBrLookup.sKeys[tmpBr];
        }
        return tmpVal;
    }

    private static class InnerBrLookup {
        static String sKeys[] = {
            "_all",
            "title"
        };
    }
}
