/*
 * Wraps the member-account calls for the settings screens: fetching member info, changing the
 * password or name, and cancelling the account. Each method builds a parameter map with
 * ApiUtils.generateParams naming a rest.MemberRest operation and sends it through
 * apiService.request inside the base request helper, with hasLoading set. Each call reports its
 * outcome through its own MutableLiveData field for the screen to observe. Errors are not posted
 * to any field; they are printed and shown as a long toast.
 */
package cn.com.dorlatec.chitec.ui.mine.setting

import androidx.lifecycle.MutableLiveData
import cn.com.dorlatec.base.base.BaseViewModel
import cn.com.dorlatec.base.ext.request
import cn.com.dorlatec.chitec.entity.LoginInfo
import cn.com.dorlatec.chitec.ext.toastLong
import cn.com.dorlatec.chitec.network.apiService
import cn.com.dorlatec.chitec.util.ApiUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class SettingViewModel : BaseViewModel() {
    /**
     * Carries the parsed member list; the list is posted as decoded and may be empty.
     */
    var memberInfoSuccess = MutableLiveData<List<LoginInfo>>()
    var memberInfoFail = MutableLiveData<Boolean>()

    fun getInfo(memberId: String) {
        request({
            val map = ApiUtils.generateParams(
                "rest.MemberRest.getInfo",
                "member.memberId" to memberId

            )
            apiService.request(
                map
            )
        }, {
            // The result arrives untyped, so an ArrayList is turned back into JSON and parsed as
            // List<LoginInfo> to get typed objects; any other result, such as a map or null, posts
            // true to memberInfoFail instead.
            if(it is ArrayList<*>){
                var str = Gson().toJson(it)
                val listtype: Type = object : TypeToken<List<LoginInfo>>() {}.type
// 使用Gson工具库的fromJson方法将JSON数据转换为列表

                val list: List<LoginInfo> = Gson().fromJson(str, listtype)
                // postValue is used because the callback may run off the main thread.
                memberInfoSuccess.postValue(list)
            }else{
                memberInfoFail.postValue(true)
            }
        }, {
            it.printStackTrace()
            toastLong(it.msg)

        }, hasLoading = true)
    }

    var updatePasswordSuccess = MutableLiveData<Boolean>()

    fun updatePassword(memberId: String,oldPassword:String, password: String) {

        request({
            val map = ApiUtils.generateParams(
                "rest.MemberRest.updatePassword",
                "member.memberId" to memberId,
                "member.mAddr" to  oldPassword,
                "member.mPassword" to password
            )
            apiService.request(
                map
            )
        }, {
            // True is posted for any successful response; the response body is not checked.
            updatePasswordSuccess.postValue(true)
        }, {
            it.printStackTrace()
            toastLong(it.msg)

        }, hasLoading = true)
    }

    var updateNameSuccess = MutableLiveData<Boolean>()

    fun updateName(memberId: String, name: String) {

        request({
            val map = ApiUtils.generateParams(
                "rest.MemberRest.updateName",
                "member.memberId" to memberId,
                "member.mName" to name
            )
            apiService.request(
                map
            )
        }, {
            updateNameSuccess.postValue(true)
        }, {
            it.printStackTrace()
            toastLong(it.msg)

        }, hasLoading = true)
    }

    var logOffSuccess = MutableLiveData<Boolean>()

    /**
     * The account to cancel is identified by telephone number, not by memberId as in the other
     * calls.
     */
    fun logOff(mTelephone: String) {

        request({
            val map = ApiUtils.generateParams(
                "rest.MemberRest.cancelMember",
                "member.mTelephone" to mTelephone
            )
            apiService.request(
                map
            )
        }, {
            logOffSuccess.postValue(true)
        }, {
            it.printStackTrace()
            toastLong(it.msg)

        }, hasLoading = true)
    }
}
