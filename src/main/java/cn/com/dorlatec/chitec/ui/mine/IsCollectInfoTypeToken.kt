/*
 * Gson type token for a single IsCollectInfo object rather than a list.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.entity.IsCollectInfo

import com.google.gson.reflect.TypeToken

class IsCollectInfoTypeToken : TypeToken<IsCollectInfo>()
