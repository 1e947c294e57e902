package com.scorpio.mylib.ottoBusProvider

/** A message on the app's bus: [what] says which, the rest carries its values. */
class BusMessage(val what: Int) {
    var bgColor: String? = null
    var position: Int? = null
}
