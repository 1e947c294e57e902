/*
 * Shows a bottom dialog listing customer service staff. The constructor builds the list and the
 * dialog once, and each showDialog requests the staff of the current shopId and fills the list
 * when the answer arrives. The dialog is shown at once, so until the answer comes it holds the
 * previous list, and a failed request empties it. setShopId must come before showDialog to take
 * effect.
 */
package com.ch999.jiujibase.view

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.ch999.commonUI.CustomDialog
import com.ch999.jiujibase.R
import com.ch999.jiujibase.data.CustomerServiceBean
import com.ch999.jiujibase.databinding.DialogCustomerServiceListBinding
import com.ch999.jiujibase.databinding.ItemCustomerServiceListBinding
import com.ch999.jiujibase.util.ResultCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scorpio.baselib.http.HttpHelper
import com.scorpio.mylib.utils.ImageLoader
import okhttp3.Call

/** Lists all of a shop's customer service staff, loaded from the backend each time it shows. */
class CustomerServiceListDialog(private val context: Context) : CustomDialog(context) {
    private var shopId = ""
    private val binding = DialogCustomerServiceListBinding.inflate(LayoutInflater.from(context))
    private val adapter = object : BaseQuickAdapter<CustomerServiceBean, BaseViewHolder>(R.layout.item_customer_service_list) {
        override fun convert(holder: BaseViewHolder, item: CustomerServiceBean) {
            val row = ItemCustomerServiceListBinding.bind(holder.itemView)
            ImageLoader.loadImage(item.avatar, row.ivAvatar, R.mipmap.ic_default_avator)
            row.tvName.text = item.username
            row.tvServiceNum.text = "服务 ${item.serviceNum ?: "0"}人"
        }
    }

    init {
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        // Sets the height to 60% of the screen height, so a 2000 px tall screen gives a 1200 px
        // dialog; the width stays full.
        setDialogHeight((context.resources.displayMetrics.heightPixels * 0.6f).toInt())
        setCustomView(binding.root)
        // Built in init after the height and view are set, since createDialog reads them only
        // once.
        createDialog()
    }

    fun setShopId(shopId: String) {
        this.shopId = shopId
    }

    override fun showDialog() {
        // An empty shopId, the default, is still sent as the parameter.
        HttpHelper().request().url("$HOST/shop/staff").addParam("shopId", shopId).tag(this).build()
            .execute(object : ResultCallback<MutableList<CustomerServiceBean>>(context) {
                override fun onSucc(t: MutableList<CustomerServiceBean>, msg: String?, success: String?, errorCode: Int) {
                    adapter.setList(t)
                }

                override fun onError(call: Call, e: Exception, errorCode: Int) {
                    adapter.setList(null)
                }
            })
        super.showDialog()
    }

    companion object {
        const val HOST = "https://api.example"
    }
}
