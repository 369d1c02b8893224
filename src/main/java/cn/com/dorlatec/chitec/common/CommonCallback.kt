/*
 * Single-method callback that hands one value, possibly null, back to the caller.
 */
package cn.com.dorlatec.chitec.common

/**
 * 通用回调，列表弹窗用它把点击的位置交回调用方
 */
interface CommonCallback<T> {
    fun onCallback(s: T?)
}
