/*
 * Validates a picture string held in the node's string-literal child and derives its category,
 * storage size, sign, digit count and scale, plus an edit mask for edited pictures. validate
 * upper-cases the string and loads the decimal, thousands and currency characters from the Context
 * before calling parse. parse narrows a bit set of possible categories symbol by symbol and
 * settles on one. It then hands the same bytes to check, which expands repeat counts, enforces
 * symbol order and fills the fields read by the getters. Errors are reported through consoleWrite
 * against the child's token.
 */
package com.cymevel.cobol.compiler.ast;

import com.cymevel.cobol.compiler.Collector;
import com.cymevel.cobol.compiler.Context;
import com.cymevel.cobol.compiler.frontend.Token;

import java.util.ArrayList;

public class AstPicture extends AstNode {
    /**
     * Categories are separate bits so that parse can keep a set of still-possible categories and
     * narrow it with a bitwise AND per symbol; NO_TYPE is the empty set and TYPE_MASK the union of
     * all eight.
     */
    public static final short
            NO_TYPE = 0,    // Unknown
    NUMERIC = 1,    // PIC 9...9
    NUM_EDIT = 2,    // PIC ZZZ.99 or similar
    ALPHA = 4,    // PIC AAA
    ALPHA_NUM = 8,    // PIC XXX
    ALPHA_NUM_EDIT = 16,    // PIC XXBXX or similar
    NATIONAL = 32,   // PIC NNN
    NATIONAL_EDIT = 64,   // PIC NNBNN or similar
    BIT = 128,  // PIC 111
    TYPE_MASK = 255;

    /**
     * Returns True if this AST Node is unique and must not be cloned.
     *
     * @return true
     */
    public boolean isUniqueNode() {
        return true;
    }

    /**
     * Defaults for the decimal point, thousands separator and currency sign. validate may swap the
     * first two and replaces the currency sign from the Context before parse and check compare
     * symbols against them.
     */
    private char decimalChar = '.';
    private char thousandsChar = ',';
    private char currencyChar = '$';

    /**
     * Each entry packs an op code in the high nibble and part of a repeat count in the low nibble.
     * It stays null until pushEditChar is first called, which happens only while check walks an
     * edited picture.
     */
    private ArrayList<Byte> editMask;

    /**
     * Holds a bit set of candidate categories while parse runs, then one category constant once
     * parse gets past its symbol loop.
     */
    private int type;
    /**
     * size is set by check for every category; signed, digits and scale are assigned only for
     * NUMERIC and NUM_EDIT pictures with at least one digit position, otherwise they keep their
     * defaults.
     */
    private int size;
    private boolean signed;
    private int digits;
    private int scale;

    /**
     * Reads the resolved type, so the answer means something only once parse has collapsed the
     * candidate set; check relies on this for each symbol.
     */
    public boolean isEditedPicture() {
        return (type == ALPHA_NUM_EDIT
                || type == NUM_EDIT
                || type == NATIONAL_EDIT);
    }

    /**
     * Returns the edit mask.
     *
     * @return the edit mask
     * @see #editMask
     */
    public byte[] getEditMask() {
        // Copies the boxed entries into a new primitive array in list order.
        byte[] em = new byte[editMask.size()];
        for (int i = 0; i < em.length; ++i) {
            em[i] = editMask.get(i);
        }
        return em;
    }

    /**
     * Class constructor.
     *
     * @param compiler a reference to the current collector
     * @param token    the current token
     */
    public AstPicture(Collector compiler, Token token) {
        super(compiler, token);
    }

    /**
     * Appends one occurrence of op, merging it with a trailing run of the same op. A run of n
     * occurrences is stored as n-1 in base 16, one nibble per entry, least significant first, and
     * every entry is tagged with op. For example, seventeen pushes of op 5 store 16 as 0x50 then
     * 0x51, while a different op ends the run and starts a new entry with a zero nibble.
     */
    private void pushEditChar(int op) {
        if (editMask == null) {
            editMask = new ArrayList<Byte>();
        }

        // Casting to byte keeps ch in the same signed range as the list entries, so the comparison
        // below also works for op codes 8 and above, whose high nibble sets the sign bit.
        byte ch = (byte) ((op << 4) & 0xF0);
        int count = 0;
        boolean merged = false;
        // Pops entries from the end while they carry the same op; since they come back most
        // significant first, shifting each nibble in rebuilds the stored count.
        while (!editMask.isEmpty()) {
            byte last = editMask.get(editMask.size() - 1);
            if (ch != (byte) (last & 0xF0)) {
                break;
            }
            count = (count << 4) | (last & 0x0F);
            editMask.remove(editMask.size() - 1);
            merged = true;
        }
        // The extra occurrence is added only when a run existed; a fresh op keeps count 0, which
        // encodes a single occurrence.
        if (merged) {
            count++;
        }

        // The do-while writes at least one entry even for count 0, then one more per remaining
        // nibble.
        do {
            editMask.add((byte) (ch | (count & 0x0F)));
            count >>= 4; //Use 4 bits for repeating edit symbol
        }
        while (count != 0);
    }

    /**
     * Makes a first pass over the symbols to pick the category: each symbol ANDs type with the
     * categories it may appear in, and a parenthesised repeat count is only checked for syntax. An
     * unknown symbol, an unclosed or non-numeric count, or a C or D not followed by R or B returns
     * false.
     */
    private boolean parse(byte[] s) {
        type = TYPE_MASK;

        int sz = s.length;
        for (int i = 0; i < sz; ++i) {
            char c = (char) s[i];

            switch (c) {
                case '(':
                    // The repeat count must be all digits and closed by ')'
                    for (++i; i < sz && s[i] != ')'; ++i) {
                        if (!Character.isDigit((char) s[i])) {
                            return false;
                        }
                    }
                    // Leaving the loop at the end of the array means no ')' was found.
                    if (i >= sz) {
                        return false;
                    }
                    break;
                case 'X':
                    type &= ALPHA_NUM | ALPHA_NUM_EDIT;
                    break;
                case 'A':
                    type &= ALPHA | ALPHA_NUM | ALPHA_NUM_EDIT;
                    break;
                case '9':
                    type &= NUMERIC | NUM_EDIT | ALPHA_NUM | ALPHA_NUM_EDIT;
                    break;
                case 'N':
                    type &= NATIONAL | NATIONAL_EDIT;
                    break;
                case 'P':
                case 'V':
                    type &= NUMERIC | NUM_EDIT;
                    break;
                case 'S':
                    type &= NUMERIC;
                    break;
                case '1':
                    type &= BIT;
                    break;
                case '0':
                case '/':
                case 'B':
                    type &= ALPHA_NUM_EDIT | NATIONAL_EDIT | NUM_EDIT;
                    break;
                case '+':
                case '-':
                case '*':
                case 'Z':
                    type &= NUM_EDIT;
                    break;
                // CR and DB are two-character symbols; the second letter is consumed here and is
                // skipped again by check.
                case 'C':
                    if (i < sz - 1 && s[i + 1] == 'R') {
                        ++i;
                    } else {
                        return false;
                    }
                    type &= NUM_EDIT;
                    break;
                case 'D':
                    if (i < sz - 1 && s[i + 1] == 'B') {
                        ++i;
                    } else {
                        return false;
                    }
                    type &= NUM_EDIT;
                    break;
                // Separators and the currency sign are matched against the characters validate
                // configured, not against fixed literals.
                default:
                    if (c == currencyChar || c == decimalChar || c == thousandsChar) {
                        type &= NUM_EDIT;
                    } else {
                        /* Illegal PICTURE */
                        return false;
                    }
            }
        }

        // An empty set means the symbols share no category. For example, X allows only ALPHA_NUM
        // and ALPHA_NUM_EDIT while Z allows only NUM_EDIT, so XZ leaves 0.
        if (type == NO_TYPE) {
            return false;
        }

        // Several bits may survive, and this order picks the first one present. For 99 the set
        // stays NUMERIC|NUM_EDIT|ALPHA_NUM|ALPHA_NUM_EDIT (27), which resolves to NUMERIC, while
        // XB leaves only ALPHA_NUM_EDIT.
        if ((type & BIT) != 0) {
            type = BIT;
        } else if ((type & NUMERIC) != 0) {
            type = NUMERIC;
        } else if ((type & ALPHA) != 0) {
            type = ALPHA;
        } else if ((type & NATIONAL) != 0) {
            type = NATIONAL;
        } else if ((type & ALPHA_NUM) != 0) {
            type = ALPHA_NUM;
        } else if ((type & NUM_EDIT) != 0) {
            type = NUM_EDIT;
        } else if ((type & ALPHA_NUM_EDIT) != 0) {
            type = ALPHA_NUM_EDIT;
        } else {
            type = NATIONAL_EDIT;
        }
        // check runs only after type holds a single category, because isEditedPicture inside it
        // decides whether edit-mask entries are pushed.
        return check(s);
    }

    /**
     * Second pass that expands repeat counts, enforces the order of sign, floating, scale and
     * separator symbols, and accumulates size, digit positions (r_cnt) and scale (v_cnt). For
     * ZZ9.99 it yields size 6, digits 5 and scale 2; for 9(3)V99 it yields size 5, digits 5 and
     * scale 2, since V takes no storage. False means an order rule was broken.
     */
    private boolean check(byte[] s) { // NOSONAR
        // dec_sig: -1 once the decimal point position is known, 1 after trailing P scaling
        int sig_flg = 0, v_int = 1, v_cnt = 0, r_cnt = 0, dec_sig = 0;
        boolean has_sign = false;
        int count, i, j;
        int l2;
        char s_char = ' ', currency_char = 0;
        char c;

        l2 = s.length;
        size = 0;
        for (i = 0; i < l2; ++i) {
            // After CR, DB or a trailing + or -, no further symbol is allowed.
            if (sig_flg != 0) {
                return false;
            }

            c = (char) s[i];

            // Once a trailing P has started scaling, only more P may follow.
            if (dec_sig > 0 && c != 'P') {
                return false;
            }

            // The repeat count is read digit by digit, leaving i on the closing parenthesis so
            // that the outer ++i moves past it.
            if (i < l2 - 1 && s[i + 1] == '(') { // NOSONAR
                count = 0;
                ++i;
                for (j = i + 1; j < l2; ++j) {
                    char d = (char) s[j];
                    if (d == ')') {
                        break;
                    }
                    count = 10 * count + d - '0';
                    // int overflow wraps to a negative value; the error is reported, the remaining
                    // digits are skipped and the symbol counts once.
                    if (count < 0) {
                        errorNumberTooLarge();
                        while (d != ')') {
                            ++j;
                            d = (char) s[j];
                        }
                        count = 1;
                        break;
                    }
                }
                i = j;
            } else {
                count = 1;
            }

            // Cases that add the whole count at once set count to 0, which ends this loop after
            // one pass; the other cases run once per repetition.
            for (j = 0; j < count; ++j) {
                // Edited pictures also record one op code per pass through pushEditChar. With the
                // default separators, ZZ9.99 gives the mask 0x51, 0x40, 0x90, 0x41.
                if (isEditedPicture()) {
                    switch (c) {
                        case 'N':
                        case 'X':
                        case 'A':
                        case 'Z':
                            pushEditChar(0x005);
                            break;
                        case '+':
                            pushEditChar(0x002);
                            break;
                        case '-':
                            pushEditChar(0x001);
                            break;
                        case '*':
                            pushEditChar(0x006);
                            break;
                        case '0':
                            pushEditChar(0x003);
                            break;
                        case 'B':
                            pushEditChar(0x000);
                            break;
                        case '/':
                            pushEditChar(0x007);
                            break;
                        case '9':
                            pushEditChar(0x004);
                            break;
                        case 'D':
                            pushEditChar(0x00d);
                            break;
                        case 'C':
                            pushEditChar(0x00b);
                            break;
                        case 'P':
                            pushEditChar(0x00e);
                            break;
                        case 'V':
                            pushEditChar(0x00c);
                            break;
                        // The decimal character maps to 9, the thousands character to 0xa, and
                        // anything else reaching here, such as the currency sign, to 8.
                        default:
                            if (c == decimalChar) {
                                pushEditChar(0x009);
                            } else {
                                if (c == thousandsChar) {
                                    pushEditChar(0x00a);
                                } else {
                                    pushEditChar(0x008);
                                }
                            }
                    }
                }

                switch (c) {
                    case 'X':
                    case 'A':
                    case 'N':
                        // Character positions add to both storage size and r_cnt.
                        v_int = 0;
                        size += count;
                        r_cnt += count;
                        count = 0;
                        break;
                    // Insertion characters take storage but are not digit positions.
                    case '0':
                    case 'B':
                    case '/':
                        v_int = 0;
                        size += count;
                        count = 0;
                        break;
                    // The first Z or * becomes the floating symbol and counts as a digit position.
                    // Later ones must match it, and those after the decimal point also add to the
                    // scale.
                    case 'Z':
                    case '*':
                        if (v_int != 0) {
                            s_char = c;
                            size++;
                            r_cnt++;
                            v_int = 0;
                        } else if (c == s_char) {
                            size++;
                            r_cnt++;
                            if (dec_sig < 0) {
                                ++v_cnt;
                            }
                        } else
                            return false;
                        break;
                    // S must come while v_int is still 1, before any leading P has added to v_cnt,
                    // and only once; it takes no storage.
                    case 'S':
                        if (v_int != 0 && !has_sign && v_cnt == 0) {
                            has_sign = true;
                        } else {
                            return false;
                        }
                        break;
                    case '1':
                    case '9':
                        v_int = 0;
                        size += count;
                        r_cnt += count;
                        if (dec_sig < 0) {
                            v_cnt += count;
                        }
                        count = 0;
                        break;
                    // CR and DB take two bytes, must not follow another sign, and skip their
                    // second letter; sig_flg then forbids anything after them.
                    case 'D':
                    case 'C':
                        if (!has_sign) {
                            sig_flg = 1;
                            has_sign = true;
                            size += 2;
                            ++i;
                        } else {
                            return false;
                        }
                        break;
                    case '+':
                    case '-':
                        // A first sign seen while v_int is 1 is leading: it becomes the floating
                        // symbol and takes one byte but no digit. After a digit position it is
                        // trailing and must be last. For -(3)9, the first - gives size 1, the next
                        // two add digit positions, and 9 ends with size 4 and digits 3.
                        if (!has_sign) {
                            sig_flg = (v_int == 0) ? 1 : 0;
                            has_sign = true;
                            s_char = (v_int != 0) ? c : s_char;
                            size++;
                        } else if (c == s_char) {
                            v_int = 0;
                            size++;
                            r_cnt++;
                            if (dec_sig < 0) {
                                ++v_cnt;
                            }
                        } else {
                            return false;
                        }
                        break;
                    // P before any digit or floating symbol starts the fraction and adds to the
                    // scale, so PPP99 gives digits 2 and scale 5. P after digits makes the scale
                    // negative, so 99PPP gives scale -3. P never adds storage.
                    case 'P':
                        if (v_int != 0 && s_char == ' ') {
                            dec_sig = -1;
                            v_cnt += count;
                            count = 0;
                        } else if (v_int == 0 && dec_sig >= 0) {
                            dec_sig = 1;
                            v_cnt -= count;
                            count = 0;
                        } else {
                            return false;
                        }
                        break;
                    case 'V':
                        // V fixes the decimal position without taking storage and, like the
                        // decimal character, is allowed once.
                        v_int = 0;
                        if (dec_sig == 0) {
                            dec_sig = -1;
                        } else {
                            return false;
                        }
                        break;
                    default:
                        if (c == decimalChar) {
                            v_int = 0;
                            if (dec_sig == 0) {
                                size++;
                                dec_sig = -1;
                            } else {
                                return false;
                            }
                        } else if (c == thousandsChar) {
                            v_int = 0;
                            size++;
                        } else if (c == currencyChar) {
                            // The first currency sign must be leading and is not a digit position;
                            // repeats make it a floating symbol counted like Z.
                            if (currency_char == 0 && v_int != 0) {
                                currency_char = c;
                                s_char = c;
                                size++;
                            } else if (c == s_char) {
                                v_int = 0;
                                size++;
                                r_cnt++;
                                if (dec_sig < 0) {
                                    ++v_cnt;
                                }
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        } // NOSONAR
                        break;
                }
            }
        }

        // Reporting here instead of returning false keeps validate from also raising
        // errorIllegalPic.
        if (r_cnt == 0) {
            errorPicNoSize();
        } else if (type == NUMERIC || type == NUM_EDIT) {
            signed = has_sign;
            digits = r_cnt;
            scale = v_cnt;

            // The digit limit comes from the Context's arithmetic options; exceeding it is
            // reported, but digits keeps the full count.
            if (digits > getContext().getARITH().getArithOption().getDigits()) {
                errorPicTooLarge();
            }
        }

        return true;
    }

    /**
     * Prepares the picture string and separators, then parses. A false result from parse becomes
     * errorIllegalPic, while the more specific errors from check are reported inside it.
     */
    public void validate() {
        AstStringLiteral child = getChild(0);
        // The literal's bytes are upper-cased so that lower-case symbols such as x or z match the
        // case labels in parse and check.
        byte[] s = child.getOperand().getValue().getBytes();
        for (int i = 0; i < s.length; ++i) {
            s[i] = (byte) Character.toUpperCase(s[i]);
        }

        Context context = getContext();
        // With decimal-point-is-comma the two separators swap roles, so 9.999,99 reads the comma
        // as the decimal point and yields digits 6 and scale 2.
        if (context.isDecimalPointIsComma()) {
            decimalChar = ',';
            thousandsChar = '.';
        }
        currencyChar = (char) context.getCurrencySymbol();

        // An empty literal is reported separately and never reaches parse.
        if (s.length == 0) {
            errorEmptyPic();
        } else if (!parse(s)) {
            errorIllegalPic();
        }
    }

    private void errorNumberTooLarge() {
        // A numeric constant contained in a word or delimited
        // by parentheses is too large
        consoleWrite(16, getChild(0).getToken());
    }

    private void errorPicNoSize() {
        // A PICTURE was specified but it yields no size
        consoleWrite(17, getChild(0).getToken());
    }

    /**
     * This helper and errorIllegalPic also pass the token image to consoleWrite.
     */
    private void errorPicTooLarge() {
        // The picture yields a number with more digits than allowed
        Token token = getChild(0).getToken();
        consoleWrite(19, token, token.image);
    }

    private void errorEmptyPic() {
        // The PICTURE is empty (no characters)
        consoleWrite(18, getChild(0).getToken());
    }

    private void errorIllegalPic() {
        // Illegal PICTURE, reason unknown
        Token token = getChild(0).getToken();
        consoleWrite(15, token, token.image);
    }

    /**
     * Get the type of this Picture.
     *
     * @return type of Picture
     */
    public int getType() {
        return type;
    }

    /**
     * Get the size of this Picture.
     *
     * @return the Picture size
     */
    public int getSize() {
        return size;
    }

    /**
     * Returns true if the picture is signed or false if not.
     *
     * @return the signed
     */
    public boolean isSigned() {
        return signed;
    }

    /**
     * Returns the number of digits of this Picture.
     *
     * @return the digits
     */
    public int getDigits() {
        return digits;
    }

    /**
     * Returns the scale of this Picture.
     *
     * @return the scale
     */
    public int getScale() {
        return scale;
    }
}
