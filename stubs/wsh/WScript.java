/*
 * Stands in for Windows Script Host (wscript.exe) running the VBScript that MSWordTool.transform
 * writes, and behind it for MS Word, which cannot run here. It takes from the script the file Word
 * opens, the file it saves and the wdFormat (a number or one of the script's constants), and saves
 * the opened file as HTML (wdFormatHTML) or text (wdFormatText): a .docx through the project's
 * stylesheets, any other file as its text (the page of the stand-in Office, com.jacob.com.Dispatch);
 * in the platform charset, as Word saves on its machine.
 * Started by stubs/bin/wscript.
 */
package wsh;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.jacob.com.Dispatch;
import com.util.office.MSWordTool;

public class WScript {
	static final String STRING = "\"((?:[^\"]|\"\")*)\"";

	/** The options (//e:vbs) and the script's path, which comes quoted as on a Windows command line. */
	public static void main(String[] args) throws Exception {
		String path = "";
		for (String arg : args)
			if (!arg.startsWith("//"))
				path += (path.isEmpty() ? "" : " ") + arg.replace("\"", "");
		String script = new String(Files.readAllBytes(new File(path).toPath()));
		Map<String, String> constants = new HashMap<String, String>();
		Matcher m = Pattern.compile("Const\\s+(\\w+)\\s*=\\s*(-?\\d+)").matcher(script);
		while (m.find())
			constants.put(m.group(1), m.group(2));
		// Only the first .Open and .SaveAs of the script are used; unlike Windows Script Host,
		// nothing else in the VBScript runs.
		File open = new File(find(script, "\\.Open\\(" + STRING + "\\)").group(1).replace("\"\"", "\""));
		Matcher save = find(script, "\\.SaveAs\\s+" + STRING + "\\s*,\\s*(-?\\w+)");
		String format = constants.containsKey(save.group(2)) ? constants.get(save.group(2)) : save.group(2);
		String charset = Charset.defaultCharset().name(), saved;
		if (format.equals("8")) {
			saved = Dispatch.html(open).replace("charset=UTF-8", "charset=" + charset);
		} else if (format.equals("2")) {
			saved = MSWordTool.transformDocxToString(open);
			if (saved == null)
				saved = new String(Files.readAllBytes(open.toPath()));
		} else
			throw new IllegalArgumentException("Word saves here as HTML (8) or text (2) only, not " + save.group(2));
		Files.write(new File(save.group(1).replace("\"\"", "\"")).toPath(), saved.getBytes(charset));
	}

	static Matcher find(String script, String regex) {
		Matcher m = Pattern.compile(regex).matcher(script);
		if (!m.find())
			throw new IllegalArgumentException("No " + regex + " in the script");
		return m;
	}
}
