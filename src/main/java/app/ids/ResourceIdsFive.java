/*
 * Holds int identifiers as public static final constants, with no methods or state. Hexadecimal
 * literal fields, every one starting with 0x7F09, come first, and the rest are bound to R.id
 * entries. The literals are fixed in source and do not track a regenerated R, so nothing links
 * them to the named fields below, while the bound fields take whatever value R assigns at build
 * time.
 */
package app.ids;

import com.solranor.fsfpasb.R;

/**
 * Resource identifiers.
 */
public final class ResourceIdsFive {

    /**
     * Capital series idA to idZ, each with a plain, a 0 and a 1 variant, 78 fields in all. Sorted
     * by value, the runs go idSmall, id, idSmall0, id0, idSmall1, id1 and idSmall2, each strictly
     * ascending and sitting just above the one before. For example, idSmallZ at 0x7F0900D5 is
     * followed by idA at 0x7F0900D6, and idZ1 at 0x7F090377 by idSmallA2 at 0x7F09037A. No two
     * literals are equal, so they can appear together as case labels in one switch.
     */
    public static final int idA = 0x7F0900D6;
    /**
     * The 0 series runs from 0x7F0901C8 to idZ0 at 0x7F09021C, just below idSmallA1 at 0x7F09021D.
     */
    public static final int idA0 = 0x7F0901C8;
    /**
     * The 1 series runs from 0x7F09030D to idZ1 at 0x7F090377, just above idSmallZ1 at 0x7F09030C.
     */
    public static final int idA1 = 0x7F09030D;
    public static final int idB = 0x7F0900D7;
    public static final int idB0 = 0x7F0901C9;
    public static final int idB1 = 0x7F09030E;
    public static final int idC = 0x7F0900D8;
    public static final int idC0 = 0x7F0901D6;
    public static final int idC1 = 0x7F09030F;
    public static final int idD = 0x7F0900D9;
    public static final int idD0 = 0x7F0901D7;
    public static final int idD1 = 0x7F090310;
    public static final int idE = 0x7F0900DC;
    public static final int idE0 = 0x7F0901D8;
    public static final int idE1 = 0x7F09033F;
    public static final int idF = 0x7F0900DD;
    public static final int idF0 = 0x7F0901D9;
    public static final int idF1 = 0x7F090341;
    public static final int idG = 0x7F0900DE;
    public static final int idG0 = 0x7F0901DA;
    public static final int idG1 = 0x7F090358;
    public static final int idH = 0x7F0900DF;
    public static final int idH0 = 0x7F0901DE;
    public static final int idH1 = 0x7F090359;
    public static final int idI = 0x7F0900E0;
    public static final int idI0 = 0x7F0901DF;
    public static final int idI1 = 0x7F09035B;
    public static final int idJ = 0x7F0900E2;
    public static final int idJ0 = 0x7F0901F9;
    public static final int idJ1 = 0x7F09035C;
    public static final int idK = 0x7F0900E3;
    public static final int idK0 = 0x7F0901FA;
    public static final int idK1 = 0x7F09035D;
    public static final int idL = 0x7F0900E4;
    public static final int idL0 = 0x7F0901FD;
    public static final int idL1 = 0x7F090361;
    public static final int idM = 0x7F0900E6;
    public static final int idM0 = 0x7F0901FF;
    public static final int idM1 = 0x7F090363;
    public static final int idN = 0x7F0900E7;
    public static final int idN0 = 0x7F090202;
    public static final int idN1 = 0x7F090364;
    public static final int idO = 0x7F0900E8;
    public static final int idO0 = 0x7F090203;
    public static final int idO1 = 0x7F090365;
    public static final int idP = 0x7F0900E9;
    public static final int idP0 = 0x7F090205;
    public static final int idP1 = 0x7F090368;
    public static final int idQ = 0x7F0900EA;
    public static final int idQ0 = 0x7F090206;
    public static final int idQ1 = 0x7F090369;
    public static final int idR = 0x7F0900EB;
    public static final int idR0 = 0x7F090207;
    public static final int idR1 = 0x7F09036A;
    public static final int idS = 0x7F0900EC;
    public static final int idS0 = 0x7F090208;
    public static final int idS1 = 0x7F09036B;
    public static final int idT = 0x7F0900ED;
    public static final int idT0 = 0x7F090209;
    public static final int idT1 = 0x7F09036C;
    public static final int idU = 0x7F0900EE;
    public static final int idU0 = 0x7F09020E;
    public static final int idU1 = 0x7F09036D;
    public static final int idV = 0x7F0900EF;
    public static final int idV0 = 0x7F09020F;
    public static final int idV1 = 0x7F09036F;
    public static final int idW = 0x7F0900F0;
    public static final int idW0 = 0x7F090215;
    public static final int idW1 = 0x7F090373;
    public static final int idX = 0x7F0900F1;
    public static final int idX0 = 0x7F090216;
    public static final int idX1 = 0x7F090375;
    public static final int idY = 0x7F0900F2;
    public static final int idY0 = 0x7F09021A;
    public static final int idY1 = 0x7F090376;
    public static final int idZ = 0x7F0900F4;
    public static final int idZ0 = 0x7F09021C;
    public static final int idZ1 = 0x7F090377;
    /**
     * Lower-case series. Letters idSmallA to idSmallK have four variants (plain, 0, 1 and 2),
     * while idSmallL to idSmallZ stop at 1. That gives 11 fields in the 2 series and 26 in each
     * other lower-case series. The plain series holds the smallest literals, 0x7F090074 to
     * 0x7F0900D5.
     */
    public static final int idSmallA = 0x7F090074;
    public static final int idSmallA0 = 0x7F0900F5;
    public static final int idSmallA1 = 0x7F09021D;
    /**
     * The 2 series holds the largest literals in the class, from 0x7F09037A here up to idSmallK2
     * at 0x7F090398.
     */
    public static final int idSmallA2 = 0x7F09037A;
    public static final int idSmallB = 0x7F090075;
    public static final int idSmallB0 = 0x7F090106;
    public static final int idSmallB1 = 0x7F090220;
    public static final int idSmallB2 = 0x7F09037B;
    public static final int idSmallC = 0x7F090076;
    public static final int idSmallC0 = 0x7F090113;
    public static final int idSmallC1 = 0x7F090222;
    public static final int idSmallC2 = 0x7F090381;
    public static final int idSmallD = 0x7F090077;
    public static final int idSmallD0 = 0x7F090129;
    public static final int idSmallD1 = 0x7F090223;
    public static final int idSmallD2 = 0x7F090382;
    public static final int idSmallE = 0x7F090078;
    public static final int idSmallE0 = 0x7F09012D;
    public static final int idSmallE1 = 0x7F090224;
    public static final int idSmallE2 = 0x7F090383;
    public static final int idSmallF = 0x7F090079;
    public static final int idSmallF0 = 0x7F09012E;
    public static final int idSmallF1 = 0x7F090225;
    public static final int idSmallF2 = 0x7F090384;
    public static final int idSmallG = 0x7F090098;
    public static final int idSmallG0 = 0x7F09013D;
    public static final int idSmallG1 = 0x7F090283;
    public static final int idSmallG2 = 0x7F090385;
    public static final int idSmallH = 0x7F090099;
    public static final int idSmallH0 = 0x7F090151;
    public static final int idSmallH1 = 0x7F09028E;
    public static final int idSmallH2 = 0x7F09038D;
    public static final int idSmallI = 0x7F09009A;
    public static final int idSmallI0 = 0x7F090174;
    public static final int idSmallI1 = 0x7F090292;
    public static final int idSmallI2 = 0x7F090395;
    public static final int idSmallJ = 0x7F09009B;
    public static final int idSmallJ0 = 0x7F090175;
    public static final int idSmallJ1 = 0x7F090293;
    public static final int idSmallJ2 = 0x7F090396;
    public static final int idSmallK = 0x7F09009C;
    public static final int idSmallK0 = 0x7F090176;
    public static final int idSmallK1 = 0x7F090294;
    public static final int idSmallK2 = 0x7F090398;
    /**
     * idSmallL is the first lower-case letter without a 2 variant; from here on each letter
     * declares only plain, 0 and 1 fields.
     */
    public static final int idSmallL = 0x7F09009D;
    public static final int idSmallL0 = 0x7F090177;
    public static final int idSmallL1 = 0x7F090295;
    public static final int idSmallM = 0x7F0900B5;
    public static final int idSmallM0 = 0x7F090178;
    public static final int idSmallM1 = 0x7F090297;
    public static final int idSmallN = 0x7F0900BA;
    public static final int idSmallN0 = 0x7F090179;
    public static final int idSmallN1 = 0x7F090298;
    public static final int idSmallO = 0x7F0900BB;
    public static final int idSmallO0 = 0x7F09017B;
    public static final int idSmallO1 = 0x7F090299;
    public static final int idSmallP = 0x7F0900BC;
    public static final int idSmallP0 = 0x7F09017C;
    public static final int idSmallP1 = 0x7F09029A;
    public static final int idSmallQ = 0x7F0900BD;
    public static final int idSmallQ0 = 0x7F090198;
    public static final int idSmallQ1 = 0x7F09029F;
    public static final int idSmallR = 0x7F0900C1;
    public static final int idSmallR0 = 0x7F0901A0;
    public static final int idSmallR1 = 0x7F0902A0;
    public static final int idSmallS = 0x7F0900C2;
    public static final int idSmallS0 = 0x7F0901A4;
    public static final int idSmallS1 = 0x7F0902B0;
    public static final int idSmallT = 0x7F0900C7;
    public static final int idSmallT0 = 0x7F0901BD;
    public static final int idSmallT1 = 0x7F0902B2;
    public static final int idSmallU = 0x7F0900CE;
    public static final int idSmallU0 = 0x7F0901BE;
    public static final int idSmallU1 = 0x7F0902B3;
    public static final int idSmallV = 0x7F0900CF;
    public static final int idSmallV0 = 0x7F0901BF;
    public static final int idSmallV1 = 0x7F0902B6;
    public static final int idSmallW = 0x7F0900D0;
    public static final int idSmallW0 = 0x7F0901C0;
    public static final int idSmallW1 = 0x7F0902B9;
    public static final int idSmallX = 0x7F0900D1;
    public static final int idSmallX0 = 0x7F0901C1;
    public static final int idSmallX1 = 0x7F0902E9;
    public static final int idSmallY = 0x7F0900D2;
    public static final int idSmallY0 = 0x7F0901C2;
    public static final int idSmallY1 = 0x7F090309;
    public static final int idSmallZ = 0x7F0900D5;
    public static final int idSmallZ0 = 0x7F0901C6;
    public static final int idSmallZ1 = 0x7F09030C;
    /**
     * Bound view ids start here. Many field names differ from the ids they read: addButton reads
     * mainFab, and the two buttons after it read leftFab and rightFab. A search for the field name
     * in layouts therefore finds nothing, and renaming an id means editing the reference here.
     */
    public static final int addButton = R.id.mainFab;
    public static final int addGuardianButton = R.id.leftFab;
    public static final int temporaryAuthorizationButton = R.id.rightFab;
    /**
     * unlinkButton reads statusIcon and unlinkProgress reads progressBar. R.id ids are shared by
     * name across layouts, so which view is found depends on the layout the caller searches.
     */
    public static final int unlinkButton = R.id.statusIcon;
    public static final int unlinkProgress = R.id.progressBar;
    /**
     * From addPhotoButton through colorText, each field name matches the id it reads.
     */
    public static final int addPhotoButton = R.id.addPhotoButton;
    public static final int guardianDoc = R.id.guardianDoc;
    public static final int guardianEmail = R.id.guardianEmail;
    public static final int guardianName = R.id.guardianName;
    public static final int idName = R.id.idName;
    public static final int idPhoto = R.id.idPhoto;
    public static final int photoSubtitle = R.id.photoSubtitle;
    public static final int photoTitle = R.id.photoTitle;
    public static final int profileImage = R.id.profileImage;
    public static final int statusLayout = R.id.statusLayout;
    public static final int colorText = R.id.colorText;
    /**
     * Lane screen ids follow. Most read ids with a lane prefix, but the action panel, call, queue,
     * walking, emergency and several other buttons read ids with other names, such as
     * buttonDeniedEnableLocation or mainButtonCallStudents.
     */
    public static final int actionIcon = R.id.laneActionIcon;
    public static final int actionInput = R.id.laneActionInput;
    public static final int actionPanel = R.id.laneActionPanel;
    /**
     * The four action panel fields are ordered only by name. Each reads a separately named id,
     * from buttonDeniedEnableLocation to buttonShowMap, with layoutDeniedLocation third.
     */
    public static final int actionPanelFirstButton = R.id.buttonDeniedEnableLocation;
    public static final int actionPanelSecondButton = R.id.buttonDeniedAppSettings;
    public static final int actionPanelThirdButton = R.id.layoutDeniedLocation;
    public static final int actionPanelFourthButton = R.id.buttonShowMap;
    public static final int bannerImage = R.id.laneBannerImage;
    public static final int bottomBar = R.id.laneBottomBar;
    public static final int callButton = R.id.mainButtonCallStudents;
    public static final int callButtonBar = R.id.laneCallButtonBar;
    public static final int emergencyButton = R.id.mainButtonEmergencyCall;
    public static final int emptyStateLayout = R.id.laneEmptyStateLayout;
    public static final int emptyStatePrimaryButton = R.id.buttonContactReply;
    public static final int emptyStateSecondaryButton = R.id.mainNoContactButton;
    /**
     * firstActionButton and secondActionButton read the walking and driving switch ids, and
     * thirdActionButton reads mainVehicleButton. Their names carry no link to those ids, so check
     * the id before changing one.
     */
    public static final int firstActionButton = R.id.mainSwitchWalkingView;
    public static final int loadingBar = R.id.laneLoadingBar;
    public static final int mapContainer = R.id.laneMapContainer;
    public static final int overlayLayout = R.id.laneOverlayLayout;
    public static final int photoHintLayout = R.id.lanePhotoHintLayout;
    /**
     * photoHintPrimary reads mainMainErrorButton, photoHintSecondary reads mainNoVehicleButton,
     * and photoHintText reads lanePhotoHintText. The last shares its simple name with a string id
     * field in ResourceIdsEight, so callers using both must qualify it.
     */
    public static final int photoHintPrimary = R.id.mainMainErrorButton;
    public static final int photoHintSecondary = R.id.mainNoVehicleButton;
    public static final int photoHintText = R.id.lanePhotoHintText;
    public static final int primaryOptionLayout = R.id.lanePrimaryOptionLayout;
    /**
     * queueButton reads mainButtonConfirmCall, and walkingButton further down reads
     * mainButtonCancelCall, so the walking field is bound to the cancel-call id.
     */
    public static final int queueButton = R.id.mainButtonConfirmCall;
    public static final int secondActionButton = R.id.mainSwitchDrivingView;
    public static final int secondaryOptionLayout = R.id.laneSecondaryOptionLayout;
    public static final int shareLayout = R.id.laneShareLayout;
    public static final int snackbarAnchor = R.id.laneSnackbarAnchor;
    /**
     * snackbarText reads snackbar_text, the only snake_case id in this class.
     */
    public static final int snackbarText = R.id.snackbar_text;
    public static final int studentList = R.id.laneStudentList;
    public static final int studentRecycler = R.id.laneStudentRecycler;
    public static final int tertiaryOptionLayout = R.id.laneTertiaryOptionLayout;
    public static final int thirdActionButton = R.id.mainVehicleButton;
    public static final int tipCloseButton = R.id.laneTipCloseButton;
    public static final int tipLayout = R.id.laneTipLayout;
    /**
     * tipWebView and webView read two distinct ids, laneTipWebView and laneWebView, so code
     * touching one does not reach the other.
     */
    public static final int tipWebView = R.id.laneTipWebView;
    public static final int vehicleColorView = R.id.laneVehicleColorView;
    public static final int vehicleInfoText = R.id.laneVehicleInfoText;
    public static final int walkingButton = R.id.mainButtonCancelCall;
    public static final int walkingDrivingLayout = R.id.laneWalkingDrivingLayout;
    public static final int walkingDrivingOptions = R.id.laneWalkingDrivingOptions;
    public static final int webView = R.id.laneWebView;
}
