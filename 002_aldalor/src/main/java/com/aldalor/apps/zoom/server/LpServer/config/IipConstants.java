/*
 * Gathers constants for IIP requests and replies: version tags, a header byte sequence, numeric
 * command codes with three-letter tags, numeric object-type codes with text names, syntax patterns
 * and small integer helpers. Two lookup methods turn a command code or an object code into text.
 * Both give a fallback string instead of null for codes they don't know, so callers can print the
 * result without a null check.
 */
package com.aldalor.apps.zoom.server.LpServer.config;

public class IipConstants {
    /**
     * The tag joins the lower-case protocol name and the version with a comma, while version holds
     * the number alone. The upper-case variant, iipVersionTag10, sits further down.
     */
    public static final String iipVersionTag = "iip,1.0";
    public static final String version = "1.0";
    public static final byte[] iipHeaderBytes = { 73, 73, 80, 58, 49, 46, 48, 13, 10 };
    public static final String fifTag = "fif";
    /**
     * Command codes are plain ints. cmdCvt and cmdCode3 both equal 3, so a switch can't hold both
     * as separate case labels. commandName gives a name only to 0, 1, 3 and 4, which leaves cmdSds
     * (2) and cmdCode5 through cmdCode9 reported as unknown.
     */
    public static final int cmdObj = 0;
    public static final int cmdTil = 1;
    public static final int cmdCvt = 3;
    public static final int cmdJtl = 4;
    public static final int cmdSds = 2;
    public static final int cmdCode5 = 5;
    public static final int cmdCode6 = 6;
    public static final int cmdCode7 = 7;
    public static final int cmdCode8 = 8;
    public static final int cmdCode3 = 3;
    public static final int cmdCode9 = 9;
    /**
     * Object-type codes run consecutively from 100 to 139, with bgcCode at 138 and cmdCode139 at
     * 139 continuing the same series. Adding a type means picking a code outside this run so that
     * switches on these values keep unique cases.
     */
    public static final int objTypeIip = 100;
    public static final int objTypeIipServer = 101;
    public static final int objTypeMaxSize = 102;
    public static final int objTypeResolutionNumber = 103;
    public static final int objTypeColorspace = 104;
    public static final int objTypeCompGroup = 105;
    public static final int objTypeRoi = 106;
    public static final int objTypeAffine = 107;
    public static final int objTypeAspect = 108;
    public static final int objTypeContrast = 109;
    public static final int objTypeFiltering = 110;
    public static final int objTypeColorTwist = 111;
    public static final int objTypeFileClassId = 112;
    public static final int objTypeIipSocket = 113;
    public static final int objTypeCopyright = 114;
    public static final int objTypeTitle = 115;
    public static final int objTypeSubject = 116;
    public static final int objTypeAuthor = 117;
    public static final int objTypeKeywords = 118;
    public static final int objTypeComment = 119;
    public static final int objTypeLastAuthor = 120;
    public static final int objTypeRevNumber = 121;
    public static final int objTypeEditTime = 122;
    public static final int objTypeLastPrinted = 123;
    public static final int objTypeCreateDtm = 124;
    public static final int objTypeLastSaveDtm = 125;
    public static final int objTypeAppName = 126;
    public static final int objTypeIccProfile = 127;
    public static final int objTypeProperty = 128;
    public static final int objTypeRenderPath = 129;
    public static final int objTypeStream = 130;
    public static final int objTypeSecurity = 131;
    public static final int objTypeIipOptComm = 132;
    public static final int objTypeIipOptObj = 133;
    public static final int objTypeBasicInfo = 134;
    public static final int objTypeSummaryInfo = 135;
    public static final int objTypeViewInfo = 136;
    public static final int objTypeServerVersion = 137;
    public static final int bgcCode = 138;
    public static final int cmdCode139 = 139;
    /**
     * The levels are shorts, with levelNone at -1 below the zero-based levels. maxLevel is an int,
     * so comparing a short level against it widens the short.
     */
    public static final short levelNone = -1;
    public static final short levelZero = 0;
    public static final short levelOne = 1;
    public static final short levelTwo = 2;
    public static final int maxLevel = 1000;
    /**
     * fifTag above is lower-case "fif" and fifTagUpper is "FIF". String.equals is case-sensitive,
     * so the two match each other only through equalsIgnoreCase or after case conversion.
     */
    public static final String fifTagUpper = "FIF";
    /**
     * The four tags OBJ, TIL, JTL and CVT hold the same text that commandName returns for codes 0,
     * 1, 4 and 3, so its result can be compared with these constants.
     */
    public static final String objTag = "OBJ";
    public static final String tilTag = "TIL";
    public static final String sdsTag = "SDS";
    public static final String jtlTag = "JTL";
    public static final String cvtTag = "CVT";
    public static final String rgnTag = "RGN";
    public static final String ftrTag = "FTR";
    public static final String ctwTag = "CTW";
    public static final String cntTag = "CNT";
    public static final String qltTag = "QLT";
    public static final String cinTag = "CIN";
    public static final String iccTag = "ICC";
    public static final String afnTag = "AFN";
    public static final String roiTag = "ROI";
    public static final String rarTag = "RAR";
    public static final String rstTag = "RST";
    public static final String rfmTag = "RFM";
    public static final String widTag = "WID";
    public static final String heiTag = "HEI";
    public static final String jpegTag = "JPEG";
    public static final String iipTag = "IIP";
    public static final String iipServerName = "IIP-server";
    public static final String basicInfoName = "Basic-info";
    public static final String viewInfoName = "View-info";
    public static final String maxSizeName = "Max-size";
    public static final String resolutionNumberName = "Resolution-number";
    public static final String colorspaceName = "Colorspace";
    public static final String compGroupName = "Comp-group";
    public static final String roiName = "ROI";
    public static final String affineTransformName = "Affine-transform";
    public static final String aspectRatioName = "Aspect-ratio";
    public static final String contrastAdjustName = "Contrast-adjust";
    public static final String filteringValueName = "Filtering-value";
    public static final String colorTwistName = "Color-twist";
    public static final String fileClassIdName = "File-class-id";
    public static final String iipSocketName = "IIP-socket";
    public static final String summaryInfoName = "Summary-info";
    public static final String copyrightName = "copyright";
    public static final String titleName = "Title";
    public static final String subjectName = "Subject";
    public static final String authorName = "Author";
    public static final String keywordsName = "Keywords";
    public static final String commentName = "Comment";
    public static final String lastAuthorName = "Last-author";
    public static final String revNumberName = "Rev-number";
    public static final String editTimeName = "Edit-time";
    public static final String lastPrintedName = "Last-printed";
    public static final String createDtmName = "Create-dtm";
    public static final String lastSaveDtmName = "Last-save-dtm";
    public static final String appNameName = "App-name";
    public static final String iccProfileName = "ICC-profile";
    public static final String iipOptCommName = "IIP-opt-comm";
    public static final String iipOptObjName = "IIP-opt-obj";
    public static final String securityName = "Security";
    public static final String propertyName = "Property";
    public static final String renderPathName = "Render-path";
    public static final String streamName = "Stream";
    public static final String serverVersionName = "Server-Version";
    /**
     * bgcName and lngName are three-letter parameter names that sit among the object names. "BGC"
     * is the same text as the BGC key in the uv command constants.
     */
    public static final String bgcName = "BGC";
    public static final String lngName = "LNG";
    /**
     * The syntax strings are descriptive text, as for usage or error messages. Square brackets
     * mark optional parts, and nothing in this class parses them.
     */
    public static final String tilSyntax = "TIL=res,til[,sub]";
    public static final String jtlSyntax = "JTL=res,til[,sub]";
    public static final String compGroupSyntax = "Comp-group,type,index";
    public static final String propertySyntax = "Property,name,propertya[-propertyb]";
    public static final String renderPathSyntax = "Render-path,[sub,]mask";
    public static final String streamSyntax = "Stream,name[,byterange]";
    public static final String securitySyntax = "Security,res";
    public static final String colorspaceSyntax = "Colorspace,res[,sub]";
    public static final String iipVersionSyntax = "IIP,Version";
    public static final String languageSyntax = "2STRING language[_2STRING country[_STRING variant]]";
    /**
     * This second group restates the forms above with typed arguments, such as INT, RANGE, STRING,
     * 8HEX and 1HEX. Each typed pattern corresponds to an untyped one, such as tilSyntax and
     * tilRangeSyntax.
     */
    public static final String tilRangeSyntax = "TIL=RANGE res,RANGE tilefrom[-RANGE tileto]";
    public static final String jtlIntSyntax = "JTL=INT res,INT til[,INT sub]";
    public static final String cvtJpegSyntax = "CVT=JPEG";
    public static final String compGroupIntSyntax = "Comp-group,INT type,RANGE index";
    public static final String propertyHexSyntax = "Property,STRING name,8HEX propertya[-8HEX propertyb]";
    public static final String renderPathHexSyntax = "Render-path,[INT sub,]1HEX mask";
    public static final String streamRangeSyntax = "Stream,String name[,RANGE byterange]";
    public static final String securityRangeSyntax = "Security,RANGE res";
    public static final String colorspaceRangeSyntax = "Colorspace,RANGE res[,RANGE sub]";
    /**
     * The upper-case form of the version tag. Comparing it with iipVersionTag through equals gives
     * false because of case.
     */
    public static final String iipVersionTag10 = "IIP,1.0";
    /**
     * Single-character separators: colon, slash and asterisk.
     */
    public static final String colonText = ":";
    public static final String slashText = "/";
    public static final String starText = "*";
    /**
     * sizeOne to sizeFour and unitOne to unitFour hold the same values 1 to 4, and the index
     * constants run from 1 to 7. They count from one, not zero, so using one directly as an array
     * index skips element 0.
     */
    public static final int sizeOne = 1;
    public static final int sizeTwo = 2;
    public static final int sizeThree = 3;
    public static final int sizeFour = 4;
    public static final int unitOne = 1;
    public static final int unitTwo = 2;
    public static final int unitThree = 3;
    public static final int unitFour = 4;
    public static final int indexOne = 1;
    public static final int indexTwo = 2;
    public static final int indexThree = 3;
    public static final int indexFour = 4;
    public static final int indexFive = 5;
    public static final int indexSix = 6;
    public static final int indexSeven = 7;

    /**
     * Returns the text tag for a command code by switching on the literal values 0, 1, 3 and 4.
     * Any other code, including cmdSds (2), cmdCode5 to cmdCode9 and negative or large values,
     * gives the fixed text "Unknown IIP Command". It never returns null.
     */
    public static final String commandName(final int commandCode) {
        switch (commandCode) {
            case 0: {
                return "OBJ";
            }
            case 1: {
                return "TIL";
            }
            case 3: {
                return "CVT";
            }
            case 4: {
                return "JTL";
            }
            // A single shared fallback string for every unmatched code, so the caller can't
            // recover which code was passed from the result.
            default: {
                return "Unknown IIP Command";
            }
        }
    }

    /**
     * Returns a text name for an object code by switching on literal values, not on the constants
     * above. result starts as null, but every case and the default assign it, so the method never
     * returns null.
     */
    public static final String objTypeName(final int objCode) {
        String result = null;
        switch (objCode) {
            // Codes 101 through 138 each map to exactly one name, in ascending order. Codes
            // outside that range fall to the default.
            case 101: {
                result = "IIP";
                break;
            }
            case 102: {
                result = "IIP-server";
                break;
            }
            case 103: {
                result = "Max-size";
                break;
            }
            case 104: {
                result = "Resolution-number";
                break;
            }
            case 105: {
                result = "Colorspace";
                break;
            }
            case 106: {
                result = "Comp-group";
                break;
            }
            case 107: {
                result = "ROI";
                break;
            }
            case 108: {
                result = "Affine-transform";
                break;
            }
            case 109: {
                result = "Aspect-ratio";
                break;
            }
            case 110: {
                result = "Contrast-adjust";
                break;
            }
            case 111: {
                result = "Filtering-value";
                break;
            }
            case 112: {
                result = "Color-twist";
                break;
            }
            case 113: {
                result = "File-class-id";
                break;
            }
            case 114: {
                result = "IIP-socket";
                break;
            }
            case 115: {
                result = "copyright";
                break;
            }
            case 116: {
                result = "Title";
                break;
            }
            case 117: {
                result = "Subject";
                break;
            }
            case 118: {
                result = "Author";
                break;
            }
            case 119: {
                result = "Keywords";
                break;
            }
            case 120: {
                result = "Comment";
                break;
            }
            case 121: {
                result = "Last-author";
                break;
            }
            case 122: {
                result = "Rev-number";
                break;
            }
            case 123: {
                result = "Edit-time";
                break;
            }
            case 124: {
                result = "Last-printed";
                break;
            }
            case 125: {
                result = "Create-dtm";
                break;
            }
            case 126: {
                result = "Last-save-dtm";
                break;
            }
            case 127: {
                result = "App-name";
                break;
            }
            case 128: {
                result = "ICC-profile";
                break;
            }
            case 129: {
                result = "Property";
                break;
            }
            case 130: {
                result = "Render-path";
                break;
            }
            case 131: {
                result = "Stream";
                break;
            }
            case 132: {
                result = "Security";
                break;
            }
            case 133: {
                result = "IIP-opt-comm";
                break;
            }
            case 134: {
                result = "IIP-opt-obj";
                break;
            }
            case 135: {
                result = "Basic-info";
                break;
            }
            case 136: {
                result = "Summary-info";
                break;
            }
            case 137: {
                result = "View-info";
                break;
            }
            case 138: {
                result = "Server-Version";
                break;
            }
            default: {
                // Builds a message holding the code in decimal. For example, 5 gives "Unknown obj
                // type - 5" and -3 gives "Unknown obj type - -3", because append writes the minus
                // sign of a negative int.
                result = new StringBuffer("Unknown obj type - ").append(objCode).toString();
                break;
            }
        }
        return result;
    }
}
