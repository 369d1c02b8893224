/*
 * Shows the suggestion screen on a plain base activity: tab 0 shows the submission form, and tab 1
 * shows the history list and attaches HistoricalSuggestionsAdapter to it. onCreate sets the
 * content view, creates the adapter, wires the tabs and the submit button, then requests page 1
 * and registers the observers. Only page 1 is ever requested, and each delivered result is
 * appended to the adapter.
 */
package cn.com.dorlatec.chitec.ui.mine.advise

import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer

import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseActivity
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.ext.toastShort
import cn.com.dorlatec.chitec.ui.mine.MineViewModel

import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_advise.*

class AdviseActivity :
    BaseActivity<MineViewModel>() {

    // Assigned in onCreate before any listener or observer can read it.
    lateinit var historicalSuggestionAdapter: HistoricalSuggestionsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the synthetic view lookups below, such as tabLayout, or those views
        // would be null.
        setContentView(R.layout.activity_advise)
        historicalSuggestionAdapter = HistoricalSuggestionsAdapter()

        //0：提交建议 1：历史建议
        tabLayout.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        llAddSuggestion.visibility = View.VISIBLE
                        recyclerView.visibility = View.GONE
                    }
                    1 -> {
                        llAddSuggestion.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                        // The adapter is attached only when tab 1 is shown, and rows added to it
                        // earlier still appear because the adapter already holds them.
                        recyclerView.setAdapter(historicalSuggestionAdapter)
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
        })
        btnChange.setOnClickListener {
            // Only the content is required here, so an empty title is sent as it is.
            if (etContent.text.toString().isEmpty()) {
                toastShort("请输入内容")
                return@setOnClickListener
            }
            viewModel.addSuggestion(
                etTitle.text.toString(),
                etContent.text.toString(),
                Local.name,
                Local.memberId
            )

        }
        viewModel.getSuggestionFeedback(Local.memberId, 1, pageSize)
        setObserver()
    }


    private fun setObserver() {
        viewModel.addSuggestionSuccess.observe(this, Observer {
            val toastSuccess = Toast.makeText(this, "提交成功！", Toast.LENGTH_SHORT)
            toastSuccess.show()
            finish()
        })
        viewModel.suggestionFeedbackSuccess.observe(this, Observer {
            // addData appends, so rows from every delivered result pile up, and
            // notifyDataSetChanged then redraws all of them.
            historicalSuggestionAdapter.addData(it)
            historicalSuggestionAdapter.notifyDataSetChanged()
        })

    }

    private val pageSize = 20
}
