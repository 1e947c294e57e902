package com.ch999.payment.model.bean

/** The payment page's data: its payment methods. */
class PaymentDetailData {
    class PaymentBean(
        var id: Int = 0,
        private var name: String? = null,
        var icon: String? = null,
        var isInterestFreeFlag: Boolean = false,
        var isSelected: Boolean = false,
        /** The method's choices, e.g. instalment plans. */
        var option: Option? = null,
    ) {
        fun getName() = name
    }

    class Option(var item: List<OptionItem> = emptyList())

    class OptionItem(var title: String? = null, var isSelected: Boolean = false)
}
