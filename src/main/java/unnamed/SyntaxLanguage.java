/*
 * Chooses a highlighting language once at construction, from an explicit language name or else
 * from the file name. That language drives colored token spans and the editor's answers about
 * content type, structure and indentation. Languages the regex engine accepts are highlighted from
 * its parse results, and all others go to the keyword engine. The static sets classify the
 * resolved language as markup or structured code.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import syntaxhighlight.ParseResult;

public class SyntaxLanguage implements LanguageSupport
{
	/** An instance of the regular expression highlighting engine. */
	private static final SpanProvider regexEngine;
	/** Highlighting engine for languages the regular expression engine does not accept. */
	private static final LogDispatcher keywordEngine;
	/** Language names treated as markup. */
	private final static String[] markupExtensions;
	/** Language names treated as structured code. */
	private final static String[] codeExtensions;
	/** Set of the markup language names. */
	private final static Set<String> markupLanguages;
	/** Set of the structured code language names. */
	private final static Set<String> codeLanguages;

	private final String fileName;
	/**
	 * Null when detectLanguage finds nothing; then no spans are produced and the content counts as
	 * code.
	 */
	private String resolvedLanguage;
	private String languageName;
	private Context context;
	
	/**
	 * Sets give getContentType and isStructured constant-time lookups on the resolved name.
	 */
	static
	{
		regexEngine = new PrettifySpanProvider();
		keywordEngine = new LogDispatcher();
		
		markupExtensions = new String[] { "default-markup", "htm", "html", "mxml", "xhtml", "xml", "xsl", "xaml" };
		codeExtensions = new String[] { "java", "c", "cc", "cpp", "cxx", "cyc", "m", "h", "css", "dart", "go", "javascript", "js", "llvm", "ll", "lua", "n", "nemerle", "php", "proto", "py", "python", "rd", "rc", "rs", "rust", "scala", "tcl", "vb", "vbs" };

		markupLanguages = new HashSet<String>();
		Collections.addAll(markupLanguages, markupExtensions);
		codeLanguages = new HashSet<String>();
		Collections.addAll(codeLanguages, codeExtensions);		
	}

	/**
	 * Initializes a new instance of the SyntaxLanguage object.
	 * @param fileName the file name
	 */
	public SyntaxLanguage(Context context, String fileName, String languageName)
	{
		this.context = context;
		this.fileName = fileName;
		this.languageName = languageName;
		// Must come after fileName and languageName are assigned, since detectLanguage reads both.
		this.resolvedLanguage = detectLanguage();
	}

	/**
	 * Returns the language name passed to the constructor.
	 */
	@Override
	public String getLanguageName()
	{
		return languageName;
	}
	
	/** 
	 * Syntax highlight the current file's contents.
	 */
	@Override
	public List<TokenSpan> getHighlightSpans(String input)
	{
		List<TokenSpan> spans = new ArrayList<TokenSpan>();
		if (resolvedLanguage != null)
		{
			Theme theme = ThemeUtils.getTheme(context);
			// Each parse result becomes a span from its offset to offset + length, styled by its
			// first style key mapped to a theme color. Parts with no keys or an unstyled key are
			// skipped.
			if (regexEngine.accepts(resolvedLanguage))
			{
				try
				{
					List<ParseResult> parts = regexEngine.spansFor(resolvedLanguage, input);
					for (int i = 0, n = parts.size(); i < n; i++)
					{
						ParseResult record = parts.get(i);
						int start = record.getOffset();
						int length = record.getLength();
						List<String> categories = record.getStyleKeys();
						if (categories.size() > 0)
						{
							String styleName = categories.get(0);
							// Skip this part if it doesn't have any styling information
							if (PrettifyPalette.isUnstyled(theme, styleName))
								continue;
							spans.add(new TokenSpan(new SpanStyle(PrettifyPalette.colorFor(theme, styleName)), start, start + length));
						}
					}
				}
				catch (Throwable ex)
				{
					// A failure keeps the spans built so far; out-of-memory also requests a
					// collection.
					AppLog.reportException(ex);
					if (ex instanceof OutOfMemoryError)
						System.gc();
				}
			}
			else
			{
				// The keyword engine appends its spans to the same list.
				keywordEngine.dispatch(resolvedLanguage, input, theme, spans);
			}
		}
		return spans;
	}
	
	private String detectLanguage()
	{
		// An explicit language name wins and is mapped through FileUtils.getMimeType; a file named
		// makefile, in any case, is treated as bash.
		if (languageName != null)
		{
			return FileUtils.getMimeType(languageName);
		}
		else if ("makefile".equalsIgnoreCase(fileName))
		{
			return "bash";
		}

		// Otherwise the extension is the language, with a few remaps: php goes to default-markup,
		// so it counts as markup; ncx and opf go to xml; h and hpp to cpp; bas to basic; and pas
		// to pascal.
		String fileExtension = FileUtils.getFileExtension(fileName);
		if ("php".equals(fileExtension))
		{
			return "default-markup";
		}
		if ("ncx".equals(fileExtension) || "opf".equals(fileExtension))
		{
			return "xml";
		}
		if ("bas".equals(fileExtension))
			return "basic";
		if ("h".equals(fileExtension) || "hpp".equals(fileExtension))
			return "cpp";
		if ("pas".equals(fileExtension))
			return "pascal";
		return fileExtension;
	}
	
	@Override
	public ContentType getContentType()
	{
		// Markup wins over markdown; anything else, including no language, is code.
		if (resolvedLanguage != null)
		{
			if (markupLanguages.contains(resolvedLanguage))
			{
				return ContentType.MARKUP;
			}
			else if (MarkdownHighlighter.MARKDOWN_EXTENSIONS.contains(resolvedLanguage))
			{
				return ContentType.MARKDOWN;
			}
		}
		return ContentType.CODE;
	}
	
	@Override
	public boolean isAutoIndent()
	{
		// Defaults to on when the autoIndent preference was never set.
		return PreferenceManager.getDefaultSharedPreferences(context)
			.getBoolean("autoIndent", true);
	}
	
	@Override
	public boolean isStructured()
	{
		// True for markup and for names in codeLanguages; for example, a .hpp file resolves to cpp
		// and counts as structured.
		return (resolvedLanguage != null) && (getContentType() == ContentType.MARKUP || codeLanguages.contains(resolvedLanguage));
	}
	
	@Override
	public boolean isIndentTrigger(char ch)
	{
		// The py and python languages indent after a colon; all others indent after an opening
		// brace.
		return "py".equals(resolvedLanguage) || "python".equals(resolvedLanguage) ? (ch == ':') : ch == '{';
	}
}
