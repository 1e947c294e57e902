package com.ch999.order.model.request

/** The body of an order's address change request. */
class AddressChangeRequest
