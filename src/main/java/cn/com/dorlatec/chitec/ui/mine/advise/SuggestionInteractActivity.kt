/*
 * Shows one suggestion followed by its answers in a single list. The SuggestionFeedback from the
 * launching intent becomes the first row. The view model is then asked for the answers to that
 * suggestion's id, and each returned answer is appended as another row. A failed load only shows a
 * toast and leaves the suggestion row on screen by itself.
 */
package cn.com.dorlatec.chitec.ui.mine.advise

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseActivity
import cn.com.dorlatec.chitec.entity.SuggestionFeedback
import cn.com.dorlatec.chitec.entity.SuggestionInteract
import cn.com.dorlatec.chitec.entity.SuggestionInteractOtherItem
import cn.com.dorlatec.chitec.entity.SuggestionInteractUsItem
import cn.com.dorlatec.chitec.ext.toastLong
import cn.com.dorlatec.chitec.ui.mine.MineViewModel
import com.chad.library.adapter.base.entity.MultiItemEntity

class SuggestionInteractActivity : BaseActivity<MineViewModel>() {

    lateinit var suggestionFeedback: SuggestionFeedback

    lateinit var adapter: SuggestionInteractAdapter
    lateinit var suggestionInteractUsItem: SuggestionInteractUsItem
    /**
     * Reassigned for every answer, so after loading it holds only the last one built.
     */
    lateinit var suggestionInteractOtherItem: SuggestionInteractOtherItem
    lateinit var list: List<MultiItemEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggestion_intract)
        // The launcher must put a SuggestionFeedback under the key "suggestionFeedback"; if it is
        // absent, casting null to this non-null type throws.
        suggestionFeedback = intent.getSerializableExtra("suggestionFeedback") as SuggestionFeedback
        adapter = SuggestionInteractAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The user's own suggestion is shown first, the answers follow it
        suggestionInteractUsItem = SuggestionInteractUsItem(
            suggestionFeedback.answerContent,
            suggestionFeedback.answerDate,
            suggestionFeedback.askDate,
            suggestionFeedback.id,
            suggestionFeedback.personId,
            suggestionFeedback.personName,
            suggestionFeedback.suggestionContent,
            suggestionFeedback.suggestionTitle,
            suggestionFeedback.status,
        )

        // Added before the request starts, so the suggestion stays at position 0 and the answers
        // always land after it.
        adapter.addData(suggestionInteractUsItem)
        adapter.notifyDataSetChanged()

        viewModel.apply {
            listAnswers(suggestionFeedback.id)
            listAnswerSuggestionSuccess.observe(this@SuggestionInteractActivity, object :
                Observer<SuggestionInteract> {
                override fun onChanged(suggestionInteract: SuggestionInteract?) {
                    // A null result, null rows or an empty list all leave only the suggestion row.
                    if (suggestionInteract == null || suggestionInteract.rows == null || suggestionInteract.rows!!.isEmpty()) {
                        return
                    }
                    // Answers are appended in row order; with 3 rows the list ends with 4 items,
                    // the suggestion at 0 and the answers at 1 to 3.
                    for (i in suggestionInteract.rows!!.indices) {
                        suggestionInteractOtherItem = SuggestionInteractOtherItem(
                            suggestionInteract.rows!![i].answerContent,
                            suggestionInteract.rows!![i].answerPersId,
                            suggestionInteract.rows!![i].answerPersName,
                            suggestionInteract.rows!![i].createTime,
                            suggestionInteract.rows!![i].id,
                            suggestionInteract.rows!![i].suggestionId
                        )
                        adapter.addData(suggestionInteractOtherItem)
                    }
                    adapter.notifyDataSetChanged()
                }
            })
            listAnswerSuggestionFail.observe(this@SuggestionInteractActivity, object :
                Observer<Boolean> {
                override fun onChanged(fail: Boolean?) {
                    // The Boolean's value is ignored; any emission, whether true, false or null,
                    // shows the same toast.
                    toastLong("出了点错，请重新尝试")
                }
            })

        }
    }

}
