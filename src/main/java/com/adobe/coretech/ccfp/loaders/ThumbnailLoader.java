/*
 * Loads a thumbnail for one image file on a background thread and delivers it to the
 * ThumbnailContext on the UI thread. The path is looked up in the MediaStore to get the image id
 * and orientation, and the MINI_KIND thumbnail is requested, with the file itself decoded when
 * none comes back. The bitmap is then scaled so its longer side meets the target size, rotated and
 * forced to ARGB_8888.
 */
package com.adobe.coretech.ccfp.loaders;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.adobe.coretech.ccfp.contexts.ThumbnailContext;

public class ThumbnailLoader extends AsyncTask<Void, Void, Bitmap>
{
	private ThumbnailContext context = null;
	private Context activityContext = null;
	private Bitmap loadedBitmap = null;
	
	private String path = null;

	public ThumbnailLoader(ThumbnailContext contextIn, String pathIn)
	{
		super();
		path = pathIn;
		this.context = contextIn;
		this.activityContext = contextIn.getActivity();
	}
	
	@Override
	protected Bitmap doInBackground(Void... voids)
	{
		Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION };
		String[] selectionArgs = { path };
		BitmapFactory.Options options;
		int id;
		int orientationColumnIndex;
		int orientation = 0;
		int idColumnIndex;
		int imageWidth;
		int imageHeight;
		Bitmap bmp = null;
		Cursor cursor = null;
		float scalePercent;
		Matrix matrix;
		
		try
		{
			options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// Selects the MediaStore row whose DATA column equals the path, which is passed as a
			// bound argument.
			cursor = activityContext.getContentResolver().query(imageUri, projection, MediaStore.Images.Media.DATA + "=?", selectionArgs, null);
			
			if (cursor.moveToFirst())
			{
				idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				orientationColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
				id = cursor.getInt(idColumnIndex);
				orientation = cursor.getInt(orientationColumnIndex);
				bmp = MediaStore.Images.Thumbnails.getThumbnail(activityContext.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, options);
	
				// A null thumbnail gets one retry after a garbage-collection request.
				if (bmp == null)
				{
					System.gc();
					bmp = MediaStore.Images.Thumbnails.getThumbnail(activityContext.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, options);
				}
			}
	
			cursor.close();
			
			if (bmp == null)
			{
				// Reached when the path has no MediaStore row or no thumbnail, and decodes the
				// full file.
				bmp = BitmapFactory.decodeFile(path, options);
			}
	
			if (bmp != null)
			{
				imageWidth = bmp.getWidth();
				imageHeight = bmp.getHeight();
				
				// The longer side drives the scale, and square images use the height: a 1024x768
				// image with a target width of 200 gives 200/1024 ≈ 0.195, about 200x150.
				if (imageWidth > imageHeight)
				{
					scalePercent = context.getTargetWidth() / (float)imageWidth;
				}
				else
				{
					scalePercent = context.getTargetHeight() / (float)imageHeight;
				}
				
				matrix = new Matrix();
				matrix.setRotate(orientation);
				// preScale applies the scale before the rotation, so a 90-degree orientation swaps
				// the scaled sides.
				matrix.preScale(scalePercent, scalePercent);
				bmp = Bitmap.createBitmap(bmp, 0, 0, imageWidth, imageHeight, matrix, true);
		
				// The copy makes ARGB_8888 the result's config whatever config createBitmap
				// produced.
				if (bmp.getConfig() != Bitmap.Config.ARGB_8888)
				{
					bmp = bmp.copy(Bitmap.Config.ARGB_8888, false);
				}
			}
		}
		catch (Throwable e)
		{
			// Catching Throwable also covers OutOfMemoryError from decoding; the cursor is closed
			// and the load reports null.
			if (cursor != null)
			{
				cursor.close();
			}
			bmp = null;
		}
		
		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap bmp)
	{
		// Stored before the callback so the context can read it through getLoadedBitmap.
		loadedBitmap = bmp;
		context.onThumbnailLoaded(this, bmp);
	}

	public String getPath()
	{
		return path;
	}

	public Bitmap getLoadedBitmap()
	{
		return loadedBitmap;
	}
}
