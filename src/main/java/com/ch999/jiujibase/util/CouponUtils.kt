package com.ch999.jiujibase.util

import java.math.BigDecimal
import java.math.RoundingMode

object CouponUtils {

    /** A price to at most two decimals, without trailing zeros: "12.50" gives "12.5". */
    @JvmStatic
    fun formatPrice(price: String?): String {
        val value = price?.toBigDecimalOrNull() ?: return price.orEmpty()
        return value.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
    }
}
