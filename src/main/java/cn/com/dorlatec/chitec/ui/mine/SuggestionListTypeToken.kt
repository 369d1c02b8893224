package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.entity.SuggestionInteract

import com.google.gson.reflect.TypeToken

/**
 * <p>formatting json to obj</p>
 */
class SuggestionListTypeToken : TypeToken<SuggestionInteract>()
