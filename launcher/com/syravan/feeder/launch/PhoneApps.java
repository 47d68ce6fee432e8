package com.syravan.feeder.launch;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's own apps that the app hands a picture job to, used as a person would with the picture
 * that the person names (the launcher's picture:FILE step): the camera takes it into EXTRA_OUTPUT,
 * the gallery hands back its Uri, and the crop screen cuts the picture it is given square and scales
 * it to outputX x outputY, handed back in "data" as return-data asks. Without a picture the person
 * backs out of the camera and the gallery. MediaStoreProvider is the phone's media store, as far as
 * these jobs need it.
 */
public final class PhoneApps {
	static final String CROP = "com.android.camera.action.CROP";

	private PhoneApps() {
	}

	/** What the phone's app hands back for request; null when request is for none of them. */
	static ActivityResult answer(Context context, Intent request, File picture) throws IOException {
		String action = String.valueOf(request.getAction());
		if (!action.equals(MediaStore.ACTION_IMAGE_CAPTURE) && !action.equals(Intent.ACTION_PICK) && !action.equals(CROP)) {
			return null;
		}
		ActivityResult backOut = new ActivityResult(Activity.RESULT_CANCELED, null);
		if (action.equals(CROP)) {
			Bitmap shown;
			try (InputStream in = context.getContentResolver().openInputStream(request.getData())) {
				shown = BitmapFactory.decodeStream(in);
			}
			if (shown == null) {
				return backOut;
			}
			int side = Math.min(shown.getWidth(), shown.getHeight());
			Bitmap square = Bitmap.createBitmap(shown, (shown.getWidth() - side) / 2, (shown.getHeight() - side) / 2, side, side);
			Bitmap cropped = Bitmap.createScaledBitmap(square, request.getIntExtra("outputX", side), request.getIntExtra("outputY", side), true);
			return new ActivityResult(Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		}
		if (picture == null) {
			return backOut;
		}
		if (action.equals(Intent.ACTION_PICK)) {
			return new ActivityResult(Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.scan(picture)));
		}
		try (OutputStream out = context.getContentResolver().openOutputStream(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			Files.copy(picture.toPath(), out);
		}
		return new ActivityResult(Activity.RESULT_OK, null);
	}

	/**
	 * The media store: a scan (MediaStore.scanFile, which Android runs for a camera intent's file
	 * output) gives a file its content Uri, content://media/external/images/media/ID, and the Uri
	 * opens the file. Registered at MediaStore.AUTHORITY.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		private static final List<File> FILES = new ArrayList<>();

		static synchronized Uri scan(File file) {
			if (!FILES.contains(file.getAbsoluteFile())) {
				FILES.add(file.getAbsoluteFile());
			}
			return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
					.appendPath(String.valueOf(FILES.indexOf(file.getAbsoluteFile()) + 1)).build();
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, scan(new File(arg)));
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			int id = Integer.parseInt(uri.getLastPathSegment());
			synchronized (MediaStoreProvider.class) {
				if (id < 1 || id > FILES.size()) {
					throw new FileNotFoundException(uri.toString());
				}
				return ParcelFileDescriptor.open(FILES.get(id - 1), ParcelFileDescriptor.parseMode(mode));
			}
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/*";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
