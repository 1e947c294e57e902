package com.ch999.jiujibase.data

/** What a view model posts: success with its data, or failure with its message. */
class BaseObserverData<T> private constructor(val isSucc: Boolean, val data: T?, val msg: String?) {
    companion object {
        @JvmStatic
        fun <T> obtainSuccData(data: T): BaseObserverData<T> = BaseObserverData(true, data, null)

        @JvmStatic
        fun <T> obtainFailData(msg: String?): BaseObserverData<T> = BaseObserverData(false, null, msg)
    }
}
