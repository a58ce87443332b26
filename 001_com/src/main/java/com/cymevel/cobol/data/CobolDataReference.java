package com.cymevel.cobol.data;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A data item of a compiled program: its place in the program's storage and its picture. Numeric
 * DISPLAY items hold one digit a byte, the sign of a signed item folded into the last byte; COMP
 * items a binary number (big-endian; COMP-5 in the machine's little-endian order), COMP-3 items two
 * digits a byte with the sign in the last half-byte.
 */
public class CobolDataReference {
    public static final int GROUP = 0;
    public static final int ALPHANUMERIC = 1;
    public static final int NUMERIC = 2;
    public static final int NUMERIC_EDITED = 3;
    public static final int ALPHANUMERIC_EDITED = 4;

    public static final int DISPLAY = 0;
    public static final int BINARY = 1;
    public static final int PACKED = 2;
    public static final int NATIVE = 3;

    private static final java.nio.charset.Charset EBCDIC = java.nio.charset.Charset.forName("IBM037");

    /**
     * Precision of intermediate results of a division or a power.
     */
    private static final MathContext INTERMEDIATE = new MathContext(38, RoundingMode.DOWN);

    private final byte[] memory;
    private final int offset;
    private final int length;
    private final int category;
    private final int digits;
    private final int scale;
    private final boolean signed;
    private final String editMask;
    private final int usage;

    public CobolDataReference(byte[] memory, int offset, int length, int category, int digits, int scale,
                              boolean signed, String editMask, int usage) {
        this.memory = memory;
        this.offset = offset;
        this.length = length;
        this.category = category;
        this.digits = digits;
        this.scale = scale;
        this.signed = signed;
        this.editMask = editMask;
        this.usage = usage;
    }

    /**
     * The same item displacement bytes further on, such as another occurrence in a table.
     */
    public CobolDataReference at(int displacement) {
        return new CobolDataReference(memory, offset + displacement, length, category, digits, scale, signed, editMask, usage);
    }

    /**
     * An item of another shape lying displacement bytes into this one, such as a linkage item over
     * the caller's argument.
     */
    public CobolDataReference over(int displacement, int length, int category, int digits, int scale,
                                   boolean signed, String editMask, int usage) {
        return new CobolDataReference(memory, offset + displacement, length, category, digits, scale, signed, editMask, usage);
    }

    /**
     * The item on a copy of its bytes, as CALL ... BY CONTENT passes it.
     */
    public CobolDataReference copy() {
        return new CobolDataReference(Arrays.copyOfRange(memory, offset, offset + length), 0, length, category, digits,
                scale, signed, editMask, usage);
    }

    /**
     * The value of a numeric item; of an edited item, the value it shows; for another item, its
     * digits read as an integer.
     */
    public BigDecimal getDecimal() {
        if (category == NUMERIC_EDITED)
            return deEdit(toString());
        if (category != NUMERIC)
            return parse(toString());
        if (usage == BINARY || usage == NATIVE) {
            byte[] bytes = Arrays.copyOfRange(memory, offset, offset + length);
            if (usage == NATIVE)
                reverse(bytes);
            return new BigDecimal(signed ? new BigInteger(bytes) : new BigInteger(1, bytes), scale);
        }
        if (usage == PACKED) {
            StringBuilder text = new StringBuilder(length * 2);
            for (int i = 0; i < length; i++)
                text.append((char) ('0' + ((memory[offset + i] >> 4) & 0x0f))).append((char) ('0' + (memory[offset + i] & 0x0f)));
            boolean negative = text.charAt(text.length() - 1) == '0' + 0x0d;
            text.setLength(text.length() - 1);
            BigDecimal value = new BigDecimal(text.toString().replaceAll("[^0-9]", "0")).movePointLeft(scale);
            return negative ? value.negate() : value;
        }
        StringBuilder text = new StringBuilder(length + 1);
        boolean negative = false;
        for (int i = 0; i < length; i++) {
            int b = memory[offset + i] & 0xff;
            if (i == length - 1 && signed && b >= 'p' && b <= 'y') {
                negative = true;
                b -= 0x40;
            }
            text.append(b >= '0' && b <= '9' ? (char) b : '0');
        }
        BigDecimal value = new BigDecimal(text.toString()).movePointLeft(scale);
        return negative ? value.negate() : value;
    }

    private static BigDecimal parse(String text) {
        StringBuilder digits = new StringBuilder();
        for (char c : text.toCharArray())
            if (c >= '0' && c <= '9')
                digits.append(c);
        return digits.length() == 0 ? BigDecimal.ZERO : new BigDecimal(digits.toString());
    }

    /**
     * The value an edited item shows: its digits, the decimal point, and a minus sign, CR or DB.
     */
    private static BigDecimal deEdit(String text) {
        int point = text.indexOf('.');
        BigDecimal value = parse(text);
        if (point >= 0)
            value = value.movePointLeft(text.substring(point).replaceAll("[^0-9]", "").length());
        String upper = text.toUpperCase();
        return text.indexOf('-') >= 0 || upper.contains("CR") || upper.contains("DB") ? value.negate() : value;
    }

    private static void reverse(byte[] bytes) {
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte b = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = b;
        }
    }

    /**
     * Stores a value: high-order digits beyond the picture are lost, low-order ones are cut or,
     * when rounded, rounded half up.
     */
    public void set(BigDecimal value, boolean rounded) {
        switch (category) {
            case NUMERIC:
                value = value.setScale(scale, rounded ? RoundingMode.HALF_UP : RoundingMode.DOWN);
                boolean negative = signed && value.signum() < 0;
                String text = value.abs().unscaledValue().toString();
                if (text.length() > digits)
                    text = text.substring(text.length() - digits);
                if (usage == BINARY || usage == NATIVE) {
                    BigInteger number = new BigInteger(text);
                    byte[] binary = (negative ? number.negate() : number).toByteArray();
                    byte[] bytes = new byte[length];
                    Arrays.fill(bytes, negative ? (byte) 0xff : 0);
                    int count = Math.min(length, binary.length);
                    System.arraycopy(binary, binary.length - count, bytes, length - count, count);
                    if (usage == NATIVE)
                        reverse(bytes);
                    System.arraycopy(bytes, 0, memory, offset, length);
                    break;
                }
                if (usage == PACKED) {
                    byte[] nibbles = pad(text, length * 2 - 1, '0', false);
                    for (int i = 0; i < length; i++) {
                        int low = i == length - 1 ? (!signed ? 0x0f : negative && !text.matches("0*") ? 0x0d : 0x0c)
                                : nibbles[i * 2 + 1] - '0';
                        memory[offset + i] = (byte) (((nibbles[i * 2] - '0') << 4) | low);
                    }
                    break;
                }
                byte[] bytes = pad(text, digits, '0', false);
                if (negative && !isZero(bytes))
                    bytes[digits - 1] += 0x40;
                System.arraycopy(bytes, 0, memory, offset, length);
                break;
            case NUMERIC_EDITED:
                store(edit(value.setScale(scale, rounded ? RoundingMode.HALF_UP : RoundingMode.DOWN)));
                break;
            default:
                set(value.abs().setScale(Math.max(value.scale(), 0), RoundingMode.DOWN).unscaledValue().toString());
        }
    }

    public void set(BigDecimal value) {
        set(value, false);
    }

    private static boolean isZero(byte[] bytes) {
        for (byte b : bytes)
            if (b != '0')
                return false;
        return true;
    }

    /**
     * Moves a text: left-justified into an alphanumeric item or group, as digits into a numeric
     * one.
     */
    public void set(String text) {
        if (category == NUMERIC || category == NUMERIC_EDITED)
            set(parse(text));
        else if (category == ALPHANUMERIC_EDITED)
            store(editText(text));
        else
            store(text);
    }

    /**
     * Places a text in an alphanumeric edited item: X, A and 9 take its characters in turn, B a
     * space, 0 and / themselves.
     */
    private String editText(String text) {
        StringBuilder out = new StringBuilder(editMask.length());
        int next = 0;
        for (char p : editMask.toCharArray()) {
            if (p == 'B')
                out.append(' ');
            else if (p == '0' || p == '/')
                out.append(p);
            else
                out.append(next < text.length() ? text.charAt(next++) : ' ');
        }
        return out.toString();
    }

    private void store(String text) {
        System.arraycopy(pad(text, length, ' ', true), 0, memory, offset, length);
    }

    private static byte[] pad(String text, int size, char filler, boolean left) {
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) filler);
        byte[] source = text.getBytes(StandardCharsets.ISO_8859_1);
        int count = Math.min(size, source.length);
        if (left)
            System.arraycopy(source, 0, bytes, 0, count);
        else
            System.arraycopy(source, source.length - count, bytes, size - count, count);
        return bytes;
    }

    /**
     * MOVE from another item: numeric to numeric by value, anything else as text.
     */
    public void set(CobolDataReference source) {
        if ((source.category == NUMERIC || source.category == NUMERIC_EDITED)
                && (category == NUMERIC || category == NUMERIC_EDITED))
            set(source.getDecimal());
        else if (source.category == NUMERIC && category == ALPHANUMERIC)
            set(source.getDecimal().abs().unscaledValue().toString());
        else
            set(source.toString());
    }

    /**
     * Fills the whole item with one character, as a figurative constant does.
     */
    public void fill(char c) {
        if ((category == NUMERIC || category == NUMERIC_EDITED) && c == '0')
            set(BigDecimal.ZERO);
        else
            Arrays.fill(memory, offset, offset + length, (byte) c);
    }

    /**
     * The item as DISPLAY shows it: a signed numeric item with its sign in front, any other item as
     * stored.
     */
    public String toDisplayString() {
        if (category == NUMERIC && (signed || usage != DISPLAY)) {
            BigDecimal value = getDecimal();
            String text = value.abs().unscaledValue().toString();
            if (text.length() > digits)
                text = text.substring(text.length() - digits);
            text = new String(pad(text, digits, '0', false), StandardCharsets.ISO_8859_1);
            return signed ? (value.signum() < 0 ? "-" : "+") + text : text;
        }
        return toString();
    }

    @Override
    public String toString() {
        return new String(memory, offset, length, StandardCharsets.ISO_8859_1);
    }

    /**
     * Formats a value by the edit mask: 9 a digit; Z a digit or a space, * a digit or an asterisk
     * while leading zeros are suppressed; a $, + or - written more than once floats, the first
     * standing for the symbol alone, the others for digits, the symbol landing just before the first
     * digit shown; the insertion characters . , / B 0; a single $, a + or - sign, CR and DB.
     */
    private String edit(BigDecimal value) {
        String number = value.abs().unscaledValue().toString();
        number = new String(pad(number.length() > digits ? number.substring(number.length() - digits) : number,
                digits, '0', false), StandardCharsets.ISO_8859_1);
        boolean negative = value.signum() < 0;
        char floating = 0;
        for (char c : "$+-".toCharArray())
            if (editMask.indexOf(c) != editMask.lastIndexOf(c))
                floating = c;
        char fill = editMask.indexOf('*') >= 0 ? '*' : ' ';
        // zero in suppressed positions only: all of it blank, or asterisks but the decimal point
        if (value.signum() == 0 && editMask.indexOf('9') < 0) {
            StringBuilder text = new StringBuilder();
            for (char p : editMask.toCharArray())
                if (p != 'V')
                    text.append(fill == '*' && p == '.' ? '.' : fill);
            return text.toString();
        }
        char[] out = new char[editMask.replace("V", "").length()];
        boolean suppress = true;
        boolean first = true;
        int blank = -1;
        int next = 0;
        int o = 0;
        for (int i = 0; i < editMask.length(); i++) {
            char p = editMask.charAt(i);
            if (p == floating) {
                if (first) {
                    first = false;
                    blank = o;
                    out[o++] = ' ';
                    continue;
                }
                char digit = number.charAt(next++);
                if (suppress && digit == '0') {
                    blank = o;
                    out[o++] = ' ';
                    continue;
                }
                suppress = floated(out, blank, floating, negative, suppress);
                out[o++] = digit;
                continue;
            }
            switch (p) {
                case '9':
                case 'Z':
                case '*':
                    char digit = number.charAt(next++);
                    if (suppress && digit == '0' && p != '9') {
                        out[o++] = fill;
                        break;
                    }
                    suppress = floated(out, blank, floating, negative, suppress);
                    out[o++] = digit;
                    break;
                case '.':
                    suppress = floated(out, blank, floating, negative, suppress);
                    out[o++] = '.';
                    break;
                case 'V':
                    suppress = floated(out, blank, floating, negative, suppress);
                    break;
                case ',':
                case 'B':
                case '0':
                case '/':
                    if (suppress) {
                        blank = o;
                        out[o++] = fill;
                    } else
                        out[o++] = p == 'B' ? ' ' : p;
                    break;
                case '+':
                    out[o++] = negative ? '-' : '+';
                    break;
                case '-':
                    out[o++] = negative ? '-' : ' ';
                    break;
                case 'C':
                case 'D':
                    char second = editMask.charAt(++i);
                    out[o++] = negative ? p : ' ';
                    out[o++] = negative ? second : ' ';
                    break;
                default:
                    out[o++] = p;
            }
        }
        return new String(out);
    }

    /**
     * Ends zero suppression: the floating symbol, if any, goes to the last blanked position.
     */
    private static boolean floated(char[] out, int blank, char floating, boolean negative, boolean suppress) {
        if (suppress && floating != 0 && blank >= 0)
            out[blank] = floating == '$' ? '$' : negative ? '-' : floating == '+' ? '+' : ' ';
        return false;
    }

    public static BigDecimal divide(BigDecimal dividend, BigDecimal divisor) {
        return dividend.divide(divisor, INTERMEDIATE);
    }

    public static BigDecimal power(BigDecimal base, BigDecimal exponent) {
        if (exponent.stripTrailingZeros().scale() <= 0)
            return base.pow(exponent.intValueExact(), INTERMEDIATE);
        return new BigDecimal(Math.pow(base.doubleValue(), exponent.doubleValue()), INTERMEDIATE);
    }

    /**
     * Compares two texts as COBOL does, the shorter one padded with spaces.
     */
    public static int compare(String left, String right) {
        int size = Math.max(left.length(), right.length());
        for (int i = 0; i < size; i++) {
            char l = i < left.length() ? left.charAt(i) : ' ';
            char r = i < right.length() ? right.charAt(i) : ' ';
            if (l != r)
                return l < r ? -1 : 1;
        }
        return 0;
    }

    /**
     * Compares two texts in the EBCDIC collating sequence (code page 037), the shorter one padded
     * with spaces.
     */
    public static int compareEbcdic(String left, String right) {
        int size = Math.max(left.length(), right.length());
        byte[] l = pad(left, size, ' ', true);
        byte[] r = pad(right, size, ' ', true);
        l = new String(l, StandardCharsets.ISO_8859_1).getBytes(EBCDIC);
        r = new String(r, StandardCharsets.ISO_8859_1).getBytes(EBCDIC);
        return Arrays.compareUnsigned(l, r);
    }
}
