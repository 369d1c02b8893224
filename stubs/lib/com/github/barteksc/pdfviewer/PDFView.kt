// Stand-in for android-pdf-viewer's com.github.barteksc.pdfviewer.PDFView, whose pdfium renderer
// is native code and cannot run here: only the members this app calls. This is not the real
// library; it is a small replacement written for this build. Instead of drawing the pages it keeps
// what load() was asked for and shows it as text, e.g. "a.pdf  pages 0,1  from page 0".
package com.github.barteksc.pdfviewer

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.github.barteksc.pdfviewer.scroll.ScrollHandle
import java.io.File

class PDFView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    var loadedFile: File? = null
        private set

    /** The pages asked for, or null for all pages. */
    var loadedPages: IntArray? = null
        private set

    var loadedDefaultPage: Int = 0
        private set

    var annotationRendering: Boolean = false
        private set

    fun fromFile(file: File?): Configurator = Configurator(file)

    /** Nothing is zoomed in the stand-in. */
    fun resetZoom() {}

    inner class Configurator internal constructor(private val file: File?) {
        private var pages: IntArray? = null
        private var defaultPage = 0
        private var annotationRendering = false

        fun pages(vararg pageNumbers: Int): Configurator {
            pages = pageNumbers
            return this
        }

        fun defaultPage(defaultPage: Int): Configurator {
            this.defaultPage = defaultPage
            return this
        }

        fun enableAnnotationRendering(annotationRendering: Boolean): Configurator {
            this.annotationRendering = annotationRendering
            return this
        }

        fun scrollHandle(scrollHandle: ScrollHandle?): Configurator = this

        fun load() {
            loadedFile = file
            loadedPages = pages
            loadedDefaultPage = defaultPage
            this@PDFView.annotationRendering = annotationRendering
            val pageText = pages?.joinToString(",", prefix = "pages ") ?: "all pages"
            text = "${file?.name}  $pageText  from page $defaultPage"
        }
    }
}
