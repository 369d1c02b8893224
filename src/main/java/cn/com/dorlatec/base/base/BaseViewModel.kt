package cn.com.dorlatec.base.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * 功能描述: ViewModel基类
 */
open class BaseViewModel : ViewModel(){
    // 显示加载弹窗
    var showLoading = MutableLiveData(false)
}
