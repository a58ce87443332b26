/*
 * Base class of the syntax tree. Each node keeps its token, the shared Collector, a parent link,
 * an ordered child list and a map of children that may appear only once. The tree is built through
 * push, which sets parents, rejects duplicate unique children and passes rejection down. validate
 * and walk run afterwards; by default walk visits children in the order they were pushed.
 * Subclasses use the lookup helpers to find children and ancestors, walkAsBranch to gather
 * generated statements in a separate CodeBlock, and the cast and condition helpers to build
 * operands before adding statements to the current Code.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.BuiltIn;
import com.cymevel.cobol.compiler.Code;
import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.CompilerMessage;
import com.cymevel.cobol.compiler.Context;
import com.cymevel.cobol.compiler.DataUsage;
import com.cymevel.cobol.compiler.IOperand;
import com.cymevel.cobol.compiler.ISourceReference;
import com.cymevel.cobol.compiler.Magnitude;
import com.cymevel.cobol.compiler.Operators;
import com.cymevel.cobol.compiler.Utils;
import com.cymevel.cobol.compiler.frontend.CobolParserConstants;
import com.cymevel.cobol.compiler.frontend.Token;
import com.cymevel.cobol.compiler.memory.Literal;
import com.cymevel.cobol.compiler.scope.Scope;
import com.cymevel.cobol.compiler.stmts.CodeBlock;
import com.cymevel.cobol.compiler.stmts.Declare;
import com.cymevel.cobol.compiler.stmts.Move;
import com.cymevel.cobol.compiler.types.AbstractLiteral;
import com.cymevel.cobol.compiler.types.AbstractOperand;
import com.cymevel.cobol.compiler.types.DataItemReference;
import com.cymevel.cobol.compiler.types.IntermediateCondition;
import com.cymevel.cobol.compiler.types.IntermediateReference;
import com.cymevel.cobol.compiler.types.NumericLiteral;
import com.cymevel.cobol.compiler.types.StringLiteral;
import com.cymevel.cobol.data.CobolBigDecimal;
import com.cymevel.cobol.exceptions.COBOLCompilerException;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class AstNode implements CobolParserConstants {
    /**
     * Never null, because the constructor substitutes Token.NULL for a missing token.
     */
    private final Token token;
    private final Collector collector;
    /**
     * Set by reject(), either for a duplicate unique child or when pushed under a rejected parent;
     * nothing here clears it.
     */
    private boolean rejected;

    private AstNode parent;
    private ArrayList<AstNode> children = new ArrayList<>(2);
    /**
     * Created when the first unique child is pushed and keyed by exact runtime class, so a
     * subclass of a unique node type gets its own slot.
     */
    private Map<Class<? extends AstNode>, AstNode> uniqueNodes;

    public Token getToken() {
        return token;
    }

    protected Collector getCollector() {
        return collector;
    }

    protected Context getContext() {
        return collector.getContext();
    }

    protected Scope getScope() {
        return collector.getScope();
    }

    protected Code getCode() {
        return collector.getCode();
    }

    public boolean isRejected() {
        return rejected;
    }

    public AstNode getParent() {
        return parent;
    }

    private void setParent(AstNode parent) {
        this.parent = parent;
    }

    /**
     * Walks up the parent chain and returns the nearest ancestor whose runtime class equals classT
     * exactly; subclasses of classT are skipped, and null is returned at the root.
     */
    public <T extends AstNode> T findParent(Class<T> classT) {
        if (parent == null)
            return null;

        if (parent.getClass().equals(classT))
            return classT.cast(parent);

        return parent.findParent(classT);
    }

    /**
     * Like findParent but accepts subclasses: asSubclass throws ClassCastException when the
     * ancestor's class is not assignable to classT, the exception is swallowed and the search
     * moves up one level.
     */
    public <T extends AstNode> T findParentSubclass(Class<T> classT) {
        if (parent == null)
            return null;

        try {
            if (parent.getClass().asSubclass(classT) != null)
                return classT.cast(parent);
        } catch (Exception ignored) {
        }

        return parent.findParentSubclass(classT);
    }

    /**
     * Returns the first direct child whose class equals classT exactly, or null; unlike
     * findChildren, subclasses do not match.
     */
    public <T extends AstNode> T findChild(Class<T> classT) {
        for (AstNode child : children)
            if (child.getClass().equals(classT))
                return classT.cast(child);

        return null;
    }

    /**
     * Collects the direct children that are instances of classT, subclasses included, into a typed
     * array; an empty array, not null, means none matched.
     */
    public <T extends AstNode> T[] findChildren(Class<T> classT) {
        ArrayList<T> found = new ArrayList<>();

        for (AstNode child : children)
            if (classT.isInstance(child))
                found.add(classT.cast(child));

        return found.toArray((T[]) Array.newInstance(classT, found.size()));
    }

    /**
     * Depth-first pre-order over all descendants: each matching child comes before the matches
     * found below it.
     */
    public <T extends AstNode> T[] findAllChildren(Class<T> classT) {
        ArrayList<T> found = new ArrayList<>();

        for (AstNode child : children) {
            if (classT.isInstance(child))
                found.add(classT.cast(child));

            for (T grandChild : child.findAllChildren(classT))
                found.add(grandChild);
        }

        return found.toArray((T[]) Array.newInstance(classT, found.size()));
    }

    /**
     * Returns the child pushed as a unique node of exactly this class, or null when no unique
     * child, or none of that class, has been pushed.
     */
    public <T extends AstNode> T getUniqueChild(Class<T> classT) {
        if (uniqueNodes != null)
            return classT.cast(uniqueNodes.get(classT));

        return null;
    }

    /**
     * Unchecked cast: the caller's expected type is not verified here, so a wrong type fails with
     * ClassCastException at the call site.
     */
    public <T extends AstNode> T getChild(int idx) {
        return (T) children.get(idx);
    }


    /**
     * The child at idx must be an AstOperand, otherwise the cast throws.
     */
    public AbstractOperand getChildOperand(int idx) {
        return ((AstOperand) children.get(idx)).getOperand();
    }

    protected <T extends AstNode> CodeBlock walkAsBranch(Class<T> classT) {
        return walkAsBranch(getUniqueChild(classT));
    }

    protected <T extends AstNode> CodeBlock walkAsBranch(Class<T> classT, int idx) {
        return walkAsBranch(tryGetChild(classT, idx));
    }

    /**
     * Redirects code generation for the duration of the walk: statements emitted while ast walks
     * go into a fresh CodeBlock pushed on the Code stack, and the pop restores the previous
     * target. When the branch node is absent it returns null and emits nothing.
     */
    protected CodeBlock walkAsBranch(AstNode ast) {
        if (ast != null) {
            // redirect code to a local block
            getCode().push(new CodeBlock(ast.getToken()));

            ast.walk();

            // restore original code
            CodeBlock block = getCode().pop();

            // check for unreachable code
            if (block.getUnreachableStatements() > 0)
                consoleWrite(79, block.getLastStatement());

            return block;
        }

        return null;
    }

    /**
     * Returns null when idx is past the last child; otherwise the child is passed through Utils.as
     * with classT.
     */
    public <T extends AstNode> T tryGetChild(Class<T> classT, int idx) {
        return idx < children.size() ? (T) Utils.as(classT, children.get(idx)) : null;
    }

    /**
     * Copies the list into a new array, so callers cannot add or remove children through it.
     */
    public AstNode[] getChildren() {
        return children.toArray(new AstNode[children.size()]);
    }

    public int getChildrenCount() {
        return children.size();
    }

    // a node should be unique when present as a single instance
    public boolean isUniqueNode() {
        // Subclasses return true so that push accepts at most one child of their exact class per
        // parent and getUniqueChild can find it.
        return false;
    }

    public AstNode(Collector collector, Token token) {
        this.collector = collector;
        // Replacing null with Token.NULL lets getToken and toString rely on a token object.
        this.token = token == null ? Token.NULL : token;
    }

    public AstNode(Collector collector) {
        this(collector, null);
    }

    protected void reject() {
        rejected = true;
    }

    /**
     * Appends child as the last child. A unique child whose exact class is already present is
     * rejected, reported and not attached, and push returns false. Otherwise the child is
     * registered, marked rejected if this node already is, given this node as parent and appended.
     */
    public boolean push(AstNode child) {
        if (child.isUniqueNode()) {
            if (uniqueNodes == null)
                uniqueNodes = new HashMap<>();

            Class<? extends AstNode> classT = child.getClass();

            if (uniqueNodes.containsKey(classT)) {
                child.reject();
                child.consoleWrite(9, child.getToken());
                return false;
            }


            uniqueNodes.put(classT, child);
        }

        // rejection cascades to all children
        if (isRejected())
            child.reject();

        // Rejection is copied only at push time; a parent rejected later does not mark the
        // children it already has.
        child.setParent(this);
        children.add(child);

        return true;
    }

    /**
     * Removes and returns the last child without changing its parent link or its unique-node
     * entry; an empty list throws IndexOutOfBoundsException.
     */
    public AstNode pop() {
        return children.remove(children.size() - 1);
    }

    /**
     * No-op by default; AstParagraph overrides it to create the procedure that its walk then uses.
     */
    public void validate() {
    }

    public void walk() {
        for (AstNode node : children)
            node.walk();
    }

    /**
     * Marks the referenced data item as not promotable and returns the operand unchanged; operands
     * that are not data item references pass through.
     */
    protected AbstractOperand denyPromotion(AbstractOperand operand) {
        if (operand instanceof DataItemReference)
            ((DataItemReference) operand).getDataItem().denyPromotion();

        return operand;
    }


    // cast the literal to the size required by the operand specification
    protected AbstractOperand staticCast(AbstractLiteral literal, AbstractOperand operand) {
        // For a promoted data item target, a string literal becomes an unsigned integer numeric
        // literal built from its bytes, and any other literal is returned unchanged.
        if (operand instanceof DataItemReference && ((DataItemReference) operand).getDataItem().isPromoted()) {
            if (literal instanceof StringLiteral) {
                Literal val = literal.getValue();
                byte[] bytes = val.getBytes();
                int offset = 0;
                int size = bytes.length;
                // Only the trailing 38 bytes are kept: a 40-byte literal gives offset 2 and size
                // 38.
                if (bytes.length > 38) {
                    offset = bytes.length - 38;
                    size = 38;
                }

                return new NumericLiteral(literal, val,
                        new Magnitude(false, size, 0),
                        CobolBigDecimal.from(false, bytes, offset, size, 0));
            }
            return literal;
        }

        // With no static size there is nothing to cast to, so the literal is used as it is.
        if (!operand.hasStaticSize())
            return literal;

        // A null result from the literal's own cast leaves the literal unchanged.
        Literal cast = literal.staticCast(operand.getBuiltIn(), operand.getMagnitude(), operand.getStaticSize());
        if (cast == null)
            return literal;

        // A newly created cast value is added to the context's literal list; one already
        // registered is not added again.
        if (!cast.isRegistered())
            getContext().getLiterals().add(cast);

        // Wraps the cast value with the operand's type and magnitude, so later code treats the
        // literal as that type.
        return new IntermediateReference(literal, operand.getBuiltIn(), operand.getMagnitude(), cast);
    }

    // generate code for a dynamic in-out operand cast
    protected AbstractOperand dynamicCast(AbstractOperand operand, BuiltIn builtIn, int size, Magnitude magnitude) {
        // The target temporary is built first so that matches can compare it with the operand; on
        // a match the operand is returned and no statements are emitted.
        IntermediateReference casted = new IntermediateReference(operand, builtIn, magnitude, size);

        if (operand.matches(casted))
            return operand;

        // Literals first go through staticCast against the temporary's type and size.
        if (operand instanceof AbstractLiteral)
            operand = staticCast((AbstractLiteral) operand, casted);

        // Declares the temporary and then moves the operand into it in the current code; the
        // Declare comes first so the Move has a target.
        getCode()
                .addStatement(new Declare(operand, casted))
                .addStatement(new Move(operand, operand, casted));

        return casted;
    }

    protected AbstractOperand dynamicCast(AbstractOperand operand, BuiltIn builtIn, int size) {
        return dynamicCast(operand, builtIn, size, null);
    }

    /**
     * True for non-numeric operands whose usage is display or whose type is string literal.
     */
    private boolean isNonNumericDisplay(AbstractOperand operand) {
        return !IOperand.isNumeric(operand) &&
                (operand.getBuiltIn().is(DataUsage.DISPLAY) ||
                        operand.getBuiltIn() == BuiltIn.STRING_LITERAL);
    }

    /**
     * True for numeric operands that are not floating point.
     */
    private boolean isIntegerAny(AbstractOperand operand) {
        return IOperand.isNumeric(operand) && !IOperand.isFloatingPoint(operand);
    }

    /**
     * Picks the alphanumeric type that matches the context's character set: ALPHA_NUM when ASCII,
     * ALPHA_NUM_EBCDIC otherwise.
     */
    private BuiltIn getMatchingType() {
        return getContext().isAscii() ? BuiltIn.ALPHA_NUM : BuiltIn.ALPHA_NUM_EBCDIC;
    }

    /**
     * When one side is non-numeric display and the other an integer, the integer side is cast to
     * alphanumeric with a width equal to its digit count, so a three-digit integer becomes a
     * three-character temporary. compareType is then 1 when both sides are non-numeric display and
     * 2 otherwise.
     */
    protected IntermediateCondition createCondition(Operators operator, AbstractOperand left, AbstractOperand right) {
        // cover special case for display numeric comparison
        if (isNonNumericDisplay(left) &&
                isIntegerAny(right)) {
            right = dynamicCast(right, getMatchingType(), right.getMagnitude().getDigits());
        } else if (isIntegerAny(left) &&
                isNonNumericDisplay(right)) {
            left = dynamicCast(left, getMatchingType(), left.getMagnitude().getDigits());
        }

        int compareType = 2;
        if (isNonNumericDisplay(left) && isNonNumericDisplay(right))
            compareType = 1;

        return new IntermediateCondition(getToken(), operator, compareType, new AbstractOperand[]{left, right});
    }

    protected void consoleWrite(String text) {
        getContext().getConsole().write(text);
    }

    protected void consoleWrite(CompilerMessage message) {
        getContext().getConsole().write(message);
    }

    /**
     * Wraps the code, source position and arguments in a CompilerMessage and sends it to the
     * context console.
     */
    protected void consoleWrite(int messageCode, ISourceReference source, Object... args) {
        consoleWrite(new CompilerMessage(messageCode, source, args));
    }

    protected void unsupportedFeature(ISourceReference source) {
        consoleWrite(6, source);
    }

    /**
     * Builds and returns, without throwing, an exception that carries message 2 with the token
     * image; the caller decides whether to throw it.
     */
    protected static COBOLCompilerException unexpectedTokenException(Token token) {
        return new COBOLCompilerException(new CompilerMessage(2,
                token, token.image));
    }

    protected static COBOLCompilerException userNameNotUniqueException(Token token) {
        return new COBOLCompilerException(new CompilerMessage(36,
                token, token.image));
    }

    /**
     * Shows the token image, and falls back to the class name in angle brackets when there is no
     * real token.
     */
    @Override
    public String toString() {
        Token token = getToken();

        if (token == null || token == Token.NULL)
            return toStringNoImage();
        else return token.image;
    }

    public String toStringNoImage() {
        return "<" + getClass().getSimpleName() + ">";
    }

}
