package com.ch999.jiujibase.data

/** A member of a shop's customer service staff. */
class CustomerServiceBean {
    var userId: String? = null
    var username: String? = null
    var avatar: String? = null
    var avgScore: String? = null
    var serviceNum: String? = null
    var miniPath: String? = null
    var link: String? = null
}
