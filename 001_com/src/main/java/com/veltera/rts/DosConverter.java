package com.veltera.rts;

/**
 * Converts bytes between the cp1252 and IBM858 code pages.
 */
public class DosConverter {
    
    private static final int CP1252 = 0;
    private static final int IBM858 = 1;
    
    // pairs of {cp1252, ibm858} codes
    private static final char[][] cp1252ibm858 = new char[][]{
        {'\u00b4', '\u00ef'}, {'\u00a6', '\u00dd'}, {'\u00b8', '\u00f7'}, {'\u00a2', '\u00bd'}, {'\u00a9', '\u00b8'},
        {'\u00a4', '\u00cf'}, {'\u00b0', '\u00f8'}, {'\u00a8', '\u00f9'}, {'\u00f7', '\u00f6'}, {'\u0080', '\u00d5'},
        {'\u00aa', '\u00a6'},
        {'\u00a1', '\u00ad'},// ¡
        {'\u00bf', '\u00a8'},// ¿
        {'\u00bf', '\u00a8'},
        {'\u00c0', '\u00b7'},// À
        {'\u00c1', '\u00b5'},// Á
        {'\u00c2', '\u00b6'},// Â
        {'\u00c3', '\u00c7'},// Ã
        {'\u00c4', '\u008e'},// Ä
        {'\u00c5', '\u008f'},// Å
        {'\u00c6', '\u0092'},// Æ
        {'\u00c7', '\u0080'},// Ç
        {'\u00c8', '\u00d4'},// È
        {'\u00c9', '\u0090'},// É
        {'\u00ca', '\u00d2'},// Ê
        {'\u00cb', '\u00d3'},// Ë
        {'\u00cc', '\u00de'},// Ì
        {'\u00cd', '\u00d6'},// Í
        {'\u00ce', '\u00d7'},// Î
        {'\u00cf', '\u00d8'},// Ï
        {'\u00d0', '\u00d1'},// Ð
        {'\u00d1', '\u00a5'},// Ñ
        {'\u00d2', '\u00e3'},// Ò
        {'\u00d3', '\u00e0'},// Ó
        {'\u00d4', '\u00e2'},// Ô
        {'\u00d5', '\u00e5'},// Õ
        {'\u00d6', '\u0099'},// Ö
        {'\u00d8', '\u009d'},// Ø
        {'\u00d9', '\u00eb'},// Ù
        {'\u00da', '\u00e9'},// Ú
        {'\u00db', '\u00ea'},// Û
        {'\u00dc', '\u009a'},// Ü
        {'\u00dd', '\u00ed'},// Ý
        {'\u00de', '\u00e8'},// Þ
        {'\u00df', '\u00e1'},// ß
        {'\u00e0', '\u0085'},
        {'\u00e1', '\u00a0'},
        {'\u00e2', '\u0083'},
        {'\u00e3', '\u00c6'},
        {'\u00e4', '\u0084'},
        {'\u00e5', '\u0086'},
        {'\u00e6', '\u0091'},
        {'\u00e7', '\u0087'},
        {'\u00e8', '\u008a'},
        {'\u00e9', '\u0082'},
        {'\u00ea', '\u0088'},
        {'\u00eb', '\u0089'},
        {'\u00ec', '\u008d'},
        {'\u00ed', '\u00a1'},
        {'\u00ee', '\u008c'},
        {'\u00ef', '\u008b'},
        {'\u00f0', '\u00d0'},// ð
        {'\u00f1', '\u00a4'},// ñ
        {'\u00f2', '\u0095'},// ò
        {'\u00f3', '\u00a2'},// ó
        {'\u00f4', '\u0093'},// ô
        {'\u00f5', '\u00e4'},// õ
        {'\u00f6', '\u0094'},// ö
        {'\u00f8', '\u009b'},// ø
        {'\u00f9', '\u0097'},// ù
        {'\u00fa', '\u00a3'},// ú
        {'\u00fb', '\u0096'},// û
        {'\u00fc', '\u0081'},// ü
        {'\u00fd', '\u00ec'},// ý
        {'\u00fe', '\u00e7'},// þ
        {'\u00ff', '\u0098'},// ÿ
        {'\u0083', '\u009f'},// ƒ
        {'\u00ab', '\u00ae'},// «
        {'\u00af', '\u00ee'},
        {'\u00ba', '\u00a7'},// º
        {'\u00b5', '\u00e6'},// µ
        {'\u00b7', '\u00fa'},// ·
        {'\u00d7', '\u009e'},// ×
        {'\u00a0', '\u00ff'},
        {'\u00ac', '\u00aa'},// ¬
        {'\u00b6', '\u00f4'},// ¶
        {'\u00b1', '\u00f1'},// ±
        {'\u00a3', '\u009c'},// £
        {'\u00ae', '\u00a9'},// ®
        {'\u00bb', '\u00af'},// »
        {'\u00a7', '\u00f5'},// §
        {'\u00ad', '\u00f0'},
        {'\u00b2', '\u00fd'},// ²
        {'\u00b3', '\u00fc'},// ³
        {'\u00b9', '\u00fb'},// ¹
        {'\u00bc', '\u00ac'},// ¼
        {'\u00bd', '\u00ab'},// ½
        {'\u00be', '\u00f3'},// ¾
        {'\u00a5', '\u00be'},// ¥
    };
    private static byte[] cp1252 = new byte[256];
    private static byte[] ibm858 = new byte[256];

    static {
        // Bytes not listed in the pair table convert to themselves.
        for (int i = 0; i < 256; i++) {
            cp1252[i] = ibm858[i] = (byte) i;
        }
        for (int i = 0; i < cp1252ibm858.length; i++) {
            // Later rows overwrite earlier ones for the same source byte, so row order matters
            // when a code appears twice.
            cp1252[cp1252ibm858[i][IBM858]] = (byte) cp1252ibm858[i][CP1252];
            ibm858[cp1252ibm858[i][CP1252]] = (byte) cp1252ibm858[i][IBM858];
        }
    }

    /**
     * Conversion algorithm for <b>cp1252</b> to <b>IBM858</b>
     * @param cp1252 the buffer
     * @param ibm858 the buffer
     * @param offset the offset where to start read
     * @param length quantity of characters to convert
     */
    public static void cp1252_ibm858(byte[] cp1252, byte[] ibm858, int offset, int length) {
        // Reads and writes the same positions in both arrays; both must hold at least offset +
        // length bytes. The arrays may be the same for in-place conversion.
        for (int i = offset, n = offset + length; i < n; i++) {
            // The & 0xff turns the signed byte into an index in 0 to 255; for example byte -60
            // becomes 196.
            ibm858[i] = DosConverter.ibm858[cp1252[i] & 0xff];
        }
    }

    /**
     * Conversion algorithm for <b>IBM858</b> to <b>cp1252</b> 
     * @param ibm858 the buffer
     * @param cp1252 the buffer
     * @param offset the offset where to start read
     * @param length quantity of characters to convert
     */
    public static void ibm858_cp1252(byte[] ibm858, byte[] cp1252, int offset, int length) {
        for (int i = offset, n = offset + length; i < n; i++) {
            // Same index rule as above; a length of 0 or less converts nothing.
            cp1252[i] = DosConverter.cp1252[ibm858[i] & 0xff];
        }
    }
}
