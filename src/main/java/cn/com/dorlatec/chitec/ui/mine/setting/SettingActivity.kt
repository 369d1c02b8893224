/*
 * Drives the account settings screen: it shows the cached name, phone and avatar, opens the
 * editing, agreement and logout screens, and lets the user replace the avatar. An avatar change
 * starts in a bottom dialog, goes through the generated permission check into selectHead, which
 * launches the camera or the gallery, and comes back in onActivityResult. The chosen image is
 * turned into a file path and posted by uploadInfo as a multipart form on a background thread. A
 * response with a non-empty body, or a failure, asks the view model for member info again, and the
 * memberInfoSuccess observer then stores and shows the new avatar URL.
 */
package cn.com.dorlatec.chitec.ui.mine.setting

import cn.com.dorlatec.chitec.Constants
import android.Manifest
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import cn.com.dorlatec.chitec.R
import cn.com.dorlatec.chitec.base.BaseActivity
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.ext.onClick
import cn.com.dorlatec.chitec.ext.toastLong
import cn.com.dorlatec.chitec.ui.login.LoginActivity
import cn.com.dorlatec.chitec.ui.login.SimpleWebViewActivity
import cn.com.dorlatec.chitec.util.FileProvider7
import cn.com.dorlatec.chitec.widget.SettingItemView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

import kotlinx.android.synthetic.main.activity_setting.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.jetbrains.anko.startActivity

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class SettingActivity : BaseActivity<SettingViewModel>() {

    /**
     * Request codes that onActivityResult uses to tell a gallery pick (1) from a camera capture
     * (0).
     */
    private val REQUEST_CODE_DOCTOR_SELECT_PHOTO = 1
    private var photoRegisterUri: Uri? = null
    private var REQUEST_CODE_DOCTOR_TAKE_PHOTO = 0
    private var photoUri: Uri? = null
    /**
     * Set to the chitec directory on external storage when the camera is launched;
     * onActivityResult rebuilds the photo path from it.
     */
    lateinit var file: File
    /**
     * These three views are reassigned each time the dialog is inflated, so selectHead compares
     * the clicked view with the current dialog's camera option.
     */
    lateinit var tvTakePhoto: TextView
    lateinit var tvSelectPicture: TextView
    lateinit var tvCancel: TextView

    /**
     * Endpoint that receives the multipart avatar upload.
     */
    var serverUrl: String =Constants.BASE_URL + "deliveryMachine/deliveryMachineCtrl.htm?BLHMI=upload"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)




//        头像拍照上传
        sivAvatar.setOnClickListener {
            showHeadDialog()
        }

//        设置名字
        sivName.setOnClickListener {
            // Passes the current displayed name so the edit screen can start from it.
            startActivity<UpdateNameActivity>("name" to sivName.getValueText())
        }

//            修改密码
        sivChangePwd.setOnClickListener {
            startActivity<ModifyPasswordActivity>()
        }

//        注册手机号
        sivPhone.setOnClickListener {
            startActivity<RegisterTelephoneActivity>()
        }

//        清除缓存
        sivClearCache.setOnClickListener {
            // Only the displayed value is set to 0M here.
            sivClearCache.setValueText("0M")
        }

//        注销
        sivLogOff.setOnClickListener {
            startActivity<LogOffActivity>()
        }

//        退出登录
        btnLogout.setOnClickListener {
            // Cached user data is wiped before every open activity is finished, and the login
            // screen is then started as a fresh task root.
            Local.clearData()
            ActivityUtils.finishAllActivities()
            startActivity<LoginActivity>()
            finish()
        }

//        服务协议
        tvAgreement.setOnClickListener {
            startActivity<SimpleWebViewActivity>("title" to "【用户服务协议】", "url" to Constants.BASE_URL + "interaction/interactionCtrl.htm?BLHMI=useragreement")
        }


//        隐私政策
        tvPrivacy.setOnClickListener {
            startActivity<SimpleWebViewActivity>("title" to "【隐私政策】", "url" to Constants.BASE_URL + "interaction/interactionCtrl.htm?BLHMI=privacypolicy")
        }

        //        返回数据
        viewModel.memberInfoSuccess.observe(this) {
            // An empty list is treated as an error; only the first entry's profile image is used
            // and saved to Local.photoUrl for onResume.
            if (it.isNotEmpty()) {
                Local.photoUrl = it[0].mProfile
                val options = RequestOptions()
                    //默认图片，可设置为gif或者资源文件
                    .placeholder(R.drawable.ic_avatar)
                    //加载地址为空时显示的图片
                    .fallback(R.drawable.ic_avatar)
                    //加载错误显示的图片
                    .error(R.drawable.ic_avatar)
                Glide.with(this)
                    .load(Local.photoUrl)
                    .apply(options)
                    .transform(CenterCrop(), RoundedCorners(100))
                    .into(sivAvatar.getImageView())
            } else {
                toastLong("出错了")
            }
        }

        viewModel.memberInfoFail.observe(this){
            toastLong("出了点错，请重新尝试")
        }

    }

    /**
     * Runs on every return to this screen, so edits made in the name or phone screens show up
     * without a reload; an empty cached name is shown as 匿名.
     */
    override fun onResume() {
        //姓名
        if (Local.name.equals("")) {
            sivName.setValueText("匿名")
        } else {
            sivName.setValueText(Local.name)
        }

        //手机号
        if (Local.phone.equals("")) {
            sivPhone.setValueText("")
        } else {
            sivPhone.setValueText(Local.phone)
        }

        //头像
        val options = RequestOptions()
            //默认图片，可设置为gif或者资源文件
            .placeholder(R.drawable.ic_avatar)
            //加载地址为空时显示的图片
            .fallback(R.drawable.ic_avatar)
            //加载错误显示的图片
            .error(R.drawable.ic_avatar)
        Glide.with(this)
            .load(Local.photoUrl)
            .apply(options)
            .transform(CenterCrop(), RoundedCorners(100))
            .into(sivAvatar.getImageView())
        super.onResume()
    }


    //底部弹窗
    fun showHeadDialog() {
        // The dialog window is resized after setView and before show so it spans the full width
        // and sits at the bottom of the screen.
        val bottomDialog = AlertDialog.Builder(this).create()
        val contentView = View.inflate(this, R.layout.dialog_photo_bottom, null)
        bottomDialog.setView(contentView)
        tvTakePhoto = contentView.findViewById(R.id.tv_take_photo)
        tvSelectPicture = contentView.findViewById(R.id.tv_select_picture)
        tvCancel = contentView.findViewById(R.id.tv_cancel)
        tvTakePhoto.onClick {
            bottomDialog.dismiss()
            //增加动态打开相机
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android M on, the generated wrapper requests storage and camera permissions
                // at runtime before calling selectHead; older versions grant them at install.
                selectHeadWithPermissionCheck(it)//动态打开相机
            } else {
                selectHead(it)//动态打开相机
            }
        }
        tvSelectPicture.onClick {
            bottomDialog.dismiss()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                selectHeadWithPermissionCheck(it)
            } else {
                selectHead(it)
            }
        }
        tvCancel.onClick {
            bottomDialog.dismiss()
        }
        val dialogWindow = bottomDialog.window
        val layoutParams: WindowManager.LayoutParams = dialogWindow!!.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.BOTTOM
        dialogWindow.attributes = layoutParams
        bottomDialog.show()
    }

    /**
     * 选择本地相册或者拍照
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA)
    fun selectHead(v: View) {
        // The clicked view decides the source: the camera option captures a photo, any other view
        // opens the gallery.
        if (v == tvTakePhoto) {
            //启动相机程序
            val sdcardPathDir: File =
                File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/chitec")
            file = sdcardPathDir
            if (!sdcardPathDir.exists()) {
                Log.d("msg", "文件夹不存在，生成文件夹")
                if (sdcardPathDir.mkdirs()) {
                    Log.d("msg", "创建成功")
                } else {
                    Log.d("msg", "文件创建失败")
                }
            }

            // Any earlier capture is deleted and an empty file is created so the camera writes
            // into a fresh head_image.jpg.
            val serverFile = File(sdcardPathDir.path, "head_image.jpg")
            if (serverFile.exists()) {
                serverFile.delete()
            }
            try {
                serverFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // The camera app gets a URI built by FileProvider7 for the file and writes the photo
            // to it through EXTRA_OUTPUT.
            photoUri = FileProvider7.getUriForFile(this, serverFile)
            val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            startActivityForResult(captureIntent, REQUEST_CODE_DOCTOR_TAKE_PHOTO)
        } else {
            // 打开SD卡或相册
            val intent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            startActivityForResult(
                intent,
                REQUEST_CODE_DOCTOR_SELECT_PHOTO
            )

        }
    }


    /**
     * Results other than RESULT_OK, such as a cancelled camera or gallery, are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_DOCTOR_TAKE_PHOTO) {
                // 设置头像
                var bitmap: Bitmap? = null
                try {
                    // The captured photo is read back through the same URI handed to the camera
                    // and shown at once, before the upload finishes.
                    bitmap =
                        contentResolver.openInputStream(photoUri!!)?.use { BitmapFactory.decodeStream(it) }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
                if (null != bitmap) {
                    sivAvatar.getImageView().setImageBitmap(bitmap)
                }
                Thread {
                    try {
                        // The path must match the file created in selectHead: the chitec directory
                        // plus head_image.jpg.
                        uploadInfo(serverUrl, file.path+"/head_image.jpg", Local.memberId)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }.start()
            } else if (requestCode == REQUEST_CODE_DOCTOR_SELECT_PHOTO) {
                if (null != data) {
                    // From KitKat on, the picker can return document URIs that need their own
                    // resolution; older versions return a plain content URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        handleImageOnKitKat(data)
                    } else {
                        handleImageBeforeKitKat(data)
                    }
                }
            }
        }
    }

    /**
     * Turns the picked image URI into a file path that uploadInfo can open, then hands it to
     * displayImage; an unmatched URI leaves the path null.
     */
    private fun handleImageOnKitKat(data: Intent) {
        var imagePath: String? = null
        val uri = data.data
        if (DocumentsContract.isDocumentUri(this, uri)) {
            //如果是document类型的uri，则通过document id处理
            val docId = DocumentsContract.getDocumentId(uri)
            // For the media provider the document id has the form type:id, for example image:42
            // gives id 42 and the selection _id=42 against the external images table.
            if (uri!!.authority == "com.android.providers.media.documents") {
                val id =
                    docId.split(":")[1] //解析出数字格式的id
                val selection = MediaStore.Images.Media._ID + "=" + id
                imagePath =
                    getImagePath(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        selection
                    )
            } else if (uri.authority == "com.android.providers.downloads.documents") {
                // For the downloads provider the whole document id is parsed as a number and
                // appended to the public downloads URI.
                val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"), docId.toLong()
                )
                imagePath = getImagePath(contentUri, null)
            }
        } else if ("content".equals(uri!!.scheme, ignoreCase = true)) {
            //如果是content类型的uri，则使用普通方式处理
            imagePath = getImagePath(uri, null)
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            //如果是file类型的uri，直接获取图片路径即可
            imagePath = uri.path
        }
        displayImage(imagePath)//根据图片路径上传图片
    }

    private fun handleImageBeforeKitKat(data: Intent) {
        val uri = data.data
        val imagePath = getImagePath(uri, null)
        displayImage(imagePath)
    }

    /**
     * Returns the DATA column of the first matching row, or null when the query gives no cursor or
     * no rows.
     */
    private fun getImagePath(uri: Uri?, selection: String?): String? {
        var path: String? = null
        //通过Uri和selection来获取真实的图片路径
        val cursor = contentResolver.query(uri!!, null, selection, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            }
            cursor.close()
        }
        return path
    }

    /**
     * A null path means the gallery image could not be resolved, so a toast is shown and nothing
     * is uploaded.
     */
    private fun displayImage(imagePath: String?) {
        if (imagePath != null) {
            Thread {
                try {
                    uploadInfo(serverUrl, imagePath, Local.memberId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }.start()
        } else {
            Toast.makeText(this, "获取相册图片失败", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Posts the member id, the operation name update_head_image and the image file as a multipart
     * form, then refreshes member info when the server answers.
     */
    fun uploadInfo(url: String, imagePath: String, memberId: String) {
        val FILE_TYPE: MediaType = "image/jpg".toMediaTypeOrNull()!!
        val client = OkHttpClient()
        //创建RequestBody对象用于封装请求体
        val builder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        //添加参数
        builder.addFormDataPart("dto.member.memberId", memberId)
        builder.addFormDataPart("dto.ops", "update_head_image")
        //添加图片所在路径
        val imagefile = File(imagePath)
        // When the file is missing the form is still sent, just without the dto.upline image part.
        if (imagefile.exists()) {
            builder.addFormDataPart(
                "dto.upline",
                imagefile.name,
                RequestBody.create(FILE_TYPE, imagefile)
            )

            LogUtils.i("imagefilepath=" + imagefile.absolutePath)
        }
        val requestBody = builder.build()
        //创建POST请求,url为上传的路径
        val request = Request.Builder().url(url).post(requestBody).build()

        //创建call对象，并执行异步请求
        val call: Call = client.newCall(request)
        // enqueue runs the request on OkHttp's own threads, so the callbacks below do not run on
        // the main thread.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.i("onFailure$e")
                // The avatar shown is reloaded from the server, so a failed upload does not look
                // saved.
                viewModel.getInfo(Local.memberId)
            }

            override fun onResponse(call: Call, response: Response) {
                // Only a non-empty body triggers a refresh of member info; the response status
                // code is not checked.
                val htmlStr = response.body!!.string()
                if (!TextUtils.isEmpty(htmlStr)) {
                    LogUtils.i("htmlStr=$htmlStr")
                    viewModel.getInfo(Local.memberId)
                }
            }
        })
    }

    /**
     * Forwards the grant results to the generated handler, which calls selectHead when every
     * requested permission is granted.
     */
    override fun onRequestPermissionsResult(requestCode : Int, permissions : Array<String>, grantResults : IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // NOTE: delegate the permission handling to generated function
        onRequestPermissionsResult(requestCode, grantResults)
    }


    /**
     * Shows a toast asking the user to enable the camera permission by hand in the permission
     * settings.
     */
    fun onCameraDenied() {
        Toast.makeText(this, "请手动到权限管理中打开读写相机权限，否则无法正常使用该功能", Toast.LENGTH_SHORT).show()
    }

    fun onCameraNeverAskAgain() {
        Toast.makeText(this, "请手动到权限管理中打开读写相机权限，否则无法正常使用该功能", Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows a toast asking the user to enable the storage permission by hand in the permission
     * settings.
     */
    fun onStorageDenied() {
        Toast.makeText(this, "请手动到权限管理中打开读写手机存储权限，否则无法正常使用该功能", Toast.LENGTH_SHORT).show()
    }

    fun onStorageNeverAskAgain() {
        Toast.makeText(this, "请手动到权限管理中打开读写手机存储权限，否则无法正常使用该功能", Toast.LENGTH_SHORT).show()
    }
}
