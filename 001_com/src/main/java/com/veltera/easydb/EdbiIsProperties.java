package com.veltera.easydb;

import java.util.ResourceBundle;

public class EdbiIsProperties {
  /**
   * Loaded once when the class initializes and read by every getter; a key missing from the bundle
   * makes getString throw MissingResourceException.
   */
  private static final ResourceBundle rb = ResourceBundle.getBundle("com.veltera.easydb.EdbiIs");

  public static String getProductCopyright() {
    String ret = rb.getString("product.copyright");
    return ret;
  }

  public static String getProductDisplayName() {
    String ret = rb.getString("product.displayname");
    return ret;
  }

  public static String getProductFolderName() {
    String ret = rb.getString("product.foldername");
    return ret;
  }

  /**
   * A non-numeric value throws NumberFormatException here, unlike the maintenance number below.
   */
  public static int getVersionNumber() {
    String s = rb.getString("easydb.version.number");
    int ret = Integer.parseInt(s);
    return ret;
  }

  public static int getReleaseNumber() {
    String s = rb.getString("easydb.release.number");
    int ret = Integer.parseInt(s);
    return ret;
  }

  public static int getMaintenanceNumber() {
    String s = rb.getString("easydb.maintenance.number");
    int ret;
    try {
      ret = Integer.parseInt(s);
    } catch (NumberFormatException nfe) {
      // A non-numeric maintenance value maps to 999999 instead of failing.
      ret = 999999;
    }
    return ret;
  }

  public static String getBuildNumber() {
    String ret = rb.getString("easydb.build.number");
    return ret;
  }

  public static int getSpNumber() {
    String s = rb.getString("easydb.sp.number");
    int ret = Integer.parseInt(s);
    return ret;
  }

  /**
   * With display name "Edb", version 5, release 2, service pack 0 and build "12-3", this gives
   * "Edb release 5 R2 build#12-3"; a service pack of 1 inserts " U1" before " build#".
   */
  public static String getFullVersionNumber() {
    return getProductDisplayName() + " release " + getVersionNumber() + " R" +
        getReleaseNumber() +
        (getSpNumber() == 0 ? "" : " U" + getSpNumber()) + " build#" +
        getBuildNumber();
  }

  /**
   * Hyphens in the name and build become underscores, so the example above with service pack 1
   * gives "Edb_5_R2_U1_12_3".
   */
  public static String getFullVersionNumberForFile() {
    return getProductDisplayName().replace('-', '_') + "_" +
        getVersionNumber() + "_R" + getReleaseNumber() +
        (getSpNumber() == 0 ? "" : "_U" + getSpNumber()) + "_" +
        getBuildNumber().replace('-', '_');
  }

  public static void main(String[] args) {
    String ret;
    // Exactly one argument selects a field; an unrecognised flag falls back to the full version
    // string.
    if (args.length == 1) {
      if (args[0].equals("-v")) {
        ret = getFullVersionNumber();
      }
      else if (args[0].equals("-n")) {
        ret = getProductDisplayName();
      }
      else if (args[0].equals("-f")) {
        ret = getProductFolderName();
      }
      else if (args[0].equals("-vf")) {
        ret = getFullVersionNumberForFile();
      }
      else if (args[0].equals("-c")) {
        ret = getProductCopyright();
      }
      else if (args[0].equals("-major-version")) {
          ret = Integer.toString(getVersionNumber());
      }
      else if (args[0].equals("-minor-version")) {
          ret = Integer.toString(getReleaseNumber());
      }
      else {
        ret = getFullVersionNumber();
      }
    }
    else {
      String[] version = new String[2];
      version[0] = getFullVersionNumber();
      version[1] = getProductCopyright();
      javax.swing.JOptionPane.showMessageDialog(null, version,
          "Examplesoft EdbiIs Version",
          javax.swing.JOptionPane.INFORMATION_MESSAGE);
      System.exit(0);
      // System.exit does not return, so this assignment only satisfies definite assignment, and
      // the println below is not reached on this path.
      ret = "";
    }
    System.out.println(ret);
  }
}
