/*
 * Holds index constants and int arrays of attribute ids, with no methods. Each RES_ constant is a
 * position inside one of the IDS_ arrays, so a read is array[index]. An index means something only
 * for the array it belongs to, and it must lie between 0 and that array's length minus one. The
 * int constants are compile-time constants, so each class that reads one gets the number copied in
 * when it compiles. The arrays are built once, when this class is initialized, and every reader
 * gets that one instance. Every array lists its ids in strictly ascending order, with no id
 * repeated within one array.
 */
package app.resources;

/**
 * Attribute id arrays for styled views, and the indices of single attributes within those arrays.
 */
public final class ResourceIds {
    /**
     * Constants ending in 0 run from RES_A0 to RES_Z0 and rise by one per letter, 5 up to 30. The
     * count goes on through RES_a1 (31) to RES_g1 (37), skips 38, and ends at RES_j1 (41), so an
     * index of 41 needs an array of at least 42 entries. Declarations are sorted by name, not by
     * value, so the value on one line says nothing about the value on the next.
     */
    public static final int RES_A0 = 0x5;
    public static final int RES_A3 = 0x3;
    /**
     * RES_A5 through RES_J5 count 0 to 9 in letter order. Equal values across constants, such as
     * the many zeros in this class, do not collide, because each index is read against its own
     * array. They do collide in a switch: RES_A5 and RES_B4 are both 0, so they cannot label two
     * cases of the same statement.
     */
    public static final int RES_A5 = 0x0;
    public static final int RES_A6 = 0x6;
    /**
     * Constants ending in 7 form a long count. RES_a7 to RES_z7 hold 16 to 41, and RES_A7 to
     * RES_O7 continue with 42 to 56. RES_P7 to RES_W7 resume at 59 and reach 66, so no constant
     * ending in 7 takes 57 or 58. RES_Y7 and RES_Z7 drop back to 0 and 1. An index of 66 fits only
     * an array of at least 67 entries.
     */
    public static final int RES_A7 = 0x2a;
    public static final int RES_B0 = 0x6;
    public static final int RES_B3 = 0x4;
    /**
     * RES_B4 to RES_F4 count 0 to 4. A separate run restarts at RES_H4 = 0 and climbs one per
     * letter to RES_U4 = 13. Runs restart at 0 several times in this class, so a value alone does
     * not show which array it belongs to.
     */
    public static final int RES_B4 = 0x0;
    public static final int RES_B5 = 0x1;
    public static final int RES_B6 = 0x7;
    public static final int RES_B7 = 0x2b;
    public static final int RES_C0 = 0x7;
    /**
     * Constants ending in 2 restart at 0 three times: RES_C2 to RES_F2 give 0 to 3, RES_I2 to
     * RES_N2 give 0 to 5, and RES_P2 to RES_Z2 give 0 to 10. RES_a2 and RES_b2 then jump to 15 and
     * 16, so this suffix never takes 11 to 14.
     */
    public static final int RES_C2 = 0x0;
    public static final int RES_C3 = 0x5;
    public static final int RES_C4 = 0x1;
    public static final int RES_C5 = 0x2;
    public static final int RES_C6 = 0x8;
    /**
     * Written in decimal right after 0x2b (43), which keeps the count unbroken: 44 here, then 45,
     * 46 and on to 56. Whether a literal is written in hex or decimal has no effect on its value
     * or on any comparison.
     */
    public static final int RES_C7 = 44;
    public static final int RES_D0 = 0x8;
    public static final int RES_D2 = 0x1;
    public static final int RES_D3 = 0x6;
    public static final int RES_D4 = 0x2;
    public static final int RES_D5 = 0x3;
    public static final int RES_D6 = 0x9;
    public static final int RES_D7 = 45;
    /**
     * The single-letter constants RES_E to RES_P count 0 to 11 in letter order. The largest, 11,
     * needs an array of at least 12 entries. RES_T and RES_U, and then RES_W to RES_Z, start new
     * counts at 0.
     */
    public static final int RES_E = 0x0;
    public static final int RES_E0 = 0x9;
    public static final int RES_E2 = 0x2;
    public static final int RES_E3 = 0x7;
    public static final int RES_E4 = 0x3;
    public static final int RES_E5 = 0x4;
    public static final int RES_E6 = 10;
    public static final int RES_E7 = 46;
    public static final int RES_F = 0x1;
    public static final int RES_F0 = 10;
    public static final int RES_F2 = 0x3;
    public static final int RES_F3 = 0x8;
    public static final int RES_F4 = 0x4;
    public static final int RES_F5 = 0x5;
    /**
     * The uppercase constants ending in 6 skip values: RES_E6 is 10, RES_F6 is 12 and RES_G6 is
     * 14. So no constant from RES_A6 (6) to RES_G6 takes 11 or 13.
     */
    public static final int RES_F6 = 12;
    public static final int RES_F7 = 47;
    public static final int RES_G = 0x2;
    public static final int RES_G0 = 11;
    public static final int RES_G3 = 9;
    public static final int RES_G5 = 0x6;
    public static final int RES_G6 = 14;
    public static final int RES_G7 = 48;
    public static final int RES_H = 0x3;
    public static final int RES_H0 = 12;
    public static final int RES_H4 = 0x0;
    public static final int RES_H5 = 0x7;
    public static final int RES_H7 = 49;
    public static final int RES_I = 0x4;
    public static final int RES_I0 = 13;
    public static final int RES_I2 = 0x0;
    /**
     * Among constants ending in 3, RES_I3 to RES_P3 give 0 to 7. RES_Q3 and RES_R3 then jump to 11
     * and 12, skipping 8 to 10. RES_T3 to RES_X3 restart at 0 and reach 4.
     */
    public static final int RES_I3 = 0x0;
    public static final int RES_I4 = 0x1;
    public static final int RES_I5 = 0x8;
    public static final int RES_I6 = 0x0;
    public static final int RES_I7 = 50;
    public static final int RES_J = 0x5;
    public static final int RES_J0 = 14;
    public static final int RES_J2 = 0x1;
    public static final int RES_J3 = 0x1;
    public static final int RES_J4 = 0x2;
    public static final int RES_J5 = 0x9;
    public static final int RES_J7 = 51;
    public static final int RES_K = 0x6;
    public static final int RES_K0 = 15;
    /**
     * RES_K1 and RES_L1 hold 0 and 1. RES_N1 starts again at 0, and the count runs one per letter
     * to RES_Z1 = 12.
     */
    public static final int RES_K1 = 0x0;
    public static final int RES_K2 = 0x2;
    public static final int RES_K3 = 0x2;
    public static final int RES_K4 = 0x3;
    /**
     * RES_I6 and RES_K6 both hold 0. From RES_L6 = 1 the count climbs one per letter to RES_Z6 =
     * 15.
     */
    public static final int RES_K6 = 0x0;
    public static final int RES_K7 = 52;
    public static final int RES_L = 0x7;
    public static final int RES_L0 = 16;
    public static final int RES_L1 = 0x1;
    public static final int RES_L2 = 0x3;
    public static final int RES_L3 = 0x3;
    public static final int RES_L4 = 0x4;
    public static final int RES_L6 = 0x1;
    public static final int RES_L7 = 53;
    public static final int RES_M = 0x8;
    public static final int RES_M0 = 17;
    public static final int RES_M2 = 0x4;
    public static final int RES_M3 = 0x4;
    public static final int RES_M4 = 0x5;
    public static final int RES_M6 = 0x2;
    public static final int RES_M7 = 54;
    public static final int RES_N = 0x9;
    public static final int RES_N0 = 18;
    public static final int RES_N1 = 0x0;
    public static final int RES_N2 = 0x5;
    public static final int RES_N3 = 0x5;
    public static final int RES_N4 = 0x6;
    public static final int RES_N6 = 0x3;
    public static final int RES_N7 = 55;
    public static final int RES_O = 10;
    public static final int RES_O0 = 19;
    public static final int RES_O1 = 0x1;
    public static final int RES_O3 = 0x6;
    public static final int RES_O4 = 7;
    public static final int RES_O6 = 0x4;
    public static final int RES_O7 = 56;
    public static final int RES_P = 11;
    public static final int RES_P0 = 20;
    public static final int RES_P1 = 0x2;
    public static final int RES_P2 = 0x0;
    public static final int RES_P3 = 0x7;
    public static final int RES_P4 = 8;
    public static final int RES_P6 = 0x5;
    public static final int RES_P7 = 59;
    public static final int RES_Q0 = 21;
    public static final int RES_Q1 = 0x3;
    public static final int RES_Q2 = 0x1;
    public static final int RES_Q3 = 11;
    public static final int RES_Q4 = 9;
    public static final int RES_Q6 = 0x6;
    public static final int RES_Q7 = 60;
    public static final int RES_R0 = 22;
    public static final int RES_R1 = 0x4;
    public static final int RES_R2 = 0x2;
    public static final int RES_R3 = 12;
    public static final int RES_R4 = 10;
    public static final int RES_R6 = 0x7;
    public static final int RES_R7 = 61;
    public static final int RES_S0 = 23;
    public static final int RES_S1 = 0x5;
    public static final int RES_S2 = 0x3;
    public static final int RES_S4 = 11;
    public static final int RES_S6 = 0x8;
    public static final int RES_S7 = 62;
    public static final int RES_T = 0x0;
    public static final int RES_T0 = 24;
    public static final int RES_T1 = 0x6;
    public static final int RES_T2 = 0x4;
    public static final int RES_T3 = 0x0;
    public static final int RES_T4 = 12;
    /**
     * RES_T5 to RES_Z5 count 0 to 6, the same values that RES_A5 to RES_G5 hold.
     */
    public static final int RES_T5 = 0x0;
    public static final int RES_T6 = 9;
    public static final int RES_T7 = 63;
    public static final int RES_U = 0x1;
    public static final int RES_U0 = 25;
    public static final int RES_U1 = 0x7;
    public static final int RES_U2 = 0x5;
    public static final int RES_U3 = 0x1;
    public static final int RES_U4 = 13;
    public static final int RES_U5 = 0x1;
    public static final int RES_U6 = 10;
    public static final int RES_U7 = 64;
    public static final int RES_V0 = 26;
    public static final int RES_V1 = 0x8;
    public static final int RES_V2 = 0x6;
    public static final int RES_V3 = 0x2;
    public static final int RES_V5 = 0x2;
    public static final int RES_V6 = 11;
    public static final int RES_V7 = 65;
    public static final int RES_W = 0x0;
    public static final int RES_W0 = 27;
    public static final int RES_W1 = 0x9;
    public static final int RES_W2 = 0x7;
    public static final int RES_W3 = 0x3;
    public static final int RES_W5 = 0x3;
    public static final int RES_W6 = 12;
    public static final int RES_W7 = 66;
    public static final int RES_X = 0x1;
    public static final int RES_X0 = 28;
    public static final int RES_X1 = 10;
    public static final int RES_X2 = 0x8;
    public static final int RES_X3 = 0x4;
    public static final int RES_X5 = 0x4;
    public static final int RES_X6 = 13;
    /**
     * Written as decimal 2 among hex neighbours, it is exactly 0x2 and follows RES_W = 0 and RES_X
     * = 1.
     */
    public static final int RES_Y = 2;
    public static final int RES_Y0 = 29;
    public static final int RES_Y1 = 11;
    public static final int RES_Y2 = 0x9;
    public static final int RES_Y5 = 0x5;
    public static final int RES_Y6 = 14;
    public static final int RES_Y7 = 0x0;
    public static final int RES_Z = 0x3;
    public static final int RES_Z0 = 30;
    public static final int RES_Z1 = 12;
    public static final int RES_Z2 = 10;
    public static final int RES_Z5 = 0x6;
    public static final int RES_Z6 = 15;
    public static final int RES_Z7 = 0x1;
    /**
     * Lowercase constants ending in 0 run from RES_a0 = 4 to RES_q0 = 20, one per letter. So
     * RES_a0 and RES_z0 share the value 4.
     */
    public static final int RES_a0 = 0x4;
    public static final int RES_a1 = 31;
    public static final int RES_a2 = 15;
    /**
     * RES_a3 to RES_f3 count 11 to 16. RES_g3 then jumps to 19, skipping 17 and 18, and RES_h3 and
     * RES_i3 take 20 and 21.
     */
    public static final int RES_a3 = 11;
    /**
     * Lowercase constants ending in 6 run from RES_a6 = 7 to RES_s6 = 25, one per letter. RES_u6
     * to RES_z6 restart at 0 and end at 5.
     */
    public static final int RES_a6 = 0x7;
    public static final int RES_a7 = 16;
    public static final int RES_a8 = 0x2;
    public static final int RES_b0 = 0x5;
    public static final int RES_b1 = 32;
    public static final int RES_b2 = 16;
    public static final int RES_b3 = 12;
    public static final int RES_b4 = 0x0;
    public static final int RES_b6 = 0x8;
    public static final int RES_b7 = 17;
    public static final int RES_c0 = 0x6;
    public static final int RES_c1 = 33;
    public static final int RES_c3 = 13;
    public static final int RES_c4 = 0x1;
    public static final int RES_c6 = 0x9;
    public static final int RES_c7 = 18;
    public static final int RES_d0 = 0x7;
    /**
     * 0x22 is 34 and RES_f1's 0x24 is 36. These hex literals therefore fall in order between
     * RES_c1 = 33, RES_e1 = 35 and RES_g1 = 37.
     */
    public static final int RES_d1 = 0x22;
    public static final int RES_d2 = 0x0;
    public static final int RES_d3 = 14;
    public static final int RES_d5 = 0x0;
    public static final int RES_d6 = 10;
    public static final int RES_d7 = 19;
    public static final int RES_e0 = 8;
    public static final int RES_e1 = 35;
    public static final int RES_e3 = 15;
    public static final int RES_e4 = 0x0;
    public static final int RES_e6 = 11;
    public static final int RES_e7 = 20;
    public static final int RES_f0 = 9;
    public static final int RES_f1 = 0x24;
    public static final int RES_f3 = 16;
    public static final int RES_f4 = 0x1;
    public static final int RES_f6 = 12;
    public static final int RES_f7 = 21;
    public static final int RES_g0 = 10;
    public static final int RES_g1 = 37;
    public static final int RES_g3 = 19;
    public static final int RES_g6 = 13;
    public static final int RES_g7 = 22;
    public static final int RES_h0 = 11;
    public static final int RES_h1 = 39;
    public static final int RES_h3 = 20;
    public static final int RES_h6 = 14;
    public static final int RES_h7 = 23;
    public static final int RES_i0 = 12;
    public static final int RES_i1 = 40;
    public static final int RES_i2 = 0x0;
    public static final int RES_i3 = 21;
    public static final int RES_i4 = 0x0;
    public static final int RES_i6 = 15;
    public static final int RES_i7 = 24;
    public static final int RES_j0 = 13;
    public static final int RES_j1 = 41;
    public static final int RES_j2 = 0x1;
    public static final int RES_j4 = 0x1;
    public static final int RES_j5 = 0x0;
    public static final int RES_j6 = 16;
    public static final int RES_j7 = 25;
    public static final int RES_k0 = 14;
    public static final int RES_k2 = 0x2;
    public static final int RES_k3 = 0x0;
    public static final int RES_k4 = 0x2;
    public static final int RES_k6 = 17;
    public static final int RES_k7 = 26;
    /**
     * RES_l to RES_s count 0 to 7 in letter order. RES_v to RES_x start again at 0 and end at 2.
     */
    public static final int RES_l = 0x0;
    public static final int RES_l0 = 15;
    public static final int RES_l3 = 0x1;
    public static final int RES_l6 = 18;
    public static final int RES_l7 = 27;
    public static final int RES_m = 0x1;
    public static final int RES_m0 = 16;
    public static final int RES_m3 = 0x2;
    public static final int RES_m4 = 0x0;
    /**
     * RES_m5 to RES_v5 count 0 to 9, one per letter. RES_d5 and RES_j5 also hold 0, each on its
     * own.
     */
    public static final int RES_m5 = 0x0;
    public static final int RES_m6 = 19;
    public static final int RES_m7 = 28;
    public static final int RES_n = 0x2;
    public static final int RES_n0 = 17;
    public static final int RES_n1 = 0x0;
    public static final int RES_n4 = 0x1;
    public static final int RES_n5 = 0x1;
    public static final int RES_n6 = 20;
    public static final int RES_n7 = 29;
    public static final int RES_o = 0x3;
    public static final int RES_o0 = 18;
    public static final int RES_o1 = 0x1;
    public static final int RES_o3 = 0x1;
    public static final int RES_o4 = 0x2;
    public static final int RES_o5 = 0x2;
    public static final int RES_o6 = 21;
    public static final int RES_o7 = 30;
    public static final int RES_p = 0x4;
    public static final int RES_p0 = 19;
    public static final int RES_p3 = 0x2;
    public static final int RES_p5 = 0x3;
    public static final int RES_p6 = 22;
    public static final int RES_p7 = 31;
    public static final int RES_q = 0x5;
    public static final int RES_q0 = 20;
    public static final int RES_q1 = 0x0;
    public static final int RES_q3 = 0x3;
    public static final int RES_q5 = 0x4;
    public static final int RES_q6 = 23;
    public static final int RES_q7 = 32;
    public static final int RES_r = 0x6;
    public static final int RES_r1 = 0x1;
    public static final int RES_r3 = 0x4;
    public static final int RES_r5 = 0x5;
    public static final int RES_r6 = 24;
    public static final int RES_r7 = 33;
    public static final int RES_s = 0x7;
    public static final int RES_s1 = 0x2;
    public static final int RES_s3 = 0x6;
    public static final int RES_s5 = 0x6;
    public static final int RES_s6 = 25;
    public static final int RES_s7 = 34;
    public static final int RES_t3 = 0x7;
    public static final int RES_t5 = 0x7;
    public static final int RES_t7 = 35;
    public static final int RES_u0 = 0x3;
    public static final int RES_u3 = 0x8;
    public static final int RES_u5 = 0x8;
    public static final int RES_u6 = 0x0;
    public static final int RES_u7 = 36;
    public static final int RES_v = 0x0;
    public static final int RES_v1 = 0x0;
    public static final int RES_v3 = 0x9;
    public static final int RES_v5 = 0x9;
    public static final int RES_v6 = 0x1;
    public static final int RES_v7 = 37;
    public static final int RES_w = 0x1;
    public static final int RES_w0 = 0x0;
    public static final int RES_w1 = 0x1;
    public static final int RES_w6 = 0x2;
    public static final int RES_w7 = 38;
    public static final int RES_x = 0x2;
    public static final int RES_x0 = 0x1;
    public static final int RES_x3 = 0x0;
    public static final int RES_x6 = 0x3;
    public static final int RES_x7 = 39;
    public static final int RES_y0 = 0x3;
    public static final int RES_y3 = 0x1;
    public static final int RES_y6 = 0x4;
    public static final int RES_y7 = 40;
    public static final int RES_z0 = 0x4;
    public static final int RES_z3 = 0x2;
    public static final int RES_z6 = 0x5;
    /**
     * A class that reads one of the int fields gets the number copied in when it compiles. Reading
     * such a field does not initialize this class, and a changed value reaches the reading class
     * only when that class is recompiled. The arrays below work differently: reading any of them
     * initializes this class and returns its one shared instance.
     */
    public static final int RES_z7 = 41;

    /**
     * IDS_a holds 29 ids, so the valid indices are 0 to 28. Where an id sits depends on the array:
     * 2130969058 is at index 12 here, at 3 in IDS_k, at 1 in IDS_R and IDS_I1, and at 0 in IDS_H1.
     * An index chosen for one array therefore reads a different id when applied to another.
     */
    public static final int[] IDS_a = new int[]{2130968651, 2130968658, 2130968659, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130968994, 2130969015, 2130969027, 2130969058, 2130969172, 2130969179, 2130969187, 2130969188, 2130969192, 2130969213, 2130969235, 2130969360, 2130969539, 2130969590, 2130969597, 2130969598, 2130969753, 2130969757, 2130969894, 2130969908};
    /**
     * With one entry, only index 0 is valid. The same id also opens IDS_E1, IDS_y2 and IDS_W4.
     */
    public static final int[] IDS_b = new int[]{16842931};
    /**
     * Its single id is also index 0 of IDS_t0 and index 4 of IDS_c8.
     */
    public static final int[] IDS_c = new int[]{16843071};
    /**
     * This array has length zero. A loop over it runs no times, and any index, even 0, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] IDS_d = new int[0];
    /**
     * Of these six ids, five also appear in IDS_a at other positions. For example, 2130969757 is
     * index 4 here and index 26 in IDS_a. 2130968868 is in this array but not in IDS_a.
     */
    public static final int[] IDS_e = new int[]{2130968651, 2130968658, 2130968868, 2130969172, 2130969757, 2130969908};
    public static final int[] IDS_f = new int[]{2130969083, 2130969219};
    public static final int[] IDS_g = new int[]{16842994, 2130968717, 2130968718, 2130969349, 2130969350, 2130969532, 2130969690, 2130969706};
    /**
     * IDS_h and IDS_M5 list the same six ids but are separate objects: == between them is false,
     * Arrays.equals is true, and a write to an element of one does not show in the other. The
     * final modifier fixes only the reference. Any code that can see one of these arrays can write
     * its elements, and every reader of that array sees the write.
     */
    public static final int[] IDS_h = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * 16843161 is index 1 here but index 0 in IDS_j and IDS_N5.
     */
    public static final int[] IDS_i = new int[]{16842960, 16843161};
    public static final int[] IDS_j = new int[]{16843161, 16843849, 16843850, 16843851};
    /**
     * Eight entries, indices 0 to 7. As the ascending order requires, the three smaller values
     * come first, and 2130969058 follows at index 3.
     */
    public static final int[] IDS_k = new int[]{16842964, 16843919, 16844096, 2130969058, 2130969084, 2130969339, 2130969340, 2130969742};
    public static final int[] IDS_t = new int[]{2130969734, 2130969735, 2130969738, 2130969739};
    public static final int[] IDS_u = new int[]{2130969335, 2130969336, 2130969337};
    public static final int[] IDS_y = new int[]{16843033, 2130969725, 2130969892, 2130969893};
    public static final int[] IDS_z = new int[]{16843074, 2130969887, 2130969888, 2130969889};
    public static final int[] IDS_A = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * IDS_B holds 21 ids, indices 0 to 20. 2130969151 is at index 15 here and at index 12 in
     * IDS_t6. IDS_t6 shares four of these ids, but IDS_B has two more, 2130969261 and 2130969342,
     * between the second and third of them.
     */
    public static final int[] IDS_B = new int[]{16842804, 2130968644, 2130968645, 2130968646, 2130968647, 2130968648, 2130969039, 2130969040, 2130969041, 2130969042, 2130969044, 2130969045, 2130969046, 2130969047, 2130969115, 2130969151, 2130969160, 2130969261, 2130969342, 2130969806, 2130969861};
    /**
     * IDS_C holds 127 ids, indices 0 to 126. Ascending does not mean consecutive: 2130968590 is at
     * index 14 and 2130968592 at index 15, with 2130968591 absent. So an id's position cannot be
     * worked out from its value and has to be counted, and inserting one id moves every later
     * position up by one.
     */
    public static final int[] IDS_C = new int[]{16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968614, 2130968622, 2130968623, 2130968624, 2130968625, 2130968643, 2130968690, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968720, 2130968721, 2130968802, 2130968812, 2130968882, 2130968883, 2130968884, 2130968886, 2130968887, 2130968888, 2130968889, 2130968906, 2130968908, 2130968919, 2130968951, 2130969011, 2130969012, 2130969013, 2130969029, 2130969034, 2130969051, 2130969052, 2130969055, 2130969056, 2130969057, 2130969187, 2130969206, 2130969345, 2130969346, 2130969347, 2130969348, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969564, 2130969565, 2130969566, 2130969589, 2130969591, 2130969606, 2130969608, 2130969609, 2130969610, 2130969644, 2130969645, 2130969646, 2130969647, 2130969717, 2130969718, 2130969765, 2130969829, 2130969831, 2130969832, 2130969833, 2130969835, 2130969836, 2130969837, 2130969838, 2130969849, 2130969850, 2130969912, 2130969913, 2130969915, 2130969916, 2130969971, 2130969985, 2130969986, 2130969987, 2130969988, 2130969989, 2130969990, 2130969991, 2130969992, 2130969993, 2130969994};
    public static final int[] IDS_D = new int[]{2130968652, 2130968662, 2130968663, 2130968665, 2130968666, 2130968667, 2130969189, 2130969190, 2130969436, 2130969545, 2130969969, 2130969970};
    public static final int[] IDS_Q = new int[]{16843065, 2130969177, 2130969214, 2130969451, 2130969683, 2130969685, 2130969925, 2130969928, 2130969933};
    /**
     * 16 ids, indices 0 to 15. 2130969557, 2130969559 and 2130969560 are at indices 12 to 14 here
     * and at 16 to 18 in IDS_V.
     */
    public static final int[] IDS_R = new int[]{2130968660, 2130969058, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969180, 2130969445, 2130969538, 2130969557, 2130969559, 2130969560, 2130969623};
    public static final int[] IDS_S = new int[]{16843072, 2130969229};
    /**
     * IDS_V holds 22 ids, indices 0 to 21. Its slice from index 13 to 19 matches IDS_q2 element
     * for element, so index k in IDS_q2 corresponds to index k + 13 here. For example, 2130969557
     * is index 3 in IDS_q2 and index 16 here.
     */
    public static final int[] IDS_V = new int[]{16843039, 16843040, 16843840, 2130968660, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968683, 2130968684, 2130968685, 2130969166, 2130969382, 2130969383, 2130969384, 2130969557, 2130969559, 2130969560, 2130969563, 2130969651, 2130969659};
    public static final int[] IDS_r0 = new int[]{2130968626};
    public static final int[] IDS_s0 = new int[]{2130969605, 2130969682};
    /**
     * 13 ids. 2130968945 is index 10 here but index 3 in IDS_w5, because IDS_w5 also holds
     * 2130968944 and 2130968947, which this array lacks.
     */
    public static final int[] IDS_t0 = new int[]{16843071, 16843072, 2130968782, 2130968783, 2130968784, 2130968786, 2130968787, 2130968788, 2130968942, 2130968943, 2130968945, 2130968946, 2130968948};
    /**
     * 42 ids, indices 0 to 41; the first seven entries are the smaller values. 16843237 is index 6
     * here, index 11 in IDS_s4, index 5 in IDS_O2 and index 0 in IDS_H3.
     */
    public static final int[] IDS_v0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968805, 2130968806, 2130968810, 2130968811, 2130968813, 2130968814, 2130968815, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968828, 2130968829, 2130968830, 2130968832, 2130968861, 2130968862, 2130968863, 2130968864, 2130968865, 2130968866, 2130968867, 2130969073, 2130969178, 2130969193, 2130969197, 2130969627, 2130969651, 2130969659, 2130969687, 2130969851, 2130969866};
    public static final int[] IDS_k1 = new int[]{2130968804, 2130968824, 2130968825, 2130968826, 2130969648, 2130969707, 2130969708};
    public static final int[] IDS_l1 = new int[]{2130969215, 2130969217, 2130969218};
    public static final int[] IDS_m1 = new int[]{2130968857, 2130968860};
    public static final int[] IDS_p1 = new int[]{2130968858, 2130969413, 2130969649};
    /**
     * 24 ids, indices 0 to 23. 2130969894 is index 18 here and index 27 in IDS_a.
     */
    public static final int[] IDS_t1 = new int[]{2130968872, 2130968873, 2130968874, 2130968949, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969100, 2130969162, 2130969439, 2130969634, 2130969636, 2130969743, 2130969894, 2130969896, 2130969897, 2130969904, 2130969907, 2130969911};
    public static final int[] IDS_u1 = new int[]{2130969270, 2130969271};
    public static final int[] IDS_x1 = new int[]{16843173, 16843551, 2130968627};
    public static final int[] IDS_y1 = new int[]{16843015, 2130968715, 2130968722, 2130968723};
    /**
     * IDS_z1 and IDS_C1 share most of their ids, but they differ in places. IDS_C1 also has
     * 16843189, 16843190, 2130968927 and 2130969009, and it lacks, among others, 2130969290 and
     * 2130969313. From the first difference on, the same id stands at different indices in the two
     * arrays.
     */
    public static final int[] IDS_z1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968630, 2130968631, 2130968672, 2130968673, 2130968674, 2130968801, 2130968931, 2130968932, 2130969038, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969168, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969333, 2130969338, 2130969501, 2130969502, 2130969572, 2130969579, 2130969587, 2130969600, 2130969601, 2130969602, 2130969936, 2130969938, 2130969940, 2130969976};
    /**
     * IDS_A1 holds 115 ids, indices 0 to 114. Unlike IDS_z1 and IDS_C1, it includes 2130969264 and
     * 2130969334.
     */
    public static final int[] IDS_A1 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968672, 2130968673, 2130968674, 2130968801, 2130968836, 2130968837, 2130968838, 2130968839, 2130968840, 2130968928, 2130968931, 2130968932, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969168, 2130969264, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969333, 2130969334, 2130969338};
    public static final int[] IDS_B1 = new int[]{2130968934, 2130969583};
    public static final int[] IDS_C1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968630, 2130968631, 2130968672, 2130968673, 2130968674, 2130968801, 2130968927, 2130968931, 2130968932, 2130969009, 2130969038, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969168, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969314, 2130969315, 2130969316, 2130969317, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969333, 2130969338, 2130969501, 2130969502, 2130969572, 2130969579, 2130969587, 2130969602, 2130969938, 2130969940};
    public static final int[] IDS_D1 = new int[]{2130969257, 2130969741};
    public static final int[] IDS_E1 = new int[]{16842931, 2130969267, 2130969268, 2130969269, 2130969318, 2130969331, 2130969332};
    public static final int[] IDS_F1 = new int[]{2130968641, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130968995, 2130968996, 2130968998, 2130969449};
    public static final int[] IDS_G1 = new int[]{2130968637, 2130968638, 2130968669, 2130968881, 2130969043, 2130969165, 2130969716, 2130969872};
    public static final int[] IDS_H1 = new int[]{2130969058};
    public static final int[] IDS_I1 = new int[]{2130968871, 2130969058, 2130969094, 2130969178, 2130969687, 2130969700};
    /**
     * IDS_c2 is IDS_J1 without its last id. Index 0 reads the same id in both, and index 1 exists
     * only in IDS_J1.
     */
    public static final int[] IDS_J1 = new int[]{2130968675, 2130968676};
    /**
     * 17 ids, indices 0 to 16, with 2130969058 at index 4.
     */
    public static final int[] IDS_M1 = new int[]{16842766, 2130968660, 2130968661, 2130968689, 2130969058, 2130969073, 2130969108, 2130969109, 2130969178, 2130969191, 2130969438, 2130969596, 2130969627, 2130969651, 2130969659, 2130969687, 2130969964};
    public static final int[] IDS_c2 = new int[]{2130968675};
    public static final int[] IDS_e2 = new int[]{2130969246, 2130969343};
    /**
     * These seven ids are consecutive numbers, so each index equals the value minus 2130969152;
     * for example, 2130969155 is at index 3. IDS_G2, IDS_u4 and IDS_B2 are gapless runs of the
     * same kind, while most arrays here have gaps.
     */
    public static final int[] IDS_f2 = new int[]{2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158};
    public static final int[] IDS_g2 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969150, 2130969159, 2130969160, 2130969161, 2130969945};
    public static final int[] IDS_h2 = new int[]{16843017, 16843264, 2130969163};
    /**
     * IDS_m2 is IDS_l2 without its middle id, so 16842961 is index 2 here and index 1 in IDS_m2.
     */
    public static final int[] IDS_l2 = new int[]{16842755, 16842960, 16842961};
    public static final int[] IDS_m2 = new int[]{16842755, 16842961};
    public static final int[] IDS_n2 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] IDS_o2 = new int[]{16843173, 16844052};
    public static final int[] IDS_p2 = new int[]{2130968629, 2130968686, 2130968708, 2130968950, 2130968985, 2130969207, 2130969208, 2130969209, 2130969211, 2130969555, 2130969629, 2130969630, 2130969631, 2130969978};
    public static final int[] IDS_q2 = new int[]{2130969382, 2130969383, 2130969384, 2130969557, 2130969559, 2130969560, 2130969563};
    /**
     * 19 ids. IDS_d8 repeats indices 1 to 11 of this array as its own indices 0 to 10. Its index
     * 11 then holds 2130969936, which is index 16 here.
     */
    public static final int[] IDS_r2 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968987, 2130969164, 2130969501, 2130969503, 2130969936, 2130969938, 2130969940};
    /**
     * IDS_s2 and IDS_u2 each hold 21 ids and agree on indices 0 to 15. After that, IDS_s2 runs
     * from 2130969980 to 2130969984 and IDS_u2 from 2130969979 to 2130969983, so 2130969980 is
     * index 16 here but 17 in IDS_u2.
     */
    public static final int[] IDS_s2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968987, 2130969164, 2130969501, 2130969503, 2130969938, 2130969940, 2130969980, 2130969981, 2130969982, 2130969983, 2130969984};
    public static final int[] IDS_t2 = new int[]{2130968987, 2130969038, 2130969164, 2130969255, 2130969503, 2130969572, 2130969574, 2130969575, 2130969576, 2130969577, 2130969709, 2130969938};
    public static final int[] IDS_u2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968987, 2130969164, 2130969501, 2130969503, 2130969938, 2130969940, 2130969979, 2130969980, 2130969981, 2130969982, 2130969983};
    public static final int[] IDS_v2 = new int[]{2130969164, 2130969503, 2130969504, 2130969505, 2130969547, 2130969549, 2130969550, 2130969942, 2130969943, 2130969944, 2130969973, 2130969974, 2130969975};
    /**
     * 76 ids, indices 0 to 75. Its long consecutive stretch skips 2130969306 between 2130969305
     * and 2130969307, so every later id sits one index lower than a gapless run would put it.
     */
    public static final int[] IDS_w2 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968672, 2130968673, 2130968674, 2130968801, 2130968931, 2130968932, 2130969168, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969333, 2130969338, 2130969437, 2130969441, 2130969450, 2130969454};
    public static final int[] IDS_x2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130969027, 2130969032, 2130969442, 2130969686};
    public static final int[] IDS_y2 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] IDS_z2 = new int[]{2130969212, 2130969216};
    public static final int[] IDS_A2 = new int[]{16843436, 16843437};
    public static final int[] IDS_B2 = new int[]{2130968653, 2130968654, 2130968655, 2130968656};
    public static final int[] IDS_G2 = new int[]{2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390};
    public static final int[] IDS_H2 = new int[]{16843296, 16843916, 2130969702, 2130969703, 2130969704, 2130969705};
    /**
     * 22 ids, indices 0 to 21, with 2130969058 at index 9.
     */
    public static final int[] IDS_O2 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968660, 2130968661, 2130968959, 2130969058, 2130969192, 2130969194, 2130969195, 2130969196, 2130969198, 2130969199, 2130969627, 2130969651, 2130969659, 2130969744, 2130969745, 2130969910};
    public static final int[] IDS_j3 = new int[]{2130968803, 2130969648, 2130969708};
    public static final int[] IDS_n3 = new int[]{16843277, 2130968999, 2130969000, 2130969001, 2130969002, 2130969544, 2130969607, 2130970008, 2130970009, 2130970010};
    public static final int[] IDS_w3 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969227, 2130969239, 2130969240, 2130969247, 2130969248, 2130969252};
    public static final int[] IDS_H3 = new int[]{16843237, 2130968785, 2130968805, 2130968807, 2130968808, 2130968809, 2130968810, 2130969627, 2130969651, 2130969659, 2130969736, 2130969744, 2130969745};
    public static final int[] IDS_S3 = new int[]{2130968722, 2130968800, 2130969074, 2130969080, 2130969965};
    public static final int[] IDS_Y3 = new int[]{2130969737};
    public static final int[] IDS_Z3 = new int[]{2130969028, 2130969030, 2130969031, 2130969033, 2130969262};
    /**
     * 2130969965 is index 1 here, index 0 in IDS_Q5 and index 4 in IDS_S3.
     */
    public static final int[] IDS_a4 = new int[]{2130968722, 2130969965};
    /**
     * The same two ids close IDS_V at indices 20 and 21 and IDS_z5 at 8 and 9, and they sit at 7
     * and 8 inside IDS_w5.
     */
    public static final int[] IDS_d4 = new int[]{2130969651, 2130969659};
    public static final int[] IDS_g4 = new int[]{2130969875, 2130969876, 2130969877, 2130969929, 2130969930, 2130969931};
    /**
     * IDS_h4 and IDS_l4 differ only at index 0; indices 1 and 2 read the same ids in both.
     */
    public static final int[] IDS_h4 = new int[]{16843958, 16844159, 2130969342};
    public static final int[] IDS_l4 = new int[]{16842804, 16844159, 2130969342};
    public static final int[] IDS_p4 = new int[]{2130968859, 2130969256};
    public static final int[] IDS_q4 = new int[]{2130969361, 2130969363, 2130969538, 2130969754, 2130969895};
    public static final int[] IDS_r4 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * 23 ids, indices 0 to 22.
     */
    public static final int[] IDS_s4 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968628, 2130968935, 2130969198, 2130969199, 2130969546, 2130969684, 2130969918};
    public static final int[] IDS_t4 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969595, 2130969747};
    public static final int[] IDS_u4 = new int[]{2130969455, 2130969456, 2130969457, 2130969458, 2130969459, 2130969460};
    public static final int[] IDS_v4 = new int[]{2130968630, 2130968631, 2130969038, 2130969500, 2130969502, 2130969572, 2130969600, 2130969601, 2130969602, 2130969938};
    public static final int[] IDS_w4 = new int[]{2130969548, 2130969551};
    public static final int[] IDS_x4 = new int[]{2130968635, 2130968986, 2130969264, 2130969461, 2130969501, 2130969688};
    public static final int[] IDS_y4 = new int[]{2130969003, 2130969265};
    public static final int[] IDS_z4 = new int[]{2130969803, 2130969804, 2130969805};
    public static final int[] IDS_A4 = new int[]{16843093, 16843097, 16843173, 2130969381, 2130969651};
    public static final int[] IDS_G4 = new int[]{2130968660, 2130969058, 2130969225, 2130969226, 2130969231, 2130969232, 2130969236, 2130969237, 2130969238, 2130969250, 2130969251, 2130969252, 2130969260, 2130969444};
    public static final int[] IDS_V4 = new int[]{2130969171, 2130969234, 2130969446, 2130969557, 2130969563};
    /**
     * 35 ids, indices 0 to 34.
     */
    public static final int[] IDS_W4 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968692, 2130969030, 2130969031, 2130969049, 2130969058, 2130969171, 2130969226, 2130969228, 2130969230, 2130969231, 2130969232, 2130969233, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969249, 2130969252, 2130969253, 2130969444, 2130969651, 2130969659, 2130969748, 2130969749, 2130969750, 2130969751, 2130969919};
    public static final int[] IDS_X4 = new int[]{2130968856, 2130969802};
    public static final int[] IDS_Y4 = new int[]{2130968642, 2130969035, 2130969036, 2130969037, 2130969341, 2130969433, 2130969440, 2130969506, 2130969542, 2130969553, 2130969628, 2130969720, 2130969721, 2130969722, 2130969723, 2130969724, 2130969920, 2130969921, 2130969922};
    public static final int[] IDS_Z4 = new int[]{16843126, 16843465, 2130969554};
    public static final int[] IDS_a5 = new int[]{2130969733};
    public static final int[] IDS_b5 = new int[]{16842972, 16843551, 2130969306, 2130969501, 2130969976};
    public static final int[] IDS_c5 = new int[]{2130969413};
    public static final int[] IDS_e5 = new int[]{2130969452, 2130969968};
    public static final int[] IDS_f5 = new int[]{2130969556, 2130969562};
    public static final int[] IDS_g5 = new int[]{16842948, 16842987, 16842993, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969266, 2130969626, 2130969715, 2130969726};
    public static final int[] IDS_h5 = new int[]{2130969220};
    public static final int[] IDS_i5 = new int[]{2130968682};
    public static final int[] IDS_k5 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968861, 2130968926, 2130969004, 2130969167, 2130969201, 2130969263, 2130969603, 2130969604, 2130969642, 2130969643, 2130969752, 2130969761, 2130969977};
    public static final int[] IDS_l5 = new int[]{2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964};
    public static final int[] IDS_w5 = new int[]{2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968948, 2130969651, 2130969659, 2130969744, 2130969745};
    public static final int[] IDS_x5 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969169, 2130969170, 2130969258, 2130969259, 2130969873, 2130969874, 2130969878, 2130969879, 2130969880, 2130969884, 2130969885, 2130969886, 2130969890, 2130969925, 2130969926, 2130969927, 2130969932};
    public static final int[] IDS_y5 = new int[]{2130969711, 2130969712, 2130969713};
    public static final int[] IDS_z5 = new int[]{16843039, 2130968612, 2130968632, 2130968657, 2130968660, 2130968661, 2130969058, 2130969434, 2130969651, 2130969659};
    public static final int[] IDS_K5 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969590};
    public static final int[] IDS_L5 = new int[]{16842960, 2130968933};
    public static final int[] IDS_M5 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] IDS_N5 = new int[]{16843161};
    public static final int[] IDS_O5 = new int[]{2130969005};
    public static final int[] IDS_P5 = new int[]{16843044, 16843045, 16843074, 2130969689, 2130969719, 2130969763, 2130969764, 2130969766, 2130969881, 2130969882, 2130969883, 2130969924, 2130969934, 2130969935};
    public static final int[] IDS_Q5 = new int[]{2130969965};
    public static final int[] IDS_R5 = new int[]{16842754, 16842994, 16843087};
    /**
     * 26 ids, indices 0 to 25. The values have gaps, for example 2130969768 and 2130969770 are
     * missing, so positions have to be counted rather than computed.
     */
    public static final int[] IDS_S5 = new int[]{2130969767, 2130969769, 2130969771, 2130969772, 2130969773, 2130969774, 2130969775, 2130969776, 2130969777, 2130969778, 2130969779, 2130969780, 2130969783, 2130969784, 2130969785, 2130969786, 2130969787, 2130969788, 2130969789, 2130969790, 2130969791, 2130969792, 2130969796, 2130969798, 2130969800, 2130969801};
    public static final int[] IDS_t6 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969151, 2130969160, 2130969806, 2130969861};
    public static final int[] IDS_H6 = new int[]{2130969856};
    /**
     * 67 ids, indices 0 to 66.
     */
    public static final int[] IDS_J6 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969081, 2130969082, 2130969085, 2130969173, 2130969174, 2130969175, 2130969176, 2130969183, 2130969184, 2130969185, 2130969186, 2130969567, 2130969568, 2130969569, 2130969570, 2130969571, 2130969580, 2130969581, 2130969582, 2130969592, 2130969593, 2130969594, 2130969651, 2130969659, 2130969728, 2130969729, 2130969730, 2130969731, 2130969732, 2130969758, 2130969759, 2130969760};
    public static final int[] IDS_X7 = new int[]{16842804, 2130969071, 2130969072};
    /**
     * 30 ids, indices 0 to 29. 2130968936 to 2130968941 are at indices 5 to 10 here and at 3 to 8
     * in IDS_a.
     */
    public static final int[] IDS_b8 = new int[]{16842927, 16843072, 2130968716, 2130968869, 2130968870, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130969360, 2130969362, 2130969435, 2130969444, 2130969536, 2130969537, 2130969590, 2130969753, 2130969755, 2130969756, 2130969894, 2130969898, 2130969899, 2130969900, 2130969901, 2130969902, 2130969903, 2130969905, 2130969906};
    public static final int[] IDS_c8 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968660};
    public static final int[] IDS_d8 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969936};
    public static final int[] IDS_e8 = new int[]{16842960, 2130968649, 2130968929, 2130968930, 2130969053, 2130969265, 2130969498, 2130969572, 2130969727, 2130969937, 2130969939};
    public static final int[] IDS_f8 = new int[]{2130968933, 2130969619, 2130969620, 2130969621, 2130969622};
    public static final int[] IDS_g8 = new int[]{16842752, 16842970, 2130969558, 2130969561, 2130969871};
    public static final int[] IDS_h8 = new int[]{16842964, 2130968660, 2130968661};
    public static final int[] IDS_i8 = new int[]{16842948};
    /**
     * 16842960 is index 0 here and in IDS_i, IDS_L5 and IDS_e8. It is index 1 in IDS_l2 and
     * IDS_r4, and index 2 in IDS_s4.
     */
    public static final int[] IDS_j8 = new int[]{16842960, 16842994, 16842995};
}
