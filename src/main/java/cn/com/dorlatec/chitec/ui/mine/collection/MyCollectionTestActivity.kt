/*
 * Shows the user's collected items in two tabs, books with collectType "01" and videos with "02",
 * and lets the user select items in an edit mode. Items arrive through the view model's
 * getCollectSuccess LiveData into list, and initData sorts them into bookList and videoList and
 * passes the book list to setAdapterData. The title bar's right text switches between "编辑" and
 * "取消" to turn edit mode on and off. All row state lives in each item's isCheck and isVisible
 * string flags, which are changed in place before the current tab's list is passed to
 * setAdapterData again. The isAllCheck flag and the select-all icon are updated by hand in each
 * handler.
 */
package cn.com.dorlatec.chitec.ui.mine.collection

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.lifecycle.Observer

import cn.com.dorlatec.base.widget.RecyclerViewDivider
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseListActivity
import cn.com.dorlatec.chitec.entity.CollectionInfo
import cn.com.dorlatec.chitec.ext.onClick
import cn.com.dorlatec.chitec.ui.mine.MineViewModel

import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_my_collection.*

class MyCollectionTestActivity : BaseListActivity<MineViewModel, CollectionInfo>() {

    // Holds the full result of the last LiveData emission; it starts empty, so the first initData
    // call in onCreate leaves both tab lists empty.
    private var list = ArrayList<CollectionInfo>()
    // Rebuilt by initData from the same objects as list, so a flag changed through a tab list is
    // also changed in list.
    var bookList = arrayListOf<CollectionInfo>()
    var videoList = arrayListOf<CollectionInfo>()

    // "1" when every item of the current tab is checked, "0" otherwise
    private var isAllCheck = "1"

    override fun getLayoutResId(): Int = R.layout.activity_my_collection

    override fun getItemLayoutResId(): Int = R.layout.item_my_collection

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        BarUtils.setStatusBarLightMode(this, true)

        // Runs before any data arrives, so at this point the adapter gets an empty book list.
        initData()

        // recyclerView is nullable here, so the divider is added only when the view exists.
        recyclerView?.addItemDecoration(
            RecyclerViewDivider(
                RecyclerViewDivider.MODE_BOTTOM,
                dividerColor = 0xFFEEEEEE.toInt()
            )
        )

        // Toggles edit mode by matching the exact current right text. Both ways first reset the
        // select-all icon and isAllCheck to "0", so entering or leaving edit mode never starts
        // with items selected.
        titleBar.onRightTextClick {
            var drawable = resources.getDrawable(R.drawable.icon_no_check)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_is_all_check.setCompoundDrawables(drawable, null, null, null)
            isAllCheck = "0"
            if (titleBar.rightText == "编辑") {
                titleBar.rightText = "取消"
                ll_bottom.visibility = View.VISIBLE
                // Position 0 is the book tab; any other position is handled as the video tab.
                if (tabLayout.selectedTabPosition == 0) {
                    // map is used only for its side effect on each item; the list it returns is
                    // discarded.
                    bookList.map {
                        it.isCheck = "0"
                        // isVisible "1" makes onInflateItemView show the row's check icon.
                        it.isVisible = "1"
                    }
                    setAdapterData(bookList)
                } else {
                    videoList.map {
                        it.isCheck = "0"
                        it.isVisible = "1"
                    }
                    setAdapterData(videoList)
                }
            } else if (titleBar.rightText == "取消") {
                titleBar.rightText = "编辑"
                ll_bottom.visibility = View.GONE
                if (tabLayout.selectedTabPosition == 0) {
                    bookList.map {
                        it.isCheck = "0"
                        it.isVisible = "0"
                    }
                    setAdapterData(bookList)
                } else {
                    videoList.map {
                        it.isCheck = "0"
                        it.isVisible = "0"
                    }
                    setAdapterData(videoList)
                }
            }
        }

        // Flips every item in the current tab together. For example, with isAllCheck "0", one tap
        // sets the flag to "1", shows the checked icon and marks every item's isCheck as "1".
        tv_is_all_check.onClick {
            if (isAllCheck == "0") {
                isAllCheck = "1"
                setAllCheck(true)
                if (tabLayout.selectedTabPosition == 0) {
                    bookList.map {
                        it.isCheck = "1"
                    }
                    setAdapterData(bookList)
                } else {
                    videoList.map {
                        it.isCheck = "1"
                    }
                    setAdapterData(videoList)
                }
            } else {
                isAllCheck = "0"
                setAllCheck(false)
                if (tabLayout.selectedTabPosition == 0) {
                    bookList.map {
                        it.isCheck = "0"
                    }
                    setAdapterData(bookList)
                } else {
                    videoList.map {
                        it.isCheck = "0"
                    }
                    setAdapterData(videoList)
                }
            }
        }

        // Switching tabs leaves edit mode, clears all selections in the new tab and hides the
        // bottom bar, so the selection never carries across tabs.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Positions other than 0 and 1 change nothing.
                when(tab.position){
                    0 ->{
                        titleBar.rightText = "编辑"
                        bookList.map {
                            it.isCheck = "0"
                            it.isVisible = "0"
                        }
                        setAdapterData(bookList)
                        isAllCheck = "0"
                        ll_bottom.visibility = View.GONE
                    }
                    1 ->{
                        titleBar.rightText = "编辑"
                        videoList.map {
                            it.isCheck = "0"
                            it.isVisible = "0"
                        }
                        setAdapterData(videoList)
                        isAllCheck = "0"
                        ll_bottom.visibility = View.GONE
                    }
                }
            }

        })

        setObserver()
    }

    // The observer is bound to this activity's lifecycle, so updates arrive only while it is
    // active.
    private fun setObserver() {
       viewModel.getCollectSuccess.observe(this, object : Observer<List<CollectionInfo>?> {
           override fun onChanged(t: List<CollectionInfo>?) {
               // A null value from the LiveData is taken as an empty list. The items are split
               // into the tab lists, and the book tab is shown.
               list.clear()
               list.addAll(t ?: emptyList())
               initData()
           }
       })
    }

    // Items whose collectType is neither "01" nor "02" are in neither tab. The book list is always
    // the one passed on, whichever tab is selected.
    private fun initData() {
        bookList.clear()
        videoList.clear()
        list.forEach {
            when (it.collectType) {
                "01" -> bookList.add(it)
                "02" -> videoList.add(it)
            }
        }
        setAdapterData(bookList)
    }

    // Binds one item to its row. Book rows hide the image and all other rows show it. The check
    // icon reflects isCheck, is shown only when isVisible is not "0", and toggles the item's
    // selection when tapped.
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onInflateItemView(helper: BaseViewHolder, item: CollectionInfo) {
        if (item.collectType == "01"){
            helper.getView<ImageView>(R.id.iv_image).visibility = View.GONE
            // The tap handler flips this item, then rebuilds isAllCheck by starting at "1" and
            // dropping to "0" on any unchecked book. For example, with three books of which two
            // are checked, checking the third leaves the flag at "1" and shows the checked
            // select-all icon.
            helper.getView<View>(R.id.iv_is_check).onClick {
                if (item.isCheck == "1") {
                    item.isCheck = "0"
                } else {
                    item.isCheck = "1"
                }
                // The list is passed on before isAllCheck is recomputed; the recompute only
                // affects the select-all icon.
                setAdapterData(bookList)
                isAllCheck = "1"
                bookList.map {
                    if (it.isCheck == "0") {
                        isAllCheck = "0"
                    }
                }
                if (isAllCheck == "1") {
                    var drawable = resources.getDrawable(R.drawable.icon_checked)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    tv_is_all_check.setCompoundDrawables(drawable, null, null, null)
                } else {
                    var drawable = resources.getDrawable(R.drawable.icon_no_check)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    tv_is_all_check.setCompoundDrawables(drawable, null, null, null)
                }
            }
        }else{
            helper.getView<ImageView>(R.id.iv_image).visibility = View.VISIBLE
            // Same logic as the book handler, but applied to videoList.
            helper.getView<View>(R.id.iv_is_check).onClick {
                if (item.isCheck == "1") {
                    item.isCheck = "0"
                } else {
                    item.isCheck = "1"
                }
                setAdapterData(videoList)
                isAllCheck = "1"
                videoList.map {
                    if (it.isCheck == "0") {
                        isAllCheck = "0"
                    }
                }
                if (isAllCheck == "1") {
                    var drawable = resources.getDrawable(R.drawable.icon_checked)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    tv_is_all_check.setCompoundDrawables(drawable, null, null, null)
                } else {
                    var drawable = resources.getDrawable(R.drawable.icon_no_check)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    tv_is_all_check.setCompoundDrawables(drawable, null, null, null)
                }
            }
        }
        // The icon follows isCheck: only "1" counts as checked, and any other value shows the
        // unchecked icon.
        if (item.isCheck == "1") {
            helper.setImageDrawable(
                R.id.iv_is_check,
                resources.getDrawable(R.drawable.icon_checked)
            )
        } else {
            helper.setImageDrawable(
                R.id.iv_is_check,
                resources.getDrawable(R.drawable.icon_no_check)
            )
        }
        // Only "0" hides the check icon; any other value shows it.
        if (item.isVisible == "0") {
            helper.getView<ImageView>(R.id.iv_is_check).visibility = View.GONE
        } else {
            helper.getView<ImageView>(R.id.iv_is_check).visibility = View.VISIBLE
        }
        helper.setText(R.id.tv_title, item.collectTitle)

        // Returning true consumes the long press, so no further long-click handling runs.
        helper.getView<LinearLayout>(R.id.item).setOnLongClickListener { true }
        // Registers an item click handler with an empty body, so a tap on the row does nothing.
        helper.getView<View>(R.id.item).onClick {
        }
    }

    // setCompoundDrawables draws a drawable at the bounds already set on it, so each icon is given
    // its minimum width and height first; without setBounds it would have empty bounds.
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun setAllCheck(check: Boolean) {
        if (check) {
            var drawable = resources.getDrawable(R.drawable.icon_checked)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_is_all_check.setCompoundDrawables(drawable, null, null, null)
        } else {
            var drawable = resources.getDrawable(R.drawable.icon_no_check)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_is_all_check.setCompoundDrawables(drawable, null, null, null)
        }
    }
}
