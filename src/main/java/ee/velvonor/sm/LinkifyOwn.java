package ee.velvonor.sm;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Linkify for the app's own texts: web addresses, e-mails and phone numbers (as chosen by the
 * Linkify mask) become links that the module opens with a view intent. Overlapping finds keep the
 * first one.
 */
public class LinkifyOwn {

	public static void addLinks(TextView text, int mask, final SalesModule sm) {
		SpannableString s = new SpannableString(text.getText());
		ArrayList<LinkSpec> links = new ArrayList<LinkSpec>();
		// E-mails go first, so the domain inside an address is not taken for a web address.
		if ((mask & Linkify.EMAIL_ADDRESSES) != 0) gather(links, s, Patterns.EMAIL_ADDRESS, "mailto:");
		if ((mask & Linkify.WEB_URLS) != 0) gather(links, s, Patterns.WEB_URL, "http://");
		if ((mask & Linkify.PHONE_NUMBERS) != 0) gather(links, s, Patterns.PHONE, "tel:");
		if (links.size() == 0) return;
		for (final LinkSpec link : links) {
			s.setSpan(new ClickSpan(new ClickSpan.OnClickListener() {
				public void onClick() {
					try {
						sm.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}), link.start, link.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		text.setText(s);
		text.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private static void gather(ArrayList<LinkSpec> links, CharSequence s, Pattern pattern, String scheme) {
		Matcher m = pattern.matcher(s);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			boolean overlaps = false;
			for (LinkSpec l : links) {
				if (start < l.end && end > l.start) overlaps = true;
			}
			String url = m.group();
			if ("tel:".equals(scheme)) url = url.replaceAll("[^0-9+]", "");
			// Digit runs shorter than 5 (dates, amounts) are no phone numbers.
			if (overlaps || ("tel:".equals(scheme) && url.length() < 5)) continue;
			LinkSpec spec = new LinkSpec();
			spec.url = url.toLowerCase().startsWith("http") ? url : scheme + url;
			spec.start = start;
			spec.end = end;
			links.add(spec);
		}
	}
}
