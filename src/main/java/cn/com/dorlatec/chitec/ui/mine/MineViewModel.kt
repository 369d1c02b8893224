/*
 * Runs the profile-area backend calls (SMS code, phone change, suggestions and answers,
 * collections, messages) through the shared request helper and reports each outcome through the
 * LiveData fields the UI observes. Each method gives request the call, a success lambda that posts
 * to a matching field, an error lambda and a final Boolean. List and object results are checked by
 * runtime type, then re-read through Gson into entity classes. A payload of the wrong shape posts
 * true to the paired Fail field instead. No method returns a value.
 */
package cn.com.dorlatec.chitec.ui.mine

import androidx.lifecycle.MutableLiveData

import cn.com.dorlatec.base.base.BaseViewModel
import cn.com.dorlatec.base.ext.request
import cn.com.dorlatec.chitec.entity.AllMessage
import cn.com.dorlatec.chitec.entity.CollectionInfo
import cn.com.dorlatec.chitec.entity.CollectionUrlInfo
import cn.com.dorlatec.chitec.entity.IsCollectInfo
import cn.com.dorlatec.chitec.entity.SuggestionFeedback
import cn.com.dorlatec.chitec.entity.SuggestionInteract

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken

class MineViewModel : BaseViewModel() {
    /**
     * Every field is written with postValue, which may run off the main thread; if several posts
     * arrive before the main thread handles them, observers get only the last. Success flags only
     * ever receive true, so observers react to arrival rather than value.
     */
    var verifyCodeSuccess = MutableLiveData<Boolean>()
    var updateTelephoneSuccess = MutableLiveData<Boolean>()
    var addSuggestionSuccess = MutableLiveData<Boolean>()
    /**
     * Set only when the call succeeds but the payload is not a list; request errors go to
     * SuggestionFeedbackError and never touch this field.
     */
    var suggestionFeedbackFail = MutableLiveData<Boolean>()
    var suggestionFeedbackSuccess = MutableLiveData<MutableList<SuggestionFeedback>>()
    var deleteSuggestionSuccess = MutableLiveData<Boolean>()
    var listAnswerSuggestionSuccess = MutableLiveData<SuggestionInteract>()
    var listAnswerSuggestionFail = MutableLiveData<Boolean>()
    /**
     * Shared by getCollectionList and getAllCollectionList, as is getCollectFail, so an observer
     * cannot tell a paged result from the full list.
     */
    var getCollectSuccess = MutableLiveData<MutableList<CollectionInfo>>()
    var getCollectFail = MutableLiveData<Boolean>()
    var deleteCollectionSuccess = MutableLiveData<Boolean>()
    var deleteCollectionsSuccess = MutableLiveData<Boolean>()
    var saveCollectionsSuccess = MutableLiveData<Boolean>()
    var getAllMessageSuccess = MutableLiveData<MutableList<AllMessage>>()
    var getAllMessageFail = MutableLiveData<Boolean>()
    var deleteMessageSuccess = MutableLiveData<Boolean>()
    var clearUnReadSuccess = MutableLiveData<Boolean>()
    /**
     * Kept separate from clearUnReadSuccess so a screen can tell the call that passes false as
     * request's last argument from the one passing true.
     */
    var clearUnReadSuccessWithOutProgress = MutableLiveData<Boolean>()
    var getCollectionInfoSuccess = MutableLiveData<MutableList<CollectionUrlInfo>>()
    var getCollectionInfoFail = MutableLiveData<Boolean>()
    var getIsCollectSuccess = MutableLiveData<IsCollectInfo>()

    //发送短信验证码
    fun sendSMS(memberId: String, phone: String) {
        // Arguments to request, in order: the call, the success lambda receiving the result as it,
        // the error lambda, and a Boolean set to true here.
        request({
            requestSendSms(memberId, phone)
        }, {
            verifyCodeSuccess.postValue(true)
        }, {
            SendSmsErrorHandler(it)
        },true)
    }

    //更新手机号码
    fun updateTelephone(memberId: String, mTelephone: String, verifCode: String) {
        request({
            requestUpdateTelephone(memberId, mTelephone, verifCode)
        }, {
            updateTelephoneSuccess.postValue(true)
        }, {
            UpdateTelephoneErrorHandler(it)
        },true)
    }

    //add suggests
    fun addSuggestion(title: String, suggestion: String, personName: String, personId: String){
        request({
            addSuggestionRequest(title, suggestion, personName, personId)
        }, {
            addSuggestionSuccess.postValue(true)
        }, {
            addSuggestionError(it)
        },true)
    }

    //get suggest feedback
    fun getSuggestionFeedback(personId: String, pageNo: Int, pageSize: Int){
        request({
            requestSuggestionFeedback(personId, pageNo, pageSize)
        }, {
            // Any ArrayList passes, including an empty one, so zero entries posts an empty list to
            // the success field rather than a failure; a map or any other object posts true to
            // suggestionFeedbackFail.
            if(it is ArrayList<*>){
                // Writing the untyped result back to JSON and parsing it with a TypeToken turns
                // generic elements, such as Gson's LinkedTreeMap maps, into SuggestionFeedback
                // objects; posting it unconverted would hand observers maps instead of entities.
                var info:ArrayList<SuggestionFeedback> = Gson().fromJson(Gson().toJson(it), object : TypeToken<ArrayList<SuggestionFeedback>>() {}.type)
                suggestionFeedbackSuccess.postValue(info)
            }else{
                suggestionFeedbackFail.postValue(true)
            }
        }, {
            SuggestionFeedbackError(it)
        },true)
    }

    //删除回答记录
    fun deleteSuggestion(id: String){
        request({
            deleteSuggestionRequest(id)
        }, {
            deleteSuggestionSuccess.postValue(true)
        }, {
            deleteSuggestionError(it)
        },true)
    }

    //查询回答列表
    fun listAnswers(id: String){
        request({
            requestListAnswers(id)
        }, {
            // The answer payload is expected as one JSON object, which Gson's untyped parsing
            // yields as a LinkedTreeMap; a list or any other shape posts to
            // listAnswerSuggestionFail.
            if(it is LinkedTreeMap<*,*>){
                var info:SuggestionInteract = Gson().fromJson(Gson().toJson(it), object : TypeToken<SuggestionInteract>() {}.type)
                listAnswerSuggestionSuccess.postValue(info)
            }else{
                listAnswerSuggestionFail.postValue(true)
            }
        }, {
            ListAnswersErrorHandler(it)
        },true)
    }

    //查询收藏列表
    fun getCollectionList(collectUserId: String, pageNo: Int, pageSize: Int){
        request({
            requestCollectionList(collectUserId, pageNo, pageSize)
        }, {
            if(it is ArrayList<*>){
                var info:ArrayList<CollectionInfo> = Gson().fromJson(Gson().toJson(it), object : TypeToken<ArrayList<CollectionInfo>>() {}.type)
                getCollectSuccess.postValue(info)
            }else{
                getCollectFail.postValue(true)
            }
        }, {
            CollectionListError(it)
        },true)
    }

    //查询列表
    fun getAllCollectionList(collectUserId: String){
        request({
            requestAllCollectionList(collectUserId)
        }, {
            if(it is ArrayList<*>){
                var info:ArrayList<CollectionInfo> = Gson().fromJson(Gson().toJson(it), object : TypeToken<ArrayList<CollectionInfo>>() {}.type)
                getCollectSuccess.postValue(info)
            }else{
                getCollectFail.postValue(true)
            }
        }, {
            AllCollectionListError(it)
        },true)
    }

    //删除收藏记录
    fun deleteCollection(serviceId: String){
        request({
            deleteCollectionRequest(serviceId)
        }, {
            deleteCollectionSuccess.postValue(true)
        }, {
            deleteCollectionError(it)
        },true)
    }

    //批量删除收藏记录
    fun deleteCollections(serviceIdList: MutableList<String>){
        // The ids go out as one JSON array string, e.g. listOf("a", "b") becomes ["a","b"] and an
        // empty list becomes [].
        val params = Gson().toJson(serviceIdList)
        request({
            deleteCollectionsRequest( params )
        }, {
            deleteCollectionsSuccess.postValue(true)
        }, {
            deleteCollectionsError(it)
        },true)
    }

    //保存收藏
    fun saveCollections(collectId: String, collectTime: String, collectTitle: String, collectType: String,
                        collectUserId: String, collectUserName: String, telephone: String, createUserId: String,
                        createUserName: String, imgPath:String){
        request({
            requestSaveCollection(collectId, collectTime, collectTitle, collectType,
                collectUserId, collectUserName, telephone, createUserId,
                createUserName, imgPath)
        }, {
            saveCollectionsSuccess.postValue(true)
        }, {
            SaveCollectionsErrorHandler(it)
        },true)
    }

    //获取消息列表
    fun getAllMessageList(userId: String){
        request({
            requestAllMessageList(userId)
        }, {
            if(it is ArrayList<*>){
                var info:ArrayList<AllMessage> = Gson().fromJson(Gson().toJson(it), object : TypeToken<ArrayList<AllMessage>>() {}.type)
                getAllMessageSuccess.postValue(info)
            }else{
                getAllMessageFail.postValue(true)
            }
        }, {
            AllMessageListError(it)
        },true)
    }

    //删除消息记录
    fun deleteMessage(serviceIds: MutableList<String>, userId: String){
        // Unlike deleteCollections, the id list is passed on as a list, not as a JSON string.
        request({
            deleteMessageRequest(serviceIds, userId)
        }, {
            deleteMessageSuccess.postValue(true)
        }, {
            deleteMessageError(it)
        },true)
    }

    //清除所有未读消息
    fun clearUnReadMessage(serviceIds: MutableList<String>, userId: String){
        request({
            clearUnReadMessageRequest( serviceIds, userId)
        }, {
            clearUnReadSuccess.postValue(true)
        }, {
            clearUnReadMessageError(it)
        },true)
    }

    //清除所有未读消息（不显示进度框）
    fun clearUnReadMessageWithOutProgress(serviceIds: MutableList<String>, userId: String){
        // Same flow as clearUnReadMessage, but passes false as request's final argument and
        // reports through its own LiveData and error handler.
        request({
            clearUnReadMessageWithOutProgressRequest( serviceIds, userId)
        }, {
            clearUnReadSuccessWithOutProgress.postValue(true)
        }, {
            clearUnReadMessageWithOutProgressError(it)
        },false)
    }

    //根据文件ID，获取URL
    fun getCollectionInfo(mpohimfileIds: MutableList<String>){
        // Like getIsCollect, this passes false as the final argument; an ArrayList result, empty
        // or not, becomes CollectionUrlInfo entries.
        request({
            requestCollectionInfo(mpohimfileIds)
        }, {
            if(it is ArrayList<*>){
                var info:ArrayList<CollectionUrlInfo> = Gson().fromJson(Gson().toJson(it), object : TypeToken<ArrayList<CollectionUrlInfo>>() {}.type)
                getCollectionInfoSuccess.postValue(info)
            }else{
                getCollectionInfoFail.postValue(true)
            }
        }, {
            CollectionInfoError(it)
        },false)
    }

    //查询是否已收藏
    fun getIsCollect(collectId: String, collectUserId: String){
        request({
            requestIsCollect(collectId, collectUserId)
        }, {
            // No type check precedes the conversion, so whatever the call returns is re-read as
            // one IsCollectInfo, and there is no paired Fail field for a payload of the wrong
            // shape.
            var info:IsCollectInfo = Gson().fromJson(Gson().toJson(it), object : TypeToken<IsCollectInfo>() {}.type)
            getIsCollectSuccess.postValue(info)
        }, {
            IsCollectError(it)
        },false)
    }
}
