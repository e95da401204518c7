package ee.velvonor.sm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Vector;

/**
 * Pictures of a grid (R.layout.grid_single: picture and caption). The caption is the text given for
 * the picture, or its file name; an ordered amount above 0 goes before it as "(n)", and a selected
 * picture gets a yellow frame. A file that is no picture (a document) shows a document icon. The
 * server ids of the files (fileIDs) are not shown.
 */
public class MyImageAdapter extends BaseAdapter {

	private Context context;
	private Uri[] mUrls;
	private int columns;
	private Vector<Integer> amounts;
	private String[] teksts;
	private Vector<Integer> sels;

	public MyImageAdapter(Context context, Uri[] urls, int columns, Vector<Integer> amounts, String[] teksts, String[] fileIDs, Vector<Integer> sels) {
		this.context = context;
		this.mUrls = urls;
		// 0 means the grid's own 3 columns.
		this.columns = columns > 0 ? columns : 3;
		this.amounts = amounts;
		this.teksts = teksts;
		this.sels = sels;
	}

	public int getCount() {
		return mUrls == null ? 0 : mUrls.length;
	}

	public Object getItem(int position) {
		return mUrls[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View grid = convertView;
		if (grid == null) grid = LayoutInflater.from(context).inflate(R.layout.grid_single, parent, false);
		ImageView imageView = (ImageView) grid.findViewById(R.id.grid_image);
		TextView textView = (TextView) grid.findViewById(R.id.grid_text);
		String path = mUrls[position].getPath();
		String text = teksts != null && position < teksts.length && teksts[position] != null ? teksts[position] : new File(path).getName();
		if (amounts != null && position < amounts.size() && amounts.get(position) > 0) text = "(" + amounts.get(position) + ") " + text;
		textView.setText(text);
		int size = context.getResources().getDisplayMetrics().widthPixels / columns;
		Bitmap bm = decode(path, size);
		if (bm != null) imageView.setImageBitmap(bm);
		else imageView.setImageResource(android.R.drawable.ic_menu_agenda);
		boolean sel = sels != null && position < sels.size() && sels.get(position) == 1;
		grid.setBackgroundColor(sel ? Color.YELLOW : Color.TRANSPARENT);
		return grid;
	}

	/** Reads the picture scaled down by powers of two to about size pixels wide. */
	private Bitmap decode(String path, int size) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int scale = 1;
		while (o.outWidth / (scale * 2) >= size && size > 0) scale *= 2;
		o.inJustDecodeBounds = false;
		o.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, o);
	}
}
