package com.cymevel.cobol.data;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A data item of a compiled program: its place in the program's storage and its picture. Numeric
 * items hold one digit a byte, the sign of a signed item folded into the last byte.
 */
public class CobolDataReference {
    public static final int GROUP = 0;
    public static final int ALPHANUMERIC = 1;
    public static final int NUMERIC = 2;
    public static final int NUMERIC_EDITED = 3;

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

    public CobolDataReference(byte[] memory, int offset, int length, int category, int digits, int scale,
                              boolean signed, String editMask) {
        this.memory = memory;
        this.offset = offset;
        this.length = length;
        this.category = category;
        this.digits = digits;
        this.scale = scale;
        this.signed = signed;
        this.editMask = editMask;
    }

    /**
     * The same item displacement bytes further on, such as another occurrence in a table.
     */
    public CobolDataReference at(int displacement) {
        return new CobolDataReference(memory, offset + displacement, length, category, digits, scale, signed, editMask);
    }

    /**
     * The value of a numeric item; for an item that is not numeric, its digits read as an integer.
     */
    public BigDecimal getDecimal() {
        if (category != NUMERIC)
            return parse(toString());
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
        else
            store(text);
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
        if (source.category == NUMERIC && (category == NUMERIC || category == NUMERIC_EDITED))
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
        if (category == NUMERIC && signed) {
            BigDecimal value = getDecimal();
            String text = value.abs().unscaledValue().toString();
            return (value.signum() < 0 ? "-" : "+") + new String(pad(text, digits, '0', false), StandardCharsets.ISO_8859_1);
        }
        return toString();
    }

    @Override
    public String toString() {
        return new String(memory, offset, length, StandardCharsets.ISO_8859_1);
    }

    /**
     * Formats a value by the edit mask: 9 a digit, Z a digit or a space while leading zeros are
     * suppressed, the insertion characters . , / B 0, and the signs + -.
     */
    private String edit(BigDecimal value) {
        String number = value.abs().unscaledValue().toString();
        number = new String(pad(number.length() > digits ? number.substring(number.length() - digits) : number,
                digits, '0', false), StandardCharsets.ISO_8859_1);
        StringBuilder out = new StringBuilder(editMask.length());
        boolean suppress = true;
        int next = 0;
        for (char p : editMask.toCharArray()) {
            switch (Character.toUpperCase(p)) {
                case '9':
                    suppress = false;
                    out.append(number.charAt(next++));
                    break;
                case 'Z':
                    char digit = number.charAt(next++);
                    if (digit != '0')
                        suppress = false;
                    out.append(suppress ? ' ' : digit);
                    break;
                case '.':
                    suppress = suppress && next < digits && number.substring(next).replace("0", "").isEmpty();
                    out.append(suppress ? ' ' : '.');
                    break;
                case 'V':
                    break;
                case 'B':
                    out.append(' ');
                    break;
                case '+':
                    out.append(value.signum() < 0 ? '-' : '+');
                    break;
                case '-':
                    out.append(value.signum() < 0 ? '-' : ' ');
                    break;
                default:
                    out.append(suppress ? ' ' : p);
            }
        }
        return out.toString();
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
}
