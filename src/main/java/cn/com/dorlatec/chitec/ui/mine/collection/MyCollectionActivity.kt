/*
 * Shows the member's collections in two tabs, with collectType "01" items on tab 0 and "02" items
 * on tab 1, all drawn by one list adapter fed through setAdapterData. The title bar's right text
 * switches edit mode on and off, and that mode is stored per item: isVisible "1" shows the row's
 * check box and isCheck "1" marks it selected. onInflateItemView reads both flags back each time
 * rows are bound. Loads and deletes go through MineViewModel, and the observers set up in
 * setObserver rebuild both lists after every successful load or delete. Tapping a row outside edit
 * mode fetches its URL info and opens a PDF or web view screen.
 */
package cn.com.dorlatec.chitec.ui.mine.collection

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.lifecycle.Observer

import cn.com.dorlatec.base.widget.RecyclerViewDivider
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseListActivity
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.entity.CollectionInfo
import cn.com.dorlatec.chitec.entity.CollectionUrlInfo
import cn.com.dorlatec.chitec.ext.onClick
import cn.com.dorlatec.chitec.ext.toastLong
import cn.com.dorlatec.chitec.ui.journals.JournalPDFActivity
import cn.com.dorlatec.chitec.ui.journals.JournalWebViewActivity
import cn.com.dorlatec.chitec.ui.mine.MineViewModel

import coil.load

import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_my_collection.*

import org.jetbrains.anko.startActivity

/**
 * description: 我的收藏页面
 */

class MyCollectionActivity : BaseListActivity<MineViewModel, CollectionInfo>() {
    /**
     * Holds the whole last load result; bookList and videoList hold the same objects split by
     * collectType, so a flag set through either one is seen here too.
     */
    private var list:ArrayList<CollectionInfo> = ArrayList()
    var bookList:ArrayList<CollectionInfo> = ArrayList()
    var videoList:ArrayList<CollectionInfo> = ArrayList()
    /**
     * Ids of checked rows gathered when the delete button is pressed; cleared at the start of
     * every press.
     */
    var servicedIds:ArrayList<String> = ArrayList<String>()
    /**
     * String flag ("1" or "0") for whether every row in the current tab is checked; it decides
     * what the next select-all tap does and is reset to "0" on entering edit mode or switching
     * tab.
     */
    private var isAllCheck="1" //否全选 0：否  1：是


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置状态栏图标和字体为深色
        BarUtils.setStatusBarLightMode(this, true)
        // Draws a 0xFFEEEEEE line under each row.
        recyclerView?.addItemDecoration(RecyclerViewDivider(RecyclerViewDivider.MODE_BOTTOM, dividerColor = 0xFFEEEEEE.toInt()))
        // The right title text works as a two-state toggle: "编辑" enters edit mode and "取消" leaves
        // it. Every press first shows the select-all icon as unchecked and sets isAllCheck to "0",
        // even when an empty tab then refuses to enter edit mode.
        titleBar.onRightTextClick {

            // setCompoundDrawables draws a drawable only within its own bounds, so they are set to
            // its minimum size first; the same step repeats at each icon change below.
            val drawable: Drawable =  resources.getDrawable(R.drawable.icon_no_check)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
            tvIsAllCheck.setCompoundDrawables(drawable, null, null, null)
            isAllCheck="0"

            // Entering edit mode clears every check in the current tab and shows its check boxes;
            // an empty tab only shows a toast, and the text stays "编辑".
            if(titleBar.rightText=="编辑"){
                if(tabLayout.selectedTabPosition==0){
                    if(bookList.size==0){
                        val toast = Toast.makeText(this@MyCollectionActivity, "暂无收藏，无法编辑", Toast.LENGTH_SHORT)
                        toast.show()
                        return@onRightTextClick
                    }else{
                        for(book in bookList){
                            book.isCheck="0"
                            book.isVisible="1"
                        }
                        // Rebinding makes onInflateItemView redraw each row from the flags just
                        // set.
                        setAdapterData(bookList)
                    }

                }else{
                    if(videoList.size==0){
                        val toast = Toast.makeText(this@MyCollectionActivity, "暂无收藏，无法编辑", Toast.LENGTH_SHORT)
                        toast.show()
                        return@onRightTextClick
                    }else{
                        for(video in videoList){
                            video.isCheck="0"
                            video.isVisible="1"
                        }
                        setAdapterData(videoList)
                    }

                }

                titleBar.rightText="取消"
                ll_bottom.setVisibility(View.VISIBLE)
            }else if(titleBar.rightText=="取消"){

                // Leaving edit mode clears the checks and hides the boxes and the bottom bar, so
                // row taps open items again.
                titleBar.rightText="编辑"
                ll_bottom.setVisibility(View.GONE)
                if(tabLayout.selectedTabPosition==0){
                    for(book in bookList){
                        book.isCheck="0"
                        book.isVisible="0"
                    }
                    setAdapterData(bookList)
                }else{
                    for(video in videoList){
                        video.isCheck="0"
                        video.isVisible="0"
                    }
                    setAdapterData(videoList)
                }

            }

        }

        // Select-all flips isAllCheck, sets the icon through setAllCheck and gives every item in
        // the current tab's list the matching isCheck.
        tvIsAllCheck.onClick {
            if(isAllCheck=="0"){
                isAllCheck="1"
                setAllCheck(true)
                if(tabLayout.selectedTabPosition==0){
                    for(book in bookList){
                        book.isCheck="1"
                    }
                    setAdapterData(bookList)
                }else{
                    for(video in videoList){
                        video.isCheck="1"
                    }
                    setAdapterData(videoList)
                }

            }else{
                isAllCheck="0"
                setAllCheck(false)
                if(tabLayout.selectedTabPosition==0){
                    for(book in bookList){
                        book.isCheck="0"
                    }
                    setAdapterData(bookList)
                }else{
                    for(video in videoList){
                        video.isCheck="0"
                    }
                    setAdapterData(videoList)
                }
            }

        }

        // tvCancel deletes: it collects the id of each checked item in the current tab (position 1
        // reads videoList, any other reads bookList). With nothing checked only a toast shows;
        // otherwise all ids go to deleteCollections in one call.
        tvCancel.onClick {
            servicedIds.clear()
            if(tabLayout.selectedTabPosition==1){
                for(video in videoList){
                    if(video.isCheck=="1") {
                        servicedIds.add(video.id);
                    }
                }
            }else{
                for(book in bookList){
                    if(book.isCheck=="1") {
                        servicedIds.add(book.id);
                    }
                }
            }
            if(servicedIds.size==0){
                val toast = Toast.makeText(this@MyCollectionActivity, "暂无收藏信息", Toast.LENGTH_SHORT)
                toast.show()
            }else if(servicedIds.size==1){
                viewModel.deleteCollections(servicedIds)
            }else{
                viewModel.deleteCollections(servicedIds)
            }


        }



        // Selecting a tab leaves edit mode and resets only the new tab's items to unchecked with
        // hidden boxes; the old tab's flags are reset when it is selected again or by the next
        // reload.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                when(tab.position){
                    0 -> {

                        titleBar.rightText="编辑"
                        for(book in bookList){
                            book.isCheck="0"
                            book.isVisible="0"
                        }
                        setAdapterData(bookList)
                        isAllCheck="0"
                        ll_bottom.setVisibility(View.GONE)
                    }
                    1 -> {
                        titleBar.rightText="编辑"
                        for(video in videoList){
                            video.isCheck="0"
                            video.isVisible="0"
                        }
                        setAdapterData(videoList)
                        isAllCheck="0"
                        ll_bottom.setVisibility(View.GONE)
                    }
                }

            }

        })

        // Starts the first load for the logged-in member; the list fills when getCollectSuccess
        // fires.
        viewModel.getAllCollectionList(Local.memberId)

        setObserver()

    }


    /**
     * Binds one row. A "01" row hides its image. Any other row shows its image, using the default
     * picture when imgPath is null or empty. In both branches the check box click toggles the
     * item, rebinds that tab's list, then sets isAllCheck to "1" only when no item in the list
     * still has isCheck "0". For example, with three items of which two are checked, the flag
     * becomes "0" and the unchecked icon is shown.
     */
    override fun onInflateItemView(helper: BaseViewHolder, item: CollectionInfo) {
        if (item.collectType == "01"){
            helper.getView<ImageView>(R.id.iv_image).visibility = View.GONE
            helper.getView<View>(R.id.iv_is_check).onClick {

                if(item.isCheck=="1"){
                    item.isCheck="0"
                }else{
                    item.isCheck="1"
                }
                setAdapterData(bookList)
                isAllCheck="1"
                for(book in bookList){
                    if(book.isCheck=="0"){
                        isAllCheck="0"
                    }
                }
                if(isAllCheck=="1"){
                    val drawable: Drawable =  resources.getDrawable(R.drawable.icon_checked)
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
                    tvIsAllCheck.setCompoundDrawables(drawable, null, null, null)
                }else{
                    val drawable: Drawable =  resources.getDrawable(R.drawable.icon_no_check)
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
                    tvIsAllCheck.setCompoundDrawables(drawable, null, null, null)
                }

            }
        }else{

            val iconView = helper.getView<ImageView>(R.id.iv_image).apply {
                visibility = View.VISIBLE
            }

            if(item.imgPath==null||item.imgPath==""){
                iconView.load(R.drawable.pic_default_journal)
            }else{
                iconView.load(item.imgPath)
            }

            helper.getView<View>(R.id.iv_is_check).onClick {

                if(item.isCheck=="1"){
                    item.isCheck="0"
                }else{
                    item.isCheck="1"
                }
                setAdapterData(videoList)
                isAllCheck="1"
                for(video in videoList){
                    if(video.isCheck=="0"){
                        isAllCheck="0"
                    }
                }
                if(isAllCheck=="1"){
                    val drawable: Drawable =  resources.getDrawable(R.drawable.icon_checked)
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
                    tvIsAllCheck.setCompoundDrawables(drawable, null, null, null)
                }else{
                    val drawable: Drawable =  resources.getDrawable(R.drawable.icon_no_check)
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
                    tvIsAllCheck.setCompoundDrawables(drawable, null, null, null)
                }

            }
        }


        // The check icon is set on every bind, because a recycled row view may still show the icon
        // from an earlier item.
        if(item.isCheck=="1"){
            helper.setImageDrawable(R.id.iv_is_check,resources.getDrawable(R.drawable.icon_checked))
        }else{
            helper.setImageDrawable(R.id.iv_is_check,resources.getDrawable(R.drawable.icon_no_check))
        }


        // isVisible "0" means normal mode, so the check box is removed from the layout.
        if(item.isVisible=="0"){
            helper.getView<ImageView>(R.id.iv_is_check).visibility = View.GONE
        }else{
            helper.getView<ImageView>(R.id.iv_is_check).visibility = View.VISIBLE
        }


        helper.setText(R.id.tv_title, item.collectTitle)
        helper.setText(R.id.tv_play_count, "收藏时间:" + item.collectTime)
        // A row tap in edit mode only shows a toast. Otherwise it asks for the URL info of this
        // item's collectId, and the getCollectionInfoSuccess observer opens the viewer.
        helper.getView<View>(R.id.item).onClick {
            val collectIds = ArrayList<String>()
            collectIds.add(item.collectId)

            if(item.isVisible=="1"){
                val toast = Toast.makeText(this@MyCollectionActivity, "请取消编辑状态查看", Toast.LENGTH_SHORT)
                toast.show()
            }else{
                viewModel.getCollectionInfo(collectIds)
            }

        }
    }

    /**
     * Registers the result handlers for load, load failure, both delete calls and URL info lookup.
     */
    private fun setObserver() {
        // Splits each load result by collectType: "01" goes to bookList and "02" goes to
        // videoList. Any other type stays only in list and is never shown. All flags are then
        // cleared, so a reload always returns both tabs to normal mode.
        viewModel.getCollectSuccess.observe(this, Observer{
            list.clear()
            list.addAll(it)
            bookList.clear()
            videoList.clear()
            for(collect in list){
                if(collect.collectType=="01"){
                    bookList.add(collect)
                }else if(collect.collectType=="02"){
                    videoList.add(collect)
                }

            }

            for(video in videoList){
                video.isCheck="0"
                video.isVisible="0"
            }
            for(book in bookList){
                book.isCheck="0"
                book.isVisible="0"
            }


            // Shows bookList first, then the list of the selected tab, so with tab 1 selected the
            // adapter ends up showing videoList.
            setAdapterData(bookList)

            if(tabLayout.selectedTabPosition==0){
                setAdapterData(bookList)
            }else{
                setAdapterData(videoList)
            }

        })

        viewModel.getCollectFail.observe(this,Observer{
            toastLong("出了点错，请重新尝试")
        })

        // Both delete results show the same toast, leave edit mode, hide the bottom bar and
        // reload. The reload then clears every item's flags.
        viewModel.deleteCollectionSuccess.observe(this,Observer{
            val toast = Toast.makeText(this@MyCollectionActivity, "取消收藏成功", Toast.LENGTH_SHORT)
            toast.show()
            titleBar.rightText="编辑"
            ll_bottom.setVisibility(View.GONE)
            viewModel.getAllCollectionList(Local.memberId)

        })

        viewModel.deleteCollectionsSuccess.observe(this,Observer{
            val toast = Toast.makeText(this@MyCollectionActivity, "取消收藏成功", Toast.LENGTH_SHORT)
            toast.show()
            titleBar.rightText="编辑"
            ll_bottom.setVisibility(View.GONE)
            viewModel.getAllCollectionList(Local.memberId)

        })

        // Only the first entry is used, and an empty result does nothing.
        viewModel.getCollectionInfoSuccess.observe(this,Observer<List<CollectionUrlInfo>>{


            if(!it.isEmpty()){
                var info:CollectionUrlInfo = it.get(0)

                // Keeps the text after the last "/" of imgPath, so "a/b/c.png" gives "c.png"; a
                // path with no "/" gives lastIndexOf -1 and the whole string is kept. A record
                // without imgPath gives "".
                var imageName:String=info.imgPath?.let { it.substring(it.lastIndexOf("/")+1) } ?: ""

                // fileType "pdf" opens the PDF screen with collectType "01" and an extra
                // journalId. Any other type, including null, opens the web view with "02" and no
                // journalId. In both cases info.id is passed as collectId.
                if(info.fileType=="pdf"){
                    startActivity<JournalPDFActivity>(Pair("title", info.fileName),
                        Pair("url", info.filePath),
                        Pair("collectId", info.id),
                        Pair("collectTitle", info.fileName),
                        Pair("collectType", "01"),
                        Pair("createUserId",info.createUserId),
                        Pair("createUserName",info.createUserName),
                        Pair("imageName",imageName),
                        Pair("journalId",info.id))
                }else{
                    startActivity<JournalWebViewActivity>(
                        Pair("title", info.fileName),
                        Pair("url", info.filePath),
                        Pair("collectId", info.id),
                        Pair("collectTitle", info.fileName),
                        Pair("collectType", "02"),
                        Pair("createUserId",info.createUserId),
                        Pair("createUserName",info.createUserName),
                        Pair("imageName",imageName),
                   )
                }


            }


        })

    }

    /**
     * Row and screen layouts that BaseListActivity inflates.
     */
    override fun getItemLayoutResId() = R.layout.item_my_collection
    override fun getLayoutResId() = R.layout.activity_my_collection

    /**
     * Changes only the select-all icon; the parameter hides the isAllCheck field, which callers
     * set themselves.
     */
    private fun setAllCheck(isAllCheck: Boolean) {
        if(isAllCheck){
            val drawable: Drawable =  resources.getDrawable(R.drawable.icon_checked)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
            tvIsAllCheck.setCompoundDrawables(drawable, null, null, null)
        }else{
            val drawable: Drawable =  resources.getDrawable(R.drawable.icon_no_check)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
            tvIsAllCheck.setCompoundDrawables(drawable, null, null, null)
        }



    }
}
