/*
 * Gson type token that keeps the List<AllMessage> element type available at runtime for
 * deserialization.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.entity.AllMessage

import com.google.gson.reflect.TypeToken

class AllMessageListTypeToken : TypeToken<List<AllMessage>>()
