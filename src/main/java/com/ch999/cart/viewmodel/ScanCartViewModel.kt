/*
 * Holds scan cart state as two LiveData results, each fed by one repository call. addCart and
 * loadCartList each pass a ResultCallback tied to the given context. On success the returned
 * ScanCartListBean is wrapped as success data, and on failure the exception's localized message is
 * wrapped as failure data. Observers tell the outcome apart through BaseObserverData instead of a
 * separate error stream.
 */
package com.ch999.cart.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ch999.cart.model.ScanCartListBean
import com.ch999.jiujibase.data.BaseObserverData
import com.ch999.jiujibase.util.ResultCallback
import okhttp3.Call
import repository.ScanCartRepository

class ScanCartViewModel : ViewModel() {

  private val repository = ScanCartRepository()

  /**
   * Only loadCartList writes this result.
   */
  val cartListResult = MutableLiveData<BaseObserverData<ScanCartListBean>>()
  /**
   * Only addCart writes this result, and it carries the same bean type, so adding to the cart
   * yields a cart list.
   */
  val addCartResult = MutableLiveData<BaseObserverData<ScanCartListBean>>()

  // 加购
  fun addCart(context: Context, ppid: String, cartKey: String, staffId: String) {
    repository.addCart(ppid, cartKey, staffId, object : ResultCallback<ScanCartListBean>(context) {
      override fun onSucc(t: ScanCartListBean, msg: String?, success: String?, errorCode: Int) {
        addCartResult.value = BaseObserverData.obtainSuccData(t)
      }

      override fun onError(call: Call, e: java.lang.Exception, errorCode: Int) {
        // The localized message of an exception can be null, so the failure data may hold no text.
        addCartResult.value = BaseObserverData.obtainFailData(e.localizedMessage)
      }

    })
  }

  fun loadCartList(context: Context, cartKey: String, staffId: String) {
    repository.getCartList(cartKey, staffId, object : ResultCallback<ScanCartListBean>(context) {
      override fun onSucc(t: ScanCartListBean, msg: String?, success: String?, errorCode: Int) {
        cartListResult.value = BaseObserverData.obtainSuccData(t)
      }

      override fun onError(call: Call, e: java.lang.Exception, errorCode: Int) {
        cartListResult.value = BaseObserverData.obtainFailData(e.localizedMessage)
      }

    })
  }

}
