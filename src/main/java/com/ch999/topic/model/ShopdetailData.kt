package com.ch999.topic.model

import java.io.Serializable

/** A shop's detail: its id, pictures, coupons and history. */
class ShopdetailData : Serializable {
    var dpid: Int? = null
    var mainImg: List<String>? = null

    class CouponsBean : Serializable {
        var code: String? = null
        var title: String? = null
        var price: String = ""
        var limitPrice: String? = null
        var effectiveTime: String? = null
        /** Already claimed by the user. */
        var isReceiveFlag: Boolean = false
        var link: String? = null
    }

    class HistoryBean : Serializable {
        var time: String? = null
        var content: String? = null
    }
}
