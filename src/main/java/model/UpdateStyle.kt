package model

/** The upgrade screen's look; a null colour falls back to the one of its type. */
class UpdateStyle {
    var type: Int = 1
    var iconResId: Int? = null
    var gradientStartColor: String? = null
    var gradientEndColor: String? = null
    var buttonStartColor: String? = null
    var buttonEndColor: String? = null
    var confirmTextColor: String? = null
    var cancelTextColor: String? = null
    var cornerRadius: Float = 12f
    var buttonCornerRadius: Float = 20f
}
