/*
 * Decrypts an encoded license string with a key chosen by year, and accepts it only when its first
 * 10 characters equal a CRC-32 checksum of the rest. The public method gets a description and key
 * pair from getDescrAndKey. It turns the letter text into bytes with decode, undoes the cipher
 * with Context.decryptBlock, and checks the result with wombat. A missing description, an empty
 * input or a checksum mismatch yields "m1". Context builds its own tables from the key in its
 * constructor, so each decryption uses a fresh Context.
 */
package com.veltera.lib;

public class GIFEXMLrunner
{
  static final String LICENSE_PRODUCT="veltera.license";

  /**
   * Because it has a return type, this is an ordinary method and not a constructor, so it must be
   * called on an instance. A decrypted text shorter than 10 characters makes substring throw
   * StringIndexOutOfBoundsException rather than return "m1".
   */
  public String GIFEXMLrunner(String CRYPTED_string,int YEAR_) throws Exception
  {
    byte[][] DEDAKEY=getDescrAndKey(LICENSE_PRODUCT,YEAR_);
    // The description stays null only for a year after 2008 when no table entry matched the
    // product ID.
    if (DEDAKEY[0]==null) {
      return "m1";
    }
    byte[] DKEY=DEDAKEY[1];
    String res;
    // An empty input skips decryption and falls through to "m1".
    if (!"".equals(CRYPTED_string)) {
      res=decrypt(CRYPTED_string,DKEY);
      // the first 10 characters carry the checksum of the rest
      if (res.substring(0,10).equals(wombat(res.substring(10)))) {
        // The returned text still includes its 10-character checksum prefix.
        return(res);
      } 
    }
    return "m1";
  }

  /**
   * Returns a two-element array: slot 0 is the description bytes and slot 1 is the key. Each table
   * row holds the description at index 0, then one key per year, with year Y at index Y-2007. When
   * no entry matches, both slots stay null.
   */
  private static byte[][] getDescrAndKey(String productID,int yearLicense) {
    int DESCR_INDEX = 0;
    int YEAR_LE_2008_INDEX = 1;
    
    byte[][][] data = new byte[][][] {
        {	// 0
            { 'i', 's', 'c', 'o', 'b', 'o', 'l', '.', 'l', 'i', 'c', 'e', 'n', 's', 'e' }, 
            new byte[] {0,0,0,0,0,0,0,0}, // 2008
            new byte[] {0,0,0,0,0,0,0,0}, // 2009
            new byte[] {0,0,0,0,0,0,0,0}, // 2010
            new byte[] {0,0,0,0,0,0,0,0}, // 2011
            new byte[] {0,0,0,0,0,0,0,0}, // 2012
            new byte[] {0,0,0,0,0,0,0,0}, // 2013
            }
        };
    
    String[] description = new String[data.length];
    for (int i=0;i<data.length;i++) {
      description[i] = new String(data[i][DESCR_INDEX]);
    }
    
    byte[][] ret = new byte[2][];
    
    // Years up to 2008 skip the product match and use entry 0's plain description and its first
    // key, without a year suffix.
    if (yearLicense <= 2008) {
      // old license
      ret[DESCR_INDEX] = data[0][DESCR_INDEX%description.length];
      ret[1] = data[0][YEAR_LE_2008_INDEX];
    } else {
      // The loop does not break, so if several descriptions matched, the last one would win.
      for (int i=0;i<description.length;i++) {
        if (productID.equals(description[i])) {	    
          // For example, 2010 gives index 3 and 2013 gives index 6, the last slot.
          int index = (yearLicense-2007);
          // For 2015, index 8 is at least the row length 7, so it clamps to 6 and byte 4 becomes
          // 15. The table is rebuilt on every call, so this write does not carry over to later
          // calls.
          if (index >= data[i].length) {
            // later years reuse the last key with the year stored in byte 4
            index = data[i].length-1;
            ret[DESCR_INDEX] = appendYear(data[i][DESCR_INDEX],yearLicense);
            ret[1] = data[i][index];
            ret[1][4] = (byte)(yearLicense % 100);
          } else if (data[i][index] == null) {	      
            ret[DESCR_INDEX] = data[0][DESCR_INDEX];
            ret[1] = data[0][YEAR_LE_2008_INDEX];
          } else {
            ret[DESCR_INDEX] = appendYear(data[i][DESCR_INDEX],yearLicense);
            ret[1] = data[i][index];
          }
        }
      }
    }
    return ret;
  }
  
  /**
   * Builds the description, then '.', then the decimal digits of the year. The five extra bytes
   * fit a dot and a four-digit year, so a 15-byte description with 2010 gives 20 bytes. A longer
   * year would make arraycopy throw, and a shorter one leaves trailing zero bytes.
   */
  private static byte[] appendYear(byte[] descr, int yearLicense) {
    byte[] ret = new byte[descr.length+5];
    int pos = 0;
    byte[] year = (yearLicense+"").getBytes();
    
    System.arraycopy(descr,0,ret,0,descr.length);
    ret[pos+descr.length]='.';
    // pos moves past the dot, so the year digits start right after it.
    pos++;
    System.arraycopy(year,0,ret,pos+descr.length,year.length);
    return ret;
  }

  /**
   * The decoded bytes are decrypted in place and turned into a String with the platform default
   * charset.
   */
  private static String decrypt(String in,byte[] key){    
    Context context = new Context(key);
    byte[] text=decode(in);
    context.decryptBlock(text);
    return new String(text);
  }
  
  // CRC-32 of the string, as a zero-padded 10-digit decimal
  private static String wombat(String str) {
    // The register starts with all 32 bits set and is shifted most-significant-bit first.
    int result=-1;
    byte[] string = str.getBytes();
    for (int k=0;k<string.length;k++) {
      byte octet = string[k];
      for (int m = 0; m < 8; m++) {
        // Feeds back the polynomial when the top bit of the data byte differs from the top bit of
        // the register.
        if (((octet >>> 7) ^ (result >>> 31)) != 0) {
          result = (result << 1) ^ 0x04c11db7;
        } else {
          result = result << 1;
        }
        octet <<= 1;
      }
    }
    // Complements the register and masks it to an unsigned long. The nine zeros then pad the
    // number, and the last 10 digits are taken. For example 123 becomes "0000000123". The largest
    // value, 4294967295, already has 10 digits, so nothing is cut.
    String result_st = "000000000" + (0xffffFFFFl & (~result));
    return result_st.substring(result_st.length() - 10);
  }
  
  // each output byte is built from two characters holding a nibble each, offset from 'A'
  private static byte[] decode(String ins) {
    char[] chars=ins.toCharArray();
    // The output is half the character count, so an odd trailing character is dropped. For example
    // "BC" gives (1<<4)|2 = 0x12. A character past 'P' spills beyond its nibble, and the second
    // character is ORed in without a mask.
    byte[] outs=new byte[chars.length >> 1];
    int c=0;
    for (int i=0;i<outs.length;i++) {
      outs[i] = (byte)((int)(chars[c]-65) << 4);
      c++;
      if (c < chars.length) {
        outs[i] |= (byte)(chars[c]-65);
        c++;
      }
    }
    return(outs);
  }
  
  /**
   * Holds a 16-row by 4 round-key table and a 256-row by 4 substitution table as instance fields,
   * so each Context has its own copy. The constructor rewrites both tables before any block is
   * decrypted.
   */
  private static class Context {
    private int pTable[][]=new int[][] {	
        {196,121,228,227},	// 0	
        {65,99,190,210},		// 1
        {127,236,81,24},		// 2
        {90,102,139,237},		//3	
        {245,186,63,4}, 		//4
        {51,226,90,232},		//5
        {182,149,8,20}, 		// 6
        {45,44,237,221},		// 7
        {187,232,197,146},		// 8	
        {142,54,8,21}, 		// 9
        {193,181,33,9},		// 10
        {148,241,80,122}, 	// 11
        {91,56,201,166},		// 12	
        {76,56,24,127},		// 13
        {61,135,99,150}, 		// 14
        {25,88,69,69}			// 15
    };

    private int sBox[][]=new int[][] {
      {187,80,148,52}, 	// 0
      {60,4,93,90},		// 1
      {196,121,228,227},// 2
      {245,186,63,4},	// 3
      {193,181,33,9},	// 4	
      {182,149,8,20},	// 5
      {15,223,41,148},	// 6
      {118,78,27,134},	// 7
      {154,111,69,110},	// 8
      {117,253,9,20},	// 9
      {90,250,173,255},	// 0xa  (10)
      {193,146,14,179}, // 0xb  (11)
      {211,175,3,170},	// 0xc  (12)
      {180,91,146,19},	// 0xd  (13)
      {246,100,183,114},// 0xe  (14)
      {36,69,52,220},	// 0xf  (15)
      {128,203,70,66},	// 0x10 (16)
      {212,218,57,168},	// 0x11
      {9,21,162,103},	// 0x12
      {45,250,78,167},	// 0x13
      {69,188,237,156},	// 0x14
      {216,223,126,131},// 0x15
      {56,150,122,91},	// 0x16
      {143,220,192,100},// 0x17
      {173,84,67,89},  	// 0x18
      {147,225,118,108},// 0x19
      {191,5,114,6},	// 0x1a
      {53,250,237,59},	// 0x1b
      {82,146,219,15},	// 0x1c
      {80,207,225,107},	// 0x1d
      {146,218,213,76},	// 0x1e
      {114,131,170,33}, // 0x1f
      {181,98,29,194},	// 0x20 (32)
      {109,143,150,134},// 0x21
      {98,76,195,98},	// 0x22
      {226,226,67,39},	// 0x23
      {76,56,24,127},	// 0x24
      {91,56,201,166},	// 0x25
      {51,226,90,232},	// 0x26
      {45,44,237,221}, 	// 0x27
      {99,160,52,103},	// 0x28
      {250,180,158,104},// 0x29
      {50,232,61,68},	// 0x2a
      {47,162,121,26}, 	// 0x2b
      {133,201,119,193},// 0x2c
      {133,35,71,132},	// 0x2d
      {73,111,208,158}, // 0x2e
      {129,66,123,116},	// 0x2f
      {252,162,162,149},// 0x30 (48)
      {152,66,126,221},	// 0x31
      {203,36,248,19},	// 0x32
      {142,54,8,21}, 	// 0x33
      {25,88,69,69}, 	// 0x34
      {127,236,81,24}, 	// 0x35
      {187,232,197,146},// 0x36
      {126,189,221,131},// 0x37
      {187,235,227,131},// 0x38
      {238,97,93,174}, 	// 0x39
      {48,150,246,32},	// 0x3a
      {252,104,44,47},	// 0x3b
      {191,183,191,107},// 0x3c	(60)
      {33,193,213,87},	// 0x3d
      {22,60,237,228},	// 0x3e
      {163,53,138,177}, // 0x3f
      {112,171,155,5},	// 0x40	(64)
      {19,234,173,136},	// 0x41
      {22,169,207,197},	// 0x42
      {206,227,73,96},	// 0x43
      {219,117,252,22},	// 0x44
      {126,124,151,121},// 0x45
      {158,108,126,105},// 0x46
      {152,240,123,81},	// 0x47
      {201,134,34,39},	// 0x48	(72)
      {221,214,6,33},	// 0x49
      {214,213,158,56},	// 0x4a
      {220,158,244,94}, // 0x4b
      {199,11,19,126}, 	// 0x4c
      {108,22,46,56},  	// 0x4d
      {171,242,144,89}, // 0x4e
      {53,233,72,28},	// 0x4f
      {30,244,144,34},	// 0x50	(80)
      {38,28,1,51},		// 0x51
      {199,147,121,178},// 0x52
      {254,145,200,226},// 0x53
      {218,240,29,219}, // 0x54
      {197,134,51,74}, 	// 0x55
      {149,70,59,235}, 	// 0x56
      {82,21,136,200}, 	// 0x57
      {197,109,253,47},	// 0x58	(88)
      {197,180,54,116}, // 0x59
      {65,90,121,107},	// 0x5a
      {12,181,91,164}, 	// 0x5b
      {108,156,50,101}, // 0x5c
      {96,197,62,104}, 	// 0x5d
      {181,223,150,89},	// 0x5e
      {199,111,212,14},	// 0x5f
      {24,107,128,132}, // 0x60 (96)
      {146,151,61,157},	// 0x61
      {156,163,181,156},// 0x62
      {223,1,70,92}, 	// 0x63
      {213,136,105,83}, // 0x64
      {22,202,230,74}, 	// 0x65
      {98,53,186,218}, 	// 0x66
      {109,236,195,166},// 0x67
      {110,99,50,90}, 	// 0x68
      {102,189,173,102},// 0x69
      {48,229,71,123},	// 0x6a
      {77,110,32,194},	// 0x6b
      {109,43,219,223}, // 0x6c
      {189,142,197,169},// 0x6d
      {243,193,190,165},// 0x6e
      {27,134,239,72}, 	// 0x6f
      {31,207,42,233}, 	// 0x70 (112)
      {23,29,31,136},	// 0x71
      {86,153,69,65},  	// 0x72
      {48,243,130,142}, // 0x73
      {141,254,160,63}, // 0x74
      {47,8,112,59},	// 0x75
      {195,251,188,244},// 0x76
      {169,53,238,171},	// 0x77
      {131,39,129,105}, // 0x78 	(120)
      {127,175,43,185}, // 0x79
      {101,54,199,38},	// 0x7a
      {95,137,4,119}, 	// 0x7b
      {140,120,208,173},// 0x7c
      {67,48,130,185}, 	// 0x7d
      {39,89,202,253},	// 0x7e
      {239,239,89,137},	// 0x7f
      {242,225,79,18}, 	// 0x80 (128)
      {117,108,104,178},// 0x81
      {181,52,230,98},	// 0x82
      {179,39,62,55}, 	// 0x83
      {194,18,130,95}, 	// 0x84
      {209,255,145,219},// 0x85
      {120,85,0,250},	// 0x86
      {197,175,199,153}, // 0x87
      {197,120,172,28},	// 0x88
      {209,75,111,43}, 	// 0x89
      {158,12,186,44}, 	// 0x8a
      {2,197,199,133}, 	// 0x8b
      {135,67,207,143},	// 0x8c
      {177,109,54,88}, 	// 0x8d
      {15,103,120,33},	// 0x8e
      {4,106,209,146}, 	// 0x8f
      {82,97,175,191},	// 0x90 (144)
      {107,68,216,219}, // 0x91
      {120,53,91,190}, 	// 0x92
      {38,92,56,24}, 	// 0x93
      {51,131,207,115}, // 0x94
      {187,113,9,234},	// 0x95
      {67,6,72,171}, 	// 0x96
      {130,27,15,46}, 	// 0x97
      {243,23,113,50}, 	// 0x98 (152)
      {28,80,59,124}, 	// 0x99
      {155,40,224,79},	// 0x9a
      {245,228,41,170},	// 0x9b
      {31,75,153,68}, 	// 0x9c
      {200,3,161,72}, 	// 0x9d
      {108,171,136,208},// 0x9e
      {25,183,24,35},	// 0x9f
      {255,15,9,175},	// 0xa0	(160)
      {187,103,47,197},	// 0xa1
      {96,92,98,23}, 	// 0xa2
      {73,84,49,241},	// 0xa3
      {161,18,70,58},	// 0xa4
      {175,28,151,42},	// 0xa5
      {226,205,82,201},	// 0xa6
      {160,56,133,43},	// 0xa7
      {207,195,145,109},// 0xa8 (168)
      {32,128,77,110}, 	// 0xa9
      {30,74,249,77},	// 0xaa
      {250,164,233,167},// 0xab
      {19,81,237,141}, 	// 0xac
      {72,179,131,71}, 	// 0xad
      {254,228,188,204},// 0xae
      {240,150,238,252},// 0xaf
      {185,171,31,163}, // 0xb0 (176)
      {35,147,44,46}, 	// 0xb1
      {45,105,189,43},	// 0xb2
      {222,205,233,130},// 0xb3
      {204,127,168,117},// 0xb4
      {107,192,252,89}, // 0xb5
      {22,105,223,18}, 	// 0xb6
      {223,200,235,80}, // 0xb7
      {23,62,203,139},	// 0xb8
      {156,153,101,191},// 0xb9
      {229,50,197,231}, // 0xba
      {207,198,200,59}, // 0xbb
      {37,21,141,42},	// 0xbc
      {240,60,155,23}, 	// 0xbd
      {132,211,210,211},// 0xbe
      {71,198,19,221}, 	// 0xbf (191)
      {64,244,175,91}, 	// 0xc0
      {99,137,144,215}, // 0xc1
      {159,28,41,187},	// 0xc2
      {163,135,31,139}, // 0xc3
      {116,138,180,228},// 0xc4
      {176,31,248,56}, 	// 0xc5
      {159,155,174,71},	// 0xc6
      {255,137,255,92}, // 0xc7
      {140,70,225,77}, 	// 0xc8 (200)
      {81,92,69,48}, 	// 0xc9
      {177,159,3,221},	// 0xca
      {52,9,134,40}, 	// 0xcb
      {19,86,55,219},	// 0xcc
      {130,96,170,117},	// 0xcd
      {191,56,139,165},	// 0xce
      {223,8,71,133}, 	// 0xcf
      {83,171,122,151}, // 0xd0 (208)
      {61,9,27,128}, 	// 0xd1
      {117,52,105,134},	// 0xd2
      {89,68,148,203}, 	// 0xd3
      {88,242,44,71},	// 0xd4
      {62,247,74,135}, 	// 0xd5
      {61,34,128,39},	// 0xd6
      {191,60,130,16}, 	// 0xd7
      {238,156,145,114},// 0xd8 (216)
      {255,136,171,128},// 0xd9
      {66,82,116,239}, 	// 0xda
      {235,47,226,44}, 	// 0xdb
      {158,214,172,96}, // 0xdc
      {188,221,112,36}, // 0xdd
      {111,210,167,4}, 	// 0xde
      {119,28,73,181}, 	// 0xdf
      {252,255,156,187},// 0xe0 (224)
      {102,223,88,113}, // 0xe1
      {88,11,216,220}, 	// 0xe2
      {178,246,158,8}, 	// 0xe3
      {133,83,171,120}, // 0xe4
      {95,115,173,226}, // 0xe5
      {84,99,229,174}, 	// 0xe6
      {209,193,218,45}, // 0xe7
      {32,98,191,153},	// 0xe8 (232)
      {186,166,165,209},// 0xe9
      {80,150,97,209}, 	// 0xea
      {152,194,59,243}, // 0xeb
      {216,221,91,231}, // 0xec
      {51,21,244,115}, 	// 0xed
      {182,51,45,236},	// 0xee
      {34,119,212,112}, // 0xef
      {119,49,194,232}, // 0xf0 (240)
      {179,144,63,22}, 	// 0xf1
      {111,210,141,233},// 0xf2
      {112,114,60,78}, 	// 0xf3
      {192,194,8,3}, 	// 0xf4
      {58,121,206,93}, 	// 0xf5
      {212,9,180,5}, 	// 0xf6
      {175,192,22,115},	// 0xf7
      {224,160,51,44}, 	// 0xf8 (248)
      {69,31,12,193},	// 0xf9
      {178,138,238,101},// 0xfa
      {74,31,120,124}, 	// 0xfb
      {138,142,246,228},// 0xfc
      {42,228,32,112}, 	// 0xfd
      {46,169,6,100}, 	// 0xfe
      {171,185,186,173},// 0xff  (255)
    };

    /**
     * Masking maps negative sign-extended bytes onto 0..255, so -1 becomes row 255. The result is
     * the four entries of that row XORed together and cut to a byte.
     */
    private byte sub(int num) {
      num &= 0xFF;
      int result=0;
      for (int n=0;n<4;n++) {
        result ^= sBox[num][n];
      }
      return((byte)result);
    }

    /**
     * XORs four bytes at idx1 with the substituted bytes of the other half at idx2, mixed with
     * round-key row idx3.
     */
    private void encryptRound(byte[] toEnc,int idx1,byte[] str,int idx2,int idx3) {
      toEnc[idx1]^=sub((int)str[idx2]) ^ pTable[idx3][0];	
      toEnc[idx1+1]^=sub((int)str[idx2+1]) ^ pTable[idx3][1];	
      toEnc[idx1+2]^=sub((int)str[idx2+2]) ^ pTable[idx3][2];	
      toEnc[idx1+3]^=sub((int)str[idx2+3]) ^ pTable[idx3][3];	
    }			

    /**
     * Each byte changes only by a value taken from the other half, so applying the same XORs again
     * restores it. The reverse byte order mirrors encryptRound.
     */
    private void decryptRound(byte[] toEnc,int idx1,byte[] str,int idx2,int idx3) {
      toEnc[idx1+3]^=sub((int)str[idx2+3]) ^ pTable[idx3][3];	
      toEnc[idx1+2]^=sub((int)str[idx2+2]) ^ pTable[idx3][2];	
      toEnc[idx1+1]^=sub((int)str[idx2+1]) ^ pTable[idx3][1];	
      toEnc[idx1]^=sub((int)str[idx2]) ^ pTable[idx3][0];	
    }

    private void encryptBlock(byte[] text) {
      int txtLen=text.length;
      int ptr=0;

      // Each full 8-byte block gets 16 rounds that alternate which half changes, using round keys
      // 0 to 15 in order.
      while (txtLen >= 8) {
        encryptRound(text,4+ptr,text,ptr,0);	
        encryptRound(text,ptr,text,4+ptr,1);	
        encryptRound(text,4+ptr,text,ptr,2);	
        encryptRound(text,ptr,text,4+ptr,3);	
        encryptRound(text,4+ptr,text,ptr,4);	
        encryptRound(text,ptr,text,4+ptr,5);	
        encryptRound(text,4+ptr,text,ptr,6);	
        encryptRound(text,ptr,text,4+ptr,7);	
        encryptRound(text,4+ptr,text,ptr,8);	
        encryptRound(text,ptr,text,4+ptr,9);	
        encryptRound(text,4+ptr,text,ptr,10);	
        encryptRound(text,ptr,text,4+ptr,11);	
        encryptRound(text,4+ptr,text,ptr,12);	
        encryptRound(text,ptr,text,4+ptr,13);	
        encryptRound(text,4+ptr,text,ptr,14);	
        encryptRound(text,ptr,text,4+ptr,15);	
        txtLen -= 8;
        ptr += 8;
      }
      // The leftover bytes of a length that is not a multiple of 8 are XORed with a stream based
      // on their position. For 11 bytes, byte 9 uses sub(9)^pTable[9][1].
      while (ptr < text.length) {
        text[ptr] ^= (byte)sub(ptr%256) ^ pTable[ptr%16][ptr%4];
        ptr++;
      }
    }

    private void decryptBlock(byte[] text) {
      int txtLen=text.length;
      int ptr=0;

      // Runs the rounds from 15 down to 0, swapping the halves in mirror order, so each
      // encryptBlock round is undone.
      while (txtLen >= 8) {	
        decryptRound(text,ptr,text,4+ptr,15);	
        decryptRound(text,4+ptr,text,ptr,14);	
        decryptRound(text,ptr,text,4+ptr,13);	
        decryptRound(text,4+ptr,text,ptr,12);	
        decryptRound(text,ptr,text,4+ptr,11);	
        decryptRound(text,4+ptr,text,ptr,10);	
        decryptRound(text,ptr,text,4+ptr,9);	
        decryptRound(text,4+ptr,text,ptr,8);	
        decryptRound(text,ptr,text,4+ptr,7);	
        decryptRound(text,4+ptr,text,ptr,6);	
        decryptRound(text,ptr,text,4+ptr,5);	
        decryptRound(text,4+ptr,text,ptr,4);	
        decryptRound(text,ptr,text,4+ptr,3);	
        decryptRound(text,4+ptr,text,ptr,2);	
        decryptRound(text,ptr,text,4+ptr,1);	
        decryptRound(text,4+ptr,text,ptr,0);	
        txtLen -= 8;
        ptr += 8;
      }	
      // The tail XOR matches encryptBlock's and undoes itself.
      while (ptr < text.length) {
        text[ptr] ^= (byte)sub(ptr%256) ^ pTable[ptr%16][ptr%4];
        ptr++;
      }
    }

    /**
     * An empty key makes the modulo divide by zero and throw ArithmeticException.
     */
    Context(byte[] keystr) {
      byte[] pfs=new byte[8];
      int keyLen=keystr.length;
      int ctr=0;
      int ptr=0;

      // pTable.length>>2 is 4, so only rows 0 to 3 take key bytes, and the key position wraps
      // modulo its length.
      while (ctr < (pTable.length >> 2)) {	
        pTable[ctr][0]^=(byte)keystr[ptr%keyLen];
        pTable[ctr][1]^=(byte)keystr[(1+ptr)%keyLen];
        pTable[ctr][2]^=(byte)keystr[(2+ptr)%keyLen];
        pTable[ctr][3]^=(byte)keystr[(3+ptr)%keyLen];
        ctr++;
        ptr = (4+ptr)%keyLen;
      }			

      // pfs starts as eight zero bytes and is encrypted again each time, using the tables changed
      // so far. Two passes refill rows 0 to 3, so the order of these writes changes later output.
      for (int n=0;n < (pTable.length >> 2);n+=2) {
        encryptBlock(pfs);
        pTable[n][0]= (byte)pfs[0];
        pTable[n][1] = (byte)pfs[1];
        pTable[n][2] = (byte)pfs[2];
        pTable[n][3] = (byte)pfs[3];
        pTable[n+1][0] = (byte)pfs[4];
        pTable[n+1][1] = (byte)pfs[5];
        pTable[n+1][2] = (byte)pfs[6];
        pTable[n+1][3] = (byte)pfs[7];
      }
      // Four columns times 128 steps give 512 chained encryptions. Each one sets one column of two
      // sBox rows, from the XOR of each half, while sBox is still being used by the cipher.
      for (int n=0;n<4;n++) {
        for(int k=0;k < 256;k+=2) {
          encryptBlock(pfs); 
          sBox[k][n] = (byte)pfs[0] ^ (byte)pfs[1] ^ (byte)pfs[2] ^ (byte)pfs[3];
          sBox[k+1][n] = (byte)pfs[4] ^ (byte)pfs[5] ^ (byte)pfs[6] ^ (byte)pfs[7];
        }	
      }			
    }

  } //end class Context
}
