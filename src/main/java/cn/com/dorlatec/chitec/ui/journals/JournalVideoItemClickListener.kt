/*
 * A click handler for one video journal row that opens JournalWebViewActivity with the item's
 * title, URL and collect details. It uses collect type "02" and the image name supplied at
 * construction. The activity is started from the adapter's context.
 */
package cn.com.dorlatec.chitec.ui.journals

import android.view.View
import cn.com.dorlatec.chitec.entity.PeriodicalInfo
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.jetbrains.anko.internals.AnkoInternals

internal class JournalVideoItemClickListener(val imageName: String, val adapter: JournalVideoAdapter, val holder: BaseViewHolder, val item: PeriodicalInfo) : (View) -> Unit {
    override fun invoke(view: View) {
        AnkoInternals.internalStartActivity(adapter.context, JournalWebViewActivity::class.java,
                arrayOf(Pair("title", item.fileName),
                        Pair("url", item.filePath),
                        Pair("collectId", item.id),
                        Pair("collectTitle", item.fileName),
                        Pair("collectType", "02"),
                        Pair("createUserId", item.createUserId),
                        Pair("createUserName", item.createUserName),
                        Pair("imageName", imageName)))
    }

}
