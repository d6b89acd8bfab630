/*
 * Drives the reader photo section under Robolectric with native graphics, so real JPEG bytes can
 * be written. start() grants read permission, routes bindService for BackgroundJobService to that
 * service's own binder, signs a reader in through Rap and opens MainActivity. The helpers find a
 * tab fragment inside UgcPhotoTabsFragment, wait for it to load, and pass a picked or captured
 * image through the caption dialog. The tests check what the content server records and what the
 * tabs and progress header then show.
 */
package com.lanviro.ugc;

import static com.lanviro.ui.core.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.lanviro.ui.core.LaunchNews24App;
import com.lanviro.ui.core.MainActivity;
import com.miritix.ui.Rap;
import com.miritix.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UgcPhotosTest {
    private MainActivity main;

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // bindService hands out the upload service's binder, as the system does for a bound service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundJobService.class),
                Robolectric.buildService(BackgroundJobService.class).create().get().onBind(null));
        // Signs the reader in before MainActivity is built, with an empty success callback; the
        // user id given here is what the upload must carry as rapUserId.
        Rap.authenticate(Session.openActiveSessionWithAccessToken(app,
                AccessToken.createFromExistingAccessToken("token-7", null, null, null, null), null), "reader-7", "Reader", new Ui.Callback<Rap.RapUser>(app) {
            @Override
            public void success(Rap.RapUser result) {
            }
        });
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the first fragment of type cls that has a view and sits in a UgcPhotoTabsFragment's
     * child manager, or null if none exists yet. The null checks cover a manager whose
     * getFragments() returns null.
     */
    private <T extends Fragment> T tab(Class<T> cls) {
        if (main.getSupportFragmentManager().getFragments() == null) {
            return null;
        }
        for (Fragment tabs : main.getSupportFragmentManager().getFragments()) {
            if (tabs instanceof UgcPhotoTabsFragment && tabs.getChildFragmentManager().getFragments() != null) {
                for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
                    if (cls.isInstance(f) && f.getView() != null) {
                        return cls.cast(f);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Polls until the tab exists and its loading flag is false, then returns its list's row count.
     * Calling tab() anew on each poll picks up a fragment that was recreated while waiting.
     */
    private int shown(final Class<? extends UgcBasePhotosFrag> cls) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tab(cls) != null && !tab(cls).loading;
            }
        });
        return tab(cls).list.getAdapter().getCount();
    }

    /** Opens the photos route, picks an image from the gallery and submits it with a caption. */
    private void pickAndUpload(File image) throws Exception {
        main.navigateTo("ugcPhotos");
        // Both tabs start empty, so any later count of 1 can only come from this test's upload.
        assertEquals(0, shown(UgcLatestPhotosFrag.class));
        assertEquals(0, shown(UgcMyPhotosFrag.class));

        tab(UgcMyPhotosFrag.class).getView().findViewById(R.id.pickPhoto).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // The pick result carries only the file's Uri as its data, as a gallery pick returns.
        submit(pick, new Intent().setData(Uri.fromFile(image)));
    }

    /** Returns the started activity's result and submits the photo that it gives with a caption. */
    private void submit(ShadowActivity.IntentForResult started, Intent result) throws Exception {
        // Delivers RESULT_OK to the activity as the gallery or camera would. The wait then polls
        // for the caption dialog by its tag, ugc_caption.
        shadowOf(main).receiveResult(started.intent, android.app.Activity.RESULT_OK, result);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentByTag("ugc_caption") != null;
            }
        });
        UgcImageCaptionDialog dialog = (UgcImageCaptionDialog) main.getSupportFragmentManager().findFragmentByTag("ugc_caption");
        dialog.caption.setText("Sunset over the bay");
        dialog.getDialog().findViewById(R.id.dlgSubmit).performClick();
    }

    @Test
    public void pickedPhotoIsUploadedAndListedUnderLatestAndMine() throws Exception {
        // Writes a real 64x48 JPEG so the upload has image bytes; the refused-upload test relies
        // on the opposite, an empty file.
        File image = File.createTempFile("photo", ".jpg");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        pickAndUpload(image);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return LaunchNews24App.server().uploads().size() == 1;
            }
        });
        assertEquals("Sunset over the bay", LaunchNews24App.server().uploads().get(0).path("caption").asText());
        assertEquals("reader-7", LaunchNews24App.server().uploads().get(0).path("rapUserId").asText());

        // Leaving the route and coming back makes both tabs load again, so the counts below
        // reflect what the server now lists.
        main.navigateTo("news24");
        main.navigateTo("ugcPhotos");
        assertEquals(1, shown(UgcLatestPhotosFrag.class));
        assertEquals(1, shown(UgcMyPhotosFrag.class));
    }

    @Test
    public void photoTakenWithTheCameraIsUploadedWithItsCaption() throws Exception {
        // Taking a photo needs CAMERA and WRITE_EXTERNAL_STORAGE on top of the read permission
        // granted in start().
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.navigateTo("ugcPhotos");
        // Waits for the tab to load so its takePhoto view exists before the click.
        shown(UgcMyPhotosFrag.class);
        tab(UgcMyPhotosFrag.class).getView().findViewById(R.id.takePhoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // the camera's part: it writes the photo to the address that it was given
        OutputStream out = main.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The camera returns an empty intent: the image is already at the EXTRA_OUTPUT address, so
        // the app has to read it from there rather than from the result's data.
        submit(camera, new Intent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return LaunchNews24App.server().uploads().size() == 1;
            }
        });
        assertEquals("Sunset over the bay", LaunchNews24App.server().uploads().get(0).path("caption").asText());
    }

    @Test
    public void refusedUploadShowsTheFailure() throws Exception {
        // An empty file: the server refuses an upload without image bytes.
        pickAndUpload(File.createTempFile("empty", ".jpg"));
        // The progress header's title counts failures, so this exact text confirms that the single
        // attempt was refused.
        final TextView title = main.findViewById(R.id.ugcUploadProgress).findViewById(R.id.title);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "UPLOADING... (1 failed)".equals(title.getText().toString());
            }
        });
        // No upload was recorded, so the empty file was refused rather than stored.
        assertEquals(0, LaunchNews24App.server().uploads().size());
    }
}
