/*
 * Gson type token that keeps the List<SuggestionFeedback> element type available at runtime for
 * deserialization.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.chitec.entity.SuggestionFeedback

import com.google.gson.reflect.TypeToken

class SuggestionFeedbackTypeToken : TypeToken<List<SuggestionFeedback>>()
