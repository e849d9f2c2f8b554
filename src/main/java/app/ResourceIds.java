/*
 * Publishes integer identifiers as public static constants that other code reads by name. The
 * first block sets each field from an int literal. The second block copies each value from the
 * same-named field of the generated Android R.id class, so those follow whatever ids the resource
 * build assigns. No field is computed or changed after assignment, and the class has no methods,
 * so reading a field is the only way to use it.
 */
package app;

/**
 * The class holds only static fields, so an instance would carry no state and callers reach every
 * value through the class name; final prevents subclassing.
 */
public final class ResourceIds {

    /**
     * Each field in this block is a static final int set from an int literal, which makes it a
     * compile-time constant under the Java language rules: javac copies the value into every class
     * that reads it. Editing a literal here therefore reaches callers only after they are
     * recompiled too. Because these are constant expressions, they can also serve as switch case
     * labels.
     */
    public static final int resId7F080098 = 2131230872;
    /**
     * Declaration order carries no meaning and the values are not sorted. For example,
     * resId7F080098 above holds 2131230872, while the smallest value in the block, 2131230734,
     * appears much later at resId7F08000E. Lookups go by field name only, so entries can be
     * reordered or inserted anywhere without changing any value.
     */
    public static final int resId7F08018F = 2131231119;
    public static final int resId7F080227 = 2131231271;
    public static final int resId7F0802CD = 2131231437;
    public static final int resId7F08032A = 2131231530;
    public static final int resId7F080374 = 2131231604;
    public static final int resId7F080420 = 2131231776;
    public static final int resId7F080481 = 2131231873;
    public static final int resId7F080099 = 2131230873;
    public static final int resId7F080197 = 2131231127;
    public static final int resId7F080228 = 2131231272;
    public static final int resId7F0802CE = 2131231438;
    public static final int resId7F08032B = 2131231531;
    public static final int resId7F080375 = 2131231605;
    public static final int resId7F080421 = 2131231777;
    public static final int resId7F080482 = 2131231874;
    public static final int resId7F08009A = 2131230874;
    public static final int resId7F080198 = 2131231128;
    public static final int resId7F080229 = 2131231273;
    public static final int resId7F0802D1 = 2131231441;
    public static final int resId7F08032C = 2131231532;
    public static final int resId7F080376 = 2131231606;
    public static final int resId7F080423 = 2131231779;
    public static final int resId7F080483 = 2131231875;
    public static final int resId7F08009B = 2131230875;
    public static final int resId7F08019B = 2131231131;
    public static final int resId7F08022A = 2131231274;
    public static final int resId7F0802D2 = 2131231442;
    public static final int resId7F08032F = 2131231535;
    public static final int resId7F080377 = 2131231607;
    public static final int resId7F080424 = 2131231780;
    /**
     * This is the largest value in the block, 2131231876. It is 16251771 below Integer.MAX_VALUE
     * (2147483647), and the smallest, 2131230734, is also positive, so every literal here is a
     * positive int.
     */
    public static final int resId7F080484 = 2131231876;
    public static final int resId7F08009C = 2131230876;
    public static final int resId7F08019C = 2131231132;
    public static final int resId7F08022B = 2131231275;
    public static final int resId7F0802D3 = 2131231443;
    public static final int resId7F080330 = 2131231536;
    public static final int resId7F08037D = 2131231613;
    public static final int resId7F080425 = 2131231781;
    public static final int resId7F08009D = 2131230877;
    public static final int resId7F08019D = 2131231133;
    public static final int resId7F08022C = 2131231276;
    public static final int resId7F0802D4 = 2131231444;
    public static final int resId7F080333 = 2131231539;
    public static final int resId7F08037F = 2131231615;
    public static final int resId7F080426 = 2131231782;
    public static final int resId7F0800A1 = 2131230881;
    public static final int resId7F0801A2 = 2131231138;
    public static final int resId7F08022E = 2131231278;
    public static final int resId7F0802D5 = 2131231445;
    public static final int resId7F080334 = 2131231540;
    public static final int resId7F080380 = 2131231616;
    public static final int resId7F080427 = 2131231783;
    public static final int resId7F08011B = 2131231003;
    public static final int resId7F0801A8 = 2131231144;
    public static final int resId7F08022F = 2131231279;
    public static final int resId7F0802D6 = 2131231446;
    public static final int resId7F080335 = 2131231541;
    public static final int resId7F080381 = 2131231617;
    public static final int resId7F080428 = 2131231784;
    public static final int resId7F08011C = 2131231004;
    public static final int resId7F0801B1 = 2131231153;
    public static final int resId7F080230 = 2131231280;
    public static final int resId7F0802D8 = 2131231448;
    public static final int resId7F080336 = 2131231542;
    public static final int resId7F08038C = 2131231628;
    public static final int resId7F080429 = 2131231785;
    public static final int resId7F08011D = 2131231005;
    public static final int resId7F0801B3 = 2131231155;
    public static final int resId7F080231 = 2131231281;
    public static final int resId7F0802D9 = 2131231449;
    public static final int resId7F080337 = 2131231543;
    public static final int resId7F08038D = 2131231629;
    public static final int resId7F08042A = 2131231786;
    public static final int resId7F08011E = 2131231006;
    public static final int resId7F0801B5 = 2131231157;
    public static final int resId7F080232 = 2131231282;
    public static final int resId7F0802DA = 2131231450;
    public static final int resId7F080338 = 2131231544;
    public static final int resId7F080399 = 2131231641;
    public static final int resId7F08042F = 2131231791;
    public static final int resId7F080122 = 2131231010;
    public static final int resId7F0801B8 = 2131231160;
    public static final int resId7F080234 = 2131231284;
    public static final int resId7F0802DB = 2131231451;
    public static final int resId7F080339 = 2131231545;
    public static final int resId7F08039B = 2131231643;
    public static final int resId7F080430 = 2131231792;
    public static final int resId7F080124 = 2131231012;
    public static final int resId7F0801C1 = 2131231169;
    public static final int resId7F080235 = 2131231285;
    public static final int resId7F0802DC = 2131231452;
    public static final int resId7F08033A = 2131231546;
    public static final int resId7F08039C = 2131231644;
    /**
     * Field names must stay unique within the class, because Java rejects a second field with the
     * same name. A new literal entry needs a name not already used anywhere in this file.
     */
    public static final int resId7F080434 = 2131231796;
    public static final int resId7F080125 = 2131231013;
    public static final int resId7F0801C2 = 2131231170;
    public static final int resId7F080237 = 2131231287;
    public static final int resId7F0802E0 = 2131231456;
    public static final int resId7F08033B = 2131231547;
    public static final int resId7F08039F = 2131231647;
    public static final int resId7F080437 = 2131231799;
    public static final int resId7F080128 = 2131231016;
    public static final int resId7F0801C4 = 2131231172;
    public static final int resId7F080238 = 2131231288;
    public static final int resId7F0802EB = 2131231467;
    public static final int resId7F08033C = 2131231548;
    public static final int resId7F0803A0 = 2131231648;
    public static final int resId7F080439 = 2131231801;
    public static final int resId7F080129 = 2131231017;
    public static final int resId7F0801C5 = 2131231173;
    public static final int resId7F080241 = 2131231297;
    public static final int resId7F0802EC = 2131231468;
    public static final int resId7F08033F = 2131231551;
    public static final int resId7F0803A3 = 2131231651;
    public static final int resId7F08043E = 2131231806;
    public static final int resId7F080135 = 2131231029;
    public static final int resId7F0801C6 = 2131231174;
    public static final int resId7F080242 = 2131231298;
    public static final int resId7F0802ED = 2131231469;
    public static final int resId7F080340 = 2131231552;
    public static final int resId7F0803A4 = 2131231652;
    public static final int resId7F080448 = 2131231816;
    public static final int resId7F080138 = 2131231032;
    public static final int resId7F0801C7 = 2131231175;
    public static final int resId7F080246 = 2131231302;
    public static final int resId7F0802EE = 2131231470;
    public static final int resId7F080344 = 2131231556;
    public static final int resId7F0803A7 = 2131231655;
    public static final int resId7F080449 = 2131231817;
    public static final int resId7F080140 = 2131231040;
    public static final int resId7F0801C9 = 2131231177;
    public static final int resId7F08024D = 2131231309;
    public static final int resId7F0802F2 = 2131231474;
    public static final int resId7F080345 = 2131231557;
    public static final int resId7F0803A8 = 2131231656;
    public static final int resId7F08044A = 2131231818;
    public static final int resId7F080142 = 2131231042;
    public static final int resId7F0801CA = 2131231178;
    public static final int resId7F08024E = 2131231310;
    public static final int resId7F0802F3 = 2131231475;
    public static final int resId7F080349 = 2131231561;
    public static final int resId7F0803A9 = 2131231657;
    public static final int resId7F08044B = 2131231819;
    public static final int resId7F080146 = 2131231046;
    public static final int resId7F0801D1 = 2131231185;
    public static final int resId7F080250 = 2131231312;
    public static final int resId7F0802F4 = 2131231476;
    public static final int resId7F08034A = 2131231562;
    public static final int resId7F0803AA = 2131231658;
    public static final int resId7F080450 = 2131231824;
    public static final int resId7F080147 = 2131231047;
    public static final int resId7F0801D3 = 2131231187;
    public static final int resId7F080251 = 2131231313;
    public static final int resId7F0802F5 = 2131231477;
    public static final int resId7F08034B = 2131231563;
    public static final int resId7F0803AB = 2131231659;
    public static final int resId7F080453 = 2131231827;
    public static final int resId7F080148 = 2131231048;
    public static final int resId7F0801D6 = 2131231190;
    public static final int resId7F080254 = 2131231316;
    public static final int resId7F0802F6 = 2131231478;
    public static final int resId7F08034C = 2131231564;
    public static final int resId7F0803B4 = 2131231668;
    public static final int resId7F080455 = 2131231829;
    public static final int resId7F080149 = 2131231049;
    public static final int resId7F0801D7 = 2131231191;
    public static final int resId7F080256 = 2131231318;
    public static final int resId7F0802F7 = 2131231479;
    public static final int resId7F08034D = 2131231565;
    public static final int resId7F0803B8 = 2131231672;
    public static final int resId7F080456 = 2131231830;
    public static final int resId7F08014A = 2131231050;
    public static final int resId7F0801D8 = 2131231192;
    public static final int resId7F080257 = 2131231319;
    public static final int resId7F0802F8 = 2131231480;
    public static final int resId7F08034E = 2131231566;
    public static final int resId7F0803B9 = 2131231673;
    public static final int resId7F080457 = 2131231831;
    public static final int resId7F08014B = 2131231051;
    public static final int resId7F0801D9 = 2131231193;
    public static final int resId7F080258 = 2131231320;
    public static final int resId7F0802F9 = 2131231481;
    public static final int resId7F08034F = 2131231567;
    public static final int resId7F0803BA = 2131231674;
    public static final int resId7F080459 = 2131231833;
    /**
     * Holds the smallest literal in the block. The largest is resId7F080484 at 2131231876, so all
     * literals fall within a span of 1142: 2131231876 minus 2131230734 equals 1142.
     */
    public static final int resId7F08000E = 2131230734;
    public static final int resId7F08014C = 2131231052;
    public static final int resId7F0801DA = 2131231194;
    public static final int resId7F080259 = 2131231321;
    public static final int resId7F0802FA = 2131231482;
    public static final int resId7F080350 = 2131231568;
    public static final int resId7F0803BB = 2131231675;
    public static final int resId7F08045A = 2131231834;
    public static final int resId7F080010 = 2131230736;
    public static final int resId7F080156 = 2131231062;
    public static final int resId7F0801DB = 2131231195;
    public static final int resId7F08025A = 2131231322;
    public static final int resId7F0802FE = 2131231486;
    public static final int resId7F080351 = 2131231569;
    public static final int resId7F0803BC = 2131231676;
    public static final int resId7F08045B = 2131231835;
    public static final int resId7F080011 = 2131230737;
    public static final int resId7F080157 = 2131231063;
    public static final int resId7F0801DC = 2131231196;
    public static final int resId7F08025B = 2131231323;
    public static final int resId7F0802FF = 2131231487;
    public static final int resId7F080352 = 2131231570;
    public static final int resId7F0803BD = 2131231677;
    public static final int resId7F08045C = 2131231836;
    public static final int resId7F080012 = 2131230738;
    public static final int resId7F080158 = 2131231064;
    public static final int resId7F0801DD = 2131231197;
    public static final int resId7F080260 = 2131231328;
    public static final int resId7F080301 = 2131231489;
    public static final int resId7F080354 = 2131231572;
    public static final int resId7F0803BE = 2131231678;
    public static final int resId7F08045F = 2131231839;
    public static final int resId7F080013 = 2131230739;
    public static final int resId7F080159 = 2131231065;
    public static final int resId7F0801DE = 2131231198;
    public static final int resId7F080261 = 2131231329;
    public static final int resId7F080302 = 2131231490;
    public static final int resId7F080355 = 2131231573;
    public static final int resId7F0803C3 = 2131231683;
    public static final int resId7F080460 = 2131231840;
    public static final int resId7F080039 = 2131230777;
    public static final int resId7F08015B = 2131231067;
    public static final int resId7F0801DF = 2131231199;
    public static final int resId7F08027A = 2131231354;
    public static final int resId7F080303 = 2131231491;
    public static final int resId7F080356 = 2131231574;
    public static final int resId7F0803C5 = 2131231685;
    public static final int resId7F080461 = 2131231841;
    public static final int resId7F08003A = 2131230778;
    public static final int resId7F080165 = 2131231077;
    public static final int resId7F0801E0 = 2131231200;
    public static final int resId7F08027B = 2131231355;
    public static final int resId7F08030D = 2131231501;
    public static final int resId7F080357 = 2131231575;
    public static final int resId7F0803CB = 2131231691;
    public static final int resId7F080462 = 2131231842;
    public static final int resId7F08003B = 2131230779;
    public static final int resId7F080166 = 2131231078;
    public static final int resId7F0801E1 = 2131231201;
    public static final int resId7F080280 = 2131231360;
    public static final int resId7F08030E = 2131231502;
    public static final int resId7F080358 = 2131231576;
    public static final int resId7F0803CE = 2131231694;
    public static final int resId7F080463 = 2131231843;
    public static final int resId7F080057 = 2131230807;
    public static final int resId7F080167 = 2131231079;
    public static final int resId7F0801E2 = 2131231202;
    public static final int resId7F080283 = 2131231363;
    public static final int resId7F08030F = 2131231503;
    public static final int resId7F080359 = 2131231577;
    public static final int resId7F0803D1 = 2131231697;
    public static final int resId7F080464 = 2131231844;
    public static final int resId7F080058 = 2131230808;
    public static final int resId7F080168 = 2131231080;
    public static final int resId7F0801E4 = 2131231204;
    public static final int resId7F080284 = 2131231364;
    public static final int resId7F080310 = 2131231504;
    public static final int resId7F08035B = 2131231579;
    public static final int resId7F0803DC = 2131231708;
    public static final int resId7F080465 = 2131231845;
    public static final int resId7F080059 = 2131230809;
    public static final int resId7F080169 = 2131231081;
    public static final int resId7F0801E5 = 2131231205;
    public static final int resId7F080285 = 2131231365;
    public static final int resId7F080311 = 2131231505;
    public static final int resId7F08035C = 2131231580;
    public static final int resId7F0803E6 = 2131231718;
    public static final int resId7F080466 = 2131231846;
    public static final int resId7F08005B = 2131230811;
    public static final int resId7F08016D = 2131231085;
    public static final int resId7F0801EB = 2131231211;
    public static final int resId7F0802A6 = 2131231398;
    public static final int resId7F080312 = 2131231506;
    public static final int resId7F08035D = 2131231581;
    public static final int resId7F0803E7 = 2131231719;
    public static final int resId7F080467 = 2131231847;
    public static final int resId7F08005C = 2131230812;
    public static final int resId7F08016E = 2131231086;
    public static final int resId7F0801ED = 2131231213;
    public static final int resId7F0802AA = 2131231402;
    public static final int resId7F080315 = 2131231509;
    public static final int resId7F08035F = 2131231583;
    public static final int resId7F0803E9 = 2131231721;
    public static final int resId7F080468 = 2131231848;
    public static final int resId7F080060 = 2131230816;
    public static final int resId7F08016F = 2131231087;
    public static final int resId7F0801F5 = 2131231221;
    public static final int resId7F0802AB = 2131231403;
    /**
     * Each line in this block is independent. No field here refers to another, and nothing ties
     * this literal block to the R.id-backed fields further down.
     */
    public static final int resId7F080316 = 2131231510;
    public static final int resId7F080360 = 2131231584;
    public static final int resId7F0803EC = 2131231724;
    public static final int resId7F080469 = 2131231849;
    public static final int resId7F080061 = 2131230817;
    public static final int resId7F080173 = 2131231091;
    public static final int resId7F0801F6 = 2131231222;
    public static final int resId7F0802AD = 2131231405;
    public static final int resId7F080317 = 2131231511;
    public static final int resId7F080367 = 2131231591;
    public static final int resId7F0803EE = 2131231726;
    public static final int resId7F08046A = 2131231850;
    public static final int resId7F080062 = 2131230818;
    public static final int resId7F080174 = 2131231092;
    public static final int resId7F0801F7 = 2131231223;
    public static final int resId7F0802AE = 2131231406;
    public static final int resId7F080318 = 2131231512;
    public static final int resId7F080368 = 2131231592;
    public static final int resId7F0803F0 = 2131231728;
    public static final int resId7F08046B = 2131231851;
    public static final int resId7F08006E = 2131230830;
    public static final int resId7F080175 = 2131231093;
    public static final int resId7F0801F8 = 2131231224;
    public static final int resId7F0802AF = 2131231407;
    public static final int resId7F080319 = 2131231513;
    public static final int resId7F080369 = 2131231593;
    public static final int resId7F0803F2 = 2131231730;
    public static final int resId7F08046C = 2131231852;
    public static final int resId7F080077 = 2131230839;
    public static final int resId7F080178 = 2131231096;
    public static final int resId7F0801F9 = 2131231225;
    public static final int resId7F0802B0 = 2131231408;
    public static final int resId7F08031A = 2131231514;
    public static final int resId7F08036A = 2131231594;
    public static final int resId7F080401 = 2131231745;
    public static final int resId7F080476 = 2131231862;
    public static final int resId7F08007B = 2131230843;
    public static final int resId7F08017B = 2131231099;
    public static final int resId7F0801FA = 2131231226;
    public static final int resId7F0802BC = 2131231420;
    public static final int resId7F08031C = 2131231516;
    public static final int resId7F08036B = 2131231595;
    public static final int resId7F080402 = 2131231746;
    public static final int resId7F080477 = 2131231863;
    public static final int resId7F080081 = 2131230849;
    public static final int resId7F08017C = 2131231100;
    public static final int resId7F080211 = 2131231249;
    public static final int resId7F0802BD = 2131231421;
    public static final int resId7F08031D = 2131231517;
    public static final int resId7F08036C = 2131231596;
    public static final int resId7F080403 = 2131231747;
    public static final int resId7F08047A = 2131231866;
    public static final int resId7F080082 = 2131230850;
    public static final int resId7F080180 = 2131231104;
    public static final int resId7F080213 = 2131231251;
    public static final int resId7F0802BE = 2131231422;
    public static final int resId7F08031E = 2131231518;
    public static final int resId7F08036D = 2131231597;
    public static final int resId7F080404 = 2131231748;
    public static final int resId7F08047B = 2131231867;
    public static final int resId7F080090 = 2131230864;
    public static final int resId7F080181 = 2131231105;
    public static final int resId7F080215 = 2131231253;
    public static final int resId7F0802BF = 2131231423;
    public static final int resId7F08031F = 2131231519;
    public static final int resId7F08036E = 2131231598;
    public static final int resId7F080405 = 2131231749;
    public static final int resId7F08047C = 2131231868;
    public static final int resId7F080091 = 2131230865;
    public static final int resId7F080183 = 2131231107;
    public static final int resId7F080216 = 2131231254;
    public static final int resId7F0802C0 = 2131231424;
    public static final int resId7F080323 = 2131231523;
    public static final int resId7F08036F = 2131231599;
    public static final int resId7F080406 = 2131231750;
    public static final int resId7F08047D = 2131231869;
    public static final int resId7F080092 = 2131230866;
    public static final int resId7F080184 = 2131231108;
    public static final int resId7F080217 = 2131231255;
    public static final int resId7F0802CA = 2131231434;
    public static final int resId7F080325 = 2131231525;
    public static final int resId7F080371 = 2131231601;
    public static final int resId7F080407 = 2131231751;
    public static final int resId7F08047E = 2131231870;
    public static final int resId7F080094 = 2131230868;
    public static final int resId7F080185 = 2131231109;
    public static final int resId7F080218 = 2131231256;
    public static final int resId7F0802CB = 2131231435;
    public static final int resId7F080327 = 2131231527;
    public static final int resId7F080372 = 2131231602;
    public static final int resId7F080408 = 2131231752;
    public static final int resId7F08047F = 2131231871;
    public static final int resId7F080095 = 2131230869;
    public static final int resId7F08018E = 2131231118;
    public static final int resId7F08021A = 2131231258;
    public static final int resId7F0802CC = 2131231436;
    public static final int resId7F080329 = 2131231529;
    public static final int resId7F080373 = 2131231603;
    public static final int resId7F080409 = 2131231753;
    /**
     * Last entry of the literal block. Everything after this line takes its value from R.id
     * instead of a literal.
     */
    public static final int resId7F080480 = 2131231872;

    // View ids by name (dialogs, welcome and external-auth screens).
    public static final int bottomDisclaimerIcon = io.dortatia.connect.freyung.R.id.bottomDisclaimerIcon;
    /**
     * Each name in this block matches the R.id field it reads, checked one by one, so a search for
     * either name finds the same id. Keep the two names the same when adding an entry. If an id is
     * removed or renamed in the resources, this reference stops compiling, so the mismatch shows
     * up at build time rather than at run time.
     */
    public static final int bottomDisclaimerTitle = io.dortatia.connect.freyung.R.id.bottomDisclaimerTitle;
    public static final int bottomDisclaimerSubtitle = io.dortatia.connect.freyung.R.id.bottomDisclaimerSubtitle;
    public static final int bottomDisclaimerPositiveButton = io.dortatia.connect.freyung.R.id.bottomDisclaimerPositiveButton;
    public static final int bottomDisclaimerNegativeButton = io.dortatia.connect.freyung.R.id.bottomDisclaimerNegativeButton;
    public static final int bottomDisclaimerTouchOutside = io.dortatia.connect.freyung.R.id.bottomDisclaimerTouchOutside;
    /**
     * The sliding dialog entries start here. They follow the same pattern: one field per R.id
     * name, with no value worked out in this class.
     */
    public static final int slidingDialogContainer = io.dortatia.connect.freyung.R.id.slidingDialogContainer;
    public static final int slidingDialogIcon = io.dortatia.connect.freyung.R.id.slidingDialogIcon;
    public static final int slidingDialogTitle = io.dortatia.connect.freyung.R.id.slidingDialogTitle;
    public static final int slidingDialogMessage = io.dortatia.connect.freyung.R.id.slidingDialogMessage;
    public static final int slidingDialogPrimaryButton = io.dortatia.connect.freyung.R.id.slidingDialogPrimaryButton;
    public static final int slidingDialogSecondaryButton = io.dortatia.connect.freyung.R.id.slidingDialogSecondaryButton;
    /**
     * R.id gives one value per name across the whole resource set. An id alone, such as this
     * generic one, therefore does not identify which layout holds the view; a lookup also needs
     * the correct root view.
     */
    public static final int closeIcon = io.dortatia.connect.freyung.R.id.closeIcon;
    /**
     * These four fields, like all the R.id-backed ones, are assigned directly from R.id, with no
     * mapping or fallback. Any value R.id holds is passed through unchanged.
     */
    public static final int activeRideCardHeaderTitle = io.dortatia.connect.freyung.R.id.activeRideCardHeaderTitle;
    public static final int activeRideCardHeaderIcon = io.dortatia.connect.freyung.R.id.activeRideCardHeaderIcon;
    public static final int activeRideCardPickup = io.dortatia.connect.freyung.R.id.activeRideCardPickup;
    public static final int activeRideCardDropoff = io.dortatia.connect.freyung.R.id.activeRideCardDropoff;
    /**
     * A short generic name like this one shares its id with every layout element using the same
     * name. Searching the code for this constant can therefore turn up uses from unrelated
     * screens.
     */
    public static final int phoneNumber = io.dortatia.connect.freyung.R.id.phoneNumber;
    public static final int segmentNameTextView = io.dortatia.connect.freyung.R.id.segmentNameTextView;
    public static final int dotLayout = io.dortatia.connect.freyung.R.id.dotLayout;
    public static final int slidingDialogTouchOutside = io.dortatia.connect.freyung.R.id.slidingDialogTouchOutside;
    /**
     * From here to the end of this group, the fields match R.id names used on the welcome, terms
     * and external-auth screens, as the existing group comment says. Grouping is for reading only
     * and has no effect on values.
     */
    public static final int accountOptionsGroup = io.dortatia.connect.freyung.R.id.accountOptionsGroup;
    public static final int addYourCodeFormLayout = io.dortatia.connect.freyung.R.id.addYourCodeFormLayout;
    public static final int checkboxAcceptPrivacy = io.dortatia.connect.freyung.R.id.checkboxAcceptPrivacy;
    public static final int checkboxAcceptTos = io.dortatia.connect.freyung.R.id.checkboxAcceptTos;
    public static final int disclaimerText = io.dortatia.connect.freyung.R.id.disclaimerText;
    /**
     * The three externalAuth fields and externalAuthWelcomeForm below are independent constants.
     * Nothing in this class ties them together beyond the shared name prefix.
     */
    public static final int externalAuthActionButton = io.dortatia.connect.freyung.R.id.externalAuthActionButton;
    public static final int externalAuthBackButton = io.dortatia.connect.freyung.R.id.externalAuthBackButton;
    public static final int externalAuthTitle = io.dortatia.connect.freyung.R.id.externalAuthTitle;
    public static final int externalAuthWelcomeForm = io.dortatia.connect.freyung.R.id.externalAuthWelcomeForm;
    public static final int guestContinueText = io.dortatia.connect.freyung.R.id.guestContinueText;
    public static final int helperText = io.dortatia.connect.freyung.R.id.helperText;
    /**
     * Like every R.id-backed field, this keeps the resource id type an int. Code that passes it on
     * needs no conversion.
     */
    public static final int invitationCodeField = io.dortatia.connect.freyung.R.id.invitationCodeField;
    public static final int loginButton = io.dortatia.connect.freyung.R.id.loginButton;
    public static final int privacyLinkTextView = io.dortatia.connect.freyung.R.id.privacyLinkTextView;
    public static final int providerButtonContainer = io.dortatia.connect.freyung.R.id.providerButtonContainer;
    public static final int providerSeparatorGroup = io.dortatia.connect.freyung.R.id.providerSeparatorGroup;
    public static final int registerButton = io.dortatia.connect.freyung.R.id.registerButton;
    /**
     * Each terms-related field reads its own R.id entry. Adding a new view to this group needs
     * both the resource id and a matching line here.
     */
    public static final int termsAndConditionsFormLayout = io.dortatia.connect.freyung.R.id.termsAndConditionsFormLayout;
    public static final int termsFormDescription = io.dortatia.connect.freyung.R.id.termsFormDescription;
    public static final int termsFormTitle = io.dortatia.connect.freyung.R.id.termsFormTitle;
    public static final int termsLinkTextView = io.dortatia.connect.freyung.R.id.termsLinkTextView;

    // View ids by name (payment list screen and its rows).
    public static final int recyclerViewWallet2 = io.dortatia.connect.freyung.R.id.recyclerViewWallet2;
    /**
     * The numeric suffix is part of the R.id name and is kept exactly as it appears there.
     * Changing it here without changing the resource would break the reference.
     */
    public static final int toolbarWallet5 = io.dortatia.connect.freyung.R.id.toolbarWallet5;
    /**
     * Like icon below, this is a generic name that resolves to one shared id across all layouts
     * using it, not one tied to the payment screen alone.
     */
    public static final int logo = io.dortatia.connect.freyung.R.id.logo;
    public static final int paymentItemName = io.dortatia.connect.freyung.R.id.paymentItemName;
    public static final int paymentExtraInformation = io.dortatia.connect.freyung.R.id.paymentExtraInformation;
    /**
     * This field and the others in this block follow the same one-to-one copy from R.id. None of
     * them is derived from another field.
     */
    public static final int checkBoxImageView = io.dortatia.connect.freyung.R.id.checkBoxImageView;
    public static final int icon = io.dortatia.connect.freyung.R.id.icon;
    /**
     * Last field of the class. New R.id-backed entries can be appended after it, and order does
     * not affect any value.
     */
    public static final int paymentTypeName = io.dortatia.connect.freyung.R.id.paymentTypeName;
}
