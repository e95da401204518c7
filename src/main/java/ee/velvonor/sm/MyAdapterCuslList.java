/*
 * Binds a list of strings to two kinds of row: the closed header row built by getView and the
 * styled drop-down rows built by getDropDownView. The add method stores per-item side data in four
 * maps keyed by the item text, and getDropDownView reads it back to bold a matching string, grey
 * an address and bold a character range. Short star-delimited markers in the item text choose the
 * row colours and are stripped before display. In layoutStyle 1, a layout listener later shrinks
 * every line after the first, using the shrinked set, which getView replaces on each call.
 */
package ee.velvonor.sm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;

public class MyAdapterCuslList extends ArrayAdapter<String>
{ 
	/**
	 * A value of 1 selects the list2 and list_header2 layouts and the post2 text view; any other
	 * value uses the plain layouts.
	 */
	int layoutStyle=-1;
	boolean isTablet=false;
	/**
	 * Holds displayed texts whose later lines already carry the 80% span, so rows with identical
	 * text share one entry.
	 */
	private HashSet shrinked=null;
	public HashSet mSelectedPosition=null; 
	private boolean showIcon=false; 
	SalesModule context = null;

	// constructor 
	public MyAdapterCuslList(SalesModule context, int textViewResourceId,int ss,boolean tablet) { 

		super(context, textViewResourceId); 
		setTS(ss); 
		isTablet=tablet; 
		this.context=context; 
		// The maps and the set must exist before add or either view method runs, because all of
		// them read these fields unguarded.
		mIdToPosition = new HashMap();
		mAddrToPosition= new HashMap();
		mLenToPosition= new HashMap();
		mExtraToPosition= new HashMap();
		shrinked = new HashSet();
	} 
	private HashMap mIdToPosition;
	private HashMap mAddrToPosition;
	private HashMap mLenToPosition;
	private HashMap mExtraToPosition;
	

	public void setTS(int style) {
		layoutStyle=style;
	}
	public void setSearchIcon(boolean asi) { 
		showIcon=asi; 
		notifyDataSetChanged(); 
	} 
	
	@Override
	public View getDropDownView(int position, View cellView, ViewGroup parent) { 
		if(cellView==null){
			LayoutInflater inflater= LayoutInflater.from(context);
			if(layoutStyle==1) cellView = inflater.inflate(R.layout.list2, parent, false);
			else cellView = inflater.inflate(R.layout.list, parent, false);
		}
		TextView tv=(TextView)cellView.findViewById(R.id.post);
		if(layoutStyle==1) tv=(TextView)cellView.findViewById(R.id.post2);
		if(position<=this.getCount()) {
			try {
				String text=""+getItem(position);
				String asi=(String) mIdToPosition.get(text);
				String asi2=(String)mAddrToPosition.get(text);
				// An item added without these maps, for example through the inherited
				// single-argument add, makes the unboxing throw; the outer catch then leaves the
				// row with whatever the view already showed.
				int nlen=(Integer)mLenToPosition.get(text);
				int extra=(Integer)mExtraToPosition.get(text);
	
				// a three-character marker at the end of the item selects the row colours
				boolean cut=false; 
				// When draw stays true, the bottom-border drawable replaces the background at the
				// end, so branches with their own distinct background turn it off.
				boolean draw=true; 
				// Only the first matching marker in this chain applies, and indexOf finds it
				// anywhere in the text, although cut later removes just the last three characters.
				if(text.indexOf("*-*")!=-1) { 
					tv.setTextColor(Color.RED); 
					tv.setBackgroundColor(Color.WHITE); 
					cut=true; 
				} else if(text.indexOf("*+*")!=-1) { 
					tv.setTextColor(Color.parseColor("#017C00")); 
					tv.setBackgroundColor(Color.WHITE); 
					cut=true; 
				} else if(text.indexOf("*:*")!=-1) { 
					tv.setTextColor(Color.YELLOW); 
					tv.setBackgroundColor(Color.BLACK); 
					cut=true; 
					draw=false; 
				} else if(text.indexOf("*,*")!=-1) { 
					tv.setTextColor(Color.RED); 
					tv.setBackgroundColor(Color.LTGRAY); 
					cut=true; 
					draw=false; 
				} else if(text.indexOf("*=*")!=-1) { 
					tv.setTextColor(Color.BLACK); 
					tv.setBackgroundColor(Color.parseColor("#B5EAAA")); 
					cut=true; 
					draw=false; 
				} else if(text.indexOf("*Ü*")!=-1) { 
					tv.setTextColor(Color.DKGRAY); 
					tv.setBackgroundColor(Color.parseColor("#BAFFD3")); 
					cut=true; 
					draw=false; 
				} else if(text.indexOf("*'*")!=-1) { 
					tv.setTextColor(Color.BLUE); 
					tv.setBackgroundColor(Color.LTGRAY); 
					cut=true; 
					draw=false; 
				} else if(text.indexOf("*¤*")!=-1) { 
					tv.setTextColor(Color.DKGRAY); 
					tv.setBackgroundColor(Color.parseColor("#D6FAFF")); 
					cut=true; 
				} else if(text.indexOf("*(*")!=-1) { 
					tv.setTextColor(Color.parseColor("#B55B02")); 
					cut=true; 
				} else if(text.indexOf("*Ö*")!=-1) { 
					tv.setTextColor(Color.RED); 
					tv.setBackgroundColor(Color.parseColor("#D6FAFF")); 
					cut=true; 
				} else if(text.indexOf("*)*")!=-1) { 
					if(text.indexOf("*:*")!=-1) { 
						tv.setTextColor(Color.parseColor("#B55B02")); 
					}
					
				    // The "*)*" marker tiles a pattern bitmap as the background and is not cut, so
				    // it stays in the text and is hidden by the transparent span further down.
				    Bitmap bmp = BitmapFactory.decodeResource(parent.getResources(), R.drawable.pattern_kihnu);
				    BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
				    bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT); 
				    
					tv.setBackgroundDrawable(bitmapDrawable); 
					draw=false; 
				}  else { 
					tv.setTextColor(Color.DKGRAY); 
					tv.setBackgroundColor(Color.WHITE); 
				} 
				// Checked after the chain, so "*[*" overrides any colours the chain chose; for
				// example "Name*[*" shows "Name" in black on green.
				if(text.indexOf("*[*")!=-1) { 
					tv.setTextColor(Color.BLACK); 
					tv.setBackgroundColor(Color.parseColor("#62f589")); 
					cut=true; 
					draw=false; 
				}  
				// For example, "Smith*-*" becomes "Smith" in red on white.
				if(cut) { 
					text=text.substring(0,text.length()-3); 
				} 
				// A "*=*" still present after the first removal costs three more trailing
				// characters, which assumes it also sits at the end.
				if(text.indexOf("*=*")!=-1) { 
					tv.setBackgroundColor(Color.parseColor("#B5EAAA")); 
					text=text.substring(0,text.length()-3); 
				} 
				// "*|*" forces an orange background and suppresses the border.
				if(text.indexOf("*|*")!=-1) {
					tv.setBackgroundColor(Color.parseColor("#FFC74F")); 
					text=text.substring(0,text.length()-3); 
					draw=false; 
				} 
				tv.setText(text);
				tv.setPadding(10, 0, 10, 0);
				
				
				// The text view now holds exactly the stripped text, so indexes found in either
				// string match positions in text2.
				SpannableString text2 = new SpannableString(tv.getText());
				// The marker's three characters are drawn transparent instead of removed, so the
				// text keeps its length.
				if(text.indexOf("*)*")!=-1) {
					try {
						text2.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), text.indexOf("*)*"), text.indexOf("*)*")+3, Spannable.SPAN_COMPOSING);
					} catch (Exception ee) {
					}
				}
				
				// Bolds only the first occurrence of the string stored as custid for this item.
				if(asi!=null&&tv.getText().toString().indexOf(asi)!=-1) {
					int matchIndex=tv.getText().toString().indexOf(asi);
					try {
						if(matchIndex>-1&&asi.length()+matchIndex>-1) 
							text2.setSpan(new StyleSpan(Typeface.BOLD), /*START*/ matchIndex, /*END*/ asi.length()+matchIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch (Exception ee) {
					}
				}
				// Greys only the first occurrence of the stored address string.
				if(asi2!=null&&tv.getText().toString().indexOf(asi2)!=-1) {
					int color=Color.GRAY;
					int matchIndex=tv.getText().toString().indexOf(asi2);
					if(color==Color.RED) color=Color.parseColor("#FFA1A1");
					try {
						if(matchIndex>-1&&asi2.length()+matchIndex>-1) 
							text2.setSpan(new ForegroundColorSpan(color), /*START*/ matchIndex, /*END*/ asi2.length()+matchIndex, Spannable.SPAN_COMPOSING);
					} catch (Exception ee) {
					}
				}
				
				if(nlen>0) {
					// Bolds the range from extra to extra+nlen only when the text is longer than
					// that end; with extra 3 and nlen 5, "1. Smith, Tallinn" (length 17 > 8) bolds
					// "Smith".
					if(tv.getText().toString().length()>(nlen+extra)&&extra>-1&&extra+nlen>-1) 
					try {
						text2.setSpan(new StyleSpan(Typeface.BOLD), /*START*/ extra, /*END*/ extra+nlen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch (Exception ee) {
					}
				}
				
				// After layout, every line but the first is shrunk to 80%. The listener removes
				// itself, so it runs once per binding. The shrinked set, keyed by text, keeps a
				// row from being shrunk twice; each binding clears its own text from it.
				if(layoutStyle==1) {
					// Clears this text so that rebinding the row applies the shrink again on the
					// next layout.
					shrinked.remove(tv.getText().toString());
					tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv.setTextColor(Color.BLACK);
					final TextView tt=tv;
					tv.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// Removed first, because the setText at the end triggers another
							// layout that would otherwise run this listener again.
							tt.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
							// By the time layout runs, the view holds text2 from the final
							// setText, and this copy keeps its spans.
							SpannableString text = new SpannableString(tt.getText());
							Layout layout = tt.getLayout();
							int lineCount=layout.getLineCount();
							int start=0;
							int end=0;
							// shrink every line after the first, once per text
							for (int i = 0; i < lineCount; i++) {
								// With lines ending at 12, 25 and 30, the spans cover 12–25 and
								// 25–30, and the first line, 0–12, keeps full size.
								end=layout.getLineEnd(i);
								if(i>0
										&&!shrinked.contains(tt.getText().toString())
										&&start>-1&&end>-1
										) {
									try {
										text.setSpan(new RelativeSizeSpan(0.8f), 
												start, end, 
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									} catch (Exception ee) {
									}
								}
								start=end;
							}
							// Recorded after the loop, so any later pass over the same text adds
							// no second shrink span.
							shrinked.add(tt.getText().toString());
	
	
							if(tt.getText().toString().startsWith("✓")) {
								int color=Color.LTGRAY;
								try {
									if(text.length()>0) 
										text.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_COMPOSING);
								} catch (Exception ee) {
								}
							}
							tt.setText(text, TextView.BufferType.SPANNABLE);
						}
					});
				}
				// A leading check mark draws the whole row in light grey.
				if(text.startsWith("✓")) {
					int color=Color.LTGRAY;
					try {
						if(text2.length()>0) 
							text2.setSpan(new ForegroundColorSpan(color), 0, text2.length(), Spannable.SPAN_COMPOSING);
					} catch (Exception ee) {
					}
				}
				
				String tt=tv.getText().toString();
				// The down icon wins when both icons are present and is drawn red; the up icon is
				// green. Only the first character at the match is styled.
				if(tt.indexOf(context.compaDOWNIcon)!=-1||tt.indexOf(context.compaUPIcon)!=-1) {
					int iconColor=Color.parseColor("#039912");
					int iconIndex;
					if(tt.indexOf(context.compaDOWNIcon)>-1) {
						iconIndex=tt.indexOf(context.compaDOWNIcon);
						iconColor=Color.RED;
					} else {
						iconIndex=tt.indexOf(context.compaUPIcon);
					}	
					if(iconIndex>-1) {
						try {
							text2.setSpan(new ForegroundColorSpan(iconColor), iconIndex, iconIndex+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							text2.setSpan(new RelativeSizeSpan(1.1f), iconIndex, iconIndex+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							text2.setSpan(new StyleSpan(Typeface.BOLD), iconIndex, iconIndex+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} catch (Exception ee) {
						}
					}
				}
				
	
				tv.setText(text2, TextView.BufferType.SPANNABLE);
				// The border drawable replaces any background colour set by the markers above.
				if(draw) {
					tv.setBackground(context.getResources().getDrawable(R.drawable.borderbottom));
				}
			} catch (Exception eee) {
				eee.printStackTrace();
			}
		}
		return cellView; 
	} 

	/**
	 * The side data is stored before the item is added. A repeated name overwrites the earlier
	 * values, so all rows with that text use the latest ones.
	 */
	public void add(String name,String custid,String address,int namelen, int extra) { 
		mIdToPosition.put(name,custid);
		mAddrToPosition.put(name,address);
		mLenToPosition.put(name,namelen);
		mExtraToPosition.put(name,extra);
		super.add(name); 
	}
	
	@Override
	public View getView(int position, View cellView, ViewGroup parent) { 
		if(cellView==null){
			LayoutInflater inflater= LayoutInflater.from(context);
			if(layoutStyle==1) cellView = inflater.inflate(R.layout.list_header2, parent, false);
			else cellView = inflater.inflate(R.layout.list_header, parent, false);
		}
		// A fresh set on every header bind means drop-down rows bound afterwards are shrunk again.
		shrinked = new HashSet();
		final TextView tv = (TextView) cellView.findViewById(R.id.post_header);
		String sp="";
		// Only the first position gets the map-marker icon and a four-space prefix while showIcon
		// is set.
		if(position==0&&showIcon) {
			tv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_map_marker,0,0,0);
			sp="    ";
			tv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
            
					final int DRAWABLE_left = 0;
			
					if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
						if(tv.getCompoundDrawables()[DRAWABLE_left] != null) {
							int imgWidth=tv.getCompoundDrawables()[DRAWABLE_left].getBounds().width();
							
							// touch on the left icon area opens the geo-sorted client list
							if(event.getRawX() + tv.getPaddingLeft() <= (tv.getLeft()+imgWidth+context.custMenuBtn.getWidth())) {
								// Posting runs the geo-sorted list after touch handling has
								// finished.
								v.post(new Runnable() {
									@Override
									public void run() {
										context.showGeoSortedClients(null,null, true,true);
									}
								});
								return true;
							}
						}
					}
					return false;
				}
			});
		}
		
		try {
			String text=sp+getItem(position);
			boolean cut=false; 
			// Any text ending in '*' loses its last three characters. The prefix sits at the
			// front, so this trimming is unaffected by it.
			if(text.endsWith("*")) {
				cut=true;
			}
			if(cut) {
				text=text.substring(0,text.length()-3);
			}
			// Everything from "*=*" onward is dropped, not just the marker.
			if(text.indexOf("*=*")!=-1) {
				text=text.substring(0,text.indexOf("*=*"));
			}
			
			SpannableString text2 = new SpannableString(text);
			
			String tt=text;
			if(tt.indexOf(context.compaDOWNIcon)!=-1||tt.indexOf(context.compaUPIcon)!=-1) {
				int iconColor=Color.parseColor("#039912");
				int iconIndex;
				if(tt.indexOf(context.compaDOWNIcon)>-1) {
					iconIndex=tt.indexOf(context.compaDOWNIcon);
					iconColor=Color.RED;
				} else {
					iconIndex=tt.indexOf(context.compaUPIcon);
				}	
				if(iconIndex>-1) {
					try {
						text2.setSpan(new ForegroundColorSpan(iconColor), iconIndex, iconIndex+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						text2.setSpan(new RelativeSizeSpan(1.1f), iconIndex, iconIndex+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						text2.setSpan(new StyleSpan(Typeface.BOLD), iconIndex, iconIndex+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch (Exception ee) {
					}
				}
			}
			
			tv.setText(text2);
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		// Set after every bind, so the header text is always 18dip whatever the layout.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		return cellView; 
	} 
	
}
