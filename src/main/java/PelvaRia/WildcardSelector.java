/*
 * Represents the "*" selector node, of type 3. Its text comes from part 0 if present, else from
 * child 0, else it is empty, and toString adds its start and end positions.
 */
package PelvaRia;

public class WildcardSelector extends SelectorExpression {
    public WildcardSelector() {
        setType(3);
        setName("*");
    }

    @Override
    public String getText() {
        if (hasPart(0)) {
            return getPart(0).getText();
        }
        if (getChildCount() > 0) {
            return getChild(0).getText();
        }
        return "";
    }

    @Override
    public String toString() {
        return "{ " + getText() + "[" + getStartPosition() + "," + getEndPosition() + "] }";
    }
}
