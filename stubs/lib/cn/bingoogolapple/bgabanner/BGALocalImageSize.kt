// Stand-in for BGABanner's cn.bingoogolapple.bgabanner.BGALocalImageSize (not the real library):
// the size hints for local banner images. The stand-in banner keeps them unused.
package cn.bingoogolapple.bgabanner

class BGALocalImageSize(val maxWidth: Int, val maxHeight: Int, val minWidth: Float, val minHeight: Float)
