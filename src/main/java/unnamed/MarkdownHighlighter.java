/*
 * Produces colored TokenSpans for Markdown text. parse first splits the text at each '\n' into a
 * doubly linked chain of MarkdownLine nodes. It then walks the chain, asks each node to classify
 * itself and picks a theme color for the block kind, sometimes consuming several following lines
 * at once. Inside each styled range applyInlineStyles scans for tick code, bracketed links or
 * images and * or _ emphasis, and fills the gaps between them with the block's base style. A
 * boolean carried from line to line is passed to every classify call: list lines set it, and
 * headings, rules and unindented plain lines clear it.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Simple MarkDown highlighter.
 */
public class MarkdownHighlighter implements LogParser {

    /**
     * accepts matches these exactly and case-sensitively, so callers must pass lowercase
     * extensions without a leading dot.
     */
    public static final Set<String> MARKDOWN_EXTENSIONS = new HashSet<String>();

    static {
        MARKDOWN_EXTENSIONS.add("markdown");
        MARKDOWN_EXTENSIONS.add("md");
        MARKDOWN_EXTENSIONS.add("mdown");
        MARKDOWN_EXTENSIONS.add("mkdn");
        MARKDOWN_EXTENSIONS.add("mkd");
    }

    /**
     * Each category has a light, a dark and a black color. Every choice below takes the dark one
     * for Theme.DARK, the black one for Theme.BLACK and the light one for any other theme.
     */
    private static final int headingLightColor = Color.parseColor("#000088");
    private static final int headingDarkColor = Color.parseColor("#89BDFF");
    private static final int headingBlackColor = Color.parseColor("#678CB1");

    private static final int codeLightColor = Color.parseColor("#880000");
    private static final int codeDarkColor = Color.parseColor("#AEAEAE");
    private static final int codeBlackColor = Color.parseColor("#66747B");

    private static final int quoteLightColor = Color.parseColor("#008800");
    private static final int quoteDarkColor = Color.parseColor("#65B042");
    private static final int quoteBlackColor = Color.parseColor("#D46A00");

    private static final int emphasisLightColor = Color.parseColor("#660066");
    private static final int emphasisDarkColor = Color.parseColor("#BDB76B");
    private static final int emphasisBlackColor = Color.parseColor("#8AC763");

    private static final int linkLightColor = Color.parseColor("#666600");
    private static final int linkDarkColor = Color.parseColor("#979255");
    private static final int linkBlackColor = Color.parseColor("#65B042");

    private static final int listLightColor = Color.parseColor("#006666");
    private static final int listDarkColor = Color.parseColor("#3387CC");
    private static final int listBlackColor = Color.parseColor("#FACD22");

    /**
     * Every range below is built as a line's lineNumber plus an index into that line's own text.
     * Null or empty text adds nothing to the collector.
     */
    @Override
    public void parse(String text, Theme theme, List<TokenSpan> parsedCollector) {
        if (TextUtils.isEmpty(text)) return;

        final int textLength = text.length();

        MarkdownLine udtDeadHead = null;
        MarkdownLine udtCurrent = null;
        int nOffset = 0;

        // Each '\n' closes a line that excludes the newline, so "a\nb" yields nodes at offsets 0
        // and 2. A text ending in '\n' gets no trailing empty node.
        for (int offset = 0; offset < textLength; offset++) {
            if (text.charAt(offset) == '\n') {
                MarkdownLine lineNode = new MarkdownLine(nOffset, text.substring(nOffset, offset));
                nOffset = offset + 1; // Not considering length of '\r\n'

                // The head is set once, to the first line created, and is where the walk below
                // starts.
                if (udtDeadHead == null) {
                    udtDeadHead = lineNode;
                }

                if (udtCurrent != null) {
                    udtCurrent.next = lineNode;
                    lineNode.previous = udtCurrent;
                }

                udtCurrent = lineNode;
            }
        }

        // Text after the last newline, or the whole text when it has none, becomes the final node.
        // udtCurrent need not advance because nothing is linked after it.
        if (nOffset < text.length()) {
            MarkdownLine nodeLastLine = new MarkdownLine(nOffset, text.substring(nOffset, text.length()));
            if (udtDeadHead == null) {
                udtDeadHead = nodeLastLine;
            }
            if (udtCurrent != null) {
                udtCurrent.next = nodeLastLine;
                nodeLastLine.previous = udtCurrent;
            }
        }

        MarkdownLine current = udtDeadHead;
        MarkdownLine sspan = null;
        // This flag also feeds the look-ahead classify calls for fences and quote continuations,
        // so a change to it alters how those scans see later lines.
        boolean prevTxtFlag = false;
        while (current != null) {
            final BlockType res = current.classify(prevTxtFlag);

            switch (res) {
                // Blank lines advance on their own, skipping the step at the loop's end, and leave
                // prevTxtFlag untouched. A blank line between a list item and its indented
                // continuation therefore does not clear the flag.
                case EMPTY:
                    current = current.next;
                    continue;
                case HEADLINE: {
                    prevTxtFlag = false;

                    int fgColor = theme == Theme.DARK ? headingDarkColor : theme == Theme.BLACK ? headingBlackColor : headingLightColor;
                    applyInlineStyles(text, new SpanStyle(fgColor), current.lineNumber + current.indent, current.lineNumber + current.text.length(), theme, parsedCollector);
                    break;
                }

                case HEADLINE1:
                case HEADLINE2: {
                    prevTxtFlag = false;

                    // When a next line exists it gets a plain heading-color span with no inline
                    // scan, and current moves onto it so it is not classified again. Without a
                    // next line only the heading text is styled.
                    sspan = current.next;
                    int fgColor = theme == Theme.DARK ? headingDarkColor : theme == Theme.BLACK ? headingBlackColor : headingLightColor;
                    if (null == sspan) {
                        applyInlineStyles(text, new SpanStyle(fgColor), current.lineNumber + current.indent, current.lineNumber + current.text.length(), theme, parsedCollector);
                    } else {
                        applyInlineStyles(text, new SpanStyle(fgColor), current.lineNumber + current.indent, current.lineNumber + current.text.length(), theme, parsedCollector);
                        parsedCollector.add(new TokenSpan(new SpanStyle(fgColor), sspan.lineNumber + sspan.indent, sspan.lineNumber + sspan.text.length()));

                        current = sspan; // We've already consume the super span: current.next
                    }

                    break;
                }

                // CODE lines keep prevTxtFlag and get code color plus inline spans over their
                // text.
                case CODE: {
                    int fgColor = theme == Theme.DARK ? codeDarkColor : theme == Theme.BLACK ? codeBlackColor : codeLightColor;
                    applyInlineStyles(text, new SpanStyle(fgColor), current.lineNumber + current.indent, current.lineNumber + current.text.length(), theme, parsedCollector);
                    break;
                }

                case TICKBLOCK: {
                    MarkdownLine lastTickblockNodeOfTheSameSection = current;

                    // Walks forward to the next line that also classifies as TICKBLOCK. The lines
                    // in between are not classified as anything else.
                    for (;;) {
                        lastTickblockNodeOfTheSameSection = lastTickblockNodeOfTheSameSection.next;
                        if (lastTickblockNodeOfTheSameSection == null) {
                            break;
                        }

                        if (lastTickblockNodeOfTheSameSection.classify(prevTxtFlag) == BlockType.TICKBLOCK) {
                            break;
                        }
                    }

                    // With no closing line, the opening line gets only inline spans with no base
                    // color, and later lines are handled one by one as usual.
                    if (null == lastTickblockNodeOfTheSameSection) {
                        applyInlineStyles(text, null, current.lineNumber + current.indent, current.lineNumber + current.text.length(), theme, parsedCollector);
                    } else {
                        int fgColor = theme == Theme.DARK ? codeDarkColor : theme == Theme.BLACK ? codeBlackColor : codeLightColor;

                        // The ``` at the beginning of current line:
                        parsedCollector.add(new TokenSpan(new SpanStyle(fgColor), current.lineNumber + current.indent, current.lineNumber + current.indent + 3));
                        // The body runs from just past the opening three characters to the closing
                        // line's indent, across newlines. For '```\nx\n```' at offset 0 with no
                        // indent, the fences are [0,3) and [6,9) and the body is [3,6).
                        applyInlineStyles(text, new SpanStyle(fgColor), current.lineNumber + current.indent + 3, lastTickblockNodeOfTheSameSection.lineNumber + lastTickblockNodeOfTheSameSection.indent, theme, parsedCollector);
                        // The ``` at the beginning of end line:
                        parsedCollector.add(new TokenSpan(new SpanStyle(fgColor), lastTickblockNodeOfTheSameSection.lineNumber + lastTickblockNodeOfTheSameSection.indent, lastTickblockNodeOfTheSameSection.lineNumber + lastTickblockNodeOfTheSameSection.indent + 3));

                        // Any text after the closing three characters gets inline spans only.
                        if (lastTickblockNodeOfTheSameSection.text.length() > lastTickblockNodeOfTheSameSection.indent + 3) {
                            applyInlineStyles(text, null, lastTickblockNodeOfTheSameSection.lineNumber + lastTickblockNodeOfTheSameSection.indent + 3, lastTickblockNodeOfTheSameSection.lineNumber + lastTickblockNodeOfTheSameSection.text.length(), theme, parsedCollector);
                        }

                        current = lastTickblockNodeOfTheSameSection; // The lines up to the closing fence are already consumed
                    }

                    break;
                }

                case BQUOTE: {
                    // Extends the quote over each following line that classifies as OTHER. sspan2
                    // ends on the last of them, or stays null when the next line is missing or of
                    // another kind. The merged range crosses newlines, which stop the emphasis
                    // search but not the tick or bracket scans.
                    sspan = current;
                    MarkdownLine sspan2 = null;
                    while (sspan != null) {
                        sspan = sspan.next;
                        if (null == sspan || sspan.classify(prevTxtFlag) != BlockType.OTHER) {
                            break;
                        }
                        sspan2 = sspan;
                    }

                    int fgColor = theme == Theme.DARK ? quoteDarkColor : theme == Theme.BLACK ? quoteBlackColor : quoteLightColor;
                    if (null == sspan2) {
                        applyInlineStyles(text, new SpanStyle(fgColor), current.lineNumber + current.indent, current.lineNumber + current.text.length(), theme, parsedCollector);
                    } else {
                        applyInlineStyles(text, new SpanStyle(fgColor), current.lineNumber + current.indent, sspan2.lineNumber + sspan2.text.length(), theme, parsedCollector);
                        current = sspan2; // The quoted lines up to here are already consumed
                    }

                    break;
                }

                // Rules get one heading-color span over the line and no inline scan.
                case HR:
                    prevTxtFlag = false;

                    int fgColor = theme == Theme.DARK ? headingDarkColor : theme == Theme.BLACK ? headingBlackColor : headingLightColor;
                    parsedCollector.add(new TokenSpan(new SpanStyle(fgColor), current.lineNumber + current.indent, current.lineNumber + current.text.length()));
                    break;

                case ULIST:
                case OLIST: {
                    prevTxtFlag = true;

                    // The marker runs from the indent to the first space after it. With no such
                    // space (indexOf gives -1), or a space right at the indent, the line adds
                    // nothing. For '  1. item' at offset 10 with indent 2, the marker is [12,14)
                    // and the inline range is [14,19).
                    int indexOfWhiteSpace = current.text.indexOf(' ', current.indent);
                    if (indexOfWhiteSpace > current.indent) {
                        int fdColor = theme == Theme.DARK ? listDarkColor : theme == Theme.BLACK ? listBlackColor : listLightColor;
                        parsedCollector.add(new TokenSpan(new SpanStyle(fdColor), current.lineNumber + current.indent, current.lineNumber + indexOfWhiteSpace));

                        applyInlineStyles(text, null, current.lineNumber + indexOfWhiteSpace, current.lineNumber + current.text.length(), theme, parsedCollector);
                    }

                    break;
                }

                case OTHER:
                default:
                    applyInlineStyles(text, null, current.lineNumber + current.indent, current.lineNumber + current.text.length(), theme, parsedCollector);
                    // The flag survives a plain line only if it was already set and the line has
                    // indent 4 or more or starts with a tab. After a list item, such a line keeps
                    // the flag; a line with indent 0 and no leading tab clears it.
                    prevTxtFlag = prevTxtFlag && (current.indent >= 4 || (current.text.length() > 0 && current.text.charAt(0) == '\t'));
                    break;
            }

            // Cases that consumed extra lines have already moved current onto the last one, so
            // this step lands just past it.
            current = current.next;
        }
    }

    /**
     * Scans [start, end) once, with start as the cursor and sIdx marking the first character not
     * yet covered. Before each inline span the gap [sIdx, start) gets fdStyle, and after the loop
     * so does [sIdx, end), so gaps and inline spans tile the range. A null fdStyle emits only the
     * inline spans. Each matched construct leaves start on its last character, so the start++ at
     * the bottom resumes just past it.
     */
    private void applyInlineStyles(String text, SpanStyle fdStyle, int start, int end, Theme theme, List<TokenSpan> parsedCollector) {
        int sIdx = start;

        // Bracket text and bold or italic runs use the emphasis colors, the parenthesized part
        // uses the link colors, and tick spans use the quote colors.
        int fgColor = theme == Theme.DARK ? emphasisDarkColor : theme == Theme.BLACK ? emphasisBlackColor : emphasisLightColor;
        final int emScolor = fgColor;

        fgColor = theme == Theme.DARK ? linkDarkColor : theme == Theme.BLACK ? linkBlackColor : linkLightColor;
        final int imageColor = fgColor;

        fgColor = theme == Theme.DARK ? quoteDarkColor : theme == Theme.BLACK ? quoteBlackColor : quoteLightColor;
        final int codeColor = fgColor;

        while (start < end) {
            char eleet = text.charAt(start);
            switch (eleet) {
                case '`': {
                    // Only spans with some text between the ticks are highlighted
                    boolean valid = true;
                    // valid stays true while only spaces lie before the next tick. In that case,
                    // as with '``' or '` `', nothing is emitted and scanning resumes at the next
                    // character. The search does not stop at '\n'. For 'a `x` b' from 0, the span
                    // is [2,5) and start moves to 4.
                    int indexOfSecondTick = start + 1;
                    while (indexOfSecondTick < end) {
                        char currChar = text.charAt(indexOfSecondTick);

                        if (currChar != '`' && currChar != ' ') {
                            valid = false;
                        }

                        if (currChar == '`') {
                            if (!valid) {
                                if (sIdx < start) {
                                    if (null != fdStyle) {
                                        parsedCollector.add(new TokenSpan(fdStyle, sIdx, start));
                                    }
                                }

                                sIdx = indexOfSecondTick + 1;
                                parsedCollector.add(new TokenSpan(new SpanStyle(codeColor), start, sIdx));
                                start = indexOfSecondTick;
                            }

                            break;
                        }

                        indexOfSecondTick++;
                    }

                    break;
                }
                case '!':
                case '[': {
                    // A '!' is handled only when '[' directly follows it, and offset then skips
                    // both so that '[' does not count as nesting.
                    if ('!' == eleet && start + 1 < end && '[' != text.charAt(start + 1)) {
                        break;
                    }

                    // If its an image
                    int offset = '!' == eleet ? 2 : 1;
                    // If theres a [ inside the [], we need to ignore one ] to find the correct brackets
                    int additional_depth = 0;

                    // Each inner '[' makes one ']' be skipped, so '[a[b]c]' at 0 matches the last
                    // ']' and gives [0,7). An unmatched '[' adds nothing, and scanning goes on at
                    // the next character.
                    for (int i = start + offset; i < end; i++) {
                        char someChar = text.charAt(i);
                        if (someChar == ']') {
                            if (0 < additional_depth) {
                                additional_depth--;
                                continue;
                            }

                            if (sIdx < start) {
                                if (null != fdStyle) {
                                    parsedCollector.add(new TokenSpan(fdStyle, sIdx, start));
                                }
                            }

                            sIdx = i + 1;
                            parsedCollector.add(new TokenSpan(new SpanStyle(emScolor), start, sIdx));

                            // Check if the next char is going to be a '(':
                            int resume = i;
                            // A '(' right after ']' is closed by the first ')' that follows, with
                            // no nesting, and gets a link-color span from '(' through ')'. For
                            // '[a](b)' at 0, this gives [0,3) and [3,6) and resumes at 6. Without
                            // a ')', only the bracket span is added.
                            if (sIdx < end && '(' == text.charAt(sIdx)) {
                                int ft = i + 2;
                                while (ft < end) {
                                    if (')' == text.charAt(ft)) {
                                        // The URL is between the two characters
                                        sIdx = ft + 1;
                                        parsedCollector.add(new TokenSpan(new SpanStyle(imageColor), i + 1, sIdx));
                                        resume = ft;
                                        break;
                                    }
                                    ft++;
                                }
                            }

                            start = resume;
                            break;
                        }

                        if (someChar == '[') {
                            additional_depth++;
                        }
                    }

                    break;
                }
                case '*':
                case '_': {
                    final int nextIdx = start + 1;
                    // A doubled mark opens bold only if another character follows that is neither
                    // a space nor the same mark, so '** x' and '***' add nothing at this position.
                    if (nextIdx < end && text.charAt(nextIdx) == eleet) {
                        /** Bold **/
                        if ((nextIdx + 1) >= end || text.charAt(nextIdx + 1) == ' ' || text.charAt(nextIdx + 1) == eleet) {
                            break;
                        }

                        int search_location = nextIdx + 1;
                        while (search_location < end) {
                            char c = text.charAt(search_location);

                            if (c == eleet) {
                                // Only the first matching char is considered, it must close the double mark
                                if (text.charAt(search_location - 1) != ' '
                                        && (search_location + 1) < end && text.charAt(search_location + 1) == c) {
                                    // For '**ab**' from 0, the mark at 4 follows 'b' and precedes
                                    // '*', giving [0,6), and scanning resumes at 6.
                                    if (sIdx < start && null != fdStyle) {
                                        parsedCollector.add(new TokenSpan(fdStyle, sIdx, start));
                                    }

                                    sIdx = search_location + 2;
                                    parsedCollector.add(new TokenSpan(new SpanStyle(emScolor), start, sIdx));

                                    start = search_location + 1;
                                }
                                break;
                            }

                            if (c == '\n') {
                                // New line was reached without finding the matching *, not valid, treat like normal text
                                break;
                            }

                            search_location++;
                        }
                    } else if ((start + 1) < end) {
                        /** Italic **/
                        if (text.charAt(start + 1) == ' ') {
                            break;
                        }

                        // The first same mark found closes the run only if no space precedes it;
                        // otherwise no italic is made. '_a_' at 0 gives [0,3). A mark inside a
                        // word counts too, so 'a_b_c' yields a span over '_b_'.
                        int search_location = start + 1;
                        while (search_location < end) {
                            char c = text.charAt(search_location);

                            if (c == eleet) {
                                if (text.charAt(search_location - 1) != ' ') {
                                    if (sIdx < start && null != fdStyle) {
                                        parsedCollector.add(new TokenSpan(fdStyle, sIdx, start));
                                    }

                                    sIdx = search_location + 1;
                                    parsedCollector.add(new TokenSpan(new SpanStyle(emScolor), start, sIdx));

                                    start = search_location;
                                }
                                break;
                            }

                            if (c == '\n') {
                                // New line was reached without finding the matching *, not valid, treat like normal text
                                break;
                            }

                            search_location++;
                        }
                    }
                }
            }

            start++;
        }

        // Text after the last inline span, or the whole range when none matched, gets the base
        // style.
        if (sIdx < end && null != fdStyle) {
            parsedCollector.add(new TokenSpan(fdStyle, sIdx, end));
        }
    }

    /**
     * A plain set lookup: "md" is accepted, but "MD" and ".md" are not.
     */
    @Override
    public boolean accepts(String fileExtension) {
        return MARKDOWN_EXTENSIONS.contains(fileExtension);
    }

}
