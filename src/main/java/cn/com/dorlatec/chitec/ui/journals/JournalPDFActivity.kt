/*
 * Shows a PDF in pdfView after making sure a copy sits in the chitec folder under cacheDir, and
 * lets the user save a collection record for it through MineViewModel. onCreate reads the intent
 * extras and asks the view model whether the item is already collected. With a journalId it tries
 * the cached file through displayFile, which falls back to downFile; without one it downloads
 * straight away. On API 23 and up each storage step goes through the PermissionsDispatcher
 * generated WithPermissionCheck wrappers, and the outcome returns through
 * onRequestPermissionsResult. The right text of titleBar doubles as collection state, and
 * onDestroy clears the cached folders.
 */
package cn.com.dorlatec.chitec.ui.journals

import android.Manifest
import android.app.ProgressDialog
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseActivity
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.ext.toastLong
import cn.com.dorlatec.chitec.ui.mine.MineViewModel
import cn.com.dorlatec.chitec.util.DateUtil
import cn.com.dorlatec.chitec.util.DownloadUtil
import cn.com.dorlatec.chitec.util.FileUtils
import kotlinx.android.synthetic.main.activity_journal_pdf.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import java.io.File

class JournalPDFActivity : BaseActivity<MineViewModel>() {

    private var url: String = ""
    /**
     * Set by downFile and displayFile to the folder path plus journalId and .pdf; with an empty
     * journalId this becomes a file named just .pdf inside the chitec folder.
     */
    private var outFilePath = ""
    private var collectId = ""
    private var collectTitle = ""
    private var collectType = ""
    private var createUserId = ""
    private var createUserName = ""
    private var title = ""
    private var imageName = ""
    private var journalId = ""

    /**
     * Assigned only in displayFile, where it is the cached copy checked before any download.
     */
    var journalFile: File? = null

    /**
     * Initialised in downFile before the download starts, which is what lets the listener
     * callbacks below use it.
     */
    lateinit var progressDialog: ProgressDialog

    /**
     * Rebuilt from cacheDir in both downFile and displayFile; the !! uses that follow rely on that
     * assignment just before them.
     */
    private var folder: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_journal_pdf)
        // Each extra except imageName is forced with !!, so starting this screen without any one
        // of them throws a NullPointerException here.
        url = intent.getStringExtra("url")!!
        title = intent.getStringExtra("title")!!
        collectId = intent.getStringExtra("collectId")!!
        collectTitle = intent.getStringExtra("collectTitle")!!
        collectType = intent.getStringExtra("collectType")!!
        createUserId = intent.getStringExtra("createUserId")!!
        createUserName = intent.getStringExtra("createUserName")!!
        journalId = intent.getStringExtra("journalId")!!
        // imageName is optional and stays empty when the extra is absent.
        if (intent.getStringExtra("imageName") != null)
            imageName = intent.getStringExtra("imageName")!!

        if (TextUtils.isEmpty(title)) {
            title = ""
        }

        titleBar.setTitle(title)
        // Only the uncollected label triggers a save, so tapping after the label has changed does
        // nothing; the save carries the current time in yyyy-MM-dd HH:mm:ss form and the user's
        // id, name and phone from Local.
        titleBar.onRightTextClick {
            if (titleBar.rightText == "收藏") {
                viewModel.saveCollections(collectId, DateUtil.getNowDateTime("yyyy-MM-dd HH:mm:ss"), collectTitle, collectType, Local.memberId, Local.name, Local.phone, createUserId, createUserName, imageName)
            }
        }
        // Asks once at start for the collection state; the getIsCollectSuccess observer below sets
        // the label from the answer.
        viewModel.getIsCollect(collectId, Local.memberId)
        viewModel.saveCollectionsSuccess.observe(this, Observer {
            val toast = Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT)
            toast.show()
            titleBar.rightText = "已收藏"
        })

        viewModel.getIsCollectSuccess.observe(this, Observer {
            // Only an iscollection of exactly "1" counts as collected; null or any other value
            // shows the label that enables saving.
            if (it.iscollection != null && it.iscollection == "1") {
                titleBar.rightText = "已收藏"
            } else {
                titleBar.rightText = "收藏"
            }
        })
        // A non-empty journalId means a cached copy may exist under that name, so displayFile is
        // tried first; otherwise the file is always downloaded.
        if (journalId != "") {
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

    /**
     * Passes the result to the generated PermissionsDispatcher dispatcher, which runs the pending
     * annotated method or onStorageDenied or onStorageNeverAskAgain.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Shows a non-cancelable horizontal progress dialog from 0 to 100, ensures the chitec cache
     * folder exists and downloads url into it as journalId plus .pdf; the dialog stays until a
     * callback dismisses it.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun downFile() {
        pdfView.visibility = View.VISIBLE
        progressDialog = ProgressDialog(this)
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.setTitle("正在加载")
        progressDialog.setMessage("请稍后...")
        progressDialog.progress = 0
        progressDialog.max = 100
        progressDialog.show()
        progressDialog.setCancelable(false)

        val fileTemp = "chitec"
        val path = File(cacheDir, fileTemp).absolutePath

        folder = File(path)
        if (!folder!!.exists()) {//如果文件夹不存在
            Log.d("msg", "文件夹不存在，生成文件夹")
            // A failed mkdirs is only logged; the download still starts with the same path.
            if (folder!!.mkdirs()) {
                Log.d("msg", "创建成功")
            } else {
                Log.d("msg", "文件创建失败")
            }
        }
        outFilePath = folder!!.path + "/" + journalId + ".pdf"
        //下载文件到此路径
        DownloadUtil.get().download(url, folder!!.path, journalId + ".pdf",
                object : DownloadUtil.OnDownloadListener {
                    override fun onDownloadSuccess(file: File) {
                        // A result of 1024 bytes or less counts as a failed download: the dialog
                        // closes, the view hides and the screen finishes, so a 900-byte file ends
                        // in the else branch.
                        if (file.length() > 1024) {
                            // Local.memLvl picks how much is shown: "01" loads only pages 0 and 1,
                            // "02" loads the whole document from page 0, and any other value shows
                            // an error toast without loading, while the dialog is still dismissed
                            // below.
                            when (Local.memLvl) {
                                "01" -> {
                                    pdfView.fromFile(file).pages(0, 1).enableAnnotationRendering(true).scrollHandle(null).load()
                                    pdfView.resetZoom()
                                }
                                "02" -> {
                                    pdfView.fromFile(file).defaultPage(0).enableAnnotationRendering(true).scrollHandle(null).load()
                                    pdfView.resetZoom()
                                }
                                else -> {
                                    toastLong("出错了，请重新登录")
                                }
                            }
                            if (progressDialog.isShowing) {
                                progressDialog.dismiss()
                            }
                        } else {

                            runOnUiThread(Runnable {
                                if (progressDialog.isShowing) {
                                    progressDialog.dismiss()
                                }
                                pdfView.visibility = View.GONE
                                val toast = Toast.makeText(this@JournalPDFActivity, "下载失败！", Toast.LENGTH_SHORT)
                                toast.show()
                                finish()
                            })
                        }
                    }

                    override fun onDownloading(progress: Int) {
                        // Progress goes straight into the dialog, whose max is 100.
                        progressDialog.progress = progress
                    }

                    override fun onDownloadFailed(e: Exception) {
                        // Dismissal, hiding and finish run on the UI thread, and only while the
                        // dialog is still showing.
                        runOnUiThread(Runnable {
                            if (progressDialog.isShowing) {
                                progressDialog.dismiss()
                                pdfView.visibility = View.GONE
                                val toast = Toast.makeText(this@JournalPDFActivity, "下载失败！", Toast.LENGTH_SHORT)
                                toast.show()
                                finish()
                            }
                        })
                    }

                })
    }

    /**
     * Looks for the cached copy under the name downFile writes; a file that exists with at least
     * 1024 bytes is shown at once, while a missing or shorter one triggers a download through the
     * same permission path as onCreate.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun displayFile() {
        //判断文件夹
        val fileTemp = "chitec"
        val path = File(cacheDir, fileTemp).absolutePath
        folder = File(path)
        if (!folder!!.exists()) {//如果文件夹不存在
            folder!!.mkdirs()
        }
        outFilePath = folder!!.path + "/" + journalId + ".pdf"
        journalFile = File(outFilePath)
        if (journalFile!!.exists() && journalFile!!.length() >= 1024) {
            // Same memLvl rule as in downFile; no progress dialog is created on this path.
            when (Local.memLvl) {
                "01" -> {
                    pdfView.fromFile(journalFile).pages(0, 1).enableAnnotationRendering(true).scrollHandle(null).load()
                    pdfView.resetZoom()
                }
                "02" -> {
                    pdfView.fromFile(journalFile).defaultPage(0).enableAnnotationRendering(true).scrollHandle(null).load()
                    pdfView.resetZoom()
                }
                else -> {
                    toastLong("出错了，请重新登录")
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                downFileWithPermissionCheck()
            } else {
                downFile()
            }
        }
    }

    /**
     * The cached folders are emptied when the activity is destroyed, so a download that goes on
     * while the activity is paused keeps its file. Reopening the activity downloads again.
     */
    override fun onDestroy() {
        // Clearing goes through the same permission wrappers as loading on API 23 and up.
        super.onDestroy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            deleteFileWithPermissionCheck()
        } else {
            deleteFile()
        }
    }

    //读写权限
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun deleteFile() {
        // Removes the chitec folder under cacheDir, where downloads land, and a chitec folder at
        // the root of external storage.
        FileUtils.deleteFolderFile(File(cacheDir, "chitec").absolutePath, false)
        FileUtils.deleteFolderFile(Environment.getExternalStorageDirectory().absolutePath + "/chitec", false)
    }

    /**
     * Called by the generated code when the storage permissions are refused; hides the PDF view
     * and asks the user to grant storage access in the permission settings.
     */
    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onStorageDenied() {
        pdfView.visibility = View.GONE
        Toast.makeText(this, "请手动到权限管理中打开读写手机存储权限，否则无法正常使用该功能", Toast.LENGTH_SHORT).show()
    }

    /**
     * Same handling as onStorageDenied, for a refusal with never-ask-again set, when the system
     * will not show the request again.
     */
    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onStorageNeverAskAgain() {
        pdfView.visibility = View.GONE
        Toast.makeText(this, "请手动到权限管理中打开读写手机存储权限，否则无法正常使用该功能", Toast.LENGTH_SHORT).show()
    }
}
