// Stand-in for the app's server (its backend cannot be had). A small working server written from the
// app's own calls: every method the app names in ApiUtils.generateParams is answered from in-memory
// state seeded from stubs/server/data/*.json; the file service, downloads, avatar upload and web pages
// are served too. Test code only: an okhttp MockWebServer with its own Dispatcher.
package cn.com.dorlatec.stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * URL layout (root = http://127.0.0.1:PORT/):
 * - root + "mpohim/" = [apiBaseUrl]: api/service/index (API), api/service/token (token),
 *   deliveryMachine/deliveryMachineCtrl.htm?BLHMI=upload (avatar upload),
 *   interaction/interactionCtrl.htm?BLHMI=useragreement|privacypolicy (pages),
 *   files/journals/<id>.pdf, files/videos/<id>.html, files/images/<name>.png, files/avatars/<name>.jpg
 * - root + "baapp/" = [fileBaseUrl]: files/filesCtrl.htm?BLHMI=getFiles, files/library/<id>.pdf|.json
 * - root = [webBaseUrl]: 2022dh/code/code.shtml (conference), news/<id>.html (NewInfo.source)
 */
class StubServer(
    private val port: Int = 0,
    private val dataDir: File = File(System.getProperty("stubserver.data", "stubs/server/data"))
) {
    private class Refusal(val code: Int, message: String) : Exception(message)

    private class Member(val memberId: String, var phone: String, var name: String, var password: String, var level: String, val regTime: String) {
        var lastLoginDate = ""
        var profile = ""
    }

    private class Suggestion(val fields: Map<String, String>, val answers: List<Map<String, String>>)

    private class Node(val id: String, val name: String, val path: String, val level: Int, val children: List<Node>?, val pages: Int, val toc: List<String>)

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val server = MockWebServer()
    private val random = SecureRandom()
    private var seq = 20000
    private val tokens = HashSet<String>()
    private val smsCodes = HashMap<String, String>()
    private val lastSms = HashMap<String, String>()
    private val members = ArrayList<Member>()
    private val news = ArrayList<Map<String, String>>()
    private var categories = JsonArray()
    private val journals = ArrayList<MutableMap<String, String>>()
    private val announcements = ArrayList<Map<String, String>>()
    private val readIds = HashMap<String, MutableSet<String>>()
    private val cleanedIds = HashMap<String, MutableSet<String>>()
    private val collections = ArrayList<MutableMap<String, String>>()
    private val suggestions = ArrayList<Suggestion>()
    private val docs = HashMap<String, Node>()
    private var library = Node("root", "", "", 0, emptyList(), 0, emptyList())
    private var pages = JsonObject()
    private val images = HashSet<String>()
    private val avatars = HashMap<String, ByteArray>()

    val webBaseUrl get() = "http://127.0.0.1:${server.port}/"
    val apiBaseUrl get() = webBaseUrl + "mpohim/"
    val fileBaseUrl get() = webBaseUrl + "baapp/"

    fun start(): StubServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = try {
                handle(request)
            } catch (e: Exception) {
                e.printStackTrace()
                json(mapOf("code" to 500, "message" to "服务器内部错误"), 500)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        seed()
        return this
    }

    fun shutdown() = server.shutdown()

    /** Every issued token becomes stale: the next API call gets 401. */
    @Synchronized fun expireTokens() = tokens.clear()

    private val downServices = HashMap<String, String>()

    /** Test hook: calls of API [method] are refused with [message] (its service is down) until called again with null. */
    @Synchronized fun outOfService(method: String, message: String?) { if (message == null) downServices.remove(method) else downServices[method] = message }

    /** Test hook: sets a member's level ("02" = paid); an unknown phone gets a new member with it. */
    @Synchronized fun setMemberLevel(phone: String, level: String) {
        (members.find { it.phone == phone } ?: newMember(phone)).level = level
    }

    /** Test hook: the last SMS code sent to [phone]. */
    @Synchronized fun lastSmsCode(phone: String): String? = lastSms[phone]

    /** Test hook: a member as the API reports it, or null. */
    @Synchronized fun memberInfo(phone: String): Map<String, String>? = members.find { it.phone == phone }?.let { info(it) }

    /** Test hook: adds (or replaces) a journal copied from journal [like] with [fields] changed and [without] left out; the list stays newest first. */
    @Synchronized fun addJournal(like: String, fields: Map<String, String>, without: List<String> = emptyList()) {
        val j = LinkedHashMap(journals.first { it["id"] == like }).apply { putAll(fields); keys.removeAll(without.toSet()) }
        j["filePath"] = apiBaseUrl + if (j["fileType"] == "pdf") "files/journals/${j["id"]}.pdf" else "files/videos/${j["id"]}.html"
        journals.removeAll { it["id"] == j["id"] }
        journals += j
        journals.sortByDescending { it["publishDate"] }
    }

    // ---------------------------------------------------------------- seed

    @Synchronized private fun seed() {
        read("members.json").asJsonArray.map { it.asJsonObject }.forEach {
            members += Member(it.s("memberId"), it.s("mTelephone"), it.s("mName"), it.s("password"), it.s("memLvl"), it.s("regTime"))
        }
        read("news.json").asJsonArray.map { it.asJsonObject }.sortedByDescending { it.s("createTime") }.forEach {
            val id = it.s("id")
            val t = it.s("createTime")
            images += "news-$id.png"
            news += mapOf(
                "id" to id, "newsType" to it.s("newsType"), "title" to it.s("title"), "short_title" to it.s("title"),
                "author" to it.s("author"), "content" to it.s("content"), "createTime" to t, "published_time" to t,
                "create_time" to t, "site" to "chitec", "channel" to it.s("newsType"), "source" to "news/$id.html",
                "img" to image("news-$id.png"), "click_num" to "0", "state" to "1", "html_index_num" to "0",
                "ztfl" to "", "create_user_id" to "admin", "create_user_name" to it.s("author")
            )
        }
        val jf = read("journals.json").asJsonObject
        categories = jf.getAsJsonArray("categories")
        jf.getAsJsonArray("files").map { it.asJsonObject }.sortedByDescending { it.s("publishDate") }.forEach { o ->
            val j = LinkedHashMap<String, String>()
            o.entrySet().forEach { (k, v) -> j[k] = v.asString }
            val id = j.getValue("id")
            images += "$id.png"
            j["imgPath"] = image("$id.png")
            j["mainPushImg"] = if (j["mainPushStatus"] == "1") image("$id-push.png").also { images += "$id-push.png" } else ""
            j["filePath"] = apiBaseUrl + if (j["fileType"] == "pdf") "files/journals/$id.pdf" else "files/videos/$id.html"
            val created = j["publishDate"] + " 08:00:00"
            mapOf(
                "createTime" to created, "reviewTime" to created, "createUserId" to "admin", "createUserName" to "编辑部",
                "reviewUserId" to "admin", "reviewUserName" to "审核员", "status" to "1", "downloads" to "0",
                "lookCategory" to "0", "updateUserId" to "", "updateUserName" to ""
            ).forEach { (k, v) -> j.putIfAbsent(k, v) }
            journals += j
        }
        read("announcements.json").asJsonArray.forEach { a ->
            announcements += a.asJsonObject.entrySet().associate { it.key to it.value.asString }
        }
        read("suggestions.json").asJsonArray.map { it.asJsonObject }.forEach { o ->
            val id = o.s("id")
            val fields = o.entrySet().filter { it.key != "answers" }.associate { it.key to it.value.asString }
            suggestions += Suggestion(fields, o.getAsJsonArray("answers")?.map { a ->
                a.asJsonObject.entrySet().associate { it.key to it.value.asString } + mapOf("id" to next("r"), "suggestionId" to id)
            }.orEmpty())
        }
        library = Node("root", "", "", 0, read("library.json").asJsonArray.map { node(it.asJsonObject, "", 1) }, 0, emptyList())
        pages = read("pages.json").asJsonObject
    }

    private fun node(o: JsonObject, parent: String, level: Int): Node {
        val path = if (parent.isEmpty()) o.s("name") else parent + "/" + o.s("name")
        val id = next(if (o.has("children")) "f" else "d")
        val kids = o.getAsJsonArray("children")?.map { node(it.asJsonObject, path, level + 1) }
        val toc = o.getAsJsonArray("toc")?.map { it.asString } ?: emptyList()
        return Node(id, o.s("name"), path, level, kids, o.get("pages")?.asInt ?: 1, toc).also {
            if (kids == null) docs[id] = it else images += "lib-$id.png"
        }
    }

    private fun read(name: String): JsonElement = File(dataDir, name).reader(Charsets.UTF_8).use { JsonParser.parseReader(it) }

    private fun JsonObject.s(key: String): String {
        val v = get(key) ?: return ""
        return if (v.isJsonNull) "" else if (v.isJsonPrimitive) v.asString else v.toString()
    }

    // ---------------------------------------------------------------- HTTP

    @Synchronized private fun handle(r: RecordedRequest): MockResponse {
        val url = r.requestUrl!!
        val path = url.encodedPath
        val name = url.pathSegments.last()
        return when {
            path == "/mpohim/api/service/token" -> token(r.body.readUtf8())
            path == "/mpohim/api/service/index" -> api(r)
            path == "/mpohim/deliveryMachine/deliveryMachineCtrl.htm" -> upload(r)
            path == "/mpohim/interaction/interactionCtrl.htm" -> page(url.queryParameter("BLHMI").orEmpty())
            path == "/baapp/files/filesCtrl.htm" -> files(url)
            path.startsWith("/mpohim/files/journals/") -> journals.find { "${it["id"]}.pdf" == name && it["fileType"] == "pdf" }?.let {
                it["downloads"] = ((it["downloads"]?.toIntOrNull() ?: 0) + 1).toString()
                bytes(pdf("CHITEC journal ${it["id"]}", it["pages"]?.toIntOrNull() ?: 3), "application/pdf")
            } ?: notFound()
            path.startsWith("/mpohim/files/videos/") -> journals.find { "${it["id"]}.html" == name }?.let {
                html(it.getValue("fileName"), "<video controls width=\"100%\" poster=\"${it["imgPath"]}\"></video>" +
                    "<p>${it["authorName"]} ${it["publishDate"]}</p><p>${it["fileIntroduce"]}</p><p>${it["summaryCn"]}</p>")
            } ?: notFound()
            path.startsWith("/mpohim/files/avatars/") -> avatars[name]?.let { bytes(it, "image/jpeg") } ?: notFound()
            path.contains("/files/images/") -> if (name in images) bytes(png(name), "image/png") else notFound()
            path.startsWith("/baapp/files/library/") -> libraryFile(name)
            path.startsWith("/news/") -> news.find { "${it["id"]}.html" == name }?.let {
                html(it.getValue("title"), "<p>${it["author"]} ${it["createTime"]}</p><img src=\"${it["img"]}\" width=\"100%\"><p>${it["content"]}</p>")
            } ?: notFound()
            else -> page(url.pathSegments.joinToString("/"))
        }
    }

    private fun json(body: Any, status: Int = 200) = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    private fun bytes(data: ByteArray, type: String) = MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(data))

    private fun html(title: String, body: String) = MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
        .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">" +
            "<title>$title</title></head><body><h2>$title</h2>$body</body></html>")

    private fun notFound() = MockResponse().setResponseCode(404).setBody("Not Found")

    private fun page(key: String) = pages.getAsJsonObject(key)?.let { p ->
        html(p.s("title"), p.getAsJsonArray("body").joinToString("") { "<p>${it.asString}</p>" })
    } ?: notFound()

    private fun token(body: String): MockResponse {
        val creds = try { JsonParser.parseString(Sm4.decrypt(body)).asJsonObject } catch (e: Exception) { null }
        if (creds == null || creds.s("appId") != "YOUR_APP_ID" || creds.s("appKey") != "YOUR_APP_KEY") {
            return json(mapOf("code" to 401, "message" to "appId或appKey错误"))
        }
        val access = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        tokens += "Bearer+$access"
        return json(mapOf("code" to 200, "message" to "ok", "resultData" to mapOf("token_type" to "Bearer", "accessToken" to access)))
    }

    private fun api(r: RecordedRequest): MockResponse {
        if ((r.getHeader("Authorization") ?: "") !in tokens) return json(mapOf("code" to 401, "message" to "登录已过期"), 401)
        val body = JsonParser.parseString(r.body.readUtf8()).asJsonObject
        return try {
            downServices[body.s("method")]?.let { refuse(it, 503) }
            val result = call(body.s("method")) { body.s(it) }
            json(mapOf("code" to 200, "message" to "成功", "resultData" to Sm4.encrypt(gson.toJson(result))))
        } catch (e: Refusal) {
            json(mapOf("code" to e.code, "message" to e.message))
        }
    }

    // ---------------------------------------------------------------- API methods

    private fun call(method: String, p: (String) -> String): Any = when (method) {
        "rest.MemberRest.sendsms" -> sendCode(p("member.mTelephone"))
        "rest.MemberRest.sendsms2" -> {
            val m = member(p("member.memberId"))
            if (members.any { it.phone == p("member.tmpTelephone") && it !== m }) refuse("该手机号已被其他账号绑定")
            sendCode(p("member.tmpTelephone"))
        }
        "rest.MemberLogin.signinByVerCode" -> {
            val phone = p("member.mTelephone")
            useCode(phone, p("member.verifCode"))
            listOf(login(members.find { it.phone == phone } ?: newMember(phone)))
        }
        "rest.MemberLogin.signinByPassword" -> {
            val m = byPhone(p("member.mTelephone"))
            if (m.password.isEmpty()) refuse("尚未设置密码，请使用验证码登录")
            if (m.password != p("member.mPassword")) refuse("手机号或密码错误")
            listOf(login(m))
        }
        "rest.MemberRest.resetPassword" -> {
            val m = byPhone(p("member.mTelephone"))
            if (p("member.mPassword").isEmpty()) refuse("请输入新密码")
            useCode(m.phone, p("member.verifCode"))
            m.password = p("member.mPassword")
            info(m)
        }
        "rest.MemberRest.getInfo" -> listOf(info(member(p("member.memberId"))))
        "rest.MemberRest.updateName" -> {
            val m = member(p("member.memberId"))
            if (p("member.mName").isBlank()) refuse("请输入姓名")
            m.name = p("member.mName").trim()
            info(m)
        }
        "rest.MemberRest.updatePassword" -> {
            val m = member(p("member.memberId"))
            if (m.password.isNotEmpty() && m.password != p("member.mAddr")) refuse("原密码错误")
            if (p("member.mPassword").isEmpty()) refuse("请输入新密码")
            m.password = p("member.mPassword")
            info(m)
        }
        "rest.MemberRest.updateTelephone" -> {
            val m = member(p("member.memberId"))
            val phone = p("member.mTelephone")
            if (members.any { it.phone == phone && it !== m }) refuse("该手机号已被其他账号绑定")
            useCode(phone, p("member.verifCode"))
            m.phone = phone
            info(m)
        }
        "rest.MemberRest.cancelMember" -> {
            val m = byPhone(p("member.mTelephone"))
            members.remove(m)
            collections.removeAll { it["collectUserId"] == m.memberId }
            suggestions.removeAll { it.fields["personId"] == m.memberId }
            readIds.remove(m.memberId)
            cleanedIds.remove(m.memberId)
            mapOf("memberId" to m.memberId)
        }
        "rest.NewsInfoRest.queryNewsInfo" -> news.filter { it["newsType"] == p("newsType") }
        "rest.MpohimCategoryRest.getAllCategorys" -> categories
        "rest.MpohimFileRest.getMainPushJournal" -> journals.filter { it["mainPushStatus"] == "1" }
        "rest.MpohimFileRest.getFileYear" -> journals.map { it.getValue("fileYear") }.distinct().sortedDescending()
        "rest.MpohimFileRest.getFileNoByYear" -> journals.filter { it["fileYear"] == p("mpohimFile.fileYear") }
            .map { it.getValue("fileNo") }.distinct().sortedBy { no -> no.filter { it.isDigit() }.toIntOrNull() ?: 0 }
        "rest.MpohimFileRest.getMophimFilesByPage" -> page(journals.filter { j ->
            listOf("fileYear", "fileNo", "fileType", "oneCategory", "twoCategory").all { k ->
                p("mpohimFile.$k").let { it.isEmpty() || j[k] == it }
            } && j.getValue("fileName").contains(p("mpohimFile.fileName").trim(), true)
        }, p("page"), p("rows"))
        "rest.MpohimFileRest.getMophimFilesByPageByKeyWord" -> {
            val key = p("mpohimFile.keyWord").trim()
            page(journals.filter { j ->
                listOf("fileName", "authorName", "fileIntroduce", "summaryCn", "summaryEn").any { j.getValue(it).contains(key, true) }
            }, p("page"), p("rows"))
        }
        "rest.MpohimFileRest.getBatchMpohimById" -> ids(p("mpohimfileIds")).orEmpty().mapNotNull { id -> journals.find { it["id"] == id } }
        "rest.MyCollectionRest.saveMyCollection" -> {
            val m = member(p("myCollection.collectUserId"))
            collections.find { it["collectId"] == p("myCollection.collectId") && it["collectUserId"] == m.memberId }
                ?: LinkedHashMap<String, String>().also { c ->
                    listOf("collectId", "collectTime", "collectTitle", "collectType", "collectUserId", "collectUserName",
                        "telephone", "createUserId", "createUserName").forEach { c[it] = p("myCollection.$it") }
                    if (c["collectId"].isNullOrEmpty()) refuse("收藏对象为空")
                    if (c["collectTime"].isNullOrEmpty()) c["collectTime"] = now()
                    // The app sends only the image's file name; it is served from files/images/.
                    val img = p("myCollection.imgPath")
                    c["imgPath"] = if (img.isEmpty() || img.startsWith("http")) img else image(img)
                    c += mapOf("id" to next("c"), "isCheck" to "0", "isVisible" to "0", "createTime" to now(),
                        "updateTime" to now(), "updateUserId" to "", "updateUserName" to "")
                    collections += c
                }
        }
        "rest.MyCollectionRest.myColleFindByIdAndUserId" -> mapOf("iscollection" to if (collections.any {
            it["collectId"] == p("myCollection.collectId") && it["collectUserId"] == p("myCollection.collectUserId")
        }) "1" else "0")
        "rest.MyCollectionRest.findAllByUserId" -> collections.filter { it["collectUserId"] == p("myCollection.collectUserId") }.reversed()
        "rest.MyCollectionRest.getList" -> page(collections.filter {
            it["collectUserId"] == p("myCollection.collectUserId")
        }.reversed(), p("pageModel.pageNo"), p("pageModel.pageSize"))
        "rest.MyCollectionRest.deleteMyCollection" -> {
            if (!collections.removeAll { it["id"] == p("myCollection.id") }) refuse("收藏记录不存在")
            mapOf("count" to 1)
        }
        "rest.MyCollectionRest.batchDelete" -> {
            val list = ids(p("serviceIds")).orEmpty()
            val before = collections.size
            collections.removeAll { it["id"] in list }
            mapOf("count" to before - collections.size)
        }
        "rest.AnnouncementRest.findAllByUserId" -> {
            val u = member(p("userId")).memberId
            visible(u).map { it + mapOf("readStatus" to if (it["id"] in readIds[u].orEmpty()) "01" else "00", "isVisible" to "0") }
        }
        "rest.AnnouncementRest.batchRead" -> mark(readIds, p("userId"), p("serviceIds"))
        "rest.AnnouncementRest.batchClean" -> mark(cleanedIds, p("userId"), p("serviceIds"))
        "rest.SuggestionFeedbackRest.add" -> {
            val m = member(p("suggestionFeedback.personId"))
            val title = p("suggestionFeedback.suggestionTitle").trim()
            val content = p("suggestionFeedback.suggestionContent").trim()
            if (title.isEmpty() || content.isEmpty()) refuse("请填写标题和内容")
            val s = Suggestion(mapOf("id" to next("s"), "personId" to m.memberId,
                "personName" to p("suggestionFeedback.personName").ifEmpty { m.name },
                "suggestionTitle" to title, "suggestionContent" to content, "askDate" to now()), emptyList())
            suggestions += s
            feedback(s)
        }
        "rest.SuggestionFeedbackRest.list" -> page(suggestions.filter { it.fields["personId"] == p("suggestionFeedback.personId") }
            .reversed().sortedByDescending { it.fields["askDate"] }.map { feedback(it) }, p("pageModel.pageNo"), p("pageModel.pageSize"))
        "rest.SuggestionFeedbackRest.delete" -> {
            if (!suggestions.removeAll { it.fields["id"] == p("suggestionFeedback.id") }) refuse("该建议不存在")
            mapOf("count" to 1)
        }
        "rest.SuggestionFeedbackRest.listAnswers" ->
            mapOf("rows" to (suggestions.find { it.fields["id"] == p("suggestionFeedback.id") } ?: refuse("该建议不存在")).answers)
        else -> refuse("未知的服务方法：$method", 404)
    }

    private fun refuse(message: String, code: Int = 500): Nothing = throw Refusal(code, message)

    private fun member(id: String) = members.find { it.memberId == id } ?: refuse("用户不存在，请重新登录")

    private fun byPhone(phone: String) = members.find { it.phone == phone } ?: refuse("该手机号未注册")

    private fun newMember(phone: String) = Member(next("m"), phone, "用户" + phone.takeLast(4), "", "01", now()).also { members += it }

    private fun login(m: Member): Map<String, String> {
        m.lastLoginDate = now()
        return info(m)
    }

    private fun info(m: Member) = mapOf(
        "memberId" to m.memberId, "mTelephone" to m.phone, "mName" to m.name, "mStatus" to "1", "memLvl" to m.level,
        "mPassword" to if (m.password.isEmpty()) "0" else "1", "regTime" to m.regTime,
        "lastLoginDate" to m.lastLoginDate, "mProfile" to m.profile
    )

    /** The SMS gateway: the code goes to the console. */
    private fun sendCode(phone: String): Map<String, String> {
        if (!phone.matches(Regex("1\\d{10}"))) refuse("请输入正确的手机号")
        val code = (100000 + random.nextInt(900000)).toString()
        smsCodes[phone] = code
        lastSms[phone] = code
        println("[SMS] $phone code $code")
        return mapOf("mTelephone" to phone)
    }

    private fun useCode(phone: String, code: String) {
        if (code.isEmpty() || smsCodes[phone] != code) refuse("验证码错误或已失效")
        smsCodes.remove(phone)
    }

    private fun visible(u: String) = announcements.filter { it["id"] !in cleanedIds[u].orEmpty() }.sortedByDescending { it["createTime"] }

    private fun mark(target: MutableMap<String, MutableSet<String>>, userId: String, serviceIds: String): Map<String, Int> {
        val u = member(userId).memberId
        val list = ids(serviceIds) ?: visible(u).map { it.getValue("id") }
        target.getOrPut(u) { HashSet() }.addAll(list)
        return mapOf("count" to list.size)
    }

    private fun feedback(s: Suggestion) = s.fields + mapOf(
        "answerContent" to (s.answers.lastOrNull()?.get("answerContent") ?: ""),
        "answerDate" to (s.answers.lastOrNull()?.get("createTime") ?: ""),
        "status" to when (s.answers.size) { 0 -> "01"; 1 -> "02"; else -> "03" }
    )

    /** A JSON array of ids sent as one string; blank or "null" means none given. */
    private fun ids(s: String): List<String>? = if (s.isBlank() || s == "null") null else
        try { gson.fromJson(s, Array<String>::class.java).toList() } catch (e: Exception) { listOf(s) }

    private fun <T> page(list: List<T>, page: String, rows: String): List<T> {
        val size = rows.toDoubleOrNull()?.toInt() ?: 0
        val no = maxOf(page.toDoubleOrNull()?.toInt() ?: 1, 1)
        return if (size <= 0) list else list.drop((no - 1) * size).take(size)
    }

    private fun next(prefix: String) = prefix + (++seq)

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())

    private fun image(name: String) = apiBaseUrl + "files/images/" + name

    // ---------------------------------------------------------------- file service, upload

    private fun files(url: HttpUrl): MockResponse {
        fun fail(msg: String) = json(mapOf("dto" to mapOf("success" to false, "msg" to msg)))
        if (url.queryParameter("BLHMI") != "getFiles") return fail("未知的操作")
        // PDFListActivity encodes the path itself before Retrofit encodes the query: decode twice.
        val path = URLDecoder.decode(url.queryParameter("dto.filePath").orEmpty(), "UTF-8")
        var dir = library
        for (part in path.split('/').filter { it.isNotBlank() }) {
            dir = dir.children?.find { it.name == part && it.children != null } ?: return fail("目录不存在：$path")
        }
        val type = url.queryParameter("dto.fileType").orEmpty()
        val list = dir.children.orEmpty().filter { it.children != null || type.isEmpty() || it.name.endsWith(".$type", true) }
        return json(mapOf("dto" to mapOf("dealMethod" to "getFiles", "id" to 0, "fileList" to list.map { menu(it, dir.id) },
            "success" to true, "tradeAccount" to "")))
    }

    private fun menu(n: Node, parentId: String): Map<String, Any> {
        val file = n.children == null
        val absolute = if (file) fileBaseUrl + "files/library/${n.id}.pdf" else ""
        return mapOf(
            "children" to n.children.orEmpty().map { menu(it, n.id) }, "funcId" to n.id, "funcName" to n.name, "id" to n.id,
            "imgUrl" to if (file) "" else fileBaseUrl + "files/images/lib-${n.id}.png", "parentId" to parentId,
            "url" to absolute, "path" to n.path, "absolutePath" to absolute, "type" to if (file) "file" else "folder", "level" to n.level
        )
    }

    private fun libraryFile(name: String): MockResponse {
        val doc = docs[name.substringBeforeLast('.')] ?: return notFound()
        return when (name.substringAfterLast('.')) {
            "pdf" -> bytes(pdf("CHITEC library document ${doc.id}", doc.pages), "application/pdf")
            "json" -> json(mapOf("catatory" to doc.toc.mapIndexed { i, t ->
                mapOf("title" to t, "page" to (i * doc.pages / doc.toc.size + 1).toString(), "catindex" to i.toString())
            }))
            else -> notFound()
        }
    }

    private fun upload(r: RecordedRequest): MockResponse {
        val fields = HashMap<String, String>()
        var picture: ByteArray? = null
        MultipartReader(r.body.readByteArray().toResponseBody(r.getHeader("Content-Type")?.toMediaTypeOrNull())).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val name = Regex("name=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1) ?: continue
                if (name == "dto.upline") picture = part.body.readByteArray() else fields[name] = part.body.readUtf8()
            }
        }
        fun dto(ok: Boolean, msg: String, extra: Map<String, String> = emptyMap()) =
            json(mapOf("dto" to mapOf("success" to ok, "msg" to msg) + extra))
        val m = members.find { it.memberId == fields["dto.member.memberId"] } ?: return dto(false, "用户不存在")
        if (fields["dto.ops"] != "update_head_image") return dto(false, "未知的操作")
        val data = picture ?: return dto(false, "未收到图片")
        val name = "${m.memberId}-${next("")}.jpg"
        avatars[name] = data
        m.profile = apiBaseUrl + "files/avatars/" + name
        return dto(true, "上传成功", mapOf("imgUrl" to m.profile))
    }

    // ---------------------------------------------------------------- generated files

    /** A valid PDF of [pages] pages (Helvetica text), well over 1024 bytes. */
    private fun pdf(label: String, pages: Int): ByteArray {
        val n = maxOf(pages, 1)
        val objects = arrayListOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [${(0 until n).joinToString(" ") { "${4 + 2 * it} 0 R" }}] /Count $n >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        )
        for (i in 1..n) {
            val text = StringBuilder("BT /F1 20 Tf 72 740 Td ($label) Tj ET\nBT /F1 12 Tf 72 712 Td (Page $i of $n) Tj ET\n")
            for (l in 1..24) text.append("BT /F1 10 Tf 72 ${690 - l * 16} Td (Line $l of page $i: sample text of the stand-in document.) Tj ET\n")
            objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents ${3 + 2 * i} 0 R >>"
            objects += "<< /Length ${text.length} >>\nstream\n$text\nendstream"
        }
        val sb = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { k, o -> sb.length.also { sb.append("${k + 1} 0 obj\n$o\nendobj\n") } }
        val xref = sb.length
        sb.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { sb.append(String.format("%010d 00000 n \n", it)) }
        sb.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return sb.toString().toByteArray(Charsets.ISO_8859_1)
    }

    /** A 96x96 checkered PNG whose colour follows [seed]. */
    private fun png(seed: String): ByteArray {
        val size = 96
        val h = seed.hashCode()
        val raw = ByteArrayOutputStream()
        for (y in 0 until size) {
            raw.write(0)
            for (x in 0 until size) {
                val shade = if ((x / 12 + y / 12) % 2 == 0) 0 else 48
                raw.write((h shr 16 and 0xFF) / 2 + shade)
                raw.write((h shr 8 and 0xFF) / 2 + shade)
                raw.write((h and 0xFF) / 2 + 100)
            }
        }
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        val d = DataOutputStream(out)
        fun chunk(type: String, data: ByteArray) {
            val td = type.toByteArray() + data
            d.writeInt(data.size)
            d.write(td)
            d.writeInt(CRC32().apply { update(td) }.value.toInt())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(byteArrayOf(8, 2, 0, 0, 0)).array())
        chunk("IDAT", ByteArrayOutputStream().also { z -> DeflaterOutputStream(z).use { it.write(raw.toByteArray()) } }.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }
}

/** Runs the server alone: port from the first argument or -Dstubserver.port (default 8080). */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: System.getProperty("stubserver.port")?.toIntOrNull() ?: 8080
    val server = StubServer(port).start()
    println("API base:  ${server.apiBaseUrl}")
    println("File base: ${server.fileBaseUrl}")
    println("Web base:  ${server.webBaseUrl}")
    Thread.currentThread().join()
}
