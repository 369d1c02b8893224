/*
 * Fetches journal data through one generic API call and publishes each result through a pair of
 * LiveData fields that a screen observes. Every public method names a server-side rest method,
 * passes the call to the base request helper, and converts the untyped reply into a typed list. A
 * list reply goes to that method's Success field, and any other reply posts true to its Fail
 * field. Request errors are only printed and shown as a long toast.
 */
package cn.com.dorlatec.chitec.ui.journals

import androidx.lifecycle.MutableLiveData

import cn.com.dorlatec.base.base.BaseViewModel
import cn.com.dorlatec.base.ext.request
import cn.com.dorlatec.chitec.entity.AllCategory
import cn.com.dorlatec.chitec.entity.PeriodicalInfo
import cn.com.dorlatec.chitec.ext.toastLong
import cn.com.dorlatec.chitec.network.apiService
import cn.com.dorlatec.chitec.util.ApiUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Each query has its own Success/Fail pair, so observers never see another query's results.
 * postValue hands values to the main thread, so if several are posted before it runs, only the
 * last is delivered.
 */
class JournalViewModel : BaseViewModel() {

    //所有期刊类别
    var getAllCategorySuccess = MutableLiveData<List<AllCategory>>()
    /**
     * Set to true when the category reply is not a list, including a null reply. It is never set
     * to false here.
     */
    var getAllCategoryFail = MutableLiveData<Boolean>()

    //所有期刊
    var getAllPeriodicalSuccess = MutableLiveData<List<PeriodicalInfo>>()
    var getAllPeriodicalFail = MutableLiveData<Boolean>()

    //banner
    var getBannerSuccess = MutableLiveData<List<PeriodicalInfo>>()
    var getBannerFail = MutableLiveData<Boolean>()

    //刊物年份
    var getYearSuccess = MutableLiveData<List<String>>()
    var getYearFail = MutableLiveData<Boolean>()

    //刊物期号
    var getNoSuccess = MutableLiveData<List<String>>()
    var getNoFail = MutableLiveData<Boolean>()

    //查询期刊
    var getSearchPeriodicalSuccess = MutableLiveData<List<PeriodicalInfo>>()
    var getSearchPeriodicalFail = MutableLiveData<Boolean>()

    /**
     * 所有期刊类别
     */
    fun getAllCategorys() {
        // The first lambda makes the call, the second receives its result and the third receives a
        // failure. Every method below follows this shape.
        request({
            apiService.request(
                ApiUtils.generateParams("rest.MpohimCategoryRest.getAllCategorys")
            )
        }, {
            // An empty list still passes this check, so an empty result arrives through the
            // Success field, not the Fail field.
            if (it is ArrayList<*>) {
                // The reply carries no element type, so it is written back to JSON and read again
                // with a TypeToken, which keeps the List<AllCategory> type that erasure would
                // drop.
                val list: ArrayList<AllCategory> = Gson().fromJson(
                    Gson().toJson(it),
                    object : TypeToken<List<AllCategory>>() {}.type
                )
                getAllCategorySuccess.postValue(list)
            } else {
                getAllCategoryFail.postValue(true)
            }
        }, {
            // Neither LiveData field changes on this path, so a screen watching getAllCategoryFail
            // is not told of the error.
            it.printStackTrace()
            toastLong(it.msg)
        }, hasLoading = true)
    }

    /**
     * 所有期刊列表
     */
    fun getAllPeriodical(
        fileYear: String,
        fileNo: String,
        fileType: String,
        oneCategory: String,
        twoCategory: String,
        fileName: String,
        lookCategory: String,
        pageNo: Int,
        pageSize: Int
    ) {
        // Each filter is sent as given. pageNo and pageSize are sent as page and rows, so pageNo 2
        // with pageSize 10 sends page=2 and rows=10.
        request({
            apiService.request(
                ApiUtils.generateParams(
                    "rest.MpohimFileRest.getMophimFilesByPage",
                    "mpohimFile.fileYear" to fileYear,
                    "mpohimFile.fileNo" to fileNo,
                    "mpohimFile.fileType" to fileType,
                    "mpohimFile.oneCategory" to oneCategory,
                    "mpohimFile.twoCategory" to twoCategory,
                    "mpohimFile.fileName" to fileName,
                    "mpohimFile.lookCategory" to lookCategory,
                    "page" to pageNo,
                    "rows" to pageSize
                )
            )
        }, {
            if (it is ArrayList<*>) {
                val list: ArrayList<PeriodicalInfo> = Gson().fromJson(
                    Gson().toJson(it),
                    object : TypeToken<List<PeriodicalInfo>>() {}.type
                )
                getAllPeriodicalSuccess.postValue(list)
            } else {
                getAllPeriodicalFail.postValue(true)
            }
        }, {
            it.printStackTrace()
            toastLong(it.msg)
        }, hasLoading = true)
    }

    /**
     * banner
     */
    fun getBanner() {
        // Takes no parameters. Its results use PeriodicalInfo, the same element type as the
        // journal list.
        request({
            apiService.request(
                ApiUtils.generateParams("rest.MpohimFileRest.getMainPushJournal")
            )
        }, {
            if (it is ArrayList<*>) {
                val list: ArrayList<PeriodicalInfo> = Gson().fromJson(
                    Gson().toJson(it),
                    object : TypeToken<List<PeriodicalInfo>>() {}.type
                )
                getBannerSuccess.postValue(list)
            } else {
                getBannerFail.postValue(true)
            }
        }, {
            it.printStackTrace()
            toastLong(it.msg)
        }, hasLoading = true)
    }

    /**
     * 刊物年份
     */
    fun getFileYear() {
        // Years come back as strings, which match the String fileYear parameter of getFileNo.
        request({
            apiService.request(
                ApiUtils.generateParams("rest.MpohimFileRest.getFileYear")
            )
        }, {
            if (it is ArrayList<*>) {
                val list: ArrayList<String> = Gson().fromJson(
                    Gson().toJson(it),
                    object : TypeToken<List<String>>() {}.type
                )
                getYearSuccess.postValue(list)
            } else {
                getYearFail.postValue(true)
            }
        }, {
            it.printStackTrace()
            toastLong(it.msg)
        }, hasLoading = true)
    }

    /**
     * 刊物期号
     */
    fun getFileNo(fileYear: String) {
        // Sends only the year, under the same mpohimFile.fileYear key that getAllPeriodical uses.
        request({
            apiService.request(
                ApiUtils.generateParams(
                    "rest.MpohimFileRest.getFileNoByYear",
                    "mpohimFile.fileYear" to fileYear
                )
            )
        }, {
            if (it is ArrayList<*>) {
                val list: ArrayList<String> = Gson().fromJson(
                    Gson().toJson(it),
                    object : TypeToken<List<String>>() {}.type
                )
                getNoSuccess.postValue(list)
            } else {
                getNoFail.postValue(true)
            }
        }, {
            it.printStackTrace()
            toastLong(it.msg)
        }, hasLoading = true)
    }

    /**
     * 查询期刊
     */
    fun getSearchPeriodical(keyWord:String,pageNo: Int, pageSize: Int) {
        // Sends the keyword alone, without the category or year filters, but pages with page and
        // rows like getAllPeriodical.
        request({
            apiService.request(
                ApiUtils.generateParams(
                    "rest.MpohimFileRest.getMophimFilesByPageByKeyWord",
                    "mpohimFile.keyWord" to keyWord,
                    "page" to pageNo,
                    "rows" to pageSize
                )
            )
        }, {
            if (it is ArrayList<*>) {
                val list: ArrayList<PeriodicalInfo> = Gson().fromJson(
                    Gson().toJson(it),
                    object : TypeToken<List<PeriodicalInfo>>() {}.type
                )
                getSearchPeriodicalSuccess.postValue(list)
            } else {
                // Like every Fail field, this only ever receives true, once for each reply that is
                // not a list.
                getSearchPeriodicalFail.postValue(true)
            }
        }, {
            it.printStackTrace()
            toastLong(it.msg)
        }, hasLoading = true)
    }
}
