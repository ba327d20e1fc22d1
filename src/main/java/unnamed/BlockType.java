/*
 * Kinds of block that MarkdownLine.classify assigns to a line.
 */
package unnamed;

public enum BlockType {
	EMPTY, OTHER, HEADLINE, HEADLINE1, HEADLINE2, CODE, TICKBLOCK, ULIST, OLIST, BQUOTE, HR
}
