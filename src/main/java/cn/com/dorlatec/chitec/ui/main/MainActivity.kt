package cn.com.dorlatec.chitec.ui.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.ui.chitec.CHITECFragment
import cn.com.dorlatec.chitec.ui.home.HomeFragment
import cn.com.dorlatec.chitec.ui.info.HealthInfoFragment
import cn.com.dorlatec.chitec.ui.journals.JournalFragment
import com.google.android.material.tabs.TabLayout

/**
 * 主页面：底部五个标签（首页、期刊、资料库、大会、我的），每个标签的页面首次选中时添加，之后切换显示/隐藏
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val mainTabs = findViewById<TabLayout>(R.id.mainTabs)
        mainTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                showTab(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        // The first TabItem is already selected, so the listener above never sees it.
        showTab(mainTabs.selectedTabPosition.coerceAtLeast(0))
    }

    private fun createFragment(position: Int): Fragment = when (position) {
        0 -> HomeFragment()
        1 -> JournalFragment()
        2 -> HealthInfoFragment()
        3 -> CHITECFragment()
        else -> MineFragment()
    }

    /**
     * Pages are found by tag, so after a recreation the restored fragments are reused rather than
     * added a second time.
     */
    private fun showTab(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments
            .filter { it.tag?.startsWith(TAG_PREFIX) == true }
            .forEach { transaction.hide(it) }
        val tag = TAG_PREFIX + position
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            transaction.add(R.id.fragmentContainer, createFragment(position), tag)
        } else {
            transaction.show(fragment)
        }
        transaction.commit()
    }

    companion object {
        private const val TAG_PREFIX = "main_tab_"
    }
}
