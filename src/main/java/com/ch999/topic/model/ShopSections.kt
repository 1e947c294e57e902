package com.ch999.topic.model

import com.ch999.jiujibase.data.CustomerServiceBean
import com.chad.library.adapter.base.entity.MultiItemEntity

/** Shop detail section 1: a native entry with a link. */
class NativeData(var title: String = "", var nativeFun: String? = null, var link: String? = null) : MultiItemEntity {
    override val itemType get() = 1
}

/** Section 2: the shop's coupons. */
class CouponsData(
    var title: String? = null,
    var nativeFun: String? = null,
    var moreLink: String? = null,
    var couponsList: List<ShopdetailData.CouponsBean> = emptyList(),
) : MultiItemEntity {
    override val itemType get() = 2
}

/** Section 3: the shop's history. */
class ShopHistoryData(var title: String? = null, var historyList: List<ShopdetailData.HistoryBean> = emptyList()) : MultiItemEntity {
    override val itemType get() = 3
}

/** Section 4: a strip of the shop's pictures. */
class ShopImgData(var title: String? = null, var link: String? = null, var shopImg: List<String> = emptyList()) : MultiItemEntity {
    override val itemType get() = 4
}

/** Section 5: the shop's customer service staff. */
class CustomServiceData(var data: List<CustomerServiceBean> = emptyList()) : MultiItemEntity {
    override val itemType get() = 5
}
