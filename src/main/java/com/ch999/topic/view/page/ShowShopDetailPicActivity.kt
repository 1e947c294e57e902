/*
 * Reads a ShopdetailData from the intent's bundle, lists its main pictures in a ViewPager and
 * jumps to the requested one without animation.
 */
package com.ch999.topic.view.page

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ch999.topic.adapter.ShopImgAdapter
import com.ch999.topic.databinding.ActivityShowShopDetailPicBinding
import com.ch999.topic.model.ShopdetailData

/** Pages through the shop's pictures, from the "bundle" extra, starting at SHOP_POSITION. */
class ShowShopDetailPicActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityShowShopDetailPicBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val extras = intent.getBundleExtra("bundle")
        // A missing bundle, missing data or an object of another type gives null, which shows an
        // empty pager that starts at position 0.
        val shop = extras?.getSerializable("SHOP_DETAIL_DATA") as? ShopdetailData
        binding.viewPager.adapter = ShopImgAdapter().apply { setList(shop?.mainImg.orEmpty()) }
        binding.viewPager.setCurrentItem(extras?.getInt("SHOP_POSITION") ?: 0, false)
    }
}
