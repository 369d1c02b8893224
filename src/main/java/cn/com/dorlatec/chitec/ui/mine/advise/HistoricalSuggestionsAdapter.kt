/*
 * Binds each SuggestionFeedback to an item_historical_suggestion row, filling in its title, ask
 * date and reply status; AdviseActivity uses it for the history list.
 */
package cn.com.dorlatec.chitec.ui.mine.advise

import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.entity.SuggestionFeedback

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 历史建议
 */
class HistoricalSuggestionsAdapter  :
    BaseQuickAdapter<SuggestionFeedback, BaseViewHolder>(R.layout.item_historical_suggestion) {
    /**
     * Sets the title and date as given, then maps each known status code to its label; any other
     * value, such as "06" or null, clears tv_reply so a recycled row keeps no old label.
     */
    override fun convert(holder: BaseViewHolder, item: SuggestionFeedback) {
        item.run {
            holder.setText(R.id.tv_title,suggestionTitle)
            holder.setText(R.id.tv_date_time,askDate)
            when(status){
                "01"->holder.setText(R.id.tv_reply,"未作答")
                "02"->holder.setText(R.id.tv_reply,"首次作答")
                "03"->holder.setText(R.id.tv_reply,"多次作答")
                "04"->holder.setText(R.id.tv_reply,"删除")
                "05"->holder.setText(R.id.tv_reply,"用户删除")
                else->holder.setText(R.id.tv_reply,"")
            }
        }
    }
}
