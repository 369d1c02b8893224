/*
 * Fetches news lists from one remote query and publishes the results through LiveData pairs for an
 * observing screen. getNews and getBanner send the same query method with a caller-given newsType,
 * and differ only in which success/fail pair they post to. A list result is re-serialized through
 * Gson into NewInfo objects and posted as success. Any other result posts true to the fail field.
 * A request error only prints the stack trace and toasts its message, posting nothing.
 */
package cn.com.dorlatec.chitec.ui.home

import androidx.lifecycle.MutableLiveData

import cn.com.dorlatec.base.base.BaseViewModel
import cn.com.dorlatec.base.ext.request
import cn.com.dorlatec.chitec.entity.NewInfo
import cn.com.dorlatec.chitec.ext.toastLong
import cn.com.dorlatec.chitec.network.apiService
import cn.com.dorlatec.chitec.util.ApiUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class HomeViewModel : BaseViewModel() {
    /**
     * Each success field holds the latest parsed list, while each fail field only ever receives
     * true.
     */
    var getNewsSuccess: MutableLiveData<List<NewInfo>> = MutableLiveData()
    var getNewsFail: MutableLiveData<Boolean> = MutableLiveData()
    var getBannerSuccess: MutableLiveData<List<NewInfo>> = MutableLiveData()
    var getBannerFail: MutableLiveData<Boolean> = MutableLiveData()

    fun getNews(newsType: String) {
        request({
            apiService.request(
                ApiUtils.generateParams(
                    "rest.NewsInfoRest.queryNewsInfo",
                    "newsType" to newsType
                )
            )
        }, {
            if (it is java.util.ArrayList<*>) {
                // The anonymous TypeToken subclass keeps the generic List<NewInfo> type at
                // runtime, so Gson can build NewInfo elements from the untyped list.
                val type = object : TypeToken<List<NewInfo>>() {}.type
                val info =
                    Gson().fromJson(Gson().toJson(it), type) as ArrayList<NewInfo>
                getNewsSuccess.postValue(info)
            } else {
                getNewsFail.postValue(true)
            }
        }, {
            it.printStackTrace()
            toastLong(it.msg)
        }, true)
    }

    fun getBanner(newsType: String) {
        request({
            apiService.request(
                ApiUtils.generateParams(
                    "rest.NewsInfoRest.queryNewsInfo",
                    "newsType" to newsType
                )
            )
        }, {
            if (it is java.util.ArrayList<*>) {
                val type = object : TypeToken<List<NewInfo>>() {}.type
                val info =
                    Gson().fromJson(Gson().toJson(it), type) as ArrayList<NewInfo>
                getBannerSuccess.postValue(info)
            } else {
                getBannerFail.postValue(true)
            }
        }, {
            it.printStackTrace()
            toastLong(it.msg)
        }, true)
    }
}
