/*
 * Shows the user's cached name and phone from Local, and opens the collection, message, feedback,
 * order and settings screens from their rows.
 */
package cn.com.dorlatec.chitec.ui.main

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.ui.mine.advise.AdviseAboutActivity
import cn.com.dorlatec.chitec.ui.mine.collection.MyCollectionActivity
import cn.com.dorlatec.chitec.ui.mine.message.TwoCategoriesListActivity
import cn.com.dorlatec.chitec.ui.mine.setting.SettingActivity
import cn.com.dorlatec.chitec.ui.order.OrderActivity
import org.jetbrains.anko.startActivity

/**
 * “我的”页面：姓名、手机号，以及收藏、消息、意见反馈、订单、设置的入口
 */
class MineFragment : Fragment(R.layout.fragment_mine) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listeners are set each time the view is created. They start activities from the host
        // activity, so the fragment must be attached when a row is tapped.
        view.findViewById<View>(R.id.tvCollection).setOnClickListener {
            requireActivity().startActivity<MyCollectionActivity>()
        }
        view.findViewById<View>(R.id.tvMessage).setOnClickListener {
            requireActivity().startActivity<TwoCategoriesListActivity>()
        }
        view.findViewById<View>(R.id.tvAdvise).setOnClickListener {
            requireActivity().startActivity<AdviseAboutActivity>()
        }
        view.findViewById<View>(R.id.tvOrder).setOnClickListener {
            requireActivity().startActivity<OrderActivity>()
        }
        view.findViewById<View>(R.id.tvSetting).setOnClickListener {
            requireActivity().startActivity<SettingActivity>()
        }
    }

    /**
     * Read again on every resume, so a name or phone changed in the settings screens shows here.
     */
    override fun onResume() {
        super.onResume()
        // requireView succeeds here because onResume runs after onViewCreated, while the view
        // exists.
        val view = requireView()
        // An empty cached name, as when none has been stored, is shown as 匿名. The phone is shown
        // as stored and may be empty.
        view.findViewById<TextView>(R.id.tvName).text = if (Local.name.isEmpty()) "匿名" else Local.name
        view.findViewById<TextView>(R.id.tvPhone).text = Local.phone
    }
}
