/*
 * Holds int identifiers as public static final constants, with no methods or state, read by
 * callers through the class name. The fields are of two kinds: hexadecimal literals, every one of
 * which begins with 0x7F11, and fields bound to R.string entries. The literals are fixed in source
 * and do not follow a regenerated R class, while the bound fields take whatever value R assigns.
 * Nothing here ties a literal to any named string.
 */
package app.ids;

import com.solranor.fsfpasb.R;

/**
 * Resource identifiers.
 */
public final class ResourceIdsEight {

    /**
     * Capital series idA to idZ, then idA0 to idZ0, plus idA1 alone. Sorted by value, the literals
     * run idSmall, id, idSmall0, id0, idSmall1 and then idA1, each run strictly ascending. For
     * example, idSmallZ at 0x7F110095 is followed by idA at 0x7F11009D, and idSmallZ0 at
     * 0x7F1101F9 by idA0 at 0x7F1101FA. No two literals are therefore equal, so they can share one
     * switch without a duplicate case label.
     */
    public static final int idA = 0x7F11009D;
    public static final int idA0 = 0x7F1101FA;
    /**
     * idA1 at 0x7F11026A is the largest literal in the class and the only capital field with a 1
     * suffix.
     */
    public static final int idA1 = 0x7F11026A;
    public static final int idB = 0x7F1100AB;
    public static final int idB0 = 0x7F1101FB;
    public static final int idC = 0x7F1100B5;
    public static final int idC0 = 0x7F1101FE;
    public static final int idD = 0x7F1100BB;
    public static final int idD0 = 0x7F110201;
    public static final int idE = 0x7F1100BC;
    public static final int idE0 = 0x7F110207;
    public static final int idF = 0x7F1100BD;
    public static final int idF0 = 0x7F110208;
    public static final int idG = 0x7F1100C2;
    public static final int idG0 = 0x7F11020A;
    public static final int idH = 0x7F1100C6;
    public static final int idH0 = 0x7F11020B;
    public static final int idI = 0x7F1100CA;
    public static final int idI0 = 0x7F11020C;
    public static final int idJ = 0x7F1100CB;
    public static final int idJ0 = 0x7F11020E;
    public static final int idK = 0x7F1100D0;
    public static final int idK0 = 0x7F11020F;
    public static final int idL = 0x7F1100D1;
    public static final int idL0 = 0x7F110211;
    public static final int idM = 0x7F1100EE;
    public static final int idM0 = 0x7F110216;
    public static final int idN = 0x7F1100EF;
    public static final int idN0 = 0x7F110217;
    public static final int idO = 0x7F1100F1;
    public static final int idO0 = 0x7F110218;
    public static final int idP = 0x7F1100F4;
    public static final int idP0 = 0x7F110219;
    public static final int idQ = 0x7F1100F7;
    public static final int idQ0 = 0x7F11021A;
    public static final int idR = 0x7F1100F8;
    public static final int idR0 = 0x7F11021B;
    public static final int idS = 0x7F1100F9;
    public static final int idS0 = 0x7F11021D;
    public static final int idT = 0x7F1100FF;
    public static final int idT0 = 0x7F11021F;
    public static final int idU = 0x7F110100;
    public static final int idU0 = 0x7F110220;
    public static final int idV = 0x7F110101;
    public static final int idV0 = 0x7F110225;
    public static final int idW = 0x7F110125;
    public static final int idW0 = 0x7F11022A;
    public static final int idX = 0x7F110126;
    public static final int idX0 = 0x7F11022C;
    public static final int idY = 0x7F110127;
    public static final int idY0 = 0x7F11022D;
    public static final int idZ = 0x7F110128;
    public static final int idZ0 = 0x7F11022E;
    /**
     * Lower-case series: each letter from idSmallA to idSmallZ has a plain, a 0 and a 1 variant,
     * 78 fields in all. The plain run holds the smallest literals, 0x7F110002 to 0x7F110095, and
     * the 1 run sits between idZ0 at 0x7F11022E and idA1.
     */
    public static final int idSmallA = 0x7F110002;
    public static final int idSmallA0 = 0x7F11014F;
    public static final int idSmallA1 = 0x7F110230;
    public static final int idSmallB = 0x7F110003;
    public static final int idSmallB0 = 0x7F110150;
    public static final int idSmallB1 = 0x7F110235;
    public static final int idSmallC = 0x7F110004;
    public static final int idSmallC0 = 0x7F110156;
    public static final int idSmallC1 = 0x7F110236;
    public static final int idSmallD = 0x7F110005;
    public static final int idSmallD0 = 0x7F110184;
    public static final int idSmallD1 = 0x7F110237;
    public static final int idSmallE = 0x7F110007;
    public static final int idSmallE0 = 0x7F110194;
    public static final int idSmallE1 = 0x7F110238;
    public static final int idSmallF = 0x7F11000A;
    public static final int idSmallF0 = 0x7F1101AA;
    public static final int idSmallF1 = 0x7F110239;
    public static final int idSmallG = 0x7F110018;
    public static final int idSmallG0 = 0x7F1101AB;
    public static final int idSmallG1 = 0x7F11023B;
    public static final int idSmallH = 0x7F110019;
    public static final int idSmallH0 = 0x7F1101AF;
    public static final int idSmallH1 = 0x7F110240;
    public static final int idSmallI = 0x7F11001A;
    public static final int idSmallI0 = 0x7F1101B2;
    public static final int idSmallI1 = 0x7F110242;
    public static final int idSmallJ = 0x7F11001C;
    public static final int idSmallJ0 = 0x7F1101B3;
    public static final int idSmallJ1 = 0x7F110246;
    public static final int idSmallK = 0x7F11001D;
    public static final int idSmallK0 = 0x7F1101B4;
    public static final int idSmallK1 = 0x7F11024A;
    public static final int idSmallL = 0x7F110061;
    public static final int idSmallL0 = 0x7F1101B7;
    public static final int idSmallL1 = 0x7F11024B;
    public static final int idSmallM = 0x7F110066;
    public static final int idSmallM0 = 0x7F1101B8;
    public static final int idSmallM1 = 0x7F11024C;
    public static final int idSmallN = 0x7F110067;
    public static final int idSmallN0 = 0x7F1101BA;
    public static final int idSmallN1 = 0x7F110252;
    public static final int idSmallO = 0x7F11006B;
    public static final int idSmallO0 = 0x7F1101BB;
    public static final int idSmallO1 = 0x7F110254;
    public static final int idSmallP = 0x7F110070;
    public static final int idSmallP0 = 0x7F1101BE;
    public static final int idSmallP1 = 0x7F110256;
    public static final int idSmallQ = 0x7F110071;
    public static final int idSmallQ0 = 0x7F1101D1;
    public static final int idSmallQ1 = 0x7F110257;
    public static final int idSmallR = 0x7F11008D;
    public static final int idSmallR0 = 0x7F1101D2;
    public static final int idSmallR1 = 0x7F11025A;
    public static final int idSmallS = 0x7F11008E;
    public static final int idSmallS0 = 0x7F1101D3;
    public static final int idSmallS1 = 0x7F11025B;
    public static final int idSmallT = 0x7F11008F;
    public static final int idSmallT0 = 0x7F1101D4;
    public static final int idSmallT1 = 0x7F11025E;
    public static final int idSmallU = 0x7F110090;
    public static final int idSmallU0 = 0x7F1101E9;
    public static final int idSmallU1 = 0x7F11025F;
    public static final int idSmallV = 0x7F110091;
    public static final int idSmallV0 = 0x7F1101F4;
    public static final int idSmallV1 = 0x7F110260;
    public static final int idSmallW = 0x7F110092;
    public static final int idSmallW0 = 0x7F1101F5;
    public static final int idSmallW1 = 0x7F110262;
    public static final int idSmallX = 0x7F110093;
    public static final int idSmallX0 = 0x7F1101F6;
    public static final int idSmallX1 = 0x7F110263;
    public static final int idSmallY = 0x7F110094;
    public static final int idSmallY0 = 0x7F1101F7;
    public static final int idSmallY1 = 0x7F110266;
    public static final int idSmallZ = 0x7F110095;
    public static final int idSmallZ0 = 0x7F1101F9;
    public static final int idSmallZ1 = 0x7F110267;
    /**
     * From here to the end each field reads an R.string entry. Several names differ from their
     * entries, as defaultExitText reads txt_temporaryAuthorization, so searching the resources for
     * the field name finds nothing, and renaming a string means editing the reference here.
     */
    public static final int defaultSchoolText = R.string.txt_schoolInfo;
    public static final int defaultContactSchoolText = R.string.txt_contactSchool;
    public static final int defaultExitText = R.string.txt_temporaryAuthorization;
    public static final int guardianLoadError = R.string.guardian_guardianLoadError;
    public static final int guardianUnlinked = R.string.guardian_guardianUnlinked;
    public static final int unlinkConfirmMessage = R.string.guardian_unlinkConfirmMessage;
    public static final int unlinkConfirmTitle = R.string.guardian_unlinkConfirmTitle;
    public static final int unlinkError = R.string.guardian_unlinkError;
    /**
     * Two unlink error variants, named for negative six and negative two, sit beside the general
     * unlinkError, and each reads its own string entry.
     */
    public static final int unlinkErrorNegativeSix = R.string.guardian_unlinkErrorNegativeSix;
    public static final int unlinkErrorNegativeTwo = R.string.guardian_unlinkErrorNegativeTwo;
    public static final int unlinkPending = R.string.guardian_unlinkPending;
    /**
     * serverUrl holds a resource id, not the address itself; callers must resolve it through the
     * app resources to get the text.
     */
    public static final int serverUrl = R.string.server_url;
    public static final int buttonNo = R.string.bt_no;
    /**
     * buttonOk reads S_OK, whose name breaks the bt_ prefix used by buttonNo and buttonYes.
     */
    public static final int buttonOk = R.string.S_OK;
    public static final int buttonYes = R.string.bt_yes;
    /**
     * Lane fields follow, each reading a lane_ prefixed string. The call button has two labels,
     * one named for the case with no students and one for the case with students.
     */
    public static final int callButtonNoStudents = R.string.lane_call_all;
    public static final int callButtonWithStudents = R.string.lane_call_students;
    public static final int chooseGate = R.string.lane_choose_gate;
    /**
     * defaultIcon and screenOneIcon read string entries, not drawables, so each icon is whatever
     * text its string holds.
     */
    public static final int defaultIcon = R.string.lane_icon_default;
    /**
     * Location messages come in pairs with a Legacy variant: defaultText with defaultTextLegacy,
     * and screenOneText with screenOneTextLegacy. Each is a separate entry, and nothing here
     * chooses between them.
     */
    public static final int defaultText = R.string.lane_location_denied;
    public static final int defaultTextLegacy = R.string.lane_location_denied_legacy;
    public static final int noVehicle = R.string.lane_no_vehicle;
    /**
     * photoHintText shares its simple name with a view id field in ResourceIdsFive, so code that
     * imports both must qualify it with its class.
     */
    public static final int photoHintText = R.string.lane_photo_hint;
    public static final int queueButtonText = R.string.lane_confirm_call;
    public static final int queuePositionText = R.string.lane_calling_in;
    public static final int screenOneIcon = R.string.lane_icon_location;
    public static final int screenOneText = R.string.lane_location_off;
    public static final int screenOneTextLegacy = R.string.lane_location_off_legacy;
    /**
     * screenThreeText is the last field; like the other bound fields, its value is known only once
     * R is generated for the build.
     */
    public static final int screenThreeText = R.string.lane_location_settings;
}
