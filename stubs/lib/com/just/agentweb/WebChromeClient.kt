// Stand-in for AgentWeb's com.just.agentweb.WebChromeClient (not the real library): the plain
// framework client under AgentWeb's name.
package com.just.agentweb

open class WebChromeClient : android.webkit.WebChromeClient()
