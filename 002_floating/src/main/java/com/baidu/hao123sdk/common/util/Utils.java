/*
 * Converts dp to whole pixels with the density Config.init stored, rounding to nearest.
 */
package com.baidu.hao123sdk.common.util;

import com.baidu.hao123sdk.common.Config;

public class Utils {

    /**
     * dp to pixels with the density that Config.init kept.
     */
    public static int dip2px(int dp) {
        // Adding 0.5 before the cast rounds: 5 dp at density 2 gives 10, and 3 dp at 1.5 gives 4.5
        // + 0.5, so 5.
        return (int) (dp * Config.DENSITY + 0.5f);
    }
}
