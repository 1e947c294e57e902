package com.ch999.jiujibase.model

/** A list of coupons as the coupon service sends it. */
class CouponBean {
    class ListBean {
        var code: String = ""
        var price: String? = null
        var limitPriceStr: String? = null
        var type: Type = Type()
        var youHuiMaColorV1: ColorBean = ColorBean()
        var limit: List<String> = emptyList()
        var isEnable: Boolean = true
        var disableInfo: String? = null
        /** Chosen for use in the current order. */
        var isUse: Boolean = false
    }

    class Type {
        var name: String? = null
        var largeName: String? = null
    }

    /** The card's colours as "#RRGGBB" texts. */
    class ColorBean {
        var cardUpColor: String? = null
        var cardDownColor: String? = null
        var labelColor: String? = null
        var subLabelColor: String? = null
        var borderLineColor: String? = null
    }
}
