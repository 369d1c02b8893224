// Stand-in for AgentWeb's com.just.agentweb.WebViewClient (not the real library): the plain
// framework client under AgentWeb's name.
package com.just.agentweb

open class WebViewClient : android.webkit.WebViewClient()
