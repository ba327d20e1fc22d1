package unnamed;

/**
 * SyntaxLanguage.getContentType falls back to CODE when nothing else matches.
 */
public enum ContentType
{
	/** Regular code. */
	CODE,
	/** Markdown text. */
	MARKDOWN,
	/** Markup text. */
	MARKUP;
}
