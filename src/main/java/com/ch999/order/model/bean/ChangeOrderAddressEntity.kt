package com.ch999.order.model.bean

/** The addresses an order may be changed to. */
class ChangeOrderAddressEntity {
    class OrderAddressListBean {
        var detialAddress: String = ""
        var contactPersonInfo: String = ""
    }
}
