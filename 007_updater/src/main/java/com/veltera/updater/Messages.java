/*
 * Maps each constant to a key in a resource bundle for the default locale and returns the
 * localized text, falling back to the key itself. The bundle is loaded once when the enum is
 * initialized, and msg looks the key up on each call.
 */
package com.veltera.updater;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public enum Messages 
{
    CHECKING("checking_for_updates"),
    INTERRUPT("interrupt"),
    MISSING_FILE("missing_file"),
    MISSING_CONF_FILE("missing_conf_file"),
    ALERT("alert"),
    NOT_WRITABLE("not_writable"),
    MISSING_SITE("missing_site"),
    MALFORMED_URL("malformed_url"),
    CANNOT_CONNECT("cannot_connect"),
    CANNOT_DOWNLOAD("cannot_download"),
    NEW_JVM_REQUIRED("new_jvm_required"),
    IO_ERROR("io_error"),
    OK_MESSAGE("ok_message"),
    END_BUTTON("end_button"),
    SHOW_DETAILS("show_details"),
    HIDE_DETAILS("hide_details"),
    LOCATION("location"),
    FILENAME("filename"),
    DOWNLOAD_APP("download_app"),
    INSTALL_APP("install_app"),
    CLOSE_WHEN_FINISH("close_when_finish"),
    OPEN_LOC_CONF_FILE("open_loc_conf_file"),
    LOAD_PROPS("load_props"),
    LOCAL_PROPS("local_props"),
    CREATE("create"),
    FILE_CAN_WRITTEN("file_can_written"),
    DOWNLOAD("download"),
    REM_PROPS("rem_props"),
    REQ_JV("req_jv"),
    SW_PKG("sw_pkg"),
    CURR_JV("curr_jv"),
    CURR_V("curr_v"),
    AVAIL_V("avail_v"),
    LOAD("load"),
    SIZE("size"),
    UNZIP("unzip"),
    TRY_CONNECT("try_connect"),
    CONNECTED("connected"),
    HELP("help"),
    OPERATION_SUCCESSFUL("operation_successful"),
    CLEAN("clean"),
    NO_MATCH("no_match"),
    NO_UPDT_REQUIRED("no_updt_required");


    private final String value;
    /**
     * Null when no bundle for the default locale or its fallbacks can be found, in which case msg
     * returns raw keys.
     */
    private static final ResourceBundle resources;

    static {
        ResourceBundle res;
        try {
            Locale lc = Locale.getDefault();
            res = ResourceBundle.getBundle("com.veltera.updater.swupdater-Messages", lc);
        }
        catch (MissingResourceException mre) {
            res = null;
        }
        resources = res;
    }

    /**
     * The key is stored as given and read back by getValue and msg.
     */
    Messages(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String msg() 
    {
        String msg = value;
        if (resources != null) {
            try {
                // getObject throws when the key is missing; the empty catch swallows that so the
                // key string itself is returned, e.g. SIZE then yields "size".
                Object rsc = resources.getObject(msg);
                if (rsc != null) {
                    msg = rsc.toString();
                }
            }
            catch (Exception e) {
            }
        }
        return msg;
    }
}
