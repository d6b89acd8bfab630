/*
 * Behaves like the photo source dialog, shown with the upload-added layout.
 */
package com.lanviro.ugc;

import com.miritix.Layout;

@Layout( name="ugc_upload_added")
public class UgcUploadAddedDialog extends UgcPhotoSourceDialog {
}
