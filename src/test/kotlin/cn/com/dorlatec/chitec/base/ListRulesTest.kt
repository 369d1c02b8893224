/*
 * Checks two list helpers on their own, without the app: how RecyclerViewDivider spaces rows in
 * each mode, and how BaseListHelper pages its data. Both put a RecyclerView inside a bare
 * Activity. The divider case lays out three 10-pixel rows by hand and reads each row's decoration
 * gaps. The paging case drives the adapter's load-more module directly and feeds pages through
 * setAdapterData with a total of 5.
 */
package cn.com.dorlatec.chitec.base

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.dorlatec.base.widget.RecyclerViewDivider
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The list rules the news and paged screens rest on: divider spacing by mode, and BaseListHelper paging. */
@RunWith(RobolectricTestRunner::class)
class ListRulesTest {

    private fun shownList(): RecyclerView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return RecyclerView(activity).also { activity.setContentView(it) }
    }

    /** (top, bottom) gap of each of three rows under a divider of [mode] and height 4. */
    private fun gaps(mode: Int): List<Pair<Int, Int>> {
        val list = shownList()
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context).apply { layoutParams = RecyclerView.LayoutParams(-1, 10) }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 3
        }
        list.addItemDecoration(RecyclerViewDivider(mode, 4))
        // Measuring and laying out by hand at 100 by 500 creates the child views without waiting
        // for a real frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 100, 500)
        return (0 until list.childCount).map { i ->
            Rect().also { list.layoutManager!!.calculateItemDecorationsForChild(list.getChildAt(i), it) }.let { it.top to it.bottom }
        }
    }

    @Test
    fun dividerSpacingByMode() {
        // Center mode puts the gap below every row but the last. Bottom mode puts it below every
        // row. All mode also adds one above the first row.
        assertEquals(listOf(0 to 4, 0 to 4, 0 to 0), gaps(RecyclerViewDivider.MODE_CENTER))
        assertEquals(listOf(0 to 4, 0 to 4, 0 to 4), gaps(RecyclerViewDivider.MODE_BOTTOM))
        assertEquals(listOf(4 to 4, 0 to 4, 0 to 4), gaps(RecyclerViewDivider.MODE_ALL))
        // An unknown mode such as 7 adds no gap anywhere.
        assertEquals(listOf(0 to 0, 0 to 0, 0 to 0), gaps(7))
    }

    @Test
    fun pagingReplacesPageOneAppendsEndsAtTotalAndRollsBackAFailedLoadMore() {
        val helper = BaseListHelper<String>(shownList()).apply {
            mLoadMoreEnabled = true
            mItemLayoutResId = android.R.layout.simple_list_item_1
        }.build()
        val adapter = helper.mAdapter!!
        fun loadMore() { adapter.loadMoreModule.loadMoreToLoading(); shadowOf(Looper.getMainLooper()).idle() }

        helper.setAdapterData(listOf("a", "b"), 5)
        // Both loads happen while on page one, so the second replaces the first instead of
        // appending to it.
        helper.setAdapterData(listOf("x", "y"), 5)
        assertEquals(listOf("x", "y"), adapter.data)

        // loadMoreToLoading fires the helper's load-more listener, which moves mPageNo from 1 to
        // 2. Idling the main looper lets posted work run.
        loadMore()
        assertEquals(2, helper.mPageNo)
        helper.setAdapterData(listOf("c", "d"), 5)
        assertEquals(listOf("x", "y", "c", "d"), adapter.data)
        // 4 items of a total of 5 are shown, so load-more completes and stays open.
        assertEquals(LoadMoreStatus.Complete, adapter.loadMoreModule.loadMoreStatus)

        loadMore()
        // The load-more had moved mPageNo to 3. onLoadFailed puts it back to 2, so the next
        // loadMore asks for page 3 again.
        helper.onLoadFailed()
        assertEquals(2, helper.mPageNo)
        assertEquals(LoadMoreStatus.Fail, adapter.loadMoreModule.loadMoreStatus)

        loadMore()
        assertEquals(3, helper.mPageNo)
        helper.setAdapterData(listOf("e"), 5)
        assertEquals(listOf("x", "y", "c", "d", "e"), adapter.data)
        // With 5 items of a total of 5, the module reports End and offers no more loads.
        assertEquals(LoadMoreStatus.End, adapter.loadMoreModule.loadMoreStatus)
    }
}
