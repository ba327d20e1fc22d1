package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Source text that starts at a given line, with an untyped list of children.
 */
public class SourceBlock {
	protected int startLine;
	protected String sourceCode;
	protected List<Object> children;
	
	public SourceBlock() {
		this(0, "");
	}
	
    public SourceBlock(int startLine, String sourceCode) {
    	// The constructor and the setter both reject null, so sourceCode is never null.
    	if (sourceCode == null) throw new NullPointerException("argument 'sourceCode' cannot be null");
    	this.startLine = startLine;
    	this.sourceCode = sourceCode;
    	this.children = new ArrayList<Object>();
    }

    /**
     * Returns the line on which the code block starts.
     * @return the startLine
     */
    public int getStartLine() {
        return startLine;
    }

    /**
     * Set the line on which the code block starts.
     * @param startLine the startLine to set
     */
    public void setStartLine(int startLine) {
        this.startLine = startLine;
    }

    /**
     * Returns the source code of the code block.
     * @return the sourceCode
     */
    public String getSourceCode() {
        return sourceCode;
    }

    /**
     * set the source code of the code block.
     * @param sourceCode the sourceCode to set
     */
    public void setSourceCode(String sourceCode) {
    	if (sourceCode == null) throw new NullPointerException("argument 'sourceCode' cannot be null");
        this.sourceCode = sourceCode;
    }

    /**
     * Returns a copy of the list of children.
     * @return the children
     */
    public List<Object> getChildren() {
    	return new ArrayList<Object>(children);
    }

    /**
     * @param children the children to set; null clears them
     */
    public void setChildren(List<Object> children) {
    	// A copy is stored, so later edits to the caller's list never reach this block.
    	if (children == null) this.children = new ArrayList<Object>();
        else this.children = new ArrayList<Object>(children);
    }
    
}
