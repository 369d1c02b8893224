/*
 * Click handler for one journal book item that opens JournalPDFActivity from the adapter's
 * context, passing the item's title, path, id and creator details with collectType "01". For other
 * files it shows a long toast instead.
 */
package cn.com.dorlatec.chitec.ui.journals

import android.view.View
import cn.com.dorlatec.chitec.entity.PeriodicalInfo
import cn.com.dorlatec.chitec.ext.toastLong
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.jetbrains.anko.startActivity

internal class JournalBookItemClickListener(
    private val imageName: String?,
    private val adapter: JournalBookAdapter,
    private val holder: BaseViewHolder,
    private val item: PeriodicalInfo
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        // The check ignores case, so "a/b.pdf" passes; a null filePath throws through !!.
        if (item.filePath!!.toUpperCase().endsWith("PDF")) {
            adapter.context.startActivity<JournalPDFActivity>(
                "title" to item.fileName,
                "url" to item.filePath,
                "collectId" to item.id,
                "collectTitle" to item.fileName,
                "collectType" to "01",
                "createUserId" to item.createUserId,
                "createUserName" to item.createUserName,
                "imageName" to imageName,
                "journalId" to item.id
            )
        } else {
            toastLong("格式错误")
        }
    }
}
