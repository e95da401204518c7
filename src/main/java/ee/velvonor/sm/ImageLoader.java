/*
 * Loads product images from the image folder on external storage into a cache keyed by code, and
 * refreshes a list adapter as they arrive. Callers queue codes with addUrl before execute.
 * doInBackground skips codes already cached, stores each decoded bitmap and publishes progress, so
 * onProgressUpdate and onPostExecute call notifyDataSetChanged on the UI thread.
 */
package ee.velvonor.sm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageLoader extends AsyncTask<Void, Void, Void> {
	List<String> imgUrls = new ArrayList<String>();
	HashMap<String, Bitmap> imageCache;
	BaseAdapter adapter;

	public ImageLoader(ArrayAdapter adapter, HashMap<String, Bitmap> imageCache,
			String prod) {
		this.adapter = adapter;
		this.imageCache = imageCache;
	}

	public void addUrl(String url) {
		imgUrls.add(url);
	}

	@Override
	protected Void doInBackground(Void... params) {
		for ( String url : imgUrls) {
			if ( !imageCache.containsKey(url)) {
				Bitmap bm = downloadImage(url);
				if ( bm != null ) {
					imageCache.put(url, bm);
					publishProgress();
				}
				
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPostExecute(Void result) {
		adapter.notifyDataSetChanged();
	}

	/**
	 * The .jpg file is tried first and the .png only when no .jpg exists; decodeFile yields null
	 * when the file cannot be decoded, and doInBackground does not cache null bitmaps.
	 */
	public Bitmap downloadImage(String code) {
		Bitmap bitmap = null;
	
		try {
			
			String path = Environment.getExternalStorageDirectory() + "/image/"+code+".jpg";
		
			File file = new File(path);
			if (!file.exists()) { // if jpg not exists try for a png
				path = Environment.getExternalStorageDirectory() + "/image/"+code+".png";
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			options.inPurgeable = true;
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	
}
