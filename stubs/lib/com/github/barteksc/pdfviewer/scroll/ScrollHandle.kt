// Stand-in for android-pdf-viewer's com.github.barteksc.pdfviewer.scroll.ScrollHandle (not the
// real library): only named as a parameter type; the callers pass null.
package com.github.barteksc.pdfviewer.scroll

interface ScrollHandle
