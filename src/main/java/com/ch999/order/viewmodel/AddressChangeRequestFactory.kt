/*
 * Holds a single shared factory whose invoke returns a new, empty AddressChangeRequest on every
 * call.
 */
package com.ch999.order.viewmodel

import com.ch999.order.model.request.AddressChangeRequest

// 地址变更请求体工厂
internal object AddressChangeRequestFactory: () -> AddressChangeRequest {

    override fun invoke(): AddressChangeRequest {
        return AddressChangeRequest()
    }
}
