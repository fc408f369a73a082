/*
 * Defines only public static final constants and no methods, so the class holds no state and needs
 * no call order. The String constants name admin screens ("...Form"), request parameters
 * ("...Field"), accepted parameter values ("...Value"), page placeholders ("...Tag") and two help
 * page file names. The int constants are numeric option codes and two upper limits. The constants
 * are grouped by area: status and settings, users, locations, groups, policies and directories,
 * and utilities.
 */
package com.aldalor.apps.zoom.server.LpServer.Module.Admin.Key;

/**
 * Every member is static, and no constructor is declared. The implicit public no-argument
 * constructor therefore allows instances, but they carry nothing.
 */
public class AdminAcKeys {

	/**
	 * "AcStatus" is also the value of AC_STATUS_FIELD. A string comparison cannot tell this form
	 * name from that field name, so changing one of them does not change the other.
	 */
	public final static String AC_STATUS_FORM      = "AcStatus";
	public final static String AC_COMMIT_FORM      = "ACCommit";
	public final static String AC_DISCARD_FORM     = "ACDiscard";

	/**
	 * Settings follow a view, edit and post sequence. The same form and post-form pairing is
	 * reused for each editable area below.
	 */
	public final static String AC_SETTINGS_FORM           = "ACSettings";
	public final static String AC_SETTINGS_EDIT_FORM      = "ACSettingsEdit";
	public final static String AC_SETTINGS_EDIT_POST_FORM = "ACSettingsEditPost";
	/**
	 * Shares its value with AC_STATUS_FORM. The value is the string "AcStatus", not a boolean.
	 */
	public final static String AC_STATUS_FIELD            = "AcStatus";
	public final static String AC_WM_IMAGE_DIR_FIELD      = "WaterImageDir";
	public final static String AC_WM_IMAGE_FIELD          = "WaterImage";

	/**
	 * The user, location and group blocks each have seven forms (list all, view one, edit, post
	 * edit, remove, add, post add) and one id field. Adding an area in the same style means
	 * keeping that set of eight.
	 */
	public final static String AC_USERS_ALL_FORM        = "ACUsersAll"; // Users All
	public final static String AC_USER_FORM             = "ACUser"; // Properties
	public final static String AC_USER_EDIT_FORM        = "ACUserEdit"; // Edit Form
	public final static String AC_USER_EDIT_POST_FORM   = "ACUserEditPost"; // Update User
	public final static String AC_REMOVE_USER_FORM      = "ACRemoveUser"; // Remove User
	public final static String AC_USER_ADD_FORM         = "ACUserAdd"; // Add User
	public final static String AC_USER_ADD_POST_FORM    = "ACUserAddPost"; // Post Added User
	/**
	 * Holds a RefIndex as text. Like LocationId and GroupId, it identifies the single record that
	 * the view, edit, post and remove forms act on.
	 */
	public final static String AC_USER_ID_FIELD         = "UserId"; // RefIndex of User

	/**
	 * Matches the user block's set of seven forms. Here the remove form's constant puts REMOVE
	 * after LOCATION rather than before it.
	 */
	public final static String AC_LOCATIONS_ALL_FORM        = "ACLocationsAll"; // Locations All
	public final static String AC_LOCATION_FORM             = "ACLocation"; // Location Properties
	public final static String AC_LOCATION_EDIT_FORM        = "ACLocationEdit"; // Edit Location Properties
	public final static String AC_LOCATION_EDIT_POST_FORM   = "ACLocationEditPost"; // Post new Location Properties
	public final static String AC_LOCATION_REMOVE_FORM      = "ACLocationRemove"; // Remove Location
	public final static String AC_LOCATION_ADD_FORM         = "ACLocationAdd"; // Add Location
	public final static String AC_LOCATION_ADD_POST_FORM    = "ACLocationAddPost"; // Post New Location
	public final static String AC_LOCATION_ID_FIELD         = "LocationId"; // RefIndex of Location

	/**
	 * Matches the user block: seven forms plus GroupId. The remove constant is
	 * AC_REMOVE_GROUP_FORM, in the same word order as the user block.
	 */
	public final static String AC_GROUPS_ALL_FORM           = "ACGroupsAll"; // Groups All
	public final static String AC_GROUP_FORM                = "ACGroup"; // Group Properties
	public final static String AC_GROUP_EDIT_FORM           = "ACGroupEdit"; // Edit Group Properties
	public final static String AC_GROUP_EDIT_POST_FORM      = "ACGroupEditPost"; // Update Group Properties
	public final static String AC_REMOVE_GROUP_FORM         = "ACRemoveGroup"; // Remove Group
	public final static String AC_GROUP_ADD_FORM            = "ACGroupAdd"; // Add Group
	public final static String AC_GROUP_ADD_POST_FORM       = "ACGroupAddPost"; // Post Added Group
	public final static String AC_GROUP_ID_FIELD            = "GroupId"; // RefIndex of Group

	/**
	 * Policies are organised by directory rather than by list, view and edit. ACDir and ACDirPost
	 * form the view and post pair for a directory.
	 */
	public final static String AC_POLICY_ALL_FORM           = "ACPolicyAll"; // Policies ALL
	public final static String AC_POLICY_FORM               = "ACPolicy"; // Policy Properties
	public final static String AC_DIR_FORM           		= "ACDir"; // Dir Properties
	public final static String AC_DIR_POST_FORM            	= "ACDirPost"; // Post New Directory
	
	/**
	 * Standard and privileged attributes each get a form and a matching post form. Their page
	 * placeholders are the ST_ and PR_ tag sets further down.
	 */
	public final static String AC_POLICY_STANDARD_FORM      = "ACPolicyStandard"; //Standard Policy Attributes
	public final static String AC_POLICY_STANDARD_POST_FORM = "ACPolicyStandardPost"; //Standard Policy Attributes
	public final static String AC_POLICY_PRIVILEGED_FORM    = "ACPolicyPrivileged"; //Privileged Policy Attributes
	public final static String AC_POLICY_PRIVILEGED_POST_FORM = "ACPolicyPrivilegedPost"; //Pivileged Policy Attributes
	public final static String AC_POLICY_REMOVE_DIR_FORM    = "ACRemoveDir"; // Remove Directory and contents
	public final static String AC_POLICY_REMOVE_PRIV_FORM   = "ACRemovePrivileged"; // Remove Privileged Policies
	public final static String AC_POLICY_ADD_FORM           = "ACPolicyAdd"; // Add Privileged Policies Options

	/**
	 * A directory is identified by DirId, and its parent by ParentDirId. Both are RefIndex values
	 * carried as text.
	 */
	public final static String AC_DIR_ID_FIELD              = "DirId"; // RefIndex of Directory
	public final static String AC_PARENT_DIR_ID_FIELD       = "ParentDirId"; // RefIndex of Parent Directory
	/**
	 * Unlike the other field names, this one carries the full constant-style name
	 * "AcNewPolicyFlagField" as its value.
	 */
	public final static String AC_NEW_POLICY_FLAG_FIELD     = "AcNewPolicyFlagField"; // Indicates where to go after POST

	public final static String AC_POLICY_POPUP_LIST_FORM    = "ACPolicyPopUpList"; // Directory Popup List of Parents

	public final static String AC_UTILITIES_FORM            = "ACUtilities"; // Utilities Administration
	public final static String AC_LOAD_USER_FILE_FORM       = "ACLoadUserFile"; // Add Users from File
	public final static String AC_LOAD_USER_FILE_FIELD      = "UserFile"; // File with users to add
	public final static String AC_GET_POLICY_FORM           = "ACGetPolicy"; // Privileged Policy["s"]
	public final static String AC_POLICY_DIR_FIELD          = "ACPolicyDir"; // Policy Directory
	/**
	 * Its default value is POLICY_TYPE_DEFAULT_VALUE. The accepted type values go by the names
	 * Standard and Privileged.
	 */
	public final static String POLICY_TYPE_FIELD            = "PolicyType"; // Select Standard or Privileged policies

	/**
	 * Holds the same text, "All Users", as AC_REMOVE_ALL_USERS_VALUE. The two cannot be told apart
	 * once submitted.
	 */
	public final static String POLICY_TYPE_DEFAULT_VALUE    = "All Users";
	public final static String AC_REMOVE_ALL_USERS_VALUE = "All Users"; // Remove all Users from Group
	public final static String AC_REMOVE_FROM_GROUP_FORM = "ACRemoveElementsFromGroup"; // Remove users/IP addresses from a Group
	/**
	 * Only the two values POLICY_STATUS_ENABLED_VALUE and POLICY_STATUS_DISABLED_VALUE are defined
	 * for this field. Both are matched as exact strings.
	 */
	public final static String POLICY_STATUS_FIELD          = "PolicyStatus"; // Enable/Disable Policy
	public final static String POLICY_STATUS_ENABLED_VALUE  = "Enabled";
	public final static String POLICY_STATUS_DISABLED_VALUE = "Disable";

	public final static String POLICY_RESOLUTION_FIELD        = "Resolution"; // Policy Resolution Factor field
	/**
	 * The values defined for this field are Watermark, Overlay and "Display Error". The last one
	 * contains a space.
	 */
	public final static String POLICY_RESTRICT_TYPE_FIELD     = "Restrict";   // Policy Restriction Type
	public final static String POLICY_RESTRICT_WATERMARK_VALUE = "Watermark"; // Restrict with a water mark
	public final static String POLICY_RESTRICT_OVERLAY_VALUE   = "Overlay";   // Restrict with an overlay
	public final static String POLICY_RESTRICT_ERRORMSG_VALUE  = "Display Error";   // Restrict with an error message
	/**
	 * Its value "Watermark" is the same as POLICY_RESTRICT_WATERMARK_VALUE, so the parameter name
	 * and the restrict choice share one string.
	 */
	public final static String POLICY_WATERMARK_FIELD         = "Watermark";  // Restrict with a water mark
	/**
	 * The three watermark option codes run 1 to 3. Each code's digit matches the tag for that
	 * option: code 2 pairs with "WaterMark2.Checked".
	 */
	public final static int POLICY_WATERMARK_OPT1_VALUE   = 1;
	public final static int POLICY_WATERMARK_OPT2_VALUE   = 2;
	public final static int POLICY_WATERMARK_OPT3_VALUE   = 3;
	/**
	 * Has the same value, "WaterImage", as AC_WM_IMAGE_FIELD in the settings block.
	 */
	public final static String POLICY_WATER_IMAGE_FIELD   = "WaterImage";
	/**
	 * Its value "Overlay" is the same as POLICY_RESTRICT_OVERLAY_VALUE, in the same way the
	 * watermark field matches its restrict value.
	 */
	public final static String POLICY_OVERLAY_FIELD       = "Overlay";    // Restrict with an overlay
	/**
	 * There are two overlay option codes, 1 and 2, matched by the Overlay1 and Overlay2 ".Checked"
	 * tags.
	 */
	public final static int POLICY_OVERLAY_OPT1_VALUE     = 1;
	public final static int POLICY_OVERLAY_OPT2_VALUE     = 2;
	public final static String POLICY_OVERLAYRGB_FIELD    = "OverlayRgb"; // Restrict with an overlay
	 

	

	
	/**
	 * Each tag is a dotted placeholder name. Those ending in ".Checked" come in sets with one tag
	 * per choice, such as enabled and disabled here.
	 */
	public final static String AC_STATUS_ENABLED_TAG    = "Ac.Enabled.Checked";
	public final static String AC_STATUS_DISABLED_TAG   = "Ac.Disabled.Checked";
	public final static String POLICY_DIR_TAG           = "PolicyDir.Name";
	public final static String POLICY_NEW_TAG           = "PolicyDir.New";
	/**
	 * There are ten image tags, numbered 1 to 10, which is the same count as MAX_WATERMARK_IMAGES.
	 */
	public final static String POLICY_WATERMARK_IMAGE1_TAG = "WaterImage1.Checked";
	public final static String POLICY_WATERMARK_IMAGE2_TAG = "WaterImage2.Checked";
	public final static String POLICY_WATERMARK_IMAGE3_TAG = "WaterImage3.Checked";
	public final static String POLICY_WATERMARK_IMAGE4_TAG = "WaterImage4.Checked";
	public final static String POLICY_WATERMARK_IMAGE5_TAG = "WaterImage5.Checked";
	public final static String POLICY_WATERMARK_IMAGE6_TAG = "WaterImage6.Checked";
	public final static String POLICY_WATERMARK_IMAGE7_TAG = "WaterImage7.Checked";
	public final static String POLICY_WATERMARK_IMAGE8_TAG = "WaterImage8.Checked";
	public final static String POLICY_WATERMARK_IMAGE9_TAG = "WaterImage9.Checked";
	public final static String POLICY_WATERMARK_IMAGE10_TAG = "WaterImage10.Checked";
	
	/**
	 * There are twelve colour tags. Dark and light gray are abbreviated in their values as DGray
	 * and LGray.
	 */
	public final static String POLICY_OVERLAY_BLACK_TAG = "OverlayBlack.Checked"; 
	public final static String POLICY_OVERLAY_BLUE_TAG = "OverlayBlue.Checked";           
	public final static String POLICY_OVERLAY_CYAN_TAG = "OverlayCyan.Checked";
	public final static String POLICY_OVERLAY_DARKGRAY_TAG = "OverlayDGray.Checked";
	public final static String POLICY_OVERLAY_GRAY_TAG = "OverlayGray.Checked";   
	public final static String POLICY_OVERLAY_GREEN_TAG = "OverlayGreen.Checked";
	public final static String POLICY_OVERLAY_LIGHTGRAY_TAG = "OverlayLGray.Checked";
	public final static String POLICY_OVERLAY_MAGENTA_TAG = "OverlayMagenta.Checked";
	public final static String POLICY_OVERLAY_ORANGE_TAG = "OverlayOrange.Checked";
	public final static String POLICY_OVERLAY_PINK_TAG = "OverlayPink.Checked";
	public final static String POLICY_OVERLAY_WHITE_TAG = "OverlayWhite.Checked";
	public final static String POLICY_OVERLAY_YELLOW_TAG = "OverlayYellow.Checked";
	/**
	 * There is one tag for each of the three restrict values. The error choice's value is "Display
	 * Error", while its tag is "ErrorMessage.Checked".
	 */
	public final static String POLICY_RESTRICT_WATERMARK_TAG = "Watermark.Checked";
	public final static String POLICY_RESTRICT_OVERLAY_TAG   = "Overlay.Checked";
	public final static String POLICY_RESTRICT_ERRORMSG_TAG  = "ErrorMessage.Checked";

	/**
	 * User, IP, group and directory placeholders share the "Ac." prefix. COMMENTS_TAG is not tied
	 * to any one record type.
	 */
	public final static String USER_NAME_TAG               = "Ac.UserName";
	public final static String FULL_NAME_TAG               = "Ac.FullName";
	public final static String USER_STATUS_TAG             = "Ac.UserStatus";
	public final static String VERIFY_LOCATION_TAG         = "Ac.VerifyLocation";
	
	public final static String IP_NAME_TAG                 = "Ac.IpName";
	public final static String IP_ADDRESS_TAG              = "Ac.IpAddress";
	public final static String SUBNET_MASK_TAG             = "Ac.IpMask";
	public final static String IP_STATUS_TAG               = "Ac.IpStatus";
	
	public final static String COMMENTS_TAG                = "Ac.Comments";

	public final static String GROUP_NAME_TAG              = "Ac.GroupName";
	public final static String GROUP_STATUS_TAG            = "Ac.GroupStatus";
	public final static String GROUP_ALLOW_ADMIN_TAG       = "Ac.GroupAllowAdmin";
	
	public final static String DIR_NAME_TAG                = "Ac.DirName";
	public final static String PARENT_DIR_NAME_TAG         = "Ac.ParentDirName";
	public final static String POLICY_TYPE_TAG             = "Ac.PolicyType";
	public final static String DIR_STATUS_TAG             = "Ac.DirStatus";
	

	
	/**
	 * The standard and privileged sets have the same seven suffixes. A privileged tag is the
	 * standard one with "Standard" replaced by "Privileged", for example
	 * "Ac.PrivilegedResolution".
	 */
	public final static String ST_RESOLUTION_PERCENT_TAG    = "Ac.StandardResolution";
	public final static String ST_RENDER_ACTION_TAG         = "Ac.StandardRenderAction";
	public final static String ST_POLICY_PATTERN_TAG        = "Ac.StandardPolicyPattern";
	public final static String ST_POLICY_IMAGE_TAG          = "Ac.StandardPolicyImage";
	public final static String ST_POLICY_COLOR_TAG          = "Ac.StandardPolicyColor";
	public final static String ST_ERROR_MESSAGE_TAG         = "Ac.StandardErrorMessage";
	public final static String ST_IMAGE_DELIVERY_STATUS_TAG = "Ac.StandardImageDeliveryStatus";
	
	public final static String PR_RESOLUTION_PERCENT_TAG    = "Ac.PrivilegedResolution";
	public final static String PR_RENDER_ACTION_TAG         = "Ac.PrivilegedRenderAction";
	public final static String PR_POLICY_PATTERN_TAG        = "Ac.PrivilegedPolicyPattern";
	public final static String PR_POLICY_IMAGE_TAG          = "Ac.PrivilegedPolicyImage";
	public final static String PR_POLICY_COLOR_TAG          = "Ac.PrivilegedPolicyColor";
	public final static String PR_ERROR_MESSAGE_TAG         = "Ac.PrivilegedErrorMessage";
	public final static String PR_IMAGE_DELIVERY_STATUS_TAG = "Ac.PrivilegedImageDeliveryStatus";
	
	/**
	 * A pair of tags, named for whether a privileged policy exists.
	 */
	public final static String PR_EXISTS_TAG                = "Ac.PrivilegedExists";
	public final static String PR_NOT_EXISTS_TAG            = "Ac.PrivilegedNotExists";
	
	/**
	 * These tags use "WaterMark" in their values, while the image tags above use "WaterImage". The
	 * two families are distinct strings.
	 */
	public final static String POLICY_WATERMARK_OPT1_TAG  = "WaterMark1.Checked";
	public final static String POLICY_WATERMARK_OPT2_TAG  = "WaterMark2.Checked";
	public final static String POLICY_WATERMARK_OPT3_TAG  = "WaterMark3.Checked";
	public final static String POLICY_OVERLAY_OPT1_TAG    = "Overlay1.Checked";
	public final static String POLICY_OVERLAY_OPT2_TAG    = "Overlay2.Checked";

	/**
	 * Two help page file names, distinguished only by the SE and EE suffix.
	 */
	public final static String SIDE_MENU_HELP_SE_VALUE           = "HelpSE.html";                         // Help
	public final static String SIDE_MENU_HELP_EE_VALUE           = "HelpEE.html";                         // Help

	public final static String AC_POLICY_ADD_HTML  = "ACPolicyAdd.html";  // Add a policy

	/**
	 * A resolution factor ceiling of 10. It is an int, unlike the text values of the Resolution
	 * field.
	 */
	public final static int MAX_RESOLUTION_FACTOR  = 10;
	/**
	 * Equal to the number of watermark image tags defined above. A new image tag would leave that
	 * count no longer matching this value.
	 */
	public final static int MAX_WATERMARK_IMAGES   = 10;


}
