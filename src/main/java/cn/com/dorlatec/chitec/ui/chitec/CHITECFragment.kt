/*
 * Shows a fixed conference page in an AgentWeb browser that fills the layout's webViewContainer,
 * and sends the system back button through that page's history. initView loads the page, and the
 * callback registered in onAttach steps back in the web view, closing the whole activity once no
 * history is left.
 */
package cn.com.dorlatec.chitec.ui.chitec

import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import cn.com.dorlatec.base.base.BaseViewModel
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseFragment
import com.just.agentweb.AgentWeb

class CHITECFragment : BaseFragment<BaseViewModel>() {
    private val url = "http://www.conference.example/2022dh/code/code.shtml"
    private lateinit var agentWeb: AgentWeb
    override fun layoutId(): Int {
        return R.layout.fragment_chitec
    }

    override fun initView(savedInstanceState: Bundle?) {
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(requireView().findViewById<LinearLayout>(R.id.webViewContainer), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            .closeIndicator()
            .createAgentWeb()
            .ready()
            .go(url)
    }

    override fun createObserver() {
    }
    override fun initData() {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // back() returns false when the page cannot go back any further, and only then
                // does the press finish the activity.
                if (!agentWeb.back()) {
                    requireActivity().finish()
                }
            }
        }

        // With the fragment as lifecycle owner, the dispatcher enables the callback only while the
        // fragment is started and removes it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }
}
