package com.lanrotra.zebraprinterconnector;

/**
 * @noinspection ALL
 */
public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131034145;
        public static int button_color = 2131034152;
        public static int buttonstatecolor = 2131034155;
        public static int buttontextstatecolor = 2131034156;
        public static int connectionStatusBGColorOnline = 2131034172;
        public static int connectionStatusTextColorOffline = 2131034173;
        public static int connectionStatusTextColorOnline = 2131034174;
        public static int continueButton = 2131034175;
        public static int darkGreen = 2131034176;
        public static int darkGrey = 2131034177;
        public static int hint_color = 2131034226;
        public static int lightGreen = 2131034227;
        public static int purple_200 = 2131034863;
        public static int purple_500 = 2131034864;
        public static int purple_700 = 2131034865;
        public static int teal_200 = 2131034878;
        public static int teal_700 = 2131034879;
        public static int white = 2131034882;

        private color() {}
    }

    public static final class drawable {
        public static int accessibility_settings = 2131165303;
        public static int arrow = 2131165304;
        public static int back_arrow = 2131165307;
        public static int backgroundlocation = 2131165308;
        public static int block_camera = 2131165309;
        public static int button_ripple_effect = 2131165318;
        public static int check = 2131165319;
        public static int disable_enable_button = 2131165344;
        public static int disablemultiuser = 2131165345;
        public static int displayoverotherapps = 2131165346;
        public static int exact_alarm = 2131165347;
        public static int exclamation = 2131165348;
        public static int greendot = 2131165351;
        public static int ic_launcher = 2131165357;
        public static int location_services = 2131165366;
        public static int notification_black = 2131165434;
        public static int offline_icon = 2131165440;
        public static int online_icon = 2131165441;
        public static int printer_icon = 2131165443;
        public static int qr_button_ic = 2131165444;
        public static int qr_button_icon = 2131165445;
        public static int red_dot = 2131165446;
        public static int runtimepermissions = 2131165447;
        public static int second_space = 2131165448;
        public static int system_settings = 2131165449;
        public static int yellow_exclamation = 2131165453;

        private drawable() {}
    }

    public static final class font {
        public static int helvetica_medium = 2131230720;
        public static int montserrat_medium = 2131230721;

        private font() {}
    }

    public static final class id {
        public static int activity_title = 2131296323;
        public static int app_icon = 2131296334;
        public static int app_version = 2131296335;
        public static int app_version1 = 2131296336;
        public static int button_getstarted = 2131296352;
        public static int cancel = 2131296354;
        public static int cancel1 = 2131296355;
        public static int cardlayout = 2131296357;
        public static int close_button = 2131296373;
        public static int connectionBackground = 2131296377;
        public static int connectionStatus = 2131296378;
        public static int connectiondot = 2131296379;
        public static int connectionimage = 2131296380;
        public static int continueButton = 2131296385;
        public static int cstServerPath = 2131296390;
        public static int cstid = 2131296391;
        public static int deviceName = 2131296408;
        public static int disablesecondspace = 2131296415;
        public static int disablesecondspaceicon = 2131296416;
        public static int disablesecondspacestatus = 2131296417;
        public static int disablesecondspacesummary = 2131296418;
        public static int disablesecondspacetext = 2131296419;
        public static int displayoverappsicon = 2131296421;
        public static int displayoverappssummary = 2131296422;
        public static int displayoverotherapps = 2131296423;
        public static int displayoverotherappsstatus = 2131296424;
        public static int displayoverotherappstext = 2131296425;
        public static int empid = 2131296440;
        public static int empid1 = 2131296441;
        public static int empname = 2131296442;
        public static int empname1 = 2131296443;
        public static int fragment_container = 2131296465;
        public static int hardenInstallMsg = 2131296476;
        public static int lbl_name = 2131296500;
        public static int locationservice = 2131296511;
        public static int locationserviceicon = 2131296512;
        public static int locationservicestatus = 2131296513;
        public static int locationservicesummary = 2131296514;
        public static int locationservicetext = 2131296515;
        public static int login = 2131296516;
        public static int main_done_button = 2131296519;
        public static int no_printers_message = 2131296587;
        public static int notificationAccess = 2131296590;
        public static int notificationicon = 2131296594;
        public static int notificationmsg = 2131296595;
        public static int notificationstatus = 2131296596;
        public static int notificationsummary = 2131296597;
        public static int notificationtext = 2131296598;
        public static int ok = 2131296600;
        public static int ok1 = 2131296601;
        public static int okBtn = 2131296602;
        public static int password = 2131296626;
        public static int popup_title = 2131296633;
        public static int printer_list_view = 2131296640;
        public static int printer_name = 2131296641;
        public static int printer_sub_message = 2131296642;
        public static int progressView = 2131296643;
        public static int runtimepermission = 2131296659;
        public static int runtimepermissionicon = 2131296660;
        public static int runtimepermissionstatus = 2131296661;
        public static int runtimepermissionsummary = 2131296662;
        public static int runtimepermissiontext = 2131296663;
        public static int scanprinter = 2131296668;
        public static int serverPathProgress = 2131296690;
        public static int settings = 2131296691;
        public static int syncnow = 2131296726;
        public static int toolbar_back_button = 2131296762;
        public static int warningmessage = 2131296786;
        public static int webView1 = 2131296787;

        private id() {}
    }

    public static final class layout {
        public static int block_camera = 2131492892;
        public static int camlock_splash_screen = 2131492893;
        public static int checklist_arrow = 2131492894;
        public static int employee_details_page = 2131492911;
        public static int employee_id = 2131492912;
        public static int employee_name = 2131492913;
        public static int harden_install = 2131492915;
        public static int home_page = 2131492916;
        public static int landingpage = 2131492918;
        public static int login_page = 2131492919;
        public static int permission_checklist_new = 2131492977;
        public static int popup_printer_list = 2131492978;
        public static int preference_activity = 2131492980;
        public static int preference_arrow = 2131492981;
        public static int preference_layout = 2131492989;
        public static int printer_list_item = 2131492998;
        public static int server_path_suggestions_row = 2131493002;
        public static int webview = 2131493004;

        private layout() {}
    }

    public static final class mipmap {
        public static int accessibility_settings = 2131623936;
        public static int arrow = 2131623937;
        public static int back_arrow = 2131623938;
        public static int backgroundlocation = 2131623939;
        public static int block_camera = 2131623940;
        public static int camlock_icon = 2131623941;
        public static int check = 2131623942;
        public static int disablemultiuser = 2131623943;
        public static int displayoverotherapps = 2131623944;
        public static int exclamation = 2131623945;
        public static int greendot = 2131623946;
        public static int ic_launcher = 2131623947;
        public static int location_services = 2131623948;
        public static int offline_icon = 2131623949;
        public static int online_icon = 2131623950;
        public static int red_dot = 2131623951;
        public static int runtimepermissions = 2131623952;
        public static int second_space = 2131623953;
        public static int system_settings = 2131623954;
        public static int yellow_exclamation = 2131623955;

        private mipmap() {}
    }

    public static final class string {
        public static int aboutCamlock = 2131755035;
        public static int accessibility_dialog_summary = 2131755036;
        public static int accessibility_dialog_title = 2131755037;
        public static int accessibility_service_description = 2131755038;
        public static int accountID = 2131755039;
        public static int actionBlocked = 2131755040;
        public static int actionbackPress = 2131755041;
        public static int adminBlockMessage = 2131755042;
        public static int agentUninstallation = 2131755043;
        public static int appLockMessage = 2131755045;
        public static int app_name = 2131755046;
        public static int appversion = 2131755048;
        public static int back = 2131755049;
        public static int batteryOptimization = 2131755050;
        public static int bg_location_dialog_summary = 2131755051;
        public static int bg_location_dialog_title = 2131755052;
        public static int blockCamera = 2131755053;
        public static int browser_unavailable_privacy_policy = 2131755060;
        public static int camlockVersion = 2131755061;
        public static int camlock_get_started = 2131755062;
        public static int configureRuntimePermission = 2131755085;
        public static int configureRuntimePermissionSummary = 2131755086;
        public static int connectionStatus = 2131755087;
        public static int continueToNextPage = 2131755088;
        public static int copyright_42Gears = 2131755090;
        public static int deviceStatus = 2131755091;
        public static int dialog_multi_user_summary = 2131755092;
        public static int disableSecondSpace = 2131755093;
        public static int disable_multiuser = 2131755094;
        public static int disable_multiuser_summary = 2131755095;
        public static int disable_second_space = 2131755096;
        public static int disable_secondspace_summary = 2131755097;
        public static int empID = 2131755098;
        public static int empName = 2131755099;
        public static int employeeID = 2131755100;
        public static int employeeName = 2131755101;
        public static int employee_visitor_id = 2131755102;
        public static int employee_visitor_name = 2131755103;
        public static int empty_AccountID = 2131755104;
        public static int empty_Password = 2131755105;
        public static int empty_serverPath = 2131755106;
        public static int enableAccessibility = 2131755107;
        public static int enableAccessibilitySummary = 2131755108;
        public static int enableGPS = 2131755109;
        public static int enableInternet = 2131755110;
        public static int enableInternetAndGPS = 2131755111;
        public static int enableLocationService = 2131755112;
        public static int enableLocationServices = 2131755113;
        public static int enableNotificationAccess = 2131755114;
        public static int enableNotificationAccessSummary = 2131755115;
        public static int enableOverlay = 2131755116;
        public static int enableOverlaySummary = 2131755117;
        public static int enable_exact_alarm = 2131755118;
        public static int enable_exact_alarm_summary = 2131755119;
        public static int gatewayDisable = 2131755127;
        public static int gatewayPassword = 2131755128;
        public static int gateway_password = 2131755129;
        public static int geofence_entered = 2131755130;
        public static int geofence_exited = 2131755131;
        public static int grantBackgroundPermission = 2131755132;
        public static int grantBackgroundPermissionSummary = 2131755133;
        public static int grantRuntimePermissionFirst = 2131755134;
        public static int grantaccessibilityfirst = 2131755135;
        public static int guid = 2131755136;
        public static int guidString = 2131755137;
        public static int hardenInstallation = 2131755138;
        public static int invalid_creds = 2131755141;
        public static int locationServicesDenied = 2131755143;
        public static int locationServicesGranted = 2131755144;
        public static int location_service_summary = 2131755145;
        public static int loginFailed = 2131755146;
        public static int mandatoryFields = 2131755163;
        public static int mdm_customer_id = 2131755186;
        public static int mdm_server_path = 2131755187;
        public static int modifySystemSettings = 2131755188;
        public static int modifySystemSettingsSummary = 2131755189;
        public static int multi_user_dialog_title = 2131755252;
        public static int noResponseServer = 2131755253;
        public static int offline = 2131755255;
        public static int online = 2131755256;
        public static int permissionchecklistTitle = 2131755262;
        public static int pinCamLockDescription = 2131755263;
        public static int pinCamLockTitle = 2131755264;
        public static int privacy_policy = 2131755266;
        public static int properties = 2131755267;
        public static int reconnect = 2131755268;
        public static int refresh = 2131755269;
        public static int refreshUI = 2131755270;
        public static int save = 2131755271;
        public static int scanQRCode = 2131755272;
        public static int scanprinter = 2131755273;
        public static int serverPath = 2131755278;
        public static int settings = 2131755279;
        public static int sync_now = 2131755284;
        public static int timefence_entered = 2131755285;
        public static int timefence_exited = 2131755286;
        public static int title_activity_about_camlock = 2131755287;
        public static int title_activity_camlock_properties = 2131755288;
        public static int title_activity_permissions_checklist = 2131755289;
        public static int title_activity_settings = 2131755290;
        public static int uninstall_block_dialog_message = 2131755291;
        public static int uninstall_block_dialog_title = 2131755292;
        public static int wrongCreds = 2131755295;
        public static int xioami_battery_opt_info_page = 2131755296;

        private string() {}
    }

    public static final class style {
        public static int HardenInstallDialog = 2131820835;
        public static int StickyButton = 2131820980;
        public static int Theme_BlockCamera = 2131821123;
        public static int settingsButton = 2131821694;

        private style() {}
    }

    public static final class xml {
        public static int about_camlock = 2131951616;
        public static int accessibilityservice = 2131951617;
        public static int camlock_settings = 2131951618;
        public static int permissions_checklist = 2131951619;
        public static int printerlist = 2131951620;
        public static int properties = 2131951621;

        private xml() {}
    }
}
