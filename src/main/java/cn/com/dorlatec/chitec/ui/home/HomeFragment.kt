/*
 * Builds the home screen from a news list and a banner carousel, both fed by HomeViewModel.
 * initView sets up the list adapter and divider, the link to MoreNewsActivity and the banner
 * adapter, then requests news and banners and observes their success and failure LiveData against
 * the view lifecycle. Banner slides load each entry's img through Fresco, and tapping one opens
 * NewsWebViewActivity with that entry's title and a URL built from its source. A failure of either
 * request only shows a long toast.
 */
package cn.com.dorlatec.chitec.ui.home

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.bgabanner.BGABanner
import cn.bingoogolapple.bgabanner.BGALocalImageSize
import cn.com.dorlatec.base.widget.RecyclerViewDivider
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseFragment
import cn.com.dorlatec.chitec.entity.NewInfo
import cn.com.dorlatec.chitec.ext.dp
import cn.com.dorlatec.chitec.ext.onClick
import cn.com.dorlatec.chitec.ext.toastLong
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import org.jetbrains.anko.internals.AnkoInternals

class HomeFragment : BaseFragment<HomeViewModel>() {
    private var contentTv: TextView? = null
    private var simpleDraweeView: SimpleDraweeView? = null
    /**
     * Holds the latest non-empty banner response; an empty response leaves the earlier value in
     * place.
     */
    private var bannerList: List<NewInfo>? = null
    /**
     * Banner titles, appended in the same order as the image URLs in updateBannerWithUrl.
     */
    private var imageTitleUrlList = ArrayList<String>()
    override fun layoutId(): Int {
        // Fresco must be initialised before any SimpleDraweeView is inflated, and the layout id is
        // needed before the banner's item_fresco views exist.
        Fresco.initialize(requireActivity())
        return R.layout.fragment_home
    }

    lateinit var adapter: HomeNewsAdapter
    override fun initView(savedInstanceState: Bundle?) {
        adapter = HomeNewsAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.addItemDecoration(
            RecyclerViewDivider(
                RecyclerViewDivider.MODE_BOTTOM,
                dividerColor = 0xFFEEEEEE.toInt(),
                paddingLeft = 15.dp(),
            )
        )
        requireView().findViewById<TextView>(R.id.tv_more).onClick {
            AnkoInternals.internalStartActivity(
                requireActivity(),
                MoreNewsActivity::class.java,
                arrayOf<Pair<String, Any?>>()
            )
        }
        initBanner()
        // The request starts before its observer is attached; LiveData hands the latest value to
        // the observer once it becomes active.
        viewModel.getNews("0")
        viewModel.getNewsSuccess.observe(viewLifecycleOwner, Observer {
            // The view's own request and the value kept from an earlier view both arrive here, so
            // the list is replaced rather than added to.
            adapter.setList(it)
        })
        viewModel.getNewsFail.observe(viewLifecycleOwner, Observer {
            toastLong("""出了点错，请重新尝试""")
        })
        viewModel.getBanner("1")
        viewModel.getBannerSuccess.observe(viewLifecycleOwner, Observer {
            // A non-empty list shows the carousel and hides ivBanner. With zero banners it is the
            // other way round, so only ivBanner is visible.
            if (it.isNotEmpty()) {
                requireView().findViewById<ConstraintLayout>(R.id.clBanner)!!.visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.ivBanner)!!.visibility = View.GONE
                bannerList = it
                updateBannerWithUrl(bannerList!!)
            }else {
                requireView().findViewById<ConstraintLayout>(R.id.clBanner)!!.visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.ivBanner)!!.visibility = View.VISIBLE
            }

        })
        viewModel.getBannerFail.observe(viewLifecycleOwner, Observer {
            toastLong("""出了点错，请重新尝试""")
        })
    }

    private fun initBanner() {
        // Each slide's model is one image URL string from updateBannerWithUrl, parsed back into a
        // Uri for the item's SimpleDraweeView. simpleDraweeView and contentTv are overwritten on
        // every bind, so they point at the last slide that was bound.
        requireView().findViewById<BGABanner>(R.id.mBanner)!!
            .setAdapter(BGABanner.Adapter<View, Any> { banner, itemView, model, position ->
                simpleDraweeView = itemView.findViewById(R.id.sdv_item_fresco_content)
                simpleDraweeView!!.setImageURI(Uri.parse("$model"));
                contentTv = itemView.findViewById(R.id.mTvContent)


            })

    }

    override fun createObserver() {
    }

    override fun initData() {
    }

    /**
     * 简单的使用 BGABanner
     */
    private fun updateBannerWithUrl(banners: List<NewInfo>) {
        val imageUrlList = ArrayList<String>()
        // One pass fills both lists, so index i of imageUrlList matches banners[i].
        for (banner in banners) {
            imageUrlList.add(banner.img)
            imageTitleUrlList.add(banner.title)
        }
        // Only images go to the banner; the null tips argument means it shows no captions of its
        // own.
        requireView().findViewById<BGABanner>(R.id.mBanner)!!
            .setData(
                R.layout.item_fresco,
                imageUrlList,
                null
            )
        requireView().findViewById<BGABanner>(R.id.mBanner)!!.setDelegate(object :
            BGABanner.Delegate<View, Any> {
            override fun onBannerItemClick(
                banner: BGABanner,
                itemView: View,
                model: Any?,
                position: Int,
            ) {
                // position indexes the same order as banners, so tapping the second slide sends
                // banners[1].title and the site root followed by banners[1].source.
                AnkoInternals.internalStartActivity(
                    requireActivity(),
                    NewsWebViewActivity::class.java,
                    arrayOf(
                        "title" to banners[position].title,
                        "url" to "http://www.conference.example/" + banners[position].source
                    )
                )
            }
        })
    }

    private fun updateBannerLocal() {
        val width = 720;
        val height = 1280;
        val widthRatio = 320f;
        val heightRatio = 640f;
        val mBGALocalImageSize = BGALocalImageSize(width, height, widthRatio, heightRatio);
        requireView().findViewById<BGABanner>(R.id.mBanner)!!
            .setData(
                mBGALocalImageSize,
                ImageView.ScaleType.FIT_XY,
                R.drawable.banner_news,
                R.drawable.banner_news,
                R.drawable.banner_news
            )
        requireView().findViewById<BGABanner>(R.id.mBanner)!!.setDelegate(object :
            BGABanner.Delegate<View, Any> {
            override fun onBannerItemClick(
                banner: BGABanner,
                itemView: View,
                model: Any?,
                position: Int,
            ) {
                Toast.makeText(
                    requireActivity(),
                    "点击了第" + (position + 1) + "页",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }
}
