/*
 * Shows an image file in a dialog. The constructor decodes the file into an ImageView inside a
 * LinearLayout, and later calls can swap the image, cap its size or resize the layout.
 */
package ee.velvonor.sm;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A dialog that displays an image file.
 **/
class ShowImage extends Dialog {

	private static final long serialVersionUID = 1L;
	private ImageView imageView = null;
	private LinearLayout layout = null;

	ShowImage(final SalesModule parent, final String file) {
		super(parent);
		layout = new LinearLayout(parent);
		setContentView(layout);

		imageView = new ImageView(parent);
		imageView.setImageBitmap(BitmapFactory.decodeFile(file));
		layout.addView(imageView);
	}
	   
	public void setImageFile(final String file) {
		imageView.setImageBitmap(BitmapFactory.decodeFile(file));
	}
	
	public void setSize(final int height, final int width) {
		imageView.setMaxHeight(height);
		imageView.setMaxWidth(width);
	}
	/**
	 * Despite its name, this sets the layout's width and height rather than a position. It takes
	 * width first, the reverse of setSize.
	 */
	public void setLocation(final int width, final int height) {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		layout.setLayoutParams(params);
	}
}
