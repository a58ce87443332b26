package com.cymevel.cobol.compiler.frontend;

import com.cymevel.cobol.compiler.CompilerMessage;
import com.cymevel.cobol.compiler.Console;
import com.cymevel.cobol.compiler.Directives;
import com.cymevel.cobol.compiler.directives.BaseDirective;
import com.cymevel.cobol.compiler.directives.DirectivesConstants;
import com.cymevel.cobol.compiler.directives.EBCCOLSEQ;
import com.cymevel.cobol.compiler.directives.IReservedWords;
import com.cymevel.cobol.compiler.emitters.jvm.JvmCode;
import com.cymevel.cobol.data.CobolDataReference;
import com.cymevel.cobol.exceptions.COBOLCompilerException;
import com.cymevel.cobol.rununit.LifeCycle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses one program and hands its data items and statements to the JVM code builder. Understood:
 * the identification division, working-storage, local-storage and linkage items (levels 01-49, 77,
 * 88 with PICTURE, USAGE and VALUE), PROCEDURE DIVISION USING, and the procedure division's
 * sections, paragraphs and the statements MOVE, ADD, SUBTRACT, MULTIPLY, DIVIDE, COMPUTE, IF,
 * PERFORM, DISPLAY, SET ... TO TRUE, CONTINUE, EXIT, STOP RUN, GOBACK, CALL and CANCEL. Anything
 * else is reported as an unsupported feature.
 */
public class CobolParser implements CobolParserConstants {

    private static final HashSet<String> VERBS = new HashSet<>(Arrays.asList(
            "MOVE", "ADD", "SUBTRACT", "MULTIPLY", "DIVIDE", "COMPUTE", "IF", "PERFORM", "DISPLAY",
            "STOP", "GOBACK", "EXIT", "CONTINUE", "SET", "CALL", "CANCEL",
            // known verbs this compiler does not take yet
            "ACCEPT", "CLOSE", "DELETE", "EVALUATE", "GO", "INITIALIZE", "INSPECT",
            "OPEN", "READ", "RELEASE", "RETURN", "REWRITE", "SEARCH", "SORT", "MERGE", "START", "STRING",
            "UNSTRING", "WRITE", "ALTER", "ENTRY", "UNLOCK", "COPY"));

    private static final HashSet<String> USAGES = new HashSet<>(Arrays.asList(
            "DISPLAY", "COMP", "COMP-3", "COMP-4", "COMP-5", "COMPUTATIONAL", "COMPUTATIONAL-3",
            "COMPUTATIONAL-4", "COMPUTATIONAL-5", "BINARY", "PACKED-DECIMAL"));

    /**
     * A working-storage item.
     */
    private static final class DataItem {
        final Token token;
        final int level;
        final String name;
        final DataItem parent;
        final List<DataItem> children = new ArrayList<>();
        int occurs;
        DataItem redefines;
        String picture;
        Operand value;
        int offset;
        int length;
        int category = CobolDataReference.GROUP;
        int digits;
        int scale;
        boolean signed;
        String editMask;
        int usage;
        /**
         * WORKING_STORAGE, LOCAL_STORAGE or LINKAGE; a linkage record passed by the caller has
         * the place of its argument.
         */
        int section;
        int argument = -1;
        String field;

        DataItem(Token token, int level, String name, DataItem parent) {
            this.token = token;
            this.level = level;
            this.name = name;
            this.parent = parent;
            if (parent != null)
                usage = parent.usage;
        }

        /**
         * The items with OCCURS it lies in, itself included, the outermost first.
         */
        List<DataItem> tables() {
            List<DataItem> tables = parent == null ? new ArrayList<>() : parent.tables();
            if (occurs > 0)
                tables.add(this);
            return tables;
        }

        /**
         * The same item reached by another Java expression, such as one occurrence of a table.
         */
        DataItem reference(String java) {
            DataItem reference = new DataItem(token, level, name, parent);
            reference.length = length;
            reference.category = category;
            reference.digits = digits;
            reference.scale = scale;
            reference.signed = signed;
            reference.field = java;
            return reference;
        }

        boolean isNumeric() {
            return category == CobolDataReference.NUMERIC;
        }
    }

    /**
     * A level-88 condition name: its item and its values, each a single value or a range.
     */
    private static final class Condition {
        final DataItem item;
        final List<Operand[]> values = new ArrayList<>();

        Condition(DataItem item) {
            this.item = item;
        }
    }

    private static final int WORKING_STORAGE = 0;
    private static final int LOCAL_STORAGE = 1;
    private static final int LINKAGE = 2;

    private static final int ITEM = 0;
    private static final int NUMBER = 1;
    private static final int TEXT = 2;
    private static final int FIGURATIVE = 3;
    private static final int EXPRESSION = 4;

    /**
     * An operand: a data item, a literal, a figurative constant or an arithmetic expression.
     */
    private static final class Operand {
        final int kind;
        final DataItem item;
        final String text;
        final char figurative;

        Operand(int kind, DataItem item, String text, char figurative) {
            this.kind = kind;
            this.item = item;
            this.text = text;
            this.figurative = figurative;
        }

        boolean isNumeric() {
            return kind == NUMBER || kind == EXPRESSION || (kind == ITEM && item.isNumeric())
                    || (kind == FIGURATIVE && figurative == '0');
        }

        int length() {
            return kind == ITEM ? item.length : kind == TEXT || kind == NUMBER ? text.length() : 1;
        }

        /**
         * The Java expression of its numeric value.
         */
        String decimal(Token token) {
            switch (kind) {
                case ITEM:
                    return item.field + ".getDecimal()";
                case NUMBER:
                    return "new BigDecimal(\"" + text + "\")";
                case EXPRESSION:
                    return text;
                case FIGURATIVE:
                    if (figurative == '0')
                        return "BigDecimal.ZERO";
            }
            throw new COBOLCompilerException(new CompilerMessage(1, token, "Numeric operand expected"));
        }

        /**
         * The Java expression of its characters; a figurative constant takes the size given.
         */
        String characters(int size) {
            switch (kind) {
                case ITEM:
                    return item.field + ".toString()";
                case FIGURATIVE:
                    return JvmCode.quote(repeat(figurative, Math.max(size, 1)));
                case NUMBER:
                    return JvmCode.quote(text.startsWith("+") ? text.substring(1) : text);
                case EXPRESSION:
                    return text + ".toPlainString()";
                default:
                    return JvmCode.quote(text);
            }
        }
    }

    private final Console console;
    private final List<Token> tokens = new ArrayList<>();
    private int pos;

    private final Map<String, DataItem> items = new HashMap<>();
    private final Map<String, Condition> conditions = new HashMap<>();
    private final List<DataItem> topItems = new ArrayList<>();
    private final List<DataItem> allItems = new ArrayList<>();

    private JvmCode code;
    private final Map<String, Token> labels = new HashMap<>();
    /**
     * Last paragraph method of each section method.
     */
    private final Map<String, String> sectionEnds = new HashMap<>();
    private final Map<String, Object[]> performs = new LinkedHashMap<>();
    private String section;

    /**
     * Flags of the reserved words of the dialect directive in force, indexed as
     * IReservedWords.WORDS; null when none is set.
     */
    private boolean[] reservedWords;
    /**
     * EBCCOLSEQ"2": texts compare in the EBCDIC collating sequence.
     */
    private final boolean ebcdic;

    /**
     * Reads all tokens first, so the directives of every $SET line are in force when it parses.
     */
    public CobolParser(CobolParserTokenManager tokenManager, Console console, Directives directives) throws IOException {
        this.console = console;
        Token token;
        do {
            token = tokenManager.getNextToken();
            tokens.add(token);
        } while (token.kind != EOF);
        for (int i = 0; i < DirectivesConstants.MAX_DIRECTIVES; i++) {
            BaseDirective directive = directives.getDirective(i);
            if (directive instanceof IReservedWords && directive.isSet())
                reservedWords = ((IReservedWords) directive).getRWFlags();
        }
        ebcdic = ((EBCCOLSEQ) directives.getDirective(DirectivesConstants.EBCCOLSEQ)).getType() == 2;
    }

    /**
     * Refuses a user-defined name that the dialect in force reserves.
     */
    private void reserved(Token name) {
        int index = Arrays.asList(IReservedWords.WORDS).indexOf(name.image);
        if (reservedWords != null && index >= 0 && reservedWords[index])
            throw new COBOLCompilerException(new CompilerMessage(1, name, "Reserved word used as a name: " + name.image));
    }

    /* ********************************************************************
     * Tokens
     * ********************************************************************/

    private Token peek() {
        return tokens.get(pos);
    }

    private Token peek(int ahead) {
        return tokens.get(Math.min(pos + ahead, tokens.size() - 1));
    }

    private Token next() {
        Token token = tokens.get(pos);
        if (token.kind != EOF)
            pos++;
        return token;
    }

    private boolean at(String word) {
        return peek().is(word);
    }

    private boolean accept(String word) {
        if (at(word)) {
            next();
            return true;
        }
        return false;
    }

    private boolean accept(int kind) {
        if (peek().kind == kind) {
            next();
            return true;
        }
        return false;
    }

    private Token expect(String word) {
        if (!at(word))
            throw unexpected(peek());
        return next();
    }

    private Token expect(int kind) {
        if (peek().kind != kind)
            throw unexpected(peek());
        return next();
    }

    private static COBOLCompilerException unexpected(Token token) {
        if (token.kind == EOF)
            return new COBOLCompilerException(new CompilerMessage(7, token));
        return new COBOLCompilerException(new CompilerMessage(2, token, token.image));
    }

    private static COBOLCompilerException unsupported(Token token, String feature) {
        return new COBOLCompilerException(new CompilerMessage(6, token, feature));
    }

    private void report(COBOLCompilerException e) {
        if (e.getCompilerMessage() != null)
            console.write(e.getCompilerMessage());
        else
            console.write(new CompilerMessage(1, peek(), e.getMessage()));
    }

    /**
     * Skips to the end of the sentence after an error.
     */
    private void recover() {
        while (peek().kind != EOF && peek().kind != DOT)
            next();
        accept(DOT);
    }

    private boolean atDivision(String name) {
        return at(name) && peek(1).is("DIVISION");
    }

    private static String repeat(char c, int count) {
        char[] chars = new char[count];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    /* ********************************************************************
     * Program
     * ********************************************************************/

    /**
     * Parses the program; the code is only good when the console counted no errors.
     */
    public JvmCode parse() {
        if (!accept("IDENTIFICATION"))
            expect("ID");
        expect("DIVISION");
        expect(DOT);
        expect("PROGRAM-ID");
        accept(DOT);
        Token name = next();
        if (name.kind != WORD && name.kind != STRING_LITERAL)
            throw unexpected(name);
        code = new JvmCode(LifeCycle.translateToValidJavaIdentifier(name.image));
        recover();

        while (peek().kind != EOF && !atDivision("DATA") && !atDivision("PROCEDURE"))
            next();
        if (atDivision("DATA"))
            dataDivision();

        boolean procedure = peek().kind != EOF;
        if (procedure) {
            expect("PROCEDURE");
            expect("DIVISION");
            if (accept("USING"))
                using();
            expect(DOT);
        }
        layout();
        if (procedure)
            procedureDivision();
        resolvePerforms();
        return code;
    }

    /**
     * PROCEDURE DIVISION USING: the linkage records the caller's arguments, in their order, stand
     * for.
     */
    private void using() {
        int argument = 0;
        do {
            if (accept("BY") || at("REFERENCE")) {
                if (!accept("REFERENCE"))
                    throw unsupported(peek(), "BY " + peek().image);
            }
            Token name = expect(WORD);
            DataItem item = items.get(name.image);
            if (item == null)
                throw new COBOLCompilerException(new CompilerMessage(3, name, name.image));
            if (item.section != LINKAGE || item.parent != null)
                throw new COBOLCompilerException(new CompilerMessage(1, name,
                        "USING needs a level 01 or 77 item of the linkage section: " + name.image));
            item.argument = argument++;
        } while (peek().kind == WORD);
    }

    /* ********************************************************************
     * Data division
     * ********************************************************************/

    private void dataDivision() {
        next();
        next();
        expect(DOT);
        while (peek().kind != EOF && !atDivision("PROCEDURE")) {
            Token token = peek();
            try {
                if (at("WORKING-STORAGE") || at("LOCAL-STORAGE") || at("LINKAGE")) {
                    int section = at("LINKAGE") ? LINKAGE : at("LOCAL-STORAGE") ? LOCAL_STORAGE : WORKING_STORAGE;
                    next();
                    expect("SECTION");
                    expect(DOT);
                    dataEntries(section);
                } else if (peek(1).is("SECTION")) {
                    throw unsupported(token, token.image + " SECTION");
                } else {
                    throw unexpected(token);
                }
            } catch (COBOLCompilerException e) {
                report(e);
                // skip the section
                next();
                while (peek().kind != EOF && !atDivision("PROCEDURE") && !peek(1).is("SECTION"))
                    next();
            }
        }
    }

    private void dataEntries(int section) {
        ArrayList<DataItem> open = new ArrayList<>();
        DataItem last = null;
        while (peek().kind == NUMERIC_LITERAL) {
            Token levelToken = next();
            try {
                int level = Integer.parseInt(levelToken.image);
                if (level == 88) {
                    condition(levelToken, last);
                    continue;
                }
                if (level == 66 || !(level == 77 || (level >= 1 && level <= 49)))
                    throw unsupported(levelToken, "level " + levelToken.image);

                String name = null;
                Token nameToken = levelToken;
                if (peek().kind == WORD && !isClause(peek())) {
                    nameToken = next();
                    if (!nameToken.is("FILLER"))
                        name = nameToken.image;
                }

                if (level == 1 || level == 77)
                    open.clear();
                while (!open.isEmpty() && open.get(open.size() - 1).level >= level)
                    open.remove(open.size() - 1);
                if ((level != 1 && level != 77) && open.isEmpty())
                    throw new COBOLCompilerException(new CompilerMessage(1, levelToken,
                            "Level " + level + " item outside a group"));
                DataItem parent = open.isEmpty() ? null : open.get(open.size() - 1);

                DataItem item = new DataItem(nameToken, level, name, parent);
                item.section = section;
                if (name != null) {
                    reserved(nameToken);
                    if (items.containsKey(name) || conditions.containsKey(name))
                        throw new COBOLCompilerException(new CompilerMessage(36, nameToken, name));
                    items.put(name, item);
                }
                if (parent == null)
                    topItems.add(item);
                else
                    parent.children.add(item);
                allItems.add(item);
                open.add(item);
                last = item;

                clauses(item);
                expect(DOT);
                if (item.isNumeric() && item.usage != CobolDataReference.DISPLAY)
                    item.length = item.usage == CobolDataReference.PACKED ? item.digits / 2 + 1
                            : item.digits <= 4 ? 2 : item.digits <= 9 ? 4 : 8;
            } catch (COBOLCompilerException e) {
                report(e);
                recover();
            }
        }
    }

    private static boolean isClause(Token token) {
        return token.is("PIC") || token.is("PICTURE") || token.is("VALUE") || token.is("USAGE")
                || USAGES.contains(token.image) || token.is("OCCURS") || token.is("REDEFINES");
    }

    private void clauses(DataItem item) {
        while (peek().kind != DOT && peek().kind != EOF) {
            Token token = next();
            if (token.is("PIC") || token.is("PICTURE")) {
                accept("IS");
                if (item.picture != null)
                    throw new COBOLCompilerException(new CompilerMessage(9, token, token.image));
                item.picture = expect(PICTURE_STRING).image.toUpperCase();
                picture(item, token);
            } else if (token.is("VALUE")) {
                accept("IS");
                item.value = literal();
            } else if (token.is("USAGE") || USAGES.contains(token.image)) {
                if (token.is("USAGE")) {
                    accept("IS");
                    if (!USAGES.contains(peek().image))
                        throw unsupported(peek(), "USAGE " + peek().image);
                    token = next();
                }
                item.usage = token.image.endsWith("-3") || token.is("PACKED-DECIMAL") ? CobolDataReference.PACKED
                        : token.image.endsWith("-5") ? CobolDataReference.NATIVE
                        : token.is("DISPLAY") ? CobolDataReference.DISPLAY : CobolDataReference.BINARY;
            } else if (token.is("OCCURS")) {
                if (item.level == 1 || item.level == 77 || item.occurs > 0)
                    throw unexpected(token);
                Token times = expect(NUMERIC_LITERAL);
                item.occurs = Integer.parseInt(times.image);
                if (item.occurs < 1 || at("TO"))
                    throw unsupported(times, "variable OCCURS");
                accept("TIMES");
                if (at("ASCENDING") || at("DESCENDING") || at("INDEXED"))
                    throw unsupported(peek(), peek().image + " phrase");
            } else if (token.is("REDEFINES")) {
                Token redefined = expect(WORD);
                DataItem target = items.get(redefined.image);
                if (target == null || target.level != item.level || target.parent != item.parent
                        || item.redefines != null || target.occurs > 0)
                    throw new COBOLCompilerException(new CompilerMessage(1, redefined,
                            "REDEFINES needs an item of the same level before it: " + redefined.image));
                item.redefines = target.redefines != null ? target.redefines : target;
            } else if (token.is("SIGN")
                    || token.is("JUSTIFIED") || token.is("JUST") || token.is("BLANK")
                    || token.is("EXTERNAL") || token.is("GLOBAL") || token.is("SYNCHRONIZED")
                    || token.is("SYNC")) {
                throw unsupported(token, token.image + " clause");
            } else {
                throw unexpected(token);
            }
        }
    }

    /**
     * Works out category, size, digits, scale and sign from the picture string.
     */
    private void picture(DataItem item, Token token) {
        StringBuilder expanded = new StringBuilder();
        String picture = item.picture;
        for (int i = 0; i < picture.length(); i++) {
            char c = picture.charAt(i);
            if (c == '(') {
                int close = picture.indexOf(')', i);
                if (close < 0 || expanded.length() == 0)
                    throw new COBOLCompilerException(new CompilerMessage(8, token, picture));
                int count;
                try {
                    count = Integer.parseInt(picture.substring(i + 1, close));
                } catch (NumberFormatException e) {
                    throw new COBOLCompilerException(new CompilerMessage(8, token, picture));
                }
                char repeated = expanded.charAt(expanded.length() - 1);
                for (int n = 1; n < count; n++)
                    expanded.append(repeated);
                i = close;
            } else {
                expanded.append(c);
            }
        }
        String mask = expanded.toString();
        if (mask.matches("S?9*(V9*)?") && mask.contains("9")) {
            item.category = CobolDataReference.NUMERIC;
            item.signed = mask.startsWith("S");
            String digits = mask.replace("S", "");
            int v = digits.indexOf('V');
            item.digits = digits.replace("V", "").length();
            item.scale = v < 0 ? 0 : digits.length() - v - 1;
            item.length = item.digits;
        } else if (mask.matches("[XA9]+")) {
            item.category = CobolDataReference.ALPHANUMERIC;
            item.length = mask.length();
        } else if (mask.matches("[-+$]?[-+$Z*9,./B0]*V?[-+$Z*9,/B0]*([-+]|CR|DB)?")
                && mask.matches(".*[Z*9$+-].*") && !(mask.contains("Z") && mask.contains("*"))) {
            item.category = CobolDataReference.NUMERIC_EDITED;
            item.editMask = mask;
            item.length = mask.replace("V", "").length();
            // a $, + or - written more than once floats: all but its first stand for digits
            String digits = mask.replaceAll("(CR|DB)$", "");
            for (String floating : new String[]{"$", "+", "-"})
                if (digits.indexOf(floating) != digits.lastIndexOf(floating))
                    digits = digits.replaceFirst("\\" + floating, "").replace(floating, "9");
            digits = digits.replaceAll("[^Z*9.V]", "");
            int point = Math.max(digits.indexOf('.'), digits.indexOf('V'));
            item.digits = digits.replaceAll("[.V]", "").length();
            item.scale = point < 0 ? 0 : item.digits - digits.substring(0, point).length();
            if (item.digits == 0)
                throw new COBOLCompilerException(new CompilerMessage(8, token, picture));
        } else if (mask.matches("[XA9B0/]+") && mask.matches(".*[XA].*")) {
            item.category = CobolDataReference.ALPHANUMERIC_EDITED;
            item.editMask = mask;
            item.length = mask.length();
        } else {
            throw new COBOLCompilerException(new CompilerMessage(8, token, picture));
        }
    }

    private void condition(Token levelToken, DataItem item) {
        try {
            Token name = expect(WORD);
            reserved(name);
            if (item == null)
                throw new COBOLCompilerException(new CompilerMessage(1, levelToken, "Level 88 without an item"));
            if (items.containsKey(name.image) || conditions.containsKey(name.image))
                throw new COBOLCompilerException(new CompilerMessage(36, name, name.image));
            Condition condition = new Condition(item);
            if (!accept("VALUE"))
                expect("VALUES");
            if (!accept("IS"))
                accept("ARE");
            do {
                Operand low = literal();
                Operand high = null;
                if (accept("THRU") || accept("THROUGH"))
                    high = literal();
                condition.values.add(new Operand[]{low, high});
            } while (peek().kind != DOT && peek().kind != EOF);
            expect(DOT);
            conditions.put(name.image, condition);
        } catch (COBOLCompilerException e) {
            report(e);
            recover();
        }
    }

    /**
     * A literal or figurative constant.
     */
    private Operand literal() {
        Token token = peek();
        Operand literal = null;
        switch (token.kind) {
            case NUMERIC_LITERAL:
                literal = new Operand(NUMBER, null, token.image, ' ');
                break;
            case STRING_LITERAL:
                literal = new Operand(TEXT, null, token.image, ' ');
                break;
            case WORD:
                literal = figurative(token);
        }
        if (literal == null)
            throw unexpected(token);
        next();
        return literal;
    }

    private static Operand figurative(Token token) {
        switch (token.kind == WORD ? token.image : "") {
            case "ZERO":
            case "ZEROS":
            case "ZEROES":
                return new Operand(FIGURATIVE, null, null, '0');
            case "SPACE":
            case "SPACES":
                return new Operand(FIGURATIVE, null, null, ' ');
            case "HIGH-VALUE":
            case "HIGH-VALUES":
                return new Operand(FIGURATIVE, null, null, '\u00ff');
            case "LOW-VALUE":
            case "LOW-VALUES":
                return new Operand(FIGURATIVE, null, null, '\u0000');
            case "QUOTE":
            case "QUOTES":
                return new Operand(FIGURATIVE, null, null, '"');
        }
        return null;
    }

    /**
     * Places the items in storage and declares them with their initial values.
     */
    private void layout() {
        int[] sizes = new int[3];
        boolean local = false;
        for (DataItem item : topItems) {
            // each linkage record lies over its own argument
            int start = item.section == LINKAGE ? 0 : sizes[item.section];
            sizes[item.section] = Math.max(sizes[item.section], place(item, start));
            local |= item.section == LOCAL_STORAGE;
            if (item.redefines != null)
                item.argument = item.redefines.argument;
        }
        code.setStorageSize(sizes[WORKING_STORAGE]);
        code.initialize("java.util.Arrays.fill(storage, (byte) ' ');");
        if (local) {
            code.setLocalStorageSize(sizes[LOCAL_STORAGE]);
            code.initializeLocal("java.util.Arrays.fill(local, (byte) ' ');");
        }
        for (DataItem item : allItems) {
            item.field = "d" + allItems.indexOf(item);
            DataItem record = item;
            while (record.parent != null)
                record = record.parent;
            String base = item.section == WORKING_STORAGE ? "storage" : item.section == LOCAL_STORAGE ? "local"
                    : record.argument >= 0 ? "args[" + record.argument + "]" : null;
            code.declare(item.field, item.level + " " + (item.name == null ? "FILLER" : item.name), base,
                    item.offset, item.length, item.category, item.digits, item.scale, item.signed, item.editMask,
                    item.usage);
        }
        for (DataItem item : allItems)
            if (item.isNumeric() && !redefined(item) && item.section != LINKAGE)
                initialize(item, new Operand(FIGURATIVE, null, null, '0'));
        for (DataItem item : allItems)
            if (item.value != null && item.section != LINKAGE)
                initialize(item, item.value);
    }

    private static boolean redefined(DataItem item) {
        return item != null && (item.redefines != null || redefined(item.parent));
    }

    /**
     * Gives an item its initial value, in every occurrence when it lies in a table.
     */
    private void initialize(DataItem item, Operand value) {
        List<DataItem> tables = item.tables();
        StringBuilder displacement = new StringBuilder("0");
        int depth = 0;
        for (DataItem table : tables) {
            String index = "i" + (++depth);
            initialize(item, "for (int " + index + " = 0; " + index + " < " + table.occurs + "; " + index + "++)");
            displacement.append(" + ").append(index).append(" * ").append(table.length);
        }
        DataItem target = tables.isEmpty() ? item : item.reference(item.field + ".at(" + displacement + ")");
        initialize(item, move(value, target, item.token));
    }

    private void initialize(DataItem item, String statement) {
        if (item.section == LOCAL_STORAGE)
            code.initializeLocal(statement);
        else
            code.initialize(statement);
    }

    private int place(DataItem item, int offset) {
        if (item.redefines != null)
            offset = item.redefines.offset;
        int start = offset;
        item.offset = offset;
        if (!item.children.isEmpty()) {
            if (item.picture != null) {
                console.write(new CompilerMessage(1, item.token, "A group item takes no PICTURE"));
                return offset;
            }
            for (DataItem child : item.children)
                offset = place(child, offset);
            item.length = offset - item.offset;
        } else {
            if (item.picture == null)
                console.write(new CompilerMessage(1, item.token, "PICTURE missing"));
            offset += item.length;
        }
        if (item.occurs > 0)
            offset = start + item.length * item.occurs;
        if (item.redefines != null)
            offset = Math.max(offset, item.redefines.offset + item.redefines.length * Math.max(1, item.redefines.occurs));
        return offset;
    }

    /* ********************************************************************
     * Procedure division
     * ********************************************************************/

    private void procedureDivision() {
        while (peek().kind != EOF) {
            Token token = peek();
            try {
                if (token.is("END") && peek(1).is("PROGRAM")) {
                    recover();
                    continue;
                }
                if (token.kind == WORD && !VERBS.contains(token.image)
                        && (peek(1).kind == DOT || peek(1).is("SECTION"))) {
                    label();
                    continue;
                }
                // statements before the first label
                if (labels.isEmpty() && !code.hasParagraph("procedure"))
                    code.beginParagraph("procedure");
                if (accept(DOT))
                    continue;
                if (!isVerb(token))
                    throw unexpected(token);
                statement();
            } catch (COBOLCompilerException e) {
                report(e);
                recover();
            }
        }
    }

    private void label() {
        Token name = next();
        boolean isSection = accept("SECTION");
        expect(DOT);
        reserved(name);
        if (labels.containsKey(name.image))
            throw new COBOLCompilerException(new CompilerMessage(36, name, name.image));
        labels.put(name.image, name);
        String method = (isSection ? "s_" : "p_") + LifeCycle.translateToValidJavaIdentifier(name.image);
        code.beginParagraph(method);
        if (isSection)
            section = method;
        if (section != null)
            sectionEnds.put(section, method);
    }

    private boolean isVerb(Token token) {
        return token.kind == WORD && VERBS.contains(token.image);
    }

    /**
     * Statements while a verb comes next.
     */
    private void statements() {
        while (isVerb(peek()))
            statement();
    }

    private void statement() {
        Token verb = next();
        switch (verb.image) {
            case "MOVE":
                move();
                break;
            case "ADD":
                add(verb);
                accept("END-ADD");
                break;
            case "SUBTRACT":
                subtract(verb);
                accept("END-SUBTRACT");
                break;
            case "MULTIPLY":
                multiply(verb);
                accept("END-MULTIPLY");
                break;
            case "DIVIDE":
                divide(verb);
                accept("END-DIVIDE");
                break;
            case "COMPUTE":
                compute(verb);
                break;
            case "IF":
                ifStatement();
                break;
            case "PERFORM":
                perform(verb);
                break;
            case "DISPLAY":
                display();
                break;
            case "SET":
                set();
                break;
            case "STOP":
                if (!accept("RUN"))
                    throw unsupported(peek(), "STOP " + peek().image);
                code.add("System.out.flush();");
                code.add("LifeCycle.stop(thread, 0);");
                break;
            case "GOBACK":
                code.add("throw new Goback();");
                break;
            case "EXIT":
                if (at("PERFORM") || at("PARAGRAPH") || at("SECTION"))
                    throw unsupported(peek(), "EXIT " + peek().image);
                if (accept("PROGRAM"))
                    code.add("throw new Goback();");
                break;
            case "CALL":
                call();
                break;
            case "CANCEL":
                do {
                    code.add("LifeCycle.cancel(thread, " + programName() + ");");
                } while (isOperand(peek()));
                break;
            case "CONTINUE":
                break;
            default:
                throw unsupported(verb, verb.image + " statement");
        }
    }

    /* ********************************************************************
     * Operands
     * ********************************************************************/

    private DataItem dataItem() {
        Token token = peek();
        if (token.kind != WORD)
            throw unexpected(token);
        DataItem item = items.get(token.image);
        if (item == null)
            throw new COBOLCompilerException(new CompilerMessage(3, token, token.image));
        next();
        if (at("OF") || at("IN"))
            throw unsupported(peek(), "qualification");
        List<DataItem> tables = item.tables();
        if (tables.isEmpty()) {
            if (peek().kind == LPAREN)
                throw unsupported(peek(), "reference modification");
            return item;
        }
        // one subscript a table, the outermost first: an integer or an item with an optional +/- integer
        expect(LPAREN);
        StringBuilder displacement = new StringBuilder();
        for (DataItem table : tables) {
            Token subscript = peek();
            String value;
            if (subscript.kind == NUMERIC_LITERAL && subscript.image.matches("\\+?[0-9]+")) {
                next();
                int number = Integer.parseInt(subscript.image.replace("+", ""));
                if (number < 1 || number > table.occurs)
                    throw new COBOLCompilerException(new CompilerMessage(1, subscript,
                            "Subscript out of range: " + subscript.image));
                value = String.valueOf(number);
            } else {
                DataItem index = dataItem();
                if (!index.isNumeric() || index.scale > 0)
                    throw new COBOLCompilerException(new CompilerMessage(1, subscript,
                            "Integer subscript expected: " + subscript.image));
                value = index.field + ".getDecimal().intValue()";
                if ((peek().kind == PLUS || peek().kind == MINUS) && peek(1).kind == NUMERIC_LITERAL)
                    value += " " + next().image + " " + next().image;
                else if (peek().kind == NUMERIC_LITERAL && peek().image.matches("[+-][0-9]+")) {
                    Token offset = next();
                    value += " " + offset.image.charAt(0) + " " + offset.image.substring(1);
                }
            }
            displacement.append(displacement.length() == 0 ? "" : " + ")
                    .append("(").append(value).append(" - 1) * ").append(table.length);
        }
        expect(RPAREN);
        return item.reference(item.field + ".at(" + displacement + ")");
    }

    private boolean isOperand(Token token) {
        return token.kind == NUMERIC_LITERAL || token.kind == STRING_LITERAL
                || (token.kind == WORD && (items.containsKey(token.image) || figurative(token) != null));
    }

    private Operand operand() {
        Token token = peek();
        if (token.kind == WORD && figurative(token) == null && !token.is("ALL"))
            return new Operand(ITEM, dataItem(), null, ' ');
        if (token.is("ALL"))
            throw unsupported(token, "ALL literal");
        return literal();
    }

    private Operand numericOperand() {
        Token token = peek();
        Operand operand = operand();
        if (!operand.isNumeric())
            throw new COBOLCompilerException(new CompilerMessage(1, token, "Numeric operand expected: " + token.image));
        return operand;
    }

    /**
     * A receiving item and its ROUNDED phrase.
     */
    private Object[] receiver() {
        Token token = peek();
        DataItem item = dataItem();
        if (item.category != CobolDataReference.NUMERIC && item.category != CobolDataReference.NUMERIC_EDITED)
            throw new COBOLCompilerException(new CompilerMessage(1, token, "Numeric item expected: " + token.image));
        return new Object[]{item, accept("ROUNDED")};
    }

    private List<Object[]> receivers() {
        List<Object[]> receivers = new ArrayList<>();
        do {
            receivers.add(receiver());
        } while (peek().kind == WORD && items.containsKey(peek().image));
        return receivers;
    }

    private void store(List<Object[]> receivers, String value) {
        if (receivers.size() == 1) {
            Object[] receiver = receivers.get(0);
            code.add(((DataItem) receiver[0]).field + ".set(" + value + ", " + receiver[1] + ");");
            return;
        }
        String local = code.newLocal();
        code.add("BigDecimal " + local + " = " + value + ";");
        for (Object[] receiver : receivers)
            code.add(((DataItem) receiver[0]).field + ".set(" + local + ", " + receiver[1] + ");");
    }

    private void sizeError() {
        if (at("ON") || at("SIZE") || at("NOT"))
            throw unsupported(peek(), "SIZE ERROR phrase");
    }

    /* ********************************************************************
     * Statements
     * ********************************************************************/

    private String move(Operand source, DataItem target, Token token) {
        switch (source.kind) {
            case ITEM:
                return target.field + ".set(" + source.item.field + ");";
            case NUMBER:
                return target.field + ".set(new BigDecimal(\"" + source.text + "\"));";
            case TEXT:
                return target.field + ".set(" + JvmCode.quote(source.text) + ");";
            case FIGURATIVE:
                return target.field + ".fill((char) " + (int) source.figurative + ");";
        }
        throw unexpected(token);
    }

    private void move() {
        Token token = peek();
        if (at("CORRESPONDING") || at("CORR"))
            throw unsupported(token, "MOVE CORRESPONDING");
        Operand source = operand();
        expect("TO");
        do {
            Token target = peek();
            code.add(move(source, dataItem(), target));
        } while (peek().kind == WORD && items.containsKey(peek().image));
    }

    private String sum(List<Operand> operands, Token token) {
        String sum = operands.get(0).decimal(token);
        for (int i = 1; i < operands.size(); i++)
            sum += ".add(" + operands.get(i).decimal(token) + ")";
        return sum;
    }

    private List<Operand> numericOperands() {
        List<Operand> operands = new ArrayList<>();
        do {
            operands.add(numericOperand());
        } while (isOperand(peek()));
        return operands;
    }

    private void add(Token verb) {
        if (at("CORRESPONDING") || at("CORR"))
            throw unsupported(peek(), "ADD CORRESPONDING");
        List<Operand> operands = numericOperands();
        if (accept("TO")) {
            // ADD a TO b GIVING c adds b to the sum; without GIVING b receives the sum
            int mark = pos;
            List<Operand> addends = new ArrayList<>();
            while (isOperand(peek()))
                addends.add(numericOperand());
            if (accept("GIVING")) {
                operands.addAll(addends);
                List<Object[]> receivers = receivers();
                sizeError();
                store(receivers, sum(operands, verb));
                return;
            }
            pos = mark;
            List<Object[]> receivers = receivers();
            sizeError();
            for (Object[] receiver : receivers) {
                DataItem item = (DataItem) receiver[0];
                code.add(item.field + ".set(" + item.field + ".getDecimal().add(" + sum(operands, verb) + "), "
                        + receiver[1] + ");");
            }
            return;
        }
        expect("GIVING");
        List<Object[]> receivers = receivers();
        sizeError();
        store(receivers, sum(operands, verb));
    }

    private void subtract(Token verb) {
        if (at("CORRESPONDING") || at("CORR"))
            throw unsupported(peek(), "SUBTRACT CORRESPONDING");
        List<Operand> operands = numericOperands();
        expect("FROM");
        int mark = pos;
        Operand minuend = numericOperand();
        if (accept("GIVING")) {
            List<Object[]> receivers = receivers();
            sizeError();
            store(receivers, minuend.decimal(verb) + ".subtract(" + sum(operands, verb) + ")");
            return;
        }
        pos = mark;
        List<Object[]> receivers = receivers();
        sizeError();
        for (Object[] receiver : receivers) {
            DataItem item = (DataItem) receiver[0];
            code.add(item.field + ".set(" + item.field + ".getDecimal().subtract(" + sum(operands, verb) + "), "
                    + receiver[1] + ");");
        }
    }

    private void multiply(Token verb) {
        Operand multiplicand = numericOperand();
        expect("BY");
        int mark = pos;
        Operand multiplier = numericOperand();
        if (accept("GIVING")) {
            List<Object[]> receivers = receivers();
            sizeError();
            store(receivers, multiplicand.decimal(verb) + ".multiply(" + multiplier.decimal(verb) + ")");
            return;
        }
        pos = mark;
        List<Object[]> receivers = receivers();
        sizeError();
        for (Object[] receiver : receivers) {
            DataItem item = (DataItem) receiver[0];
            code.add(item.field + ".set(" + multiplicand.decimal(verb) + ".multiply(" + item.field
                    + ".getDecimal()), " + receiver[1] + ");");
        }
    }

    private void divide(Token verb) {
        Operand first = numericOperand();
        boolean into = accept("INTO");
        if (!into)
            expect("BY");
        int mark = pos;
        Operand second = numericOperand();
        if (accept("GIVING")) {
            String dividend = into ? second.decimal(verb) : first.decimal(verb);
            String divisor = into ? first.decimal(verb) : second.decimal(verb);
            List<Object[]> receivers = receivers();
            if (accept("REMAINDER")) {
                Object[] remainder = receiver();
                if (receivers.size() != 1)
                    throw unexpected(verb);
                sizeError();
                DataItem quotient = (DataItem) receivers.get(0)[0];
                code.add(quotient.field + ".set(CobolDataReference.divide(" + dividend + ", " + divisor + "), "
                        + receivers.get(0)[1] + ");");
                code.add(((DataItem) remainder[0]).field + ".set(" + dividend + ".subtract(" + quotient.field
                        + ".getDecimal().multiply(" + divisor + ")), " + remainder[1] + ");");
                return;
            }
            sizeError();
            store(receivers, "CobolDataReference.divide(" + dividend + ", " + divisor + ")");
            return;
        }
        if (!into)
            throw unexpected(peek());
        pos = mark;
        List<Object[]> receivers = receivers();
        sizeError();
        for (Object[] receiver : receivers) {
            DataItem item = (DataItem) receiver[0];
            code.add(item.field + ".set(CobolDataReference.divide(" + item.field + ".getDecimal(), "
                    + first.decimal(verb) + "), " + receiver[1] + ");");
        }
    }

    private void compute(Token verb) {
        List<Object[]> receivers = receivers();
        if (!accept(EQUAL))
            expect("EQUAL");
        Operand value = expression();
        sizeError();
        accept("END-COMPUTE");
        store(receivers, value.decimal(verb));
    }

    private void ifStatement() {
        String condition = statementCondition();
        accept("THEN");
        code.add("if (" + condition + ") {");
        if (!accept("NEXT"))
            statements();
        else
            throw unsupported(peek(), "NEXT SENTENCE");
        if (accept("ELSE")) {
            code.add("} else {");
            statements();
        }
        code.add("}");
        accept("END-IF");
    }

    private void display() {
        StringBuilder line = new StringBuilder();
        do {
            Operand operand = operand();
            String text;
            if (operand.kind == ITEM)
                text = operand.item.field + ".toDisplayString()";
            else
                text = operand.characters(1);
            code.add("System.out.print(" + text + ");");
        } while (isOperand(peek()));
        if (accept("UPON"))
            next();
        boolean advancing = true;
        if (accept("WITH") || at("NO")) {
            expect("NO");
            expect("ADVANCING");
            advancing = false;
        }
        if (advancing)
            code.add("System.out.println();");
        accept("END-DISPLAY");
    }

    /**
     * The Java expression of a program name: a literal, or the value of an item without its
     * trailing spaces.
     */
    private String programName() {
        Token token = peek();
        Operand name = operand();
        if (name.kind == TEXT)
            return JvmCode.quote(name.text);
        if (name.kind != ITEM || name.item.isNumeric())
            throw new COBOLCompilerException(new CompilerMessage(1, token, "Program name expected: " + token.image));
        return name.item.field + ".toString().trim()";
    }

    /**
     * CALL name [USING [BY REFERENCE|BY CONTENT] item...]: a BY CONTENT argument is a copy, so the
     * called program's changes to it stay there.
     */
    private void call() {
        String name = programName();
        if (!name.startsWith("\""))
            name = "new com.cymevel.cobol.data.CobolString(" + name + ")";
        StringBuilder args = new StringBuilder();
        if (accept("USING")) {
            boolean content = false;
            do {
                if (accept("BY") || at("REFERENCE") || at("CONTENT")) {
                    if (at("REFERENCE") || at("CONTENT"))
                        content = next().is("CONTENT");
                    else
                        throw unsupported(peek(), "BY " + peek().image);
                }
                Token token = peek();
                Operand argument = operand();
                if (argument.kind == ITEM)
                    args.append(", ").append(argument.item.field).append(content ? ".copy()" : "");
                else if (argument.kind == TEXT && content)
                    args.append(", new CobolDataReference(").append(JvmCode.quote(argument.text))
                            .append(".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), 0, ")
                            .append(argument.text.length()).append(", ").append(CobolDataReference.ALPHANUMERIC)
                            .append(", 0, 0, false, null, ").append(CobolDataReference.DISPLAY).append(")");
                else
                    throw new COBOLCompilerException(new CompilerMessage(1, token,
                            "Data item expected: " + token.image));
            } while (isOperand(peek()) || at("BY") || at("REFERENCE") || at("CONTENT"));
        }
        if (at("ON") || at("EXCEPTION") || at("OVERFLOW") || at("NOT") || at("GIVING") || at("RETURNING"))
            throw unsupported(peek(), "CALL ... " + peek().image);
        accept("END-CALL");
        code.add("LifeCycle.call(thread, " + name + args + ");");
    }

    private void set() {
        Token name = next();
        Condition condition = conditions.get(name.image);
        if (condition == null)
            throw unsupported(name, "SET of " + name.image);
        expect("TO");
        expect("TRUE");
        code.add(move(condition.values.get(0)[0], condition.item, name));
    }

    /* ********************************************************************
     * PERFORM
     * ********************************************************************/

    private void perform(Token verb) {
        Token first = peek();
        boolean inline = isVerb(first) || first.is("UNTIL") || first.is("VARYING") || first.is("WITH")
                || first.is("TEST") || (isOperand(first) && peek(1).is("TIMES"));
        String placeholder = null;
        if (!inline) {
            Token from = next();
            if (from.kind != WORD)
                throw unexpected(from);
            Token thru = from;
            if (accept("THRU") || accept("THROUGH"))
                thru = expect(WORD);
            placeholder = "@" + (performs.size() + 1);
            performs.put(placeholder, new Object[]{from, thru});
        }

        boolean after = false;
        if (accept("WITH") || at("TEST")) {
            expect("TEST");
            after = accept("AFTER");
            if (!after)
                expect("BEFORE");
        }

        if (isOperand(peek()) && peek(1).is("TIMES")) {
            Operand times = numericOperand();
            next();
            String counter = code.newLocal();
            code.add("for (long " + counter + " = " + times.decimal(verb) + ".longValue(); " + counter + " > 0; "
                    + counter + "--) {");
            body(placeholder);
            code.add("}");
        } else if (accept("UNTIL")) {
            String condition = statementCondition();
            code.add(after ? "do {" : "while (!(" + condition + ")) {");
            body(placeholder);
            code.add(after ? "} while (!(" + condition + "));" : "}");
        } else if (accept("VARYING")) {
            Object[] receiver = receiver();
            DataItem item = (DataItem) receiver[0];
            expect("FROM");
            Operand start = numericOperand();
            expect("BY");
            Operand step = numericOperand();
            expect("UNTIL");
            String condition = statementCondition();
            if (at("AFTER"))
                throw unsupported(peek(), "PERFORM VARYING ... AFTER");
            code.add(item.field + ".set(" + start.decimal(verb) + ");");
            code.add(after ? "do {" : "while (!(" + condition + ")) {");
            body(placeholder);
            code.add(item.field + ".set(" + item.field + ".getDecimal().add(" + step.decimal(verb) + "));");
            code.add(after ? "} while (!(" + condition + "));" : "}");
        } else {
            body(placeholder);
        }
    }

    /**
     * The performed procedures, or the inline statements up to END-PERFORM.
     */
    private void body(String placeholder) {
        if (placeholder != null) {
            code.add(placeholder);
            return;
        }
        statements();
        expect("END-PERFORM");
    }

    private void resolvePerforms() {
        for (Map.Entry<String, Object[]> perform : performs.entrySet()) {
            Token from = (Token) perform.getValue()[0];
            Token thru = (Token) perform.getValue()[1];
            String first = method(from);
            String last = thru == from ? first : method(thru);
            if (first == null || last == null)
                continue;
            if (sectionEnds.containsKey(last))
                last = sectionEnds.get(last);
            List<String> range = code.paragraphRange(first, last);
            if (range == null) {
                console.write(new CompilerMessage(1, thru, "THRU names a procedure before " + from.image));
                continue;
            }
            StringBuilder calls = new StringBuilder();
            for (String method : range)
                calls.append(method).append("(); ");
            code.replace(perform.getKey(), calls.toString().trim());
        }
    }

    private String method(Token label) {
        String name = LifeCycle.translateToValidJavaIdentifier(label.image);
        if (labels.containsKey(label.image)) {
            if (code.hasParagraph("s_" + name))
                return "s_" + name;
            return "p_" + name;
        }
        console.write(new CompilerMessage(4, label, label.image));
        return null;
    }

    /* ********************************************************************
     * Expressions and conditions
     * ********************************************************************/

    private Operand expression() {
        Operand left = term();
        while (peek().kind == PLUS || peek().kind == MINUS) {
            Token op = next();
            Operand right = term();
            left = new Operand(EXPRESSION, null, "(" + left.decimal(op) + (op.kind == PLUS ? ".add(" : ".subtract(")
                    + right.decimal(op) + "))", ' ');
        }
        return left;
    }

    private Operand term() {
        Operand left = factor();
        while (peek().kind == STAR || peek().kind == SLASH) {
            Token op = next();
            Operand right = factor();
            left = new Operand(EXPRESSION, null, op.kind == STAR
                    ? "(" + left.decimal(op) + ".multiply(" + right.decimal(op) + "))"
                    : "CobolDataReference.divide(" + left.decimal(op) + ", " + right.decimal(op) + ")", ' ');
        }
        return left;
    }

    private Operand factor() {
        Operand base = unary();
        while (peek().kind == POWER) {
            Token op = next();
            Operand exponent = unary();
            base = new Operand(EXPRESSION, null, "CobolDataReference.power(" + base.decimal(op) + ", "
                    + exponent.decimal(op) + ")", ' ');
        }
        return base;
    }

    private Operand unary() {
        if (peek().kind == MINUS) {
            Token op = next();
            return new Operand(EXPRESSION, null, unary().decimal(op) + ".negate()", ' ');
        }
        if (peek().kind == PLUS)
            next();
        if (accept(LPAREN)) {
            Operand inner = expression();
            expect(RPAREN);
            return inner.kind == EXPRESSION ? inner : new Operand(EXPRESSION, null, inner.decimal(peek()), ' ');
        }
        return operand();
    }

    /**
     * Subject and operator of the last relation, for an abbreviated one such as A = 1 OR 2.
     */
    private Operand lastSubject;
    private String lastOperator;

    /**
     * The condition of a statement; an abbreviated relation refers to this condition only.
     */
    private String statementCondition() {
        lastSubject = null;
        return condition();
    }

    private String condition() {
        String left = andCondition();
        while (accept("OR"))
            left = "(" + left + " || " + andCondition() + ")";
        return left;
    }

    private String andCondition() {
        String left = notCondition();
        while (accept("AND"))
            left = "(" + left + " && " + notCondition() + ")";
        return left;
    }

    private String notCondition() {
        if (accept("NOT"))
            return "!(" + notCondition() + ")";
        return simpleCondition();
    }

    private String simpleCondition() {
        Token token = peek();
        if (token.kind == LPAREN) {
            int mark = pos;
            try {
                next();
                String inner = condition();
                expect(RPAREN);
                if (!isRelation() && peek().kind != PLUS && peek().kind != MINUS && peek().kind != STAR
                        && peek().kind != SLASH && peek().kind != POWER)
                    return "(" + inner + ")";
            } catch (COBOLCompilerException ignored) {
                // an arithmetic expression in parentheses
            }
            pos = mark;
        }
        if (token.kind == WORD && conditions.containsKey(token.image)) {
            next();
            return conditionName(conditions.get(token.image));
        }

        Operand left = expression();
        boolean negated = false;
        if (!isRelation() && lastSubject != null)
            return relation(lastSubject, lastOperator, left, token);
        accept("IS");
        if (accept("NOT"))
            negated = true;
        String sign = null;
        if (accept("POSITIVE"))
            sign = " > 0";
        else if (accept("NEGATIVE"))
            sign = " < 0";
        else if (at("ZERO"))
            sign = " == 0";
        if (sign != null) {
            if (at("ZERO"))
                next();
            String test = left.decimal(token) + ".signum()" + sign;
            return negated ? "!(" + test + ")" : test;
        }
        String operator = relationalOperator();
        if (negated)
            operator = "!(" + operator + ")";
        Operand right = expression();
        lastSubject = left;
        lastOperator = operator;
        return relation(left, operator, right, token);
    }

    private boolean isRelation() {
        Token token = peek();
        return token.kind == EQUAL || token.kind == LESS || token.kind == GREATER || token.kind == LESS_EQUAL
                || token.kind == GREATER_EQUAL || token.is("EQUAL") || token.is("GREATER") || token.is("LESS")
                || token.is("IS") || token.is("NOT");
    }

    private String relationalOperator() {
        Token token = next();
        switch (token.kind) {
            case EQUAL:
                return "==";
            case LESS:
                return "<";
            case GREATER:
                return ">";
            case LESS_EQUAL:
                return "<=";
            case GREATER_EQUAL:
                return ">=";
        }
        if (token.is("EQUAL")) {
            accept("TO");
            return "==";
        }
        if (token.is("GREATER") || token.is("LESS")) {
            accept("THAN");
            String operator = token.is("GREATER") ? ">" : "<";
            if (accept("OR")) {
                expect("EQUAL");
                accept("TO");
                operator += "=";
            }
            return operator;
        }
        throw unexpected(token);
    }

    /**
     * A relation written as Java: numeric operands compare by value, others by their characters.
     */
    private String relation(Operand left, String operator, Operand right, Token token) {
        boolean negated = operator.startsWith("!");
        String op = negated ? operator.substring(2, operator.length() - 1) : operator;
        String test;
        if (left.isNumeric() && right.isNumeric())
            test = left.decimal(token) + ".compareTo(" + right.decimal(token) + ") " + op + " 0";
        else
            test = "CobolDataReference." + (ebcdic ? "compareEbcdic(" : "compare(") + left.characters(right.length()) + ", "
                    + right.characters(left.length()) + ") " + op + " 0";
        return negated ? "!(" + test + ")" : "(" + test + ")";
    }

    private String conditionName(Condition condition) {
        Operand item = new Operand(ITEM, condition.item, null, ' ');
        StringBuilder test = new StringBuilder("(");
        for (Operand[] value : condition.values) {
            if (test.length() > 1)
                test.append(" || ");
            if (value[1] == null)
                test.append(relation(item, "==", value[0], condition.item.token));
            else
                test.append("(").append(relation(item, ">=", value[0], condition.item.token)).append(" && ")
                        .append(relation(item, "<=", value[1], condition.item.token)).append(")");
        }
        return test.append(")").toString();
    }
}
