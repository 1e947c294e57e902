/*
 * Loads the service-style list for a location and publishes it through serviceStyleBeans.
 * requestServices asks ServiceApi for raw JSON. Both the cached and the fresh response go to
 * subscribeServices, which first cancels any parse still running. It then parses the "floor" array
 * into ServiceStyleBean items through parseServices and posts success or failure data to the
 * LiveData. When both a cached and a fresh response arrive, the JSON is parsed twice and observers
 * can receive two values.
 */
package com.ch999.home.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.ch999.home.model.bean.ServiceStyleBean
import com.ch999.jiujibase.data.BaseObserverData
import com.ch999.jiujibase.util.ResultCallback
import com.scorpio.baselib.http.callback.ResponseParser

import okhttp3.Call

import request.ServiceApi

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ServiceViewModel : ViewModel() {

    private val api = ServiceApi()

    /**
     * Holds the parse in flight; subscribeServices cancels it before starting another, so an older
     * result cannot arrive after a newer request.
     */
    private var mSubscription: Subscription? = null

    val serviceStyleBeans: MutableLiveData<BaseObserverData<List<ServiceStyleBean>>> =
        MutableLiveData<BaseObserverData<List<ServiceStyleBean>>>()

    private fun subscribeServices(
        context: Context,
        json: String,
    ) {
        mSubscription?.let {
            if (!it.isUnsubscribed) {
                it.unsubscribe() //取消订阅
                mSubscription = null
            }
        }

        mSubscription = Observable.create<List<ServiceStyleBean>>
        { subscriber -> parseServices(json, subscriber) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<List<ServiceStyleBean>>() {
                override fun onCompleted() {
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    serviceStyleBeans.value = BaseObserverData.obtainFailData(e.localizedMessage)
                }

                override fun onNext(serviceStyleBean: List<ServiceStyleBean>) {
                    serviceStyleBeans.value = BaseObserverData.obtainSuccData(serviceStyleBean)
                    // Cleared after a successful delivery, so the next call finds nothing to
                    // cancel.
                    mSubscription = null
                }
            })
    }

    /**
     * Example: {"floor":[{"type":1,"content":"A","description":"B"}]} yields one bean built from
     * type 1, title "A" and content "B". A missing "floor" array, or a type that is not an Int,
     * throws, and the exception goes to onError instead of a list.
     */
    private fun parseServices(json: String, subscriber: Subscriber<in List<ServiceStyleBean>>) {
        try {
            val jsonObject: JSONObject = JSON.parseObject(json)
            val floor: JSONArray = jsonObject.getJSONArray("floor")
            var beans: MutableList<ServiceStyleBean> = ArrayList()
            var i = 0
            val size: Int = floor.size
            while (i < size) {
                val floorObject: JSONObject = floor.getJSONObject(i)
                val type: Int = floorObject.get("type") as Int
                val title: String = floorObject.getString("content")
                val content: String = floorObject.getString("description")
                val bean: ServiceStyleBean = ServiceStyleBean.getStyleBean(type, title, content)
                beans.add(bean)
                i++
            }
            // Only onNext or onError is ever sent; onCompleted is never called, so the empty
            // override above is never reached.
            subscriber.onNext(beans)
        } catch (e: Exception) {
            e.printStackTrace()
            subscriber.onError(e)
        }
    }

    fun requestServices(context: Context, lat: String, lng: String) {
        api.getServiceStyles(lat, lng, object: ResultCallback<String>(context, ResponseParser()) {
            override fun onCache(t: Any?, mark: Int) {
                super.onCache(t, mark)
                // The cached payload takes the same parse path as a fresh one, and the cast
                // assumes it is a String.
                subscribeServices(context, t as String)
            }

            override fun onError(call: Call, e: Exception, mark: Int) {
                // Request failures are posted straight to the LiveData without passing through the
                // parse pipeline.
                serviceStyleBeans.value = BaseObserverData.obtainFailData(e.localizedMessage)
            }

            override fun onSucc(
                result: String,
                message: String?,
                desc: String?,
                mark: Int
            ) {
                subscribeServices(context, result)
            }
        })
    }

}
