package com.ch999.home.model.bean

/** An entry of a home floor: picture, link, colour, and the products it advertises. */
class CommonProductBean {
    var id: String? = null
    var imagePath: String = ""
    var link: String? = null
    var bgColor: String = ""
    var product: List<Product>? = null

    class Product {
        var title: String? = null
        var imagePath: String? = null
        var link: String? = null
    }
}
