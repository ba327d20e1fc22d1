/*
 * Holds one Markdown line, its leading and trailing space counts, and links to its neighbours,
 * then classifies it as a BlockType. The constructor measures the line straight away. classify
 * reads those measurements, and for underline-style headings it also reads next. So previous and
 * next must be linked before classify is called. Only spaces count as indentation; tabs are
 * checked separately as code markers.
 */
package unnamed;

public class MarkdownLine {
	public final int lineNumber;
	public final String text;
	public int indent = 0;
	public int trailingSpaces = 0;
	public boolean blank = true;
	public MarkdownLine previous = null;
	public MarkdownLine next = null;
	
	public MarkdownLine(int lineNumber, String text) {
		this.lineNumber = lineNumber;
		this.text = text;
		analyze();
	}
	
	public void analyze() {
		// analyze syntax stuff like indentation
		this.indent = 0;
		// Only spaces are counted; a leading tab leaves indent at 0.
		while(indent < text.length() && text.charAt(indent) == ' ') {
			indent++;
		}
		// Empty text or text of only spaces is blank.
		if (indent == text.length()) {
			markBlank();
		} else {
			blank = false;
			trailingSpaces = 0;
			// Ends at the first non-space character from the right, which exists because indent <
			// length. For "ab  " the result is 2.
			while(text.charAt(text.length() - trailingSpaces - 1) == ' ') {
				trailingSpaces++;
			}
		}
	}
	
	/**
	 * Resets the measurements so the line classifies as EMPTY.
	 */
	public void markBlank() {
		this.trailingSpaces = 0;
		this.indent = 0;
		this.blank = true;
	}
	
	// counts c ignoring spaces; 0 if any other character occurs
	private int countUniformChar(char c) {
		int result = 0;
		for(int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == ' ') continue;
			else if (ch == c) {
				result++;
			} else {
				return 0;
			}
		}
		return result;
	}

	/**
	 * Counts the leading run of c, skipping spaces, and stops at the first other character. "```
	 * java" gives 3 and "````" gives 4.
	 */
	private int countChar(char c) {
		int result = 0;
		for(int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == ' ') continue;
			else if (ch == c) {
				result++;
			} else {
				return result;
			}
		}
		return result;
	}

	public BlockType classify(boolean insideNestedBlock) {
		if (blank) return BlockType.EMPTY;
		// Exactly three backticks, so a four-backtick fence is not a TICKBLOCK.
		if (this.countChar('`') == 3) {
			return BlockType.TICKBLOCK;
		}
		// Inside a nested block the code indent doubles from 4 spaces to 8, and the tab test below
		// doubles to two tabs.
		if (indent >= (insideNestedBlock ? 8 : 4)) return BlockType.CODE;
		if (insideNestedBlock && text.length() >= 2 &&
				text.charAt(0) == '\t' && text.charAt(1) == '\t') {
			return BlockType.CODE;
		}
		if (!insideNestedBlock && text.length() >= 1 &&
				text.charAt(0)  == '\t') {
			return BlockType.CODE;
		}
		// # headline
		if (text.charAt(indent) == '#') {
			// can make up to 6 levels of headline
			int i = indent + 1;
			int n = text.length();
			// Counts the leading hashes. A seventh hash, any non-space character, or the end of
			// the text falls through. So "###" alone or "#tag" is not a HEADLINE; only "### x" is.
			int current = 1;
			while(i < n) {
				char c = text.charAt(i);
				if (c == '#') {
					current++;
					if (current > 6) break;
					i++;
					continue;
				} else if (c == ' ') {
					return BlockType.HEADLINE;
				} else {
					break;
				}
			}
		}
		// > blockquote
		if (text.charAt(indent) == '>') return BlockType.BQUOTE;
		// * * * horizontal rule
		if (((text.length() - indent) - trailingSpaces > 2) && (text.charAt(indent) == '*' || text.charAt(indent) == '-' || text.charAt(indent) == '_')) {
			// Every non-space character must be the marker. "- - -" gives 3 and is HR; "-- x"
			// gives 0.
			if (countUniformChar(text.charAt(indent)) >= 3) {
				return BlockType.HR;
			}
		}
		// + unordered list
		// - unordered list
		// * unordered list
		if (((text.length() - indent) >= 2) && text.charAt(indent + 1) == ' ') {
			switch(text.charAt(indent)) {
			case '+':
				return BlockType.ULIST;
			case '-':
				return BlockType.ULIST;
			case '*':
				return BlockType.ULIST;
			}
		}
		// 1. ordered list
		// 12. ordered list
		if (((text.length() - indent) >= 3) && Character.isDigit(text.charAt(indent))){ 
			int i = indent + 1;
			while(i < text.length() && Character.isDigit(text.charAt(i))) i++;
			// Skips the character after the digits, which the check below requires to be '.'. For
			// "12. x", i stops at 2 on '.', becomes 3, and then '.' at 2 and ' ' at 3 give OLIST.
			i++;
			if (i < text.length() && text.charAt(i - 1) == '.' && text.charAt(i) == ' ') {
				return BlockType.OLIST;
			}
		}
		// ------- heading level 2, ======= heading level 1 (detect on next line)
		if (next != null && !next.blank) {
			// The underline must start at column 0 and contain only that character and spaces. For
			// example, "- item" on the next line does not make this line a HEADLINE2.
			if (next.text.charAt(0) == '-' && next.countUniformChar('-') > 0) {
				return BlockType.HEADLINE2;
			} else if (next.text.charAt(0) == '=' && next.countUniformChar('=') > 0) {
				return BlockType.HEADLINE1;
			}
		}
			
		return BlockType.OTHER;
	}
}
