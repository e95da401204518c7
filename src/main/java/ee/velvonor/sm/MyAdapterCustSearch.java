/*
 * Builds customer-search rows for an Android list and its drop-down, turning a marker suffix on
 * each item string into text and background colours. Each add call appends the item and, in step,
 * an id substring, an address substring, a bold-run offset and a bold-run length. getView and
 * getDropDownView read these back by position, with the length looked up by item string, strip the
 * marker, then bold the id, grey the address, bold the offset run and colour a compare arrow named
 * by the SalesModule. A set of toggled positions gives selected rows a tiled pattern background in
 * getView.
 */
package ee.velvonor.sm;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class MyAdapterCustSearch extends ArrayAdapter<String> {

	/**
	 * Per-position substring that both binders print in bold where it first occurs in the shown
	 * text; a null entry skips the bold.
	 */
	private ArrayList mIdToPosition = null;
	/**
	 * Per-position substring drawn in grey where it first occurs; getView with the two-text layout
	 * also shows it in the second TextView.
	 */
	private ArrayList mAddrToPosition = null;
	/**
	 * Bold-run length keyed by the full item string, markers included, so two equal strings share
	 * whichever length was put last.
	 */
	private HashMap mLenToPosition = null;
	/**
	 * Per-position start offset of the bold run whose length comes from mLenToPosition.
	 */
	private ArrayList mExtraToPosition = null;
	SalesModule context;
	int ts = -1;
	/**
	 * Layout id given at construction; when it equals R.layout.list_header getView binds the
	 * single-text list layout, otherwise the two-text layout, where ts sets the header size in
	 * dip.
	 */
	int resou = 0;
	/**
	 * Positions toggled by setSelectedItem; created on the first toggle, so null means nothing was
	 * ever selected.
	 */
	public HashSet mSelectedPosition = null;
	boolean isTablet = false;

	public MyAdapterCustSearch(SalesModule context, int textViewResourceId,
			int tsize, boolean tablet) {
		super(context, textViewResourceId);
		setTS(tsize);
		resou = textViewResourceId;
		isTablet = tablet;
		this.context = context;
		mIdToPosition = new ArrayList();
		mAddrToPosition = new ArrayList();
		mLenToPosition = new HashMap();
		mExtraToPosition = new ArrayList();
	}

	public void setTS(int tsize) {
		ts = tsize;
	}

	/**
	 * Toggles a position in or out of the selection, so calling it twice with 3 leaves 3
	 * unselected, then redraws so getView repaints the pattern background.
	 */
	public void setSelectedItem(int position) {
		if (mSelectedPosition == null)
			mSelectedPosition = new HashSet();
		if (mSelectedPosition.contains(position))
			mSelectedPosition.remove(position);
		else
			mSelectedPosition.add(position);
		notifyDataSetChanged();
	}

	/**
	 * Any exception in the styling, such as a length key missing from mLenToPosition unboxing
	 * null, is swallowed and the row is returned as inflated or as last bound.
	 */
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {

		if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.list, parent, false);
		}

		TextView tv = (TextView) convertView.findViewById(R.id.post);
		tv.setPadding(10, 0, 10, 0);

		boolean cut = false;
		int count = this.getCount();

		try {
			if (position <= count) {
				String text = this.getItem(position) + "";

				String asi = (String) mIdToPosition.get(position);
				String asi2 = (String) mAddrToPosition.get(position);

				// Looked up with the raw item string, before any marker is stripped, which matches
				// the key add stored.
				int nlen = (Integer) mLenToPosition.get(text);
				int extra = (Integer) mExtraToPosition.get(position);

				// Markers are tested in this order and the first match wins; each is expected as
				// the final three characters, since cut drops the last three whatever index
				// matched.
				if (text.indexOf("*-*") != -1) {
					tv.setTextColor(Color.RED);
					tv.setBackgroundColor(Color.WHITE);
					cut = true;
				} else if (text.indexOf("*[*") != -1) {
					tv.setTextColor(Color.BLACK);
					tv.setBackgroundColor(Color.parseColor("#62f589"));
					cut = true;
				} else if (text.indexOf("*+*") != -1) {
					tv.setTextColor((Color.parseColor("#017C00")));
					tv.setBackgroundColor(Color.WHITE);
					cut = true;
				} else if (text.indexOf("*|*") != -1) {
					// This marker is stripped on the spot instead of through cut, and the text
					// colour is left as the recycled view had it.
					tv.setBackgroundColor(Color.parseColor("#FFC74F")); // oranz
					text = text.substring(0, text.length() - 3);
				} else if (text.indexOf("*:*") != -1) {
					tv.setTextColor(Color.YELLOW);
					tv.setBackgroundColor(Color.BLACK);
					cut = true;
				} else if (text.indexOf("*\u00dc*") != -1
						|| text.indexOf("*U*") != -1) {
					tv.setTextColor(Color.DKGRAY);
					tv.setBackgroundColor(Color.parseColor("#BAFFD3"));
					cut = true;
				} else if (text.indexOf("*,*") != -1) {
					tv.setTextColor(Color.RED);
					tv.setBackgroundColor(Color.LTGRAY);
					cut = true;
				} else if (text.indexOf("*=*") != -1) {
					tv.setTextColor(Color.BLACK);
					tv.setBackgroundColor(Color.parseColor("#B5EAAA"));
					cut = true;
				} else if (text.indexOf("*'*") != -1) {
					tv.setTextColor(Color.BLUE);
					tv.setBackgroundColor(Color.LTGRAY);
					cut = true;
				} else if (text.indexOf("*(*") != -1) {
					tv.setTextColor(Color.parseColor("#B55B02")); // dark
																	// hint
					tv.setBackgroundColor(Color.WHITE);
					cut = true;
				} else if (text.indexOf("*\u00d6*") != -1) {
					tv.setTextColor(Color.RED);
					tv.setBackgroundColor(Color.parseColor("#D6FAFF"));
					cut = true;
				} else if (text.indexOf("*\u00a4*") != -1) {
					tv.setTextColor(Color.DKGRAY);
					tv.setBackgroundColor(Color.parseColor("#D6FAFF"));
					cut = true;
				} else if (text.indexOf("*)*") != -1) {
					if (text.indexOf("*:*") != -1) {
						tv.setTextColor(Color.parseColor("#B55B02")); // dark
																		// hint
					}
					Resources res = parent.getResources();
					Bitmap bmp = BitmapFactory.decodeResource(res,
							R.drawable.pattern_kihnu);
					BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
					bitmapDrawable
							.setTileModeXY(Shader.TileMode.REPEAT,
									Shader.TileMode.REPEAT);
					tv.setBackgroundDrawable(bitmapDrawable);
					cut = true;
				} else {
					tv.setTextColor(Color.DKGRAY);
					tv.setBackgroundColor(Color.WHITE);
				}

				// Example: "Shop A*-*" shows red on white as "Shop A".
				if (cut)
					text = text.substring(0, text.length() - 3);

				// An inner "*=*" is handled after the first strip: "Name*=**-*" matches "*-*"
				// first, becomes "Name*=*", then gets the green background here and ends as
				// "Name".
				if (text.indexOf("*=*") != -1) {
					tv.setBackgroundColor(Color.parseColor("#B5EAAA"));
					text = text.substring(0, text.length() - 3);
				}

				tv.setText(text);

				// Spans are built on a copy of the stripped text and applied in one setText at the
				// end, so every span index refers to the stripped string.
				SpannableString text2 = new SpannableString(tv.getText());

				if (asi != null && tv.getText().toString().indexOf(asi) != -1) {
					int start = tv.getText().toString().indexOf(asi);
					if (start > -1) {
						try {
							if (asi.length() + start > -1)
								text2.setSpan(new StyleSpan(Typeface.BOLD), start,
										asi.length() + start,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} catch (Exception e) {
						}
					}
				}

				// Bolds characters from extra up to extra+nlen when the text is longer than their
				// sum; "Main St 12" with extra 5 and nlen 3 bolds "St ". A zero length skips it.
				if (nlen > 0 && tv.getText().toString().length() > nlen + extra
						&& extra > -1 && (extra + nlen) > -1) {
					try {
						if (extra + nlen > -1 && extra > -1)
							text2.setSpan(new StyleSpan(Typeface.BOLD), extra,
									extra + nlen,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch (Exception e) {
					}
				}

				// second
				if (asi2 != null && tv.getText().toString().indexOf(asi2) != -1) {
					int start = tv.getText().toString().indexOf(asi2);
					// The address is drawn grey from its first occurrence for its full length.
					int color = Color.GRAY;
					if (color == Color.RED)
						color = Color.parseColor("#FFA1A1");
					try {
						if (start > -1 && (asi2.length() + start > -1))
							text2.setSpan(new ForegroundColorSpan(color), start,
									asi2.length() + start,
									256);
					} catch (Exception e) {
					}
				}

				String rowText = tv.getText().toString();

				// A down icon wins and is red; otherwise the up icon is green. Only the one
				// character at the icon's first occurrence is styled, at 1.1 times size and bold.
				if (rowText.indexOf(context.compaDOWNIcon) != -1
						|| rowText.indexOf(context.compaUPIcon) != -1) {
					int iconColor = Color.parseColor("#039912");
					int start;
					if (rowText.indexOf(context.compaDOWNIcon) > -1) {
						start = rowText.indexOf(context.compaDOWNIcon);
						iconColor = Color.RED;
					} else {
						start = rowText.indexOf(context.compaUPIcon);
					}
					if (start > -1) {
						try {
							text2.setSpan(new ForegroundColorSpan(iconColor), start,
									start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							text2.setSpan(new RelativeSizeSpan((float) 1.1), start,
									start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							text2.setSpan(new StyleSpan(Typeface.BOLD), start,
									start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} catch (Exception e) {
						}
					}
				}

				tv.setText(text2, TextView.BufferType.SPANNABLE);
			}
		} catch (Exception e) {
		}
		return convertView;
	}

	/**
	 * Rows must be added here rather than with add(String): the binders index the three lists by
	 * position, so every item needs its entries in the same order. param is the item, param2 the
	 * bold id, param3 the grey address, param4 the bold length, param5 its offset.
	 */
	public void add(String param, String param2, String param3, int param4,
			int param5) {
		mIdToPosition.add(param2);
		mAddrToPosition.add(param3);
		mLenToPosition.put(param, param4);
		mExtraToPosition.add(param5);
		super.add(param);
	}

	/**
	 * Inflates the layout chosen by resou, then applies the same marker colours, strip and spans
	 * as getDropDownView, plus the address in the second TextView and the selection background on
	 * the whole row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled view is taken to match this layout, because resou stays fixed for the
			// adapter's life.
			if (resou == R.layout.list_header) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.list, parent, false);
			} else {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.list_icon_2textv,
						parent, false);
			}
		}

		TextView tv = null;
		TextView tv2 = null;

		// hetkel korras kui vaja lisada, siis muuta uute kood varem kontrollida
		// kas text view saadaval
		if (resou == R.layout.list_header) {
			tv = (TextView) convertView.findViewById(R.id.post);
			tv.setPadding(10, 0, 10, 0);
		} else {
			tv = (TextView) convertView.findViewById(R.id.listiheader);
			tv.setPadding(10, 0, 10, 0);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ts);
			tv2 = (TextView) convertView.findViewById(R.id.listtime);
			tv2.setPadding(10, 0, 10, 0);
		}

		boolean cut = false;
		if (position <= this.getCount()) {
			try {
				String text = this.getItem(position) + "";
				String asi = (String) mIdToPosition.get(position);
				String asi2 = (String) mAddrToPosition.get(position);

				int nlen = (Integer) mLenToPosition.get(text);
				int extra = (Integer) mExtraToPosition.get(position);

				// White is set first so a recycled row does not keep an earlier item's background
				// when a branch, such as "*(*", sets none.
				tv.setBackgroundColor(Color.WHITE);

				if (text.indexOf("*-*") != -1) {
					tv.setTextColor(Color.RED);
					tv.setBackgroundColor(Color.WHITE);
					cut = true;
				} else if (text.indexOf("*[*") != -1) {
					tv.setTextColor(Color.BLACK);
					tv.setBackgroundColor(Color.parseColor("#62f589"));
					cut = true;
				} else if (text.indexOf("*+*") != -1) {
					tv.setTextColor((Color.parseColor("#017C00")));
					tv.setBackgroundColor(Color.WHITE);
					cut = true;
				} else if (text.indexOf("*:*") != -1) {
					tv.setTextColor(Color.YELLOW);
					tv.setBackgroundColor(Color.BLACK);
					cut = true;
				} else if (text.indexOf("*|*") != -1) {
					tv.setTextColor(Color.BLACK);
					tv.setBackgroundColor(Color.parseColor("#FFC74F")); // oranz
					cut = true;
				} else if (text.indexOf("*,*") != -1) {
					tv.setTextColor(Color.RED);
					tv.setBackgroundColor(Color.LTGRAY);
					cut = true;
				} else if (text.indexOf("*=*") != -1) {
					tv.setTextColor(Color.BLACK);
					tv.setBackgroundColor(Color.parseColor("#B5EAAA"));
					cut = true;
				} else if (text.indexOf("*'*") != -1) {
					tv.setTextColor(Color.BLUE);
					tv.setBackgroundColor(Color.LTGRAY);
					cut = true;
				} else if (text.indexOf("*\u00dc*") != -1
						|| text.indexOf("*U*") != -1) {
					tv.setTextColor(Color.DKGRAY);
					tv.setBackgroundColor(Color.parseColor("#BAFFD3"));
					cut = true;
				} else if (text.indexOf("*\u00d6*") != -1) {
					tv.setTextColor(Color.RED);
					tv.setBackgroundColor(Color.parseColor("#D6FAFF"));
					cut = true;
				} else if (text.indexOf("*(*") != -1) {
					tv.setTextColor(Color.parseColor("#B55B02")); // dark
																	// hint
					cut = true;
				} else if (text.indexOf("*\u00a4*") != -1) {
					tv.setTextColor(Color.DKGRAY);
					tv.setBackgroundColor(Color.parseColor("#D6FAFF"));
					cut = true;
				} else if (text.indexOf("*)*") != -1) {
					// Reads the colour currently on the TextView, which on a recycled row is what
					// the last bind set, and swaps pure yellow for dark brown over the pattern.
					String formTCol = String.format("#%06X",
							(0xFFFFFF & tv.getCurrentTextColor()));
					if (formTCol.equals("#FFFF00"))
						tv.setTextColor(Color.parseColor("#B55B02")); // dark
																		// hint
					Resources res = parent.getResources();
					Bitmap bmp = BitmapFactory.decodeResource(res,
							R.drawable.pattern_kihnu);
					BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
					bitmapDrawable
							.setTileModeXY(Shader.TileMode.REPEAT,
									Shader.TileMode.REPEAT);
					tv.setBackgroundDrawable(bitmapDrawable);

					cut = true;
				} else {
					tv.setTextColor(Color.DKGRAY);
					tv.setBackgroundColor(Color.WHITE);
				}

				if (cut)
					text = text.substring(0, text.length() - 3);

				if (text.indexOf("*=*") != -1) {
					tv.setBackgroundColor(Color.parseColor("#B5EAAA"));
					text = text.substring(0, text.length() - 3);
				}

				tv.setText(text);

				if (tv2 != null && asi2 != null)
					tv2.setText(asi2);

				SpannableString text2 = new SpannableString(tv.getText());

				if (asi != null && tv.getText().toString().indexOf(asi) != -1) {
					int start = tv.getText().toString().indexOf(asi);
					if (start > -1) {
						try {
							if (asi.length() + start > -1)
								text2.setSpan(new StyleSpan(Typeface.BOLD), start,
										asi.length() + start,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} catch (Exception e) {
						}
					}
				}

				// second
				if (asi2 != null && tv.getText().toString().indexOf(asi2) != -1) {
					int start = tv.getText().toString().indexOf(asi2);
					int color = Color.GRAY;
					if (color == Color.RED)
						color = Color.parseColor("#FFA1A1");
					try {
						if (start > -1 && (asi2.length() + start > -1))
							text2.setSpan(new ForegroundColorSpan(color), start,
									asi2.length() + start,
									256);
					} catch (Exception e) {
					}
				}

				if (nlen > 0 && tv.getText().toString().length() > nlen + extra
						&& extra > -1 && (extra + nlen) > -1) {
					try {
						if (extra + nlen > -1 && extra > -1)
							text2.setSpan(new StyleSpan(Typeface.BOLD), extra,
									extra + nlen,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch (Exception e) {
					}
				}

				String rowText = tv.getText().toString();

				if (rowText.indexOf(context.compaDOWNIcon) != -1
						|| rowText.indexOf(context.compaUPIcon) != -1) {
					int iconColor = Color.parseColor("#039912");
					int start;
					if (rowText.indexOf(context.compaDOWNIcon) > -1) {
						start = rowText.indexOf(context.compaDOWNIcon);
						iconColor = Color.RED;
					} else {
						start = rowText.indexOf(context.compaUPIcon);
					}
					if (start > -1) {
						try {
							text2.setSpan(new ForegroundColorSpan(iconColor), start,
									start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							text2.setSpan(new RelativeSizeSpan((float) 1.1), start,
									start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							text2.setSpan(new StyleSpan(Typeface.BOLD), start,
									start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} catch (Exception e) {
						}
					}
				}

				tv.setText(text2, TextView.BufferType.SPANNABLE);

			} catch (Exception e) {
			}
		}

		// selected
		if (mSelectedPosition != null && mSelectedPosition.contains(position)) {
			// Selected rows get the tiled pattern on the whole row view and others have any
			// background removed, so a recycled view does not carry the pattern to another
			// position.
			Resources res = parent.getResources();
			Bitmap bmp = BitmapFactory.decodeResource(res,
					R.drawable.pattern_kihnu);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
			bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT,
					Shader.TileMode.REPEAT);
			convertView.setBackgroundDrawable(bitmapDrawable);
		} else if (convertView != tv) {
			convertView.setBackgroundDrawable(null);
		}

		return convertView;
	}

	/**
	 * Replaces the four side tables with empty ones; the strings held by the ArrayAdapter itself
	 * are not removed here.
	 */
	public void clearData() {
		mIdToPosition = new ArrayList();
		mAddrToPosition = new ArrayList();
		mLenToPosition = new HashMap();
		mExtraToPosition = new ArrayList();
	}
}
