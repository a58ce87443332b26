package com.veltera.rts;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Static accessors over the com.veltera.rts.runtime resource bundle; a missing bundle fails class
 * initialization, and a missing key throws MissingResourceException.
 */
public class RuntimeProperties {

    /**
     * Shared by all getters; keys are looked up on each call rather than cached.
     */
    private static final ResourceBundle rb;

    static {
        rb = ResourceBundle.getBundle("com.veltera.rts.runtime");
    }

    public static String getProductCopyright() {
        return rb.getString("product.copyright");
    }

    public static String getProductDisplayName() {
        return rb.getString("product.displayname");
    }

    public static String getProductFolderName() {
        return rb.getString("product.foldername");
    }

    public static int getVersionNumber() {
        // A non-numeric value throws NumberFormatException here; only the maintenance number has a
        // fallback.
        return Integer.parseInt(rb.getString("runtime.version.number"));
    }

    public static int getReleaseNumber() {
        return Integer.parseInt(rb.getString("runtime.release.number"));
    }

    public static int getMaintenanceNumber() {
        String mnt = rb.getString("runtime.maintenance.number");
        int res;
        try {
            res = Integer.parseInt(mnt);
        } catch (NumberFormatException e) {
            // A non-numeric maintenance value yields 999999 instead of throwing.
            res = 999999;
        }
        return res;
    }

    public static String getBuildNumber() {
        return rb.getString("runtime.build.number");
    }

    public static String getShortBuildNumber() {
        String bn = rb.getString("runtime.build.number");
        // Keeps only the text before the first hyphen, so "412-rc1" gives "412"; with no hyphen
        // the result is "0".
        int pos = bn.indexOf('-');
        if (pos >= 0) {
            bn = bn.substring(0, pos);
        } else {
            bn = "0";
        }
        return bn;
    }

    public static int getBuildMainNumber() {
        String bn = rb.getString("runtime.build.number");
        // This exact literal returns the fixed value below without parsing.
        if (bn.equals("@BUILD_NUMBER")) {
            // internal build
            return 1000000297;
        }
        // The cut point is the first '.', then '-', then '+', each tried only when the previous
        // one is absent or at index 0; "412.3-x" and "412+meta" both give 412, and no usable
        // separator returns the fixed value.
        int pos = bn.indexOf('.');
        if (pos <= 0) {
            pos = bn.indexOf('-');
        }
        if (pos <= 0) {
            pos = bn.indexOf('+');
        }
        return pos > 0 ? Integer.parseInt(bn.substring(0, pos)) : 1000000297;
    }

    public static int getSpNumber() {
        return Integer.parseInt(rb.getString("runtime.sp.number"));
    }

    public static String getFullVersionNumber() {
        // On this token the remaining bundle keys are never read.
        if (getBuildNumber().equals("@BUILD_NUMBER@")) {
            return " build#internal";
        }
        // For display name "Rts", version 5, release 2, sp 0 and build "412-a" this gives "Rts
        // release 5 R2 build#412-a"; a nonzero sp adds " U" and its number.
        return getProductDisplayName() + " release " + getVersionNumber() + " R" + getReleaseNumber()
               + (getSpNumber() == 0 ? "" : " U" + getSpNumber())
               + " build#" + getBuildNumber();
    }

    public static String getFullVersionNumberForFile() {
        // Hyphens and dots in the name and build become underscores, so the same values give
        // "Rts_5_R2_412_a".
        return getProductDisplayName().replace('-', '_').replace('.', '_') + "_" + getVersionNumber() + "_R" + getReleaseNumber() +
               (getSpNumber() == 0 ? "" : "_U" + getSpNumber()) + "_" + getBuildNumber().replace('-', '_').replace('.', '_');
    }

    public static void main(String[] args) {
        String msg = "";
        // Exactly one argument prints to stdout; an unrecognized flag falls back to the full
        // version string.
        if (args.length == 1) {
            if (args[0].equals("-v")) {
                msg = getFullVersionNumber();
            } else if (args[0].equals("-n")) {
                msg = getProductDisplayName();
            } else if (args[0].equals("-f")) {
                msg = getProductFolderName();
            } else if (args[0].equals("-vf")) {
                msg = getFullVersionNumberForFile();
            } else if (args[0].equals("-c")) {
                msg = getProductCopyright();
            } else if (args[0].equals("-major-version")) {
                msg = Integer.toString(getVersionNumber());
            } else if (args[0].equals("-minor-version")) {
                msg = Integer.toString(getReleaseNumber());
            } else {
                msg = getFullVersionNumber();
            }
        } else {
            String[] message = new String[2];
            message[0] = getFullVersionNumber();
            message[1] = getProductCopyright();
            JOptionPane.showMessageDialog(null,
                                          message,
                                          "velteRa Version",
                                          JOptionPane.INFORMATION_MESSAGE);
            // Exits once the modal dialog closes, so the println below is reached only in the
            // one-argument case.
            System.exit(0);
        }
        System.out.println(msg);
    }

}
