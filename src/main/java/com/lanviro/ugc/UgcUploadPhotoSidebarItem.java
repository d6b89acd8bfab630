/*
 * A sidebar entry that opens the photo source dialog when tapped, and that never stays marked as
 * selected.
 */
package com.lanviro.ugc;

import android.view.View;
import android.widget.AdapterView;

import com.miritix.app.Activity;
import com.miritix.ui.Sidebar;

public class UgcUploadPhotoSidebarItem extends Sidebar.SimpleItem {
    @Override
    public void onClick(final View view, AdapterView<?> listADapter, Sidebar sidebar) {
        super.onClick(view, listADapter, sidebar);

        UgcPhotoSourceDialog dialog = new UgcPhotoSourceDialog();
        // Assumes the view's context is the app's Activity, so that its fragment manager can be
        // used.
        dialog.show(((Activity) view.getContext()).getSupportFragmentManager(),"ugcphotosource");
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
