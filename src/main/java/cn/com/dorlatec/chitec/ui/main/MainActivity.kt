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
 * 主页面：底部五个标签（首页、期刊、资料库、大会、我的），选中一个标签时换上它的页面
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
     * Each tab gets a new page that replaces the last one, so a page that is not shown is gone and
     * takes its Back handling (the conference page's) with it.
     */
    private fun showTab(position: Int) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, createFragment(position), TAG_PREFIX + position)
            .commit()
    }

    companion object {
        private const val TAG_PREFIX = "main_tab_"
    }
}
