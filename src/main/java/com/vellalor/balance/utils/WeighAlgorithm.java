/*
 * Keeps a sliding window of the last 200 sums of four force readings and derives a weight from it
 * in three phases chosen by a flag. Each sample is pushed through force_Sum_array, then
 * weight_Output reads fixed positions near the window's end. Flag 0 looks for a steady rise and
 * records the last stable level before it as the base. Flag 1 reports how far a settled level sits
 * above that base. Any other flag clears the stored output on a sharp drop. All state is static
 * and shared, so flag 1 relies on a base left by an earlier flag 0 call.
 */
package com.vellalor.balance.utils;

import java.util.ArrayList;

public class WeighAlgorithm {
    private static int FORCE_SUM_LEN = 200;
    private static int STABLE_JITER_VAL = 15;
    private static int STABLE_WIN_LEN = 10;
    private static int SLP_TH = 20;
    private static int INTEGRAL_TH = 30;
    private static int FORCE_SLP_TH = 5;
    private static int FORCE_WIN_LEN = 5;

    static int g_weight_base = 0;
    static int g_weight_output = 0;
    static int g_weight_force = 0;

    /**
     * Index 199 holds the newest sum; the static block fills all 200 slots so fixed index reads
     * work before any sample arrives.
     */
    static ArrayList<Integer> g_a_force_sum = new ArrayList<>(FORCE_SUM_LEN);

    // Start with a full window of zero samples
    static {
        for (int i = 0; i < FORCE_SUM_LEN; i++) {
            g_a_force_sum.add(0);
        }
    }

    public static void force_Sum_array(int force0, int force1, int force2, int force3) {
        int force_sum_new = force0 + force1 + force2 + force3;
        // Dropping the oldest entry keeps the size at 200, so the fixed indexes keep pointing at
        // the same ages.
        if (g_a_force_sum != null && g_a_force_sum.size() >= FORCE_SUM_LEN) {
            g_a_force_sum.remove(0);
        }

        g_a_force_sum.add(force_sum_new);
    }

    public static double weight_Output(int flag) {
        double ret_ret = 0;
        int i;
        int force_cnt;
        int stable_cnt1 = 0;
        int delta0 = 0;
        int delta1 = 0;
        int delta2 = 0;
        int weight_val = 0;

        if (flag == 0)   // Check Force Increase and then find stable pt
        {
            // Rise over the last 20 intervals: the newest sum minus the sum at index 179.
            delta0 = g_a_force_sum.get(FORCE_SUM_LEN - 1).intValue()
                    - g_a_force_sum.get((FORCE_SUM_LEN - 1) - SLP_TH).intValue();
            force_cnt = 0;
            // Each of the last five step-to-step rises must be at least 5; a smaller one resets
            // the count and stops the check.
            for (i = 0; i < FORCE_WIN_LEN; i++) {
                delta1 = g_a_force_sum.get((FORCE_SUM_LEN - 1) - i).intValue()
                        - g_a_force_sum.get((FORCE_SUM_LEN - 2) - i).intValue();
                if (delta1 < FORCE_SLP_TH) {
                    force_cnt = 0;
                    break;
                } else {
                    force_cnt++;
                }
            }

            if ((force_cnt == FORCE_WIN_LEN) && (delta0 > INTEGRAL_TH)) {
                // Scans backward from index 188 to 10 so that ix plus or minus 10 stays inside the
                // window. The first ix whose ten neighbours on each side all differ by less than
                // 15 becomes the base, which is the most recent stable point.
                for (int ix = FORCE_SUM_LEN - STABLE_WIN_LEN - 2; ix >= STABLE_WIN_LEN; ix--) {
                    stable_cnt1 = 0;
                    for (i = 1; i <= STABLE_WIN_LEN; i++) {
                        delta0 = g_a_force_sum.get(ix).intValue() - g_a_force_sum.get(ix + i).intValue();
                        delta1 = g_a_force_sum.get(ix).intValue() - g_a_force_sum.get(ix - i).intValue();
                        if ((Math.abs(delta0) < STABLE_JITER_VAL) && (Math.abs(delta1) < STABLE_JITER_VAL)) {
                            stable_cnt1++;
                        } else {
                            stable_cnt1 = 0;
                            break;
                        }
                    }
                    if (stable_cnt1 == STABLE_WIN_LEN) {
                        g_weight_base = g_a_force_sum.get(ix).intValue();
                        break;
                    }
                }
            }
        } else if (flag == 1)    // Check stability and find weight
        {
            stable_cnt1 = 0;

            // Uses index 189 so that ten newer samples exist to confirm stability on both sides.
            delta0 = g_a_force_sum.get(FORCE_SUM_LEN - 1 - STABLE_WIN_LEN).intValue() - g_weight_base;

            if (delta0 > INTEGRAL_TH) {
                for (i = 1; i <= STABLE_WIN_LEN; i++) {
                    delta1 = g_a_force_sum.get(FORCE_SUM_LEN - 1 - STABLE_WIN_LEN).intValue()
                            - g_a_force_sum.get(FORCE_SUM_LEN - 1 - STABLE_WIN_LEN + i).intValue();
                    delta2 = g_a_force_sum.get(FORCE_SUM_LEN - 1 - STABLE_WIN_LEN).intValue()
                            - g_a_force_sum.get(FORCE_SUM_LEN - 1 - STABLE_WIN_LEN - i).intValue();
                    if ((Math.abs(delta1) < STABLE_JITER_VAL) && (Math.abs(delta2) < STABLE_JITER_VAL)) {
                        stable_cnt1++;
                    } else {
                        stable_cnt1 = 0;
                        break;
                    }
                }
            }
            if (stable_cnt1 == STABLE_WIN_LEN) {
                weight_val = delta0;    // Record finally output weight
                g_weight_output = weight_val;
                // Example: with a base of 100 and a sum of 180 at index 189, delta0 is 80 and
                // 100.0 is returned. If the level is not stable or not more than 30 above the
                // base, the method returns 0.
                ret_ret = weight_val * 1.25;
                g_weight_force = g_a_force_sum.get(FORCE_SUM_LEN - 1 - STABLE_WIN_LEN).intValue();
            }
        } else {
            delta0 = g_a_force_sum.get(FORCE_SUM_LEN - 1 - STABLE_WIN_LEN).intValue()
                    - g_a_force_sum.get(FORCE_SUM_LEN - 2 - STABLE_WIN_LEN).intValue();
            // A fall of more than 20 between indexes 188 and 189 clears the stored weight; this
            // branch always returns 0.
            if (delta0 < -SLP_TH) {
                g_weight_output = 0;
            }
        }

        return ret_ret;
    }
}
