/*
 * Turns runtime error numbers into ANSI 74 two-character file status codes on the data stream,
 * adding a message and sometimes an extended status. Numbers not listed fall through to
 * FileStatusDefault. Two optional-file cases change the returned number to 0; every other branch
 * returns the input unchanged.
 */
package com.veltera.io;

/**
 * ANSI 74 file status mapping.
 */
public class FileStatus74 extends FileStatusDefault {
    /**
     * @see com.veltera.io.FileStatus#map(int,String,com.veltera.io.DataStream, int)
     */
    @Override
    public int map(int ret, String extStatus, DataStream dataAccess,
                   int operation) {
        // A non-empty extended status from the caller is stored first, so the branches that set
        // their own extended status replace it.
        if (extStatus != null && extStatus.length() > 0)
            dataAccess.setExtendedStatus(extStatus);
                
        // For example, 107 sets status "99" with the message "record locked" and is returned
        // unchanged as 107.
        switch (ret) {
        case 130:
            dataAccess.setFileStatus("94");
            dataAccess.setStatusMessage("missing file");
            // Replaces any extended status passed in by the caller.
            dataAccess.setExtendedStatus("20");
            break;
        case 107:
            dataAccess.setFileStatus("99");
            dataAccess.setStatusMessage("record locked");
            break;
        case 112:
            dataAccess.setFileStatus("96");
            dataAccess.setStatusMessage("No current record defined");
            break;
        case 135:
            dataAccess.setFileStatus("92");
            dataAccess.setStatusMessage("already open");
            break;
        case 101:
            // Every operation gets "91" here; write, keyed, next, previous and start reads, delete
            // and rewrite also get extended status "02", while other operations keep whatever
            // extended status was stored before.
            switch (operation) {
            case OP_WRITE:
                dataAccess.setFileStatus("91");
                dataAccess.setExtendedStatus("02");
                break;
            case OP_READ_KEY:
            case OP_READ_KEYLK:
            case OP_READ_NEXT:
            case OP_READ_NEXTLK:
            case OP_READ_PREV:
            case OP_READ_PREVLK:
            case OP_START:
                dataAccess.setFileStatus("91");
                dataAccess.setExtendedStatus("02");
                break;
            case OP_DELETE:
            case OP_REWRITE:
                dataAccess.setFileStatus("91");
                dataAccess.setExtendedStatus("02");
                break;
            default:
                dataAccess.setFileStatus("91");
                break;
            }
            dataAccess.setStatusMessage("file not open");
            break;
        case 113:
            dataAccess.setFileStatus("93");
            dataAccess.setStatusMessage("file locked");
            break;
        case 129:
            dataAccess.setFileStatus("9C");
            dataAccess.setStatusMessage("no more locks available");
            break;
        case 143:
            dataAccess.setFileStatus("90");
            dataAccess.setStatusMessage("Invalid delete/rewrite in sequential mode");
            dataAccess.setExtendedStatus("02");
            break;
        case 136:
            dataAccess.setFileStatus("90");
            dataAccess.setStatusMessage("file not open for INPUT or I-O");
            dataAccess.setExtendedStatus("01");
            break;
        case 137:
            dataAccess.setFileStatus("90");
            dataAccess.setStatusMessage("file not open for OUTPUT or I-O");
            dataAccess.setExtendedStatus("01");
            break;
        case 138:
            dataAccess.setFileStatus("90");
            dataAccess.setStatusMessage("file not open for I-O");
            dataAccess.setExtendedStatus("01");
            break;
        case 102:
            dataAccess.setFileStatus("94");
            dataAccess.setStatusMessage("file mismatch");
            break;
        case 131:
            dataAccess.setFileStatus("90");
            dataAccess.setStatusMessage("invalid permission");
            dataAccess.setExtendedStatus("07");
            break;
        case 142:
            dataAccess.setFileStatus("95");
            dataAccess.setStatusMessage("invalid open mode");
            dataAccess.setExtendedStatus("09");
            break;
        case 203:
            dataAccess.setFileStatus("00");
            dataAccess.setStatusMessage("optional file missing");
            // The file status "00" goes with a returned 0, so the caller treats the open as
            // successful.
            ret = 0;
            break;
        case 202:
            dataAccess.setFileStatus("00");
            dataAccess.setStatusMessage("optional file created");
            ret = 0;
            break;
        case 139:
            dataAccess.setFileStatus("00");
            dataAccess.setStatusMessage("invalid write");
            // Status "00" is set, but 139 is still returned.
            break;
        case 141:
            dataAccess.setFileStatus("93");
            dataAccess.setStatusMessage("file closed with lock");
            dataAccess.setExtendedStatus("03");
            break;
        default:
            // The parent decides both the status and the returned number for anything not listed
            // above.
            ret = super.map(ret, extStatus, dataAccess, operation);
            break;
        }
                
        return ret;
    }
}
