/*
 * Gson type token that keeps the List<CollectionInfo> element type available at runtime for
 * deserialization.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.entity.CollectionInfo

import com.google.gson.reflect.TypeToken

class CollectionListTypeToken : TypeToken<List<CollectionInfo>>()
