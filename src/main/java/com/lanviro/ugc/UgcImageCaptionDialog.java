/*
 * Dialog where the user previews a picture and types a caption before queuing it for upload. At
 * view creation, the path or URL from the Builder becomes an UgcImageUploadJob, and the job
 * decides whether the preview loads remotely through the app's image loader or as a local
 * thumbnail. Submit puts the caption on that same job, hands it to BackgroundJobService, dismisses
 * the dialog and shows the upload-added dialog. In modal mode the dialog cannot be cancelled.
 */
package com.lanviro.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.CmsApp;
import com.miritix.ui.articles.ViewBinder;
import com.squareup.picasso.Callback;

@Layout(name = "ugc_caption_dialog")
public class UgcImageCaptionDialog extends Fragment {

	public static class Builder extends Fragment.Builder<UgcImageCaptionDialog>{
		private static final String KEY_MODAL = "modal";
		private static final String KEY_FILE = "file";

		public Builder() {
			super();
		}

		public Builder(Bundle bundle) {
			super(bundle);
		}

		public boolean isModal() {
			return bundle.getBoolean(KEY_MODAL);
		}

		public Builder isModal(boolean value) {
			bundle.putBoolean(KEY_MODAL, value);
			return this;
		}

		public Builder imageFile(String value) {
			bundle.putString(KEY_FILE, value);
			return this;
		}

		public String imageFile() {
			return bundle.getString(KEY_FILE);
		}

	}

	@InjectView
	TextView caption;

	@InjectView
	ImageView photo;

	@InjectView
	View photoProgress;

	/**
	 * Created once per view in afterViewCreated and reused by onSubmit, so the caption lands on
	 * the same job that produced the preview.
	 */
	private UgcImageUploadJob job;

	private String file;

	@Override
	public Class<?> getBuilderClass() {
		return Builder.class;
	}

	@Override
	public Builder getArgs() {
		return (Builder) super.getArgs();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With isModal true, back presses and outside taps do not dismiss; only Cancel or a
		// successful Submit closes it.
		setCancelable(!getArgs().isModal());
	}

	@Override
	public void onResume() {
		super.onResume();

		//open keyboard
		try {
			// Any failure in this block is ignored, so opening the keyboard is best effort.
			InputMethodManager keyboard =  (InputMethodManager) getActivity().getSystemService (Context.INPUT_METHOD_SERVICE);
			keyboard.showSoftInput(caption,InputMethodManager.SHOW_FORCED);

			caption.requestFocus();
			// Besides the focus request, a synthetic tap goes to the field: a down and then an up
			// at its origin. Each event is recycled after dispatch because obtain takes it from a
			// shared pool.
			MotionEvent me1 = MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(),MotionEvent.ACTION_DOWN,0,0,0);
			caption.dispatchTouchEvent(me1);
			me1.recycle();
			MotionEvent me2 = MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(),MotionEvent.ACTION_UP,0,0,0);
			caption.dispatchTouchEvent(me2);
			me2.recycle();
		}catch(Exception e){}
	}

	@Override
	public void afterViewCreated(View view) {
		super.afterViewCreated(view);

		file = getArgs().imageFile();
		job = new UgcImageUploadJob(file);
		
		new ViewBinder(view)
				.onClick(R.id.dlgSubmit, onSubmit)
				.onClick(R.id.dlgCancel, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissAllowingStateLoss();
					}
				});

		if(job.isRemoteFile()) {
			CmsApp.imageLoader(getActivity())
					.load(file)
					.into(photo, new com.squareup.picasso.Callback() {
						@Override
						public void onSuccess() {
							photoProgress.setVisibility(View.GONE);
						}

						@Override
						public void onError() {
							// The image loader supplies no error, so fail gets null and only shows
							// the toast.
							fail(null);
						}
					});
		}
		else {
			try {
				job.loadThumbnail(new app.Callback<Bitmap>() {
					@Override
					public void onResult(Bitmap result) {
						photo.setImageBitmap(result);
						photoProgress.setVisibility(View.GONE);
					}

					@Override
					public void onError(Throwable error) {
						fail(error);
					}
				});
			} catch(Exception e) {
				fail(e);
			}
		}
	}

	/**
	 * Only a toast and a log: the progress view stays visible and the dialog stays open, so
	 * submitting is still possible.
	 */
	private void fail(Throwable e) {
		Ui.toast("failed to load thumbnail");
		if(e != null) {
			App.log().error(this, e);
		}
	}

	/**
	 * If setCaption or addJob throws, the error is logged and toasted and the dialog stays open
	 * for another try. On success it dismisses with state loss allowed, then shows the
	 * confirmation.
	 */
	View.OnClickListener onSubmit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				job.setCaption(caption.getText().toString());
				BackgroundJobService.addJob(getActivity(), job);
				dismissAllowingStateLoss();
				new UgcUploadAddedDialog().show(getFragmentManager(), "ugc_upload_added");

			} catch (Exception e) {
				App.log().error(UgcImageCaptionDialog.this, e);
				Ui.toast("failed to upload image");
			}
		}
	};
}
