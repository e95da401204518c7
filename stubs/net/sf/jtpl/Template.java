/*
 * Stand-in for net.sf.jtpl.Template (Jtpl, a template library that no registry here serves),
 * written from its callers in HTMLInvoice and PDFInvoice: {name} placeholders filled by assign,
 * and <!-- BEGIN: name --> ... <!-- END: name --> blocks (nested, addressed as "main.line")
 * that parse fills and appends, a block's parsed children going into its own next parse.
 */
package net.sf.jtpl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Template {
	private static final Pattern BEGIN = Pattern.compile("<!--\\s*BEGIN:\\s*([\\w.]+)\\s*-->");
	private static final Pattern CHILD = Pattern.compile("\u0001([\\w.]+)\u0001");
	private static final Pattern VAR = Pattern.compile("\\{(\\w+)\\}");

	private final Map<String, String> blocks = new HashMap<String, String>();
	private final Map<String, StringBuilder> parsed = new HashMap<String, StringBuilder>();
	private final Map<String, String> vars = new HashMap<String, String>();
	private String top;

	public Template(File file) throws IOException {
		collect("", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	/* Takes the blocks out of text (recursively) and leaves a marker for each. */
	private String collect(String path, String text) {
		StringBuilder sb = new StringBuilder();
		Matcher m = BEGIN.matcher(text);
		int pos = 0;
		while (m.find(pos)) {
			String name = m.group(1);
			String end = "<!-- END: " + name + " -->";
			Matcher e = Pattern.compile("<!--\\s*END:\\s*" + Pattern.quote(name) + "\\s*-->").matcher(text);
			if (!e.find(m.end())) throw new IllegalArgumentException("no " + end);
			if (top == null) top = name;
			String child = path.length() == 0 ? name : path + "." + name;
			blocks.put(child, collect(child, text.substring(m.end(), e.start())));
			sb.append(text, pos, m.start()).append('\u0001').append(child).append('\u0001');
			pos = e.end();
		}
		return sb.append(text.substring(pos)).toString();
	}

	public void assign(String name, String value) {
		vars.put(name, value == null ? "" : value);
	}

	/* Fills the block with the assigned values and its parsed children, and appends it to what the block holds. */
	public void parse(String block) {
		String text = blocks.get(block);
		if (text == null) throw new IllegalArgumentException("no block " + block);
		StringBuffer sb = new StringBuffer();
		Matcher m = VAR.matcher(text);
		while (m.find()) {
			String v = vars.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : v));
		}
		m.appendTail(sb);
		StringBuffer out = new StringBuffer();
		m = CHILD.matcher(sb);
		while (m.find()) {
			StringBuilder child = parsed.remove(m.group(1));
			m.appendReplacement(out, Matcher.quoteReplacement(child == null ? "" : child.toString()));
		}
		m.appendTail(out);
		StringBuilder held = parsed.get(block);
		if (held == null) parsed.put(block, held = new StringBuilder());
		held.append(out);
	}

	public String out() {
		StringBuilder held = parsed.get(top);
		return held == null ? "" : held.toString();
	}
}
