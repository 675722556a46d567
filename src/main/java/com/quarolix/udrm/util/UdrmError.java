/*
 * Maps UDRM's detailed negative error codes to a small set of general codes. The detailed codes
 * are public int constants grouped in blocks by their ten-thousands digit. The static
 * toGeneralError method switches over them and turns each block into one general constant from -1
 * to -9. -30000 is the one code sent to a result outside its own numeric block. The class holds no
 * mutable state: besides the log tag, its members are compile-time constants and that one static
 * method, so calls need no setup and may come in any order. Apart from writing to the Android log,
 * the method only returns a value, either a general code or the input itself when no case label
 * matches.
 */
package com.quarolix.udrm.util;

import android.util.Log;

/**
 * UDRM Error
 *  
 */

public class UdrmError {
    /**
     * Tag for the entry and exit trace lines written by toGeneralError.
     */
    private static final String LOG_TAG = "UDRMERROR";

    /**
     * UDRM error code
     */
    public static final int SUCCESS = 0;
    /**
     * Detailed codes are negative. Their ten-thousands block (10xxx, 20xxx and so on) decides the
     * general code that toGeneralError returns. The 10xxx block runs from -10001 to -10035.
     */
    public static final int ERROR_10001 = -10001;
    /**
     * Each constant is used by name as a case label in toGeneralError, so its value is what the
     * switch compares. A new code added to this block, such as -10036, is returned unchanged by
     * toGeneralError until it also gets a label in the 10xxx case group.
     */
    public static final int ERROR_10002 = -10002;
    public static final int ERROR_10003 = -10003;
    public static final int ERROR_10004 = -10004;
    public static final int ERROR_10005 = -10005;
    public static final int ERROR_10006 = -10006;
    public static final int ERROR_10007 = -10007;
    public static final int ERROR_10008 = -10008;
    public static final int ERROR_10009 = -10009;
    public static final int ERROR_10010 = -10010;
    public static final int ERROR_10011 = -10011;
    public static final int ERROR_10012 = -10012;
    public static final int ERROR_10013 = -10013;
    public static final int ERROR_10014 = -10014;
    public static final int ERROR_10015 = -10015;
    public static final int ERROR_10016 = -10016;
    public static final int ERROR_10017 = -10017;
    public static final int ERROR_10018 = -10018;
    public static final int ERROR_10019 = -10019;
    public static final int ERROR_10020 = -10020;
    public static final int ERROR_10021 = -10021;
    public static final int ERROR_10022 = -10022;
    public static final int ERROR_10023 = -10023;
    public static final int ERROR_10024 = -10024;
    public static final int ERROR_10025 = -10025;
    public static final int ERROR_10026 = -10026;
    public static final int ERROR_10027 = -10027;
    public static final int ERROR_10028 = -10028;
    public static final int ERROR_10029 = -10029;
    public static final int ERROR_10030 = -10030;
    public static final int ERROR_10031 = -10031;
    public static final int ERROR_10032 = -10032;
    public static final int ERROR_10033 = -10033;
    public static final int ERROR_10034 = -10034;
    public static final int ERROR_10035 = -10035;
    /**
     * All twenty codes from -20001 to -20020 map to ERROR_2.
     */
    public static final int ERROR_20001 = -20001;
    /**
     * Every detailed constant's value is its name's digits negated, so ERROR_20002 is -20002. A
     * raw code seen in a log, such as -20002, can therefore be matched to its constant by name.
     */
    public static final int ERROR_20002 = -20002;
    public static final int ERROR_20003 = -20003;
    public static final int ERROR_20004 = -20004;
    public static final int ERROR_20005 = -20005;
    public static final int ERROR_20006 = -20006;
    public static final int ERROR_20007 = -20007;
    public static final int ERROR_20008 = -20008;
    public static final int ERROR_20009 = -20009;
    public static final int ERROR_20010 = -20010;
    public static final int ERROR_20011 = -20011;
    public static final int ERROR_20012 = -20012;
    public static final int ERROR_20013 = -20013;
    public static final int ERROR_20014 = -20014;
    public static final int ERROR_20015 = -20015;
    public static final int ERROR_20016 = -20016;
    public static final int ERROR_20017 = -20017;
    public static final int ERROR_20018 = -20018;
    public static final int ERROR_20019 = -20019;
    public static final int ERROR_20020 = -20020;
    /**
     * ERROR_30000 is in the 30xxx range by number, but it maps to ERROR_7 together with the 70xxx
     * codes, not to ERROR_3.
     */
    public static final int ERROR_30000 = -30000;
    /**
     * The codes from -30001 to -30044 map to ERROR_3.
     */
    public static final int ERROR_30001 = -30001;
    /**
     * With 44 codes, the 30xxx block is the largest. Its members run without gaps from -30001 to
     * -30044, while -30000 just above it is kept apart by its own mapping.
     */
    public static final int ERROR_30002 = -30002;
    public static final int ERROR_30003 = -30003;
    public static final int ERROR_30004 = -30004;
    public static final int ERROR_30005 = -30005;
    public static final int ERROR_30006 = -30006;
    public static final int ERROR_30007 = -30007;
    public static final int ERROR_30008 = -30008;
    public static final int ERROR_30009 = -30009;
    public static final int ERROR_30010 = -30010;
    public static final int ERROR_30011 = -30011;
    public static final int ERROR_30012 = -30012;
    public static final int ERROR_30013 = -30013;
    public static final int ERROR_30014 = -30014;
    public static final int ERROR_30015 = -30015;
    public static final int ERROR_30016 = -30016;
    public static final int ERROR_30017 = -30017;
    public static final int ERROR_30018 = -30018;
    public static final int ERROR_30019 = -30019;
    public static final int ERROR_30020 = -30020;
    public static final int ERROR_30021 = -30021;
    public static final int ERROR_30022 = -30022;
    public static final int ERROR_30023 = -30023;
    public static final int ERROR_30024 = -30024;
    public static final int ERROR_30025 = -30025;
    public static final int ERROR_30026 = -30026;
    public static final int ERROR_30027 = -30027;
    public static final int ERROR_30028 = -30028;
    public static final int ERROR_30029 = -30029;
    public static final int ERROR_30030 = -30030;
    public static final int ERROR_30031 = -30031;
    public static final int ERROR_30032 = -30032;
    public static final int ERROR_30033 = -30033;
    public static final int ERROR_30034 = -30034;
    public static final int ERROR_30035 = -30035;
    public static final int ERROR_30036 = -30036;
    public static final int ERROR_30037 = -30037;
    public static final int ERROR_30038 = -30038;
    public static final int ERROR_30039 = -30039;
    public static final int ERROR_30040 = -30040;
    public static final int ERROR_30041 = -30041;
    public static final int ERROR_30042 = -30042;
    public static final int ERROR_30043 = -30043;
    /**
     * This is the last code of the block. A value past it, such as -30045, has no constant and no
     * case label, so toGeneralError returns it unchanged.
     */
    public static final int ERROR_30044 = -30044;
    /**
     * The codes from -50001 to -50029 map to ERROR_5. There is no 40xxx block, so ERROR_4 is never
     * produced.
     */
    public static final int ERROR_50001 = -50001;
    /**
     * This block holds 29 codes, and the 50xxx case group lists each of them once.
     */
    public static final int ERROR_50002 = -50002;
    public static final int ERROR_50003 = -50003;
    public static final int ERROR_50004 = -50004;
    public static final int ERROR_50005 = -50005;
    public static final int ERROR_50006 = -50006;
    public static final int ERROR_50007 = -50007;
    public static final int ERROR_50008 = -50008;
    public static final int ERROR_50009 = -50009;
    public static final int ERROR_50010 = -50010;
    public static final int ERROR_50011 = -50011;
    public static final int ERROR_50012 = -50012;
    public static final int ERROR_50013 = -50013;
    public static final int ERROR_50014 = -50014;
    public static final int ERROR_50015 = -50015;
    public static final int ERROR_50016 = -50016;
    public static final int ERROR_50017 = -50017;
    public static final int ERROR_50018 = -50018;
    public static final int ERROR_50019 = -50019;
    public static final int ERROR_50020 = -50020;
    public static final int ERROR_50021 = -50021;
    public static final int ERROR_50022 = -50022;
    public static final int ERROR_50023 = -50023;
    public static final int ERROR_50024 = -50024;
    public static final int ERROR_50025 = -50025;
    public static final int ERROR_50026 = -50026;
    public static final int ERROR_50027 = -50027;
    public static final int ERROR_50028 = -50028;
    public static final int ERROR_50029 = -50029;
    /**
     * The codes from -60001 to -60028 map to ERROR_6.
     */
    public static final int ERROR_60001 = -60001;
    /**
     * This block holds 28 codes, and the 60xxx case group lists each of them once.
     */
    public static final int ERROR_60002 = -60002;
    public static final int ERROR_60003 = -60003;
    public static final int ERROR_60004 = -60004;
    public static final int ERROR_60005 = -60005;
    public static final int ERROR_60006 = -60006;
    public static final int ERROR_60007 = -60007;
    public static final int ERROR_60008 = -60008;
    public static final int ERROR_60009 = -60009;
    public static final int ERROR_60010 = -60010;
    public static final int ERROR_60011 = -60011;
    public static final int ERROR_60012 = -60012;
    public static final int ERROR_60013 = -60013;
    public static final int ERROR_60014 = -60014;
    public static final int ERROR_60015 = -60015;
    public static final int ERROR_60016 = -60016;
    public static final int ERROR_60017 = -60017;
    public static final int ERROR_60018 = -60018;
    public static final int ERROR_60019 = -60019;
    public static final int ERROR_60020 = -60020;
    public static final int ERROR_60021 = -60021;
    public static final int ERROR_60022 = -60022;
    public static final int ERROR_60023 = -60023;
    public static final int ERROR_60024 = -60024;
    public static final int ERROR_60025 = -60025;
    public static final int ERROR_60026 = -60026;
    public static final int ERROR_60027 = -60027;
    public static final int ERROR_60028 = -60028;
    /**
     * The codes from -70001 to -70027 map to ERROR_7.
     */
    public static final int ERROR_70001 = -70001;
    /**
     * The 27 codes of this block, together with -30000, make 28 inputs that produce ERROR_7.
     */
    public static final int ERROR_70002 = -70002;
    public static final int ERROR_70003 = -70003;
    public static final int ERROR_70004 = -70004;
    public static final int ERROR_70005 = -70005;
    public static final int ERROR_70006 = -70006;
    public static final int ERROR_70007 = -70007;
    public static final int ERROR_70008 = -70008;
    public static final int ERROR_70009 = -70009;
    public static final int ERROR_70010 = -70010;
    public static final int ERROR_70011 = -70011;
    public static final int ERROR_70012 = -70012;
    public static final int ERROR_70013 = -70013;
    public static final int ERROR_70014 = -70014;
    public static final int ERROR_70015 = -70015;
    public static final int ERROR_70016 = -70016;
    public static final int ERROR_70017 = -70017;
    public static final int ERROR_70018 = -70018;
    public static final int ERROR_70019 = -70019;
    public static final int ERROR_70020 = -70020;
    public static final int ERROR_70021 = -70021;
    public static final int ERROR_70022 = -70022;
    public static final int ERROR_70023 = -70023;
    public static final int ERROR_70024 = -70024;
    public static final int ERROR_70025 = -70025;
    public static final int ERROR_70026 = -70026;
    public static final int ERROR_70027 = -70027;
    /**
     * The codes from -80001 to -80003 map to ERROR_8.
     */
    public static final int ERROR_80001 = -80001;
    /**
     * Only three codes exist in this block, so a value such as -80004 passes through
     * toGeneralError unchanged.
     */
    public static final int ERROR_80002 = -80002;
    public static final int ERROR_80003 = -80003;
    /**
     * The codes from -90001 to -90003 map to ERROR_9.
     */
    public static final int ERROR_90001 = -90001;
    /**
     * -90003 is the most negative constant in the class. Any value below it falls outside every
     * case label.
     */
    public static final int ERROR_90002 = -90002;
    public static final int ERROR_90003 = -90003;

    /**
     * General error code
     */
    public static final int RESULT_ZERO = 0;

    /**
     * General codes run from -1 to -10. ERROR_10 is -10 and has nothing to do with the ERROR_10001
     * block. No input in toGeneralError maps to ERROR_4 or ERROR_10.
     */
    public static final int ERROR_1 = -1;
    /**
     * The general codes lie in -1 to -10, far above the detailed range, which runs from -10001
     * down to -90003. A mapped result therefore never has the same value as a detailed code.
     */
    public static final int ERROR_2 = -2;
    public static final int ERROR_3 = -3;
    public static final int ERROR_4 = -4;
    public static final int ERROR_5 = -5;
    public static final int ERROR_6 = -6;
    public static final int ERROR_7 = -7;
    public static final int ERROR_8 = -8;
    /**
     * ERROR_9 is the lowest general code any input produces, and the 90xxx block is its only
     * source.
     */
    public static final int ERROR_9 = -9;
    public static final int ERROR_10 = -10;


    /**
     *  Maps a UDRM error code to its general error code.
     *  @param error UDRM error code
     */
    protected static int toGeneralError(int error) {
        // This logs at info level on every call, once on entry and once on return.
        Log.i(LOG_TAG, "getUDRMError enter :" + error);
        // The default is the input itself. Any value without a case label, whether positive,
        // unlisted or already general, comes back unchanged. For example, -12345 returns -12345,
        // so callers may receive either a general or a detailed code.
        int generalError = error;
        // Case labels must be distinct constant values. A new code that repeats an existing value,
        // such as adding SUCCESS next to RESULT_ZERO (both 0), will not compile.
        switch (error) {
            // Zero maps to itself, which also covers SUCCESS.
            case RESULT_ZERO:
                generalError = RESULT_ZERO;
                break;
            // For example, -10001 maps to -1 and -10035 maps to -1.
            case ERROR_10001:
            // Case labels with no statement between them fall through, so all 35 labels in this
            // group share the single assignment that ends the group.
            case ERROR_10002:
            case ERROR_10003:
            case ERROR_10004:
            case ERROR_10005:
            case ERROR_10006:
            case ERROR_10007:
            case ERROR_10008:
            case ERROR_10009:
            case ERROR_10010:
            case ERROR_10011:
            case ERROR_10012:
            case ERROR_10013:
            case ERROR_10014:
            case ERROR_10015:
            case ERROR_10016:
            case ERROR_10017:
            case ERROR_10018:
            case ERROR_10019:
            case ERROR_10020:
            case ERROR_10021:
            case ERROR_10022:
            case ERROR_10023:
            case ERROR_10024:
            case ERROR_10025:
            case ERROR_10026:
            case ERROR_10027:
            case ERROR_10028:
            case ERROR_10029:
            case ERROR_10030:
            case ERROR_10031:
            case ERROR_10032:
            case ERROR_10033:
            case ERROR_10034:
            case ERROR_10035:
                // This is the only statement run for any of the 35 labels above it.
                generalError = ERROR_1;
                // Without this break, control would fall into the 20xxx group's assignment and
                // overwrite the result with ERROR_2. That is why every group ends with a break.
                break;
            // For example, -20007 maps to -2.
            case ERROR_20001:
            // Java requires case labels to be distinct, so at most one label matches. The order of
            // the groups therefore does not change any result.
            case ERROR_20002:
            case ERROR_20003:
            case ERROR_20004:
            case ERROR_20005:
            case ERROR_20006:
            case ERROR_20007:
            case ERROR_20008:
            case ERROR_20009:
            case ERROR_20010:
            case ERROR_20011:
            case ERROR_20012:
            case ERROR_20013:
            case ERROR_20014:
            case ERROR_20015:
            case ERROR_20016:
            case ERROR_20017:
            case ERROR_20018:
            case ERROR_20019:
            case ERROR_20020:
                // ERROR_2 is -2, so each of the twenty 20xxx codes returns -2.
                generalError = ERROR_2;
                break;
            // For example, -30044 maps to -3.
            case ERROR_30001:
            // The 44 labels here cover the 30xxx block except -30000, whose label sits in the
            // ERROR_7 group further down.
            case ERROR_30002:
            case ERROR_30003:
            case ERROR_30004:
            case ERROR_30005:
            case ERROR_30006:
            case ERROR_30007:
            case ERROR_30008:
            case ERROR_30009:
            case ERROR_30010:
            case ERROR_30011:
            case ERROR_30012:
            case ERROR_30013:
            case ERROR_30014:
            case ERROR_30015:
            case ERROR_30016:
            case ERROR_30017:
            case ERROR_30018:
            case ERROR_30019:
            case ERROR_30020:
            case ERROR_30021:
            case ERROR_30022:
            case ERROR_30023:
            case ERROR_30024:
            case ERROR_30025:
            case ERROR_30026:
            case ERROR_30027:
            case ERROR_30028:
            case ERROR_30029:
            case ERROR_30030:
            case ERROR_30031:
            case ERROR_30032:
            case ERROR_30033:
            case ERROR_30034:
            case ERROR_30035:
            case ERROR_30036:
            case ERROR_30037:
            case ERROR_30038:
            case ERROR_30039:
            case ERROR_30040:
            case ERROR_30041:
            case ERROR_30042:
            case ERROR_30043:
            case ERROR_30044:
                // ERROR_3 is -3.
                generalError = ERROR_3;
                break;
            // For example, -50015 maps to -5.
            case ERROR_50001:
            // There are 29 labels, one for each constant from -50001 to -50029.
            case ERROR_50002:
            case ERROR_50003:
            case ERROR_50004:
            case ERROR_50005:
            case ERROR_50006:
            case ERROR_50007:
            case ERROR_50008:
            case ERROR_50009:
            case ERROR_50010:
            case ERROR_50011:
            case ERROR_50012:
            case ERROR_50013:
            case ERROR_50014:
            case ERROR_50015:
            case ERROR_50016:
            case ERROR_50017:
            case ERROR_50018:
            case ERROR_50019:
            case ERROR_50020:
            case ERROR_50021:
            case ERROR_50022:
            case ERROR_50023:
            case ERROR_50024:
            case ERROR_50025:
            case ERROR_50026:
            case ERROR_50027:
            case ERROR_50028:
            case ERROR_50029:
                generalError = ERROR_5;
                break;
            // For example, -60028 maps to -6.
            case ERROR_60001:
            // There are 28 labels, one for each constant from -60001 to -60028.
            case ERROR_60002:
            case ERROR_60003:
            case ERROR_60004:
            case ERROR_60005:
            case ERROR_60006:
            case ERROR_60007:
            case ERROR_60008:
            case ERROR_60009:
            case ERROR_60010:
            case ERROR_60011:
            case ERROR_60012:
            case ERROR_60013:
            case ERROR_60014:
            case ERROR_60015:
            case ERROR_60016:
            case ERROR_60017:
            case ERROR_60018:
            case ERROR_60019:
            case ERROR_60020:
            case ERROR_60021:
            case ERROR_60022:
            case ERROR_60023:
            case ERROR_60024:
            case ERROR_60025:
            case ERROR_60026:
            case ERROR_60027:
            case ERROR_60028:
                generalError = ERROR_6;
                break;
            // -30000 is listed here, so it gives -7 while every other 30xxx code gives -3.
            case ERROR_30000:
            // ERROR_30000 leads this group, so -30000 matches here and not among the 30xxx labels
            // above. Moving its label there would change its result from -7 to -3.
            case ERROR_70001:
            case ERROR_70002:
            case ERROR_70003:
            case ERROR_70004:
            case ERROR_70005:
            case ERROR_70006:
            case ERROR_70007:
            case ERROR_70008:
            case ERROR_70009:
            case ERROR_70010:
            case ERROR_70011:
            case ERROR_70012:
            case ERROR_70013:
            case ERROR_70014:
            case ERROR_70015:
            case ERROR_70016:
            case ERROR_70017:
            case ERROR_70018:
            case ERROR_70019:
            case ERROR_70020:
            case ERROR_70021:
            case ERROR_70022:
            case ERROR_70023:
            case ERROR_70024:
            case ERROR_70025:
            case ERROR_70026:
            case ERROR_70027:
                // ERROR_7 is -7.
                generalError = ERROR_7;
                break;
            // For example, -80002 maps to -8.
            case ERROR_80001:
            // There are three labels, matching the three constants of the 80xxx block.
            case ERROR_80002:
            case ERROR_80003:
                generalError = ERROR_8;
                break;
            // For example, -90003 maps to -9.
            case ERROR_90001:
            // This is the last group. After its break, control leaves the switch and reaches the
            // return log line.
            case ERROR_90002:
            case ERROR_90003:
                generalError = ERROR_9;
                break;
        }
        // The switch has no default branch, so an unmatched input reaches this line with
        // generalError still equal to the input. The log text says getUDRMError, not the method's
        // name, so that is the text to search for in logcat.
        Log.i(LOG_TAG, "getUDRMError return :" + generalError);
        // For a matched input, the result is 0 or a value from -1 to -9. For any other input, it
        // is the input itself.
        return generalError;
    }


}
