/*
 * Shows a PDF named by the launching intent, reading it from a chitec folder on external storage
 * or downloading it there first. onCreate derives a cache file name from the url and picks
 * displayFile or downFile. On Android M and later it goes through the permission-check extensions,
 * which call back into those methods or into onStorageDenied and onStorageNeverAskAgain.
 * displayFile falls back to downloading when the cached file is missing. downFile creates the
 * progress dialog that the download listener updates and closes.
 */
package cn.com.dorlatec.chitec.ui.pdf

import android.app.ProgressDialog
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseActivity
import cn.com.dorlatec.chitec.ui.mine.MineViewModel
import cn.com.dorlatec.chitec.util.DownloadUtil
import cn.com.dorlatec.jzmu.common.widget.TitleBar
import com.github.barteksc.pdfviewer.PDFView
import java.io.File

/**
 * Description: PDF展示
 */
class PDFFileDisplayActivity : BaseActivity<MineViewModel>() {
    /**
     * Created only in downFile, before the download starts, so the listener callbacks can use it;
     * reading it before downFile has run throws.
     */
    lateinit var progressDialog: ProgressDialog  //进度条
    private lateinit var folder: File            //定义一个文件夹对象
    private var url = ""
    /**
     * The cached PDF at outFilePath, which displayFile checks before choosing between showing it
     * and downloading it.
     */
    private lateinit var journalFile: File
    private var outFilePath = ""
    private var title = ""
    private var cacheFileName = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_file_display)
        // Both extras must be present, because each !! throws if its extra is missing.
        url = intent.getStringExtra("path")!!
        val titleExtra = intent.getStringExtra("title")!!
        // The url with every slash removed becomes the cached file's name, so a url of a/b.pdf
        // maps to ab.pdf and the same url always maps to the same file.
        cacheFileName = url.replace("/","")
        val showTitle = if (TextUtils.isEmpty(titleExtra)) "" else titleExtra
        findViewById<TitleBar>(R.id.titleBar).setTitle(showTitle)
        // A non-empty name tries the cache first; an empty one, as from an empty url, goes
        // straight to the download path.
        if (cacheFileName != "") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                displayFileWithPermissionCheck()
            } else {
                displayFile()
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                downFileWithPermissionCheck()
            } else {
                downFile()
            }
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the dispatcher, which resumes displayFile or downFile according to
        // the request code.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Called by the dispatcher when storage permission is refused; hides the viewer and asks the
     * user to grant the permission in settings.
     */
    fun onStorageDenied() {
        findViewById<PDFView>(R.id.pdfView).visibility = View.GONE
        Toast.makeText(this, "请手动到权限管理中打开读写手机存储权限，否则无法正常使用该功能", Toast.LENGTH_SHORT).show()
    }

    fun onStorageNeverAskAgain() {
        findViewById<PDFView>(R.id.pdfView).visibility = View.GONE
        Toast.makeText(this, "请手动到权限管理中打开读写手机存储权限，否则无法正常使用该功能", Toast.LENGTH_SHORT).show()
    }

    fun downFile() {
        //1.得到一个进度框
        progressDialog = ProgressDialog(this);
        //2.设置显示风格为水平显示
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //3.设置标题
        progressDialog.setTitle("正在加载");
        //4.设置提示信息
        progressDialog.setMessage("请稍后...");
        //5.设置进度条的最小值
        progressDialog.setProgress(0);
        //6.设置进度条的最大值
        progressDialog.setMax(100);
        //7.显示出来
        progressDialog.show();
        progressDialog.setCancelable(false)
        // The same folder the download writes into and displayFile reads from; a failed mkdirs is
        // only logged, and the download still runs.
        folder = File("${Environment.getExternalStorageDirectory().absolutePath}/chitec")

        if (!folder.exists()) {                                     //如果文件夹不存在
            Log.d("msg", "文件夹不存在，生成文件夹")
            if (folder.mkdirs()) {                                  //生成文件夹，生成成功
                Log.d("msg", "创建成功")
            } else {
                Log.d("msg", "文件创建失败")
            }
        }
        outFilePath = folder.path + "/" + cacheFileName
        var mDownloadUtil = DownloadUtil.get()
        // Saves the file under cacheFileName in the chitec folder, so a later displayFile finds
        // it; progress values go straight into the dialog, whose range was set to 0..100.
        mDownloadUtil.download(url, "${Environment.getExternalStorageDirectory().absolutePath}/chitec", cacheFileName, object : DownloadUtil.OnDownloadListener {
            override fun onDownloadSuccess(file: File) {
                // Renders from the first page with annotations and no scroll handle, then closes
                // the dialog.
                findViewById<PDFView>(R.id.pdfView).fromFile(file).defaultPage(0).enableAnnotationRendering(true).scrollHandle(null).load()
                findViewById<PDFView>(R.id.pdfView).resetZoom()
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
            }

            override fun onDownloading(progress: Int) {
                progressDialog.progress = progress
            }

            // On failure the dialog is closed and a message is shown, on the UI thread.
            override fun onDownloadFailed(e: Exception) {
                runOnUiThread {
                    if (progressDialog.isShowing) {
                        progressDialog.dismiss()
                    }
                    Toast.makeText(this@PDFFileDisplayActivity, "下载失败！", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }


    fun displayFile() {
        //1.初始化一个文件夹
        folder = File("${Environment.getExternalStorageDirectory().absolutePath}/chitec")
        if (!folder.exists()) {
            folder.mkdirs()
        }
        outFilePath = folder.path + "/" + cacheFileName
        journalFile = File(outFilePath)


        // A cached copy is shown without any network access; otherwise the file is downloaded,
        // again behind the permission check on M and later.
        if (journalFile.exists()) {//文件存在

            findViewById<PDFView>(R.id.pdfView).fromFile(journalFile).defaultPage(0).enableAnnotationRendering(true).scrollHandle(null).load()
            findViewById<PDFView>(R.id.pdfView).resetZoom()

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                downFileWithPermissionCheck()
            } else {
                downFile()
            }
        }

    }
}
