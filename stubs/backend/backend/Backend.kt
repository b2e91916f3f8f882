// Stand-in for the app's backend (NetworkService's BASE_URL), which cannot be had here. It serves the
// calls of network/*Service.kt from state it keeps while it runs, on a local port, over OkHttp's
// MockWebServer; textbooks come from the seed files in stubs/seed.
package backend

import cn.jiguang.verifysdk.api.JVerificationInterface.TOKEN_PREFIX
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class Backend(private val seedDir: File = File("stubs/seed")) : Dispatcher() {

    class User(val userId: String, val account: String) {
        var name = ""
        var enName = ""
        var avatar = ""
        var gender = ""
        var userTip = ""
        var registrationID = ""
    }

    class Comment(val commentId: String, val userId: String, val content: String, val date: String)

    class Moment(val momentId: String, val userId: String, val title: String, val type: String, val date: String,
                 val cover: String, val video: String) {
        val likes = mutableSetOf<String>()
        val comments = mutableListOf<Comment>()
    }

    private val server = MockWebServer()
    private val gson = Gson()
    private val users = mutableMapOf<String, User>()
    private val follows = mutableSetOf<Pair<String, String>>()
    private val learnTimes = mutableMapOf<String, Double>()
    private val moments = mutableListOf<Moment>()
    private val files = mutableMapOf<String, ByteArray>()
    private var counter = 0
    val feedbacks = mutableListOf<Pair<String, String>>()
    val appLogs = mutableListOf<Map<String, String>>()

    fun start(): String {
        server.dispatcher = this
        server.start()
        return url("/")
    }

    fun stop() = server.shutdown()

    private fun url(path: String) = server.url(path).toString()

    private fun date() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())

    private fun nextId(prefix: String) = prefix + (++counter)

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath ?: ""
        return try {
            when {
                request.method == "GET" && path.startsWith("/files/") ->
                    files[path.removePrefix("/files/")]?.let { MockResponse().setBody(Buffer().write(it)) } ?: notFound()
                request.method == "GET" && path.startsWith("/units/") -> unitZip(path.removePrefix("/units/").removeSuffix(".zip"))
                request.method == "GET" && path.startsWith("/covers/") ->
                    File(seedDir, "covers/" + path.removePrefix("/covers/")).takeIf { it.isFile }
                        ?.let { MockResponse().setBody(Buffer().write(it.readBytes())) } ?: notFound()
                path.startsWith("/api/") -> answer(api(path.substringAfterLast("/"), request))
                else -> notFound()
            }
        } catch (e: BackendError) {
            answer(mapOf("code" to e.code, "msg" to e.message, "data" to null, "totalCount" to 0))
        }
    }

    private fun notFound() = MockResponse().setResponseCode(404)

    private fun answer(body: Map<String, Any?>) =
        MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    private fun ok(data: Any?, totalCount: Int = 0) =
        mapOf("code" to 0, "msg" to "Success", "data" to data, "totalCount" to totalCount)

    class BackendError(val code: Int, message: String) : Exception(message)

    private fun fields(request: RecordedRequest): Map<String, Any> {
        val contentType = request.getHeader("Content-Type") ?: ""
        if (contentType.startsWith("multipart/")) {
            val result = mutableMapOf<String, Any>()
            MultipartReader(request.body, contentType.substringAfter("boundary=").trim('"')).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"] ?: continue
                    val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
                    val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    val bytes = part.body.readByteArray()
                    result[name] = if (fileName != null) saveFile(fileName, bytes) else String(bytes)
                }
            }
            return result
        }
        val json = request.body.readUtf8()
        return gson.fromJson(json, object : TypeToken<Map<String, Any>>() {}.type) ?: emptyMap()
    }

    private fun saveFile(fileName: String, bytes: ByteArray): String {
        val name = UUID.randomUUID().toString() + "-" + fileName
        files[name] = bytes
        return url("/files/$name")
    }

    private fun Map<String, Any>.text(key: String): String {
        val value = this[key] ?: throw BackendError(1, "缺少参数$key")
        return if (value is Double && value == Math.floor(value)) value.toLong().toString() else value.toString()
    }

    private fun user(userId: String) = users[userId] ?: throw BackendError(2, "用户不存在")

    private fun moment(momentId: String) = moments.find { it.momentId == momentId } ?: throw BackendError(3, "动态不存在")

    private fun api(name: String, request: RecordedRequest): Map<String, Any?> {
        val fields = fields(request)
        return when (name) {
            "login" -> ok(userData(findOrCreate(fields.text("userAccount"), fields)))
            "loginWithToken" -> {
                val token = String(Base64.getDecoder().decode(fields.text("loginToken")))
                if (!token.startsWith(TOKEN_PREFIX)) throw BackendError(4, "token无效")
                ok(userData(findOrCreate(token.removePrefix(TOKEN_PREFIX), fields)))
            }
            "loginWithWEIXIN" -> ok(userData(findOrCreate("wx:" + fields.text("loginCode"), fields)))
            "getUserInfo" -> ok(userData(user(fields.text("userId"))))
            "register" -> {
                val user = user(fields.text("userId"))
                user.gender = fields.text("userGender")
                user.userTip = fields.text("userTip")
                user.name = fields.text("userName")
                user.enName = fields.text("userEnName")
                (fields["userAvatar"] as? String)?.let { user.avatar = it }
                ok(userData(user))
            }
            "followUser" -> {
                val followed = user(fields.text("followedUserId"))
                follows.add(user(fields.text("userId")).userId to followed.userId)
                ok(null)
            }
            "feedback" -> {
                feedbacks.add(user(fields.text("userId")).userId to fields.text("content"))
                ok(null)
            }
            "registerAppLog" -> {
                appLogs.add(fields.mapValues { it.value.toString() })
                ok(null)
            }
            "getStatisticsInfo" -> ok(statistics(user(fields.text("userId"))))
            "updateStatisticsInfo" -> {
                val user = user(fields.text("userId"))
                val seconds = fields.text("learnTime").toDoubleOrNull() ?: throw BackendError(1, "learnTime无效")
                learnTimes[user.userId] = (learnTimes[user.userId] ?: 0.0) + seconds
                ok(statistics(user))
            }
            "createMoments" -> {
                val user = user(fields.text("userId"))
                val moment = Moment(nextId("m"), user.userId, fields.text("momentTitle"), fields.text("momentType"),
                    date(), fields.text("cover"), fields.text("video"))
                moments.add(0, moment)
                ok(momentData(moment, user.userId))
            }
            "getMoments", "getMyMoments" -> {
                val asking = fields.text("userId")
                val list = if (name == "getMyMoments") moments.filter { it.userId == asking } else moments
                val page = fields.text("page").toInt()
                val pageSize = fields.text("pageSize").toInt()
                ok(list.drop((page - 1) * pageSize).take(pageSize).map { momentData(it, asking) }, list.size)
            }
            "likeMoment" -> {
                moment(fields.text("momentId")).likes.add(user(fields.text("userId")).userId)
                ok(null)
            }
            "deleteLikeMoment" -> {
                moment(fields.text("momentId")).likes.remove(user(fields.text("userId")).userId)
                ok(null)
            }
            "getLikedMoment" -> {
                val userId = fields.text("userId")
                ok(moments.filter { userId in it.likes }.map { it.momentId })
            }
            "addCommentForMoment" -> {
                val moment = moment(fields.text("momentId"))
                val comment = Comment(nextId("c"), user(fields.text("userId")).userId, fields.text("commentContent"), date())
                moment.comments.add(0, comment)
                ok(commentData(comment))
            }
            "getMomentComments" -> ok(moment(fields.text("momentId")).comments.map { commentData(it) })
            "textBooks" -> ok(books(fields.text("bookType")))
            else -> throw BackendError(404, "未知接口$name")
        }
    }

    private fun findOrCreate(account: String, fields: Map<String, Any>): User {
        if (account.isEmpty()) throw BackendError(1, "缺少账号")
        val user = users.values.find { it.account == account } ?: User(nextId("u"), account).also { users[it.userId] = it }
        (fields["registrationID"] as? String)?.let { user.registrationID = it }
        return user
    }

    private fun userData(user: User) = mapOf(
        "userId" to user.userId, "account" to user.account, "name" to user.name, "avatar" to user.avatar,
        "gender" to user.gender, "enName" to user.enName, "userTip" to user.userTip, "registrationID" to user.registrationID,
        "statisticsInfo" to statistics(user)
    )

    private fun statistics(user: User) = mapOf(
        "followersCount" to follows.count { it.second == user.userId },
        "words" to 0,
        "statisticsId" to "s" + user.userId,
        "userId" to user.userId,
        "learnTime" to (learnTimes[user.userId] ?: 0.0).toString(),
        "updateDate" to date()
    )

    private fun momentData(moment: Moment, askingUserId: String): Map<String, Any> {
        val author = user(moment.userId)
        return mapOf(
            "momentId" to moment.momentId, "userId" to author.userId, "userAvatar" to author.avatar,
            "userGender" to author.gender, "userEnName" to author.enName, "momentDate" to moment.date,
            "momentTitle" to moment.title, "momentType" to moment.type,
            "momentContents" to listOf(mapOf("contentCover" to moment.cover, "contentUrl" to moment.video)),
            "likeCount" to moment.likes.size, "commentCount" to moment.comments.size,
            "isFollowed" to ((askingUserId to author.userId) in follows),
            "isOwnerLiked" to (askingUserId in moment.likes),
            "sharedURL" to "index/momentShare", "sharedCount" to "0"
        )
    }

    private fun commentData(comment: Comment): Map<String, Any> {
        val author = user(comment.userId)
        return mapOf(
            "commentId" to comment.commentId, "userId" to author.userId, "userAvatar" to author.avatar,
            "userGender" to author.gender, "userEnName" to author.enName,
            "commentContent" to comment.content, "commentDate" to comment.date
        )
    }

    class SeedUnit(val unitId: String = "", val name: String = "")
    class SeedBook(val bookId: String = "", val bookType: String = "", val bookTypeDes: String = "", val name: String = "",
                   val descriptor: String = "", val cover: String = "", val units: List<SeedUnit> = emptyList())

    private fun books(bookType: String): List<Map<String, Any>> {
        val seed: List<SeedBook> = gson.fromJson(File(seedDir, "books.json").readText(), object : TypeToken<List<SeedBook>>() {}.type)
        return seed.filter { it.bookType == bookType }.map { book ->
            mapOf(
                "bookId" to book.bookId, "bookType" to book.bookType, "bookTypeDes" to book.bookTypeDes,
                "name" to book.name, "descriptor" to book.descriptor, "bookCover" to url("/covers/" + book.cover),
                "units" to book.units.map {
                    mapOf("bookId" to book.bookId, "name" to it.name, "contentUrl" to url("/units/${it.unitId}.zip"))
                }
            )
        }
    }

    private fun unitZip(unitId: String): MockResponse {
        val dir = File(seedDir, "units/$unitId")
        if (unitId.contains("..") || !dir.isDirectory) return notFound()
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            dir.listFiles()!!.sortedBy { it.name }.forEach {
                zip.putNextEntry(ZipEntry("$unitId/${it.name}"))
                zip.write(it.readBytes())
                zip.closeEntry()
            }
        }
        return MockResponse().setHeader("Content-Type", "application/zip").setBody(Buffer().write(bytes.toByteArray()))
    }
}
