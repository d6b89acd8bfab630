package com.lanviro.ugc;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import app.Callback;

import com.miritix.Ui;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.rest.Request;
import com.miritix.security.MarshMallowPermission;
import com.miritix.services.EntityList;
import com.miritix.services.Picture;
import com.miritix.services.UGCService;
import com.miritix.services.UgcUserProfileService;

/**
 * Entry point of the reader photos feature: binds the UGC services, takes or picks a photo and
 * hands the chosen file to the caption dialog, which queues the upload.
 */
public class UgcApi {
    public static final int REQUEST_TAKE_PHOTO = 0x5501;
    public static final int REQUEST_PICK_PHOTO = 0x5502;
    private static final int PAGE_SIZE = 20;

    static UGCService ugcService;
    static UgcUserProfileService profileService;

    /**
     * Where the camera app was told to write the photo; the camera result carries no path.
     */
    private static String cameraFile;
    /**
     * The action (take or pick) waiting for a permission answer, 0 when none.
     */
    private static int pendingRequest;

    /**
     * Must run before getPhotos or getUserPhotos, because the service fields are set only here.
     */
    public static void init() {
        ugcService = Cms.instance().svc("UGC.svc", UGCService.class);
        profileService = Cms.instance().svc("UGCUserProfile.svc", UgcUserProfileService.class);
    }

    public void getPhotos(String siteName, int page, Callback<EntityList<Picture>> cb) {
        // Pages hold PAGE_SIZE (20) pictures each.
        ugcService.GetLatestPictures(siteName, page, PAGE_SIZE, new Request<EntityList<Picture>>(cb));
    }

    public void getUserPhotos(String siteName, String userId, int page, Callback<EntityList<Picture>> cb) {
        ugcService.GetUserPictures(siteName, userId, page, PAGE_SIZE, new Request<EntityList<Picture>>(cb));
    }

    /**
     * Needs the camera and storage permissions; when one is missing it is asked for and the
     * photo is taken once it is granted.
     */
    public static void takePhoto(Activity activity) {
        MarshMallowPermission permission = new MarshMallowPermission(activity);
        // Set before the checks, so a permission answer can resume the photo. It is cleared once
        // nothing is missing.
        pendingRequest = REQUEST_TAKE_PHOTO;
        // Only one permission is requested at a time. The camera is asked for first, then storage
        // once the camera is granted.
        if (!permission.checkPermissionForCamera()) {
            permission.requestPermissionForCamera();
            return;
        }
        if (!permission.checkPermissionForExternalStorage()) {
            permission.requestPermissionForExternalStorage();
            return;
        }
        pendingRequest = 0;
        try {
            // The returned path is kept for onActivityResult, since the camera result carries
            // none.
            cameraFile = PhotoUtils.takePicture(activity, REQUEST_TAKE_PHOTO);
        } catch (Exception e) {
            App.log().error(UgcApi.class, e);
            // Failing to open the camera only shows a toast. Nothing is thrown to the caller.
            Ui.toast("failed to open the camera");
        }
    }

    public static void pickPhoto(Activity activity) {
        MarshMallowPermission permission = new MarshMallowPermission(activity);
        // Picking only needs read access to storage.
        if (!permission.checkPermissionForReadExternalStorage()) {
            pendingRequest = REQUEST_PICK_PHOTO;
            permission.requestPermissionForReadExternalStorage();
            return;
        }
        pendingRequest = 0;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Answers to other request codes belong to other features and are left alone.
        if (requestCode != MarshMallowPermission.CAMERA_PERMISSION_REQUEST_CODE
                && requestCode != MarshMallowPermission.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE
                && requestCode != MarshMallowPermission.EXTERNAL_STORAGE_READ_PERMISSION_REQUEST_CODE) {
            return;
        }
        int pending = pendingRequest;
        // Cleared before the retry. The retry sets it again if another permission is still
        // missing.
        pendingRequest = 0;
        // Only the first result is checked. A denial drops the pending action without retrying.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Asks again, which goes on to the next missing permission or to the photo itself.
        if (pending == REQUEST_TAKE_PHOTO) {
            takePhoto(activity);
        } else if (pending == REQUEST_PICK_PHOTO) {
            pickPhoto(activity);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_TAKE_PHOTO && requestCode != REQUEST_PICK_PHOTO) {
            return;
        }
        // Cancelled captures and picks are ignored without a message.
        if (resultCode != android.app.Activity.RESULT_OK) {
            return;
        }
        String file;
        if (requestCode == REQUEST_TAKE_PHOTO) {
            file = cameraFile;
            PhotoUtils.reloadGallery();
        } else {
            // A pick without result data yields no file.
            file = data == null ? null : PhotoUtils.getPathImageChooserIntentResponse(activity, data, null);
        }
        if (file == null) {
            Ui.toast("failed to load photo");
            return;
        }
        // The caption dialog takes over from here, keyed by the tag "ugc_caption".
        new UgcImageCaptionDialog.Builder()
                .imageFile(file)
                .build()
                .show(activity.getSupportFragmentManager(), "ugc_caption");
    }
}
