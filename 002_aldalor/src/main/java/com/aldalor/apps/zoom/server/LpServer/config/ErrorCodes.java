/*
 * Defines integer error codes as named constants and builds errorTable, an array that maps each
 * code to a prebuilt IipErrorInfo by using the code itself as the array index. The codes fall into
 * groups: 0 to 12, then groups by hundreds from 101 up to 1236. The static initializer fills the
 * table once, when the class is first initialized, so every reader sees the same shared entries.
 * Callers read an entry with errorTable[code]; any slot that no assignment below writes, including
 * index 0 and the unused numbers between groups, holds null, so a lookup has to allow for null.
 * The array reference is final but its elements are not, so any code that can reach errorTable can
 * overwrite an entry.
 */
package com.aldalor.apps.zoom.server.LpServer.config;

import com.aldalor.apps.zoom.server.LpServer.Module.IipErrorInfo;

/**
 * Error codes and a table of their default error info, indexed by code.
 *
 */

public class ErrorCodes {


  //
  // Codes 0 to 12
  //

  public static final int errOk0   =  0;
  /**
   * errOk0 through errOk12 form the low range. The static block writes entries only from errOk1
   * upward, so errorTable[errOk0] keeps the default null.
   */
  public static final int errOk1   =  1;
  public static final int errOk2   =  2;
  public static final int errOk3   =  3;
  public static final int errOk4   =  4;
  public static final int errOk5   =  5;
  public static final int errOk6   =  6;
  public static final int errOk7   =  7;
  public static final int errOk8   =  8;
  public static final int errOk9   =  9;
  public static final int errOk10  = 10;
  public static final int errOk11  = 11;
  public static final int errOk12  = 12;

  //
  // Codes, base 100
  //

  public static final int errCode101 = 101;
  /**
   * Base-100 codes run without gaps from 101 to 118, and each one is given a table entry in the
   * static block.
   */
  public static final int errCode102 = 102;
  public static final int errCode103 = 103;
  public static final int errCode104 = 104;
  public static final int errCode105 = 105;
  public static final int errCode106 = 106;
  public static final int errCode107 = 107;
  public static final int errCode108 = 108;
  public static final int errCode109 = 109;
  public static final int errCode110 = 110;
  public static final int errCode111 = 111;
  public static final int errCode112 = 112;
  public static final int errCode113 = 113;
  public static final int errCode114 = 114;
  public static final int errCode115 = 115;
  public static final int errCode116 = 116;
  public static final int errCode117 = 117;
  public static final int errCode118 = 118;

  //
  // Codes, base 200
  //

  public static final int errCode201 = 201;
  /**
   * Base-200 codes are contiguous from 201 to 225. The value of a constant is its slot in
   * errorTable, so renumbering a code moves its table entry with it.
   */
  public static final int errCode202 = 202;
  public static final int errCode203 = 203;
  public static final int errCode204 = 204;
  public static final int errCode205 = 205;
  public static final int errCode206 = 206;
  public static final int errCode207 = 207;
  public static final int errCode208 = 208;
  public static final int errCode209 = 209;
  public static final int errCode210 = 210;
  public static final int errCode211 = 211;
  public static final int errCode212 = 212;
  public static final int errCode213 = 213;
  public static final int errCode214 = 214;
  public static final int errCode215 = 215;
  public static final int errCode216 = 216;
  public static final int errCode217 = 217;
  public static final int errCode218 = 218;
  public static final int errCode219 = 219;
  public static final int errCode220 = 220;
  public static final int errCode221 = 221;
  public static final int errCode222 = 222;
  public static final int errCode223 = 223;
  public static final int errCode224 = 224;
  public static final int errCode225 = 225;

  //
  // Codes, base 300
  //

  public static final int errCode301 = 301;
  /**
   * Base-300 codes run from 301 to 316 with no gaps. The numeric value is the only link between a
   * constant and the table, so two constants with equal values would share one slot, and the later
   * assignment in the static block would overwrite the earlier one.
   */
  public static final int errCode302 = 302;
  public static final int errCode303 = 303;
  public static final int errCode304 = 304;
  public static final int errCode305 = 305;
  public static final int errCode306 = 306;
  public static final int errCode307 = 307;
  public static final int errCode308 = 308;
  public static final int errCode309 = 309;
  public static final int errCode310 = 310;
  public static final int errCode311 = 311;
  public static final int errCode312 = 312;
  public static final int errCode313 = 313;
  public static final int errCode314 = 314;
  public static final int errCode315 = 315;
  public static final int errCode316 = 316;

  //
  // Codes, base 400
  //

  public static final int errCode401 = 401;
  /**
   * The base-400 group holds four codes, 401 to 404, and every one of them maps to a (4, 7) entry.
   */
  public static final int errCode402 = 402;
  public static final int errCode403 = 403;
  public static final int errCode404 = 404;

  //
  // Codes, base 500
  //

  public static final int errCode501 = 501;
  /**
   * The base-500 group mirrors base 400: four codes, 501 to 504, each with a (4, 7) entry.
   */
  public static final int errCode502 = 502;
  public static final int errCode503 = 503;
  public static final int errCode504 = 504;

  //
  // Codes, base 600
  //

  public static final int errCode601 = 601;
  /**
   * Base-600 codes run from 601 to 609, and all nine are given the same (4, 7) arguments in the
   * table.
   */
  public static final int errCode602 = 602;
  public static final int errCode603 = 603;
  public static final int errCode604 = 604;
  public static final int errCode605 = 605;
  public static final int errCode606 = 606;
  public static final int errCode607 = 607;
  public static final int errCode608 = 608;
  public static final int errCode609 = 609;

  //
  // Codes, base 900
  //

  public static final int errCode900 = 900;
  /**
   * The base-900 group is not contiguous: 903, 905 and 906 have no constants, so their slots in
   * errorTable are never assigned and read as null.
   */
  public static final int errCode901 = 901;
  public static final int errCode902 = 902;
  public static final int errCode904 = 904;
  public static final int errCode907 = 907;
  public static final int errCode908 = 908;
  public static final int errCode909 = 909;
  public static final int errCode910 = 910;
  public static final int errCode911 = 911;
  public static final int errCode912 = 912;
  public static final int errCode913 = 913;
  public static final int errCode914 = 914;
  public static final int errCode915 = 915;
  public static final int errCode916 = 916;
  public static final int errCode917 = 917;

  //
  // Codes, base 1100
  //

  public static final int errCode1100 = 1100;
  /**
   * Only 1100 and 1102 exist in this group. Slot 1101 has no constant and therefore stays null.
   */
  public static final int errCode1102 = 1102;

  //
  // Codes, base 1200
  //

  public static final int errCode1200 = 1200;
  /**
   * Base-1200 codes run from 1200 up to 1236, the largest code in the class. That is why the table
   * length is derived from errCode1236.
   */
  public static final int errCode1201 = 1201;
  public static final int errCode1202 = 1202;
  public static final int errCode1203 = 1203;
  public static final int errCode1204 = 1204;
  public static final int errCode1205 = 1205;
  public static final int errCode1206 = 1206;
  public static final int errCode1207 = 1207;
  public static final int errCode1208 = 1208;
  public static final int errCode1209 = 1209;
  public static final int errCode1210 = 1210;
  public static final int errCode1211 = 1211;
  public static final int errCode1212 = 1212;
  public static final int errCode1213 = 1213;
  public static final int errCode1214 = 1214;
  public static final int errCode1215 = 1215;
  public static final int errCode1216 = 1216;
  public static final int errCode1217 = 1217;
  public static final int errCode1218 = 1218;
  public static final int errCode1219 = 1219;
  public static final int errCode1220 = 1220;
  public static final int errCode1221 = 1221;
  public static final int errCode1222 = 1222;
  public static final int errCode1223 = 1223;
  public static final int errCode1224 = 1224;
  public static final int errCode1225 = 1225;
  public static final int errCode1226 = 1226;
  public static final int errCode1227 = 1227;
  public static final int errCode1228 = 1228;
  public static final int errCode1229 = 1229;
  public static final int errCode1230 = 1230;
  public static final int errCode1231 = 1231;
  public static final int errCode1232 = 1232;
  public static final int errCode1233 = 1233;
  public static final int errCode1234 = 1234;
  public static final int errCode1235 = 1235;
  /**
   * errCode1236 sets the upper bound. The array is created with length errCode1236 + 1 = 1237,
   * which gives valid indices 0 to 1236. A new code above 1236 would need the length expression
   * raised; otherwise its assignment throws ArrayIndexOutOfBoundsException inside the static
   * initializer, and class initialization fails with ExceptionInInitializerError.
   */
  public static final int errCode1236 = 1236;

  //
  // Define Error Table
  //

  public static final IipErrorInfo[] errorTable = new IipErrorInfo[errCode1236+1];


  static {

    // Codes 1 to 12

    errorTable[errOk1 ] = new IipErrorInfo(4, 7, errOk1);
    // Each entry passes its own code as the third constructor argument, so the object at
    // errorTable[c] is built with c. The first two arguments are the per-code values. Of the 139
    // entries written, 83 use the pair (4, 7), so that pair is the most common one.
    errorTable[errOk2 ] = new IipErrorInfo(4, 7, errOk2);
    errorTable[errOk3 ] = new IipErrorInfo(4, 7, errOk3);
    errorTable[errOk4 ] = new IipErrorInfo(4, 7, errOk4);
    // errOk5 differs from its neighbours: it takes (4, 3) instead of (4, 7).
    errorTable[errOk5 ] = new IipErrorInfo(4, 3, errOk5);
    errorTable[errOk6] = new IipErrorInfo(4, 7, errOk6);
    errorTable[errOk7] = new IipErrorInfo(4, 7, errOk7);
    errorTable[errOk8] = new IipErrorInfo(4, 7, errOk8);
    errorTable[errOk9] = new IipErrorInfo(4, 7, errOk9);
    errorTable[errOk10] = new IipErrorInfo(4, 7, errOk10);
    errorTable[errOk11] = new IipErrorInfo(4, 7, errOk11);
    errorTable[errOk12] = new IipErrorInfo(4, 7, errOk12);


    // Errors base 100

    errorTable[errCode101] = new IipErrorInfo(4, 7, errCode101);
    // errCode102 (1, 4), errCode110 (1, 3) and errCode112 (4, 3) are the only base-100 entries
    // that do not use (4, 7).
    errorTable[errCode102] = new IipErrorInfo(1, 4, errCode102);
    errorTable[errCode103] = new IipErrorInfo(4, 7, errCode103);
    errorTable[errCode104] = new IipErrorInfo(4, 7, errCode104);
    errorTable[errCode105] = new IipErrorInfo(4, 7, errCode105);
    errorTable[errCode106] = new IipErrorInfo(4, 7, errCode106);
    errorTable[errCode107] = new IipErrorInfo(4, 7, errCode107);
    errorTable[errCode108] = new IipErrorInfo(4, 7, errCode108);
    errorTable[errCode109] = new IipErrorInfo(4, 7, errCode109);
    errorTable[errCode110] = new IipErrorInfo(1, 3, errCode110);
    errorTable[errCode111] = new IipErrorInfo(4, 7, errCode111);
    errorTable[errCode112] = new IipErrorInfo(4, 3, errCode112);
    errorTable[errCode113] = new IipErrorInfo(4, 7, errCode113);
    errorTable[errCode114] = new IipErrorInfo(4, 7, errCode114);
    errorTable[errCode115] = new IipErrorInfo(4, 7, errCode115);
    errorTable[errCode116] = new IipErrorInfo(4, 7, errCode116);
    errorTable[errCode117] = new IipErrorInfo(4, 7, errCode117);
    errorTable[errCode118] = new IipErrorInfo(4, 7, errCode118);

    // Errors base 200

    errorTable[errCode201] = new IipErrorInfo(4, 7, errCode201);
    errorTable[errCode202] = new IipErrorInfo(4, 7, errCode202);
    errorTable[errCode203] = new IipErrorInfo(4, 7, errCode203);
    errorTable[errCode204] = new IipErrorInfo(4, 7, errCode204);
    errorTable[errCode205] = new IipErrorInfo(4, 7, errCode205);
    errorTable[errCode206] = new IipErrorInfo(4, 7, errCode206);
    errorTable[errCode207] = new IipErrorInfo(4, 7, errCode207);
    errorTable[errCode208] = new IipErrorInfo(4, 7, errCode208);
    errorTable[errCode209] = new IipErrorInfo(4, 7, errCode209);
    errorTable[errCode210] = new IipErrorInfo(4, 7, errCode210);
    errorTable[errCode211] = new IipErrorInfo(4, 7, errCode211);
    // In the base-200 group only errCode212 and errCode215 use (2, 3); every other entry written
    // in this group uses (4, 7).
    errorTable[errCode212] = new IipErrorInfo(2, 3, errCode212);
    errorTable[errCode213] = new IipErrorInfo(4, 7, errCode213);
    errorTable[errCode214] = new IipErrorInfo(4, 7, errCode214);
    errorTable[errCode215] = new IipErrorInfo(2, 3, errCode215);
    errorTable[errCode216] = new IipErrorInfo(4, 7, errCode216);
    errorTable[errCode217] = new IipErrorInfo(4, 7, errCode217);
    errorTable[errCode219] = new IipErrorInfo(4, 7, errCode219);
    errorTable[errCode220] = new IipErrorInfo(4, 7, errCode220);
    errorTable[errCode221] = new IipErrorInfo(4, 7, errCode221);
    errorTable[errCode222] = new IipErrorInfo(4, 7, errCode222);
    errorTable[errCode223] = new IipErrorInfo(4, 7, errCode223);
    errorTable[errCode224] = new IipErrorInfo(4, 7, errCode224);
    errorTable[errCode225] = new IipErrorInfo(4, 7, errCode225);

    // Errors base 300

    errorTable[errCode301] = new IipErrorInfo(4, 7, errCode301);
    errorTable[errCode302] = new IipErrorInfo(4, 7, errCode302);
    errorTable[errCode303] = new IipErrorInfo(4, 7, errCode303);
    errorTable[errCode304] = new IipErrorInfo(4, 7, errCode304);
    errorTable[errCode305] = new IipErrorInfo(4, 7, errCode305);
    // errCode306 (2, 3) and errCode315 (1, 2) are the only base-300 entries that do not use (4,
    // 7).
    errorTable[errCode306] = new IipErrorInfo(2, 3, errCode306);
    errorTable[errCode307] = new IipErrorInfo(4, 7, errCode307);
    errorTable[errCode308] = new IipErrorInfo(4, 7, errCode308);
    errorTable[errCode309] = new IipErrorInfo(4, 7, errCode309);
    errorTable[errCode310] = new IipErrorInfo(4, 7, errCode310);
    errorTable[errCode311] = new IipErrorInfo(4, 7, errCode311);
    errorTable[errCode312] = new IipErrorInfo(4, 7, errCode312);
    errorTable[errCode313] = new IipErrorInfo(4, 7, errCode313);
    errorTable[errCode314] = new IipErrorInfo(4, 7, errCode314);
    errorTable[errCode315] = new IipErrorInfo(1, 2, errCode315);
    errorTable[errCode316] = new IipErrorInfo(4, 7, errCode316);

    // Errors base 400

    errorTable[errCode401] = new IipErrorInfo(4, 7, errCode401);
    // All base-400, base-500 and base-600 entries use (4, 7), so no code in these groups needs a
    // special case.
    errorTable[errCode402] = new IipErrorInfo(4, 7, errCode402);
    errorTable[errCode403] = new IipErrorInfo(4, 7, errCode403);
    errorTable[errCode404] = new IipErrorInfo(4, 7, errCode404);

    // Errors base 500

    errorTable[errCode501] = new IipErrorInfo(4, 7, errCode501);
    errorTable[errCode502] = new IipErrorInfo(4, 7, errCode502);
    errorTable[errCode503] = new IipErrorInfo(4, 7, errCode503);
    errorTable[errCode504] = new IipErrorInfo(4, 7, errCode504);

    // Errors base 600

    errorTable[errCode601] = new IipErrorInfo(4, 7, errCode601);
    errorTable[errCode602] = new IipErrorInfo(4, 7, errCode602);
    errorTable[errCode603] = new IipErrorInfo(4, 7, errCode603);
    errorTable[errCode604] = new IipErrorInfo(4, 7, errCode604);
    errorTable[errCode605] = new IipErrorInfo(4, 7, errCode605);
    errorTable[errCode606] = new IipErrorInfo(4, 7, errCode606);
    errorTable[errCode607] = new IipErrorInfo(4, 7, errCode607);
    errorTable[errCode608] = new IipErrorInfo(4, 7, errCode608);
    errorTable[errCode609] = new IipErrorInfo(4, 7, errCode609);

    // Errors base 900

    errorTable[errCode900] = new IipErrorInfo(3, 3, errCode900);
    // The base-900 entries vary the most. Codes 900 through 912 mix first arguments of 2 and 3
    // with second arguments from 1 to 4; for example, 904 is (2, 4) and 907 is (3, 1).
    errorTable[errCode901] = new IipErrorInfo(3, 2, errCode901);
    errorTable[errCode902] = new IipErrorInfo(2, 1, errCode902);
    errorTable[errCode904] = new IipErrorInfo(2, 4, errCode904);
    errorTable[errCode907] = new IipErrorInfo(3, 1, errCode907);
    errorTable[errCode908] = new IipErrorInfo(3, 1, errCode908);
    errorTable[errCode909] = new IipErrorInfo(3, 3, errCode909);
    errorTable[errCode910] = new IipErrorInfo(3, 1, errCode910);
    errorTable[errCode911] = new IipErrorInfo(2, 3, errCode911);
    errorTable[errCode912] = new IipErrorInfo(2, 3, errCode912);
    // From 913 onward the group returns to (4, 7), except errCode914, which takes (4, 3).
    errorTable[errCode913] = new IipErrorInfo(4, 7, errCode913);
    errorTable[errCode914] = new IipErrorInfo(4, 3, errCode914);
    errorTable[errCode915] = new IipErrorInfo(4, 7, errCode915);
    errorTable[errCode916] = new IipErrorInfo(4, 7, errCode916);
    errorTable[errCode917] = new IipErrorInfo(4, 7, errCode917);

    // Errors base 1100

    errorTable[errCode1100] = new IipErrorInfo(4, 2, errCode1100);
    // Both base-1100 entries use (4, 2), a pair that appears in no other group.
    errorTable[errCode1102] = new IipErrorInfo(4, 2, errCode1102);

    // Errors base 1200

    errorTable[errCode1200] = new IipErrorInfo(2, 1, errCode1200);
    // Every base-1200 entry written here, 1200 through 1235, uses the same pair (2, 1).
    errorTable[errCode1201] = new IipErrorInfo(2, 1, errCode1201);
    errorTable[errCode1202] = new IipErrorInfo(2, 1, errCode1202);
    errorTable[errCode1203] = new IipErrorInfo(2, 1, errCode1203);
    errorTable[errCode1204] = new IipErrorInfo(2, 1, errCode1204);
    errorTable[errCode1205] = new IipErrorInfo(2, 1, errCode1205);
    errorTable[errCode1206] = new IipErrorInfo(2, 1, errCode1206);
    errorTable[errCode1207] = new IipErrorInfo(2, 1, errCode1207);
    errorTable[errCode1208] = new IipErrorInfo(2, 1, errCode1208);
    errorTable[errCode1209] = new IipErrorInfo(2, 1, errCode1209);
    errorTable[errCode1210] = new IipErrorInfo(2, 1, errCode1210);
    errorTable[errCode1211] = new IipErrorInfo(2, 1, errCode1211);
    errorTable[errCode1212] = new IipErrorInfo(2, 1, errCode1212);
    errorTable[errCode1213] = new IipErrorInfo(2, 1, errCode1213);
    errorTable[errCode1214] = new IipErrorInfo(2, 1, errCode1214);
    errorTable[errCode1215] = new IipErrorInfo(2, 1, errCode1215);
    errorTable[errCode1216] = new IipErrorInfo(2, 1, errCode1216);
    errorTable[errCode1217] = new IipErrorInfo(2, 1, errCode1217);
    errorTable[errCode1218] = new IipErrorInfo(2, 1, errCode1218);
    errorTable[errCode1219] = new IipErrorInfo(2, 1, errCode1219);
    errorTable[errCode1220] = new IipErrorInfo(2, 1, errCode1220);
    errorTable[errCode1221] = new IipErrorInfo(2, 1, errCode1221);
    errorTable[errCode1222] = new IipErrorInfo(2, 1, errCode1222);
    errorTable[errCode1223] = new IipErrorInfo(2, 1, errCode1223);
    errorTable[errCode1224] = new IipErrorInfo(2, 1, errCode1224);
    errorTable[errCode1225] = new IipErrorInfo(2, 1, errCode1225);
    errorTable[errCode1226] = new IipErrorInfo(2, 1, errCode1226);
    errorTable[errCode1227] = new IipErrorInfo(2, 1, errCode1227);
    errorTable[errCode1228] = new IipErrorInfo(2, 1, errCode1228);
    errorTable[errCode1229] = new IipErrorInfo(2, 1, errCode1229);
    errorTable[errCode1230] = new IipErrorInfo(2, 1, errCode1230);
    errorTable[errCode1231] = new IipErrorInfo(2, 1, errCode1231);
    errorTable[errCode1232] = new IipErrorInfo(2, 1, errCode1232);
    errorTable[errCode1233] = new IipErrorInfo(2, 1, errCode1233);
    errorTable[errCode1234] = new IipErrorInfo(2, 1, errCode1234);
    errorTable[errCode1235] = new IipErrorInfo(2, 1, errCode1235);

  }


  /**
   * A shared text constant holding "none". Nothing in errorTable depends on it, so changing it
   * alters no table entry.
   */
  public static final String noneText = "none";


  /**
   * ErrorCodes constructor.
   * Use default constructor.
   */

  public ErrorCodes() {

  } // ErrorCodes


} // ErrorCodes class
