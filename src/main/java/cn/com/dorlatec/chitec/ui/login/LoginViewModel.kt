/*
 * Handles the network calls behind login: sending an SMS code, signing in by code or by password,
 * and resetting a password. Each method builds a parameter map with ApiUtils.generateParams,
 * naming a rest method and member fields, and runs it through request. The outcome is reported
 * through the LiveData fields that the screen observes. Both sign-in paths post to the same
 * loginSuccess and loginFail, so an observer cannot tell which path produced a result.
 */
package cn.com.dorlatec.chitec.ui.login

import androidx.lifecycle.MutableLiveData
import cn.com.dorlatec.base.base.BaseViewModel
import cn.com.dorlatec.base.ext.request
import cn.com.dorlatec.chitec.entity.LoginInfo
import cn.com.dorlatec.chitec.ext.toastLong
import cn.com.dorlatec.chitec.network.apiService
import cn.com.dorlatec.chitec.util.ApiUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class LoginViewModel : BaseViewModel() {

    /**
     * This class only ever posts true here, so observers should treat each update as an event.
     */
    var verifyCodeSuccess = MutableLiveData<Boolean>()

    var loginSuccess = MutableLiveData<List<LoginInfo>>()

    /**
     * Posted when a sign-in call returns normally but its body is not an ArrayList; errors from
     * request go to the toast instead.
     */
    var loginFail = MutableLiveData<Boolean>()

    var resetPasswordSuccess = MutableLiveData<Boolean>()


    fun sendSMS(phone: String) {
        request({
            apiService.request(
                ApiUtils.generateParams(
                    "rest.MemberRest.sendsms",
                    "member.mTelephone" to phone

                )
            )
        }, {
            verifyCodeSuccess.postValue(true)

        }, {
            it.printStackTrace()
            // Only a toast is shown, and no LiveData changes, so observers get no failure event
            // for this path.
            toastLong(it.msg)
        }, true)

    }


    fun loginByVerCode(phone: String, verifyCode: String) {
        request({
            apiService.request(
                ApiUtils.generateParams(
                    "rest.MemberLogin.signinByVerCode",
                    "member.mTelephone" to phone,
                    "member.verifCode" to verifyCode
                )
            )
        }, {

            // A non-list reply, such as an object or null, goes to loginFail, while any list, even
            // an empty one, counts as success.
            if (it is ArrayList<*>) {
                // The response arrives as untyped maps; round-trip through JSON to get LoginInfo objects
                val type = object : TypeToken<List<LoginInfo>>() {}.type
                val list = Gson().fromJson<List<LoginInfo>>(Gson().toJson(it), type)
                loginSuccess.postValue(list)

            } else {
                loginFail.postValue(true)
            }
        }, {
            it.printStackTrace()
            toastLong(it.msg)
        }, true)

    }


    fun loginByPassword(phone: String, password: String){
        request({
            apiService.request(
                ApiUtils.generateParams(
                    "rest.MemberLogin.signinByPassword",
                    "member.mTelephone" to phone,
                    "member.mPassword" to password
                )
            )
        }, {
            // Same rule as in loginByVerCode: an empty list still reaches loginSuccess.
            if (it is ArrayList<*>) {
                // The response arrives as untyped maps; round-trip through JSON to get LoginInfo objects
                val type = object : TypeToken<List<LoginInfo>>() {}.type
                val list = Gson().fromJson<List<LoginInfo>>(Gson().toJson(it), type)
                loginSuccess.postValue(list)

            } else {
                loginFail.postValue(true)
            }

        }, {
            it.printStackTrace()
            toastLong(it.msg)
        }, true)
    }

    fun resetPassword(telephone: String, mPassword: String, verifCode: String) {
        request({
            apiService.request(
                ApiUtils.generateParams("rest.MemberRest.resetPassword",
                    "member.mTelephone" to telephone,
                    "member.mPassword" to mPassword,
                    "member.verifCode" to verifCode
                )
            )
        }, {
            // The response body is ignored, so reaching this callback is all that counts as
            // success.
            resetPasswordSuccess.postValue(true)

        }, {
            it.printStackTrace()
            toastLong(it.msg)
        }, true)
    }

}
