/*
 * Binds the two row kinds of the suggestion list. Type 0 rows show the suggestion's ask date, its
 * text and the avatar from Local.photoUrl. Type 1 rows show an answer's creation time and text.
 * Layouts are registered per type in init, and convert picks the binding from the holder's view
 * type.
 */
package cn.com.dorlatec.chitec.ui.mine.advise

import android.widget.ImageView
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.entity.SuggestionInteractOtherItem
import cn.com.dorlatec.chitec.entity.SuggestionInteractUsItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SuggestionInteractAdapter :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {
    init {
        addItemType(0, R.layout.item_suggestion_us)
        addItemType(1, R.layout.item_suggestion_other)

    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {

        when (holder.itemViewType) {
            0 -> {
                // The cast relies on every item with type 0 being a SuggestionInteractUsItem; any
                // other class with that type throws ClassCastException here.
                val it: SuggestionInteractUsItem = item as SuggestionInteractUsItem
                holder.setText(R.id.tv_date_time, it.askDate)
                holder.setText(R.id.tv_content, it.suggestionContent)
                val iv_photo = holder.getView<ImageView>(R.id.iv_photo)
                val options = RequestOptions()
                    .placeholder(R.drawable.ic_avatar)
                    .fallback(R.drawable.ic_avatar)
                    .error(R.drawable.ic_avatar)
                // Every type-0 row loads the same Local.photoUrl. The avatar drawable covers
                // loading, a null URL and a failed load, and CenterCrop runs before the 100-pixel
                // corner rounding.
                Glide.with(context)
                    .load(Local.photoUrl)
                    .apply(options)
                    .transform(CenterCrop(), RoundedCorners(100))
                    .into(iv_photo)
            }
            1 -> {
                val it: SuggestionInteractOtherItem = item as SuggestionInteractOtherItem
                holder.setText(R.id.tv_date_time, it.createTime)
                holder.setText(R.id.tv_content, it.answerContent)

            }

        }

    }

}
