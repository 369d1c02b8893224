/*
 * Gson type token that keeps the List<CollectionUrlInfo> element type available at runtime for
 * deserialization.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.entity.CollectionUrlInfo

import com.google.gson.reflect.TypeToken

class CollectionInfoTypeToken : TypeToken<List<CollectionUrlInfo>>()
