package com.ch999.cart.model

/** A scanned cart: its baskets, one per product. */
class ScanCartListBean {
    var baskets: MutableList<Basket> = ArrayList()

    class Basket {
        var id: Int = 0
        var imagePath: String? = null
        var name: String? = null
        var price: Double = 0.0
        var count: Int = 0
        var checked: Boolean = false
    }
}
