// Stand-in for the gallery's REST server (pepe_gallery/ and the app's version.json), in memory,
// for tests, the app's start and local runs.
package stubserver

import com.google.gson.Gson
import com.landenor.pepegallery.C
import com.landenor.pepegallery.DownloadInfo
import com.landenor.pepegallery.LikeInfo
import com.landenor.pepegallery.PepeGalleryComment
import com.landenor.pepegallery.PepeGalleryItem
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

class GalleryStubServer(port: Int = 0) {
    private class Answer(val code: Int, val body: Any? = null, val type: String = "application/json; charset=utf-8")

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val items = ArrayList<PepeGalleryItem>()
    private val images = HashMap<String, ByteArray>()
    private val likes = HashSet<Pair<Int, String>>()
    private val comments = ArrayList<PepeGalleryComment>()
    private var lastId = 0
    private var lastCommentId = 0

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}$BASE"
    val versionUrl: String get() = "http://127.0.0.1:${server.address.port}$VERSION_PATH"

    fun start(): GalleryStubServer {
        server.createContext("/") { ex -> handle(ex) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    @Synchronized
    fun reset() {
        items.clear(); images.clear(); likes.clear(); comments.clear()
        lastId = 0; lastCommentId = 0
    }

    @Synchronized
    fun addImage(bytes: ByteArray, writerUUID: String, fileName: String = "x.png"): PepeGalleryItem {
        val ext = fileName.substringAfterLast('.', "")
        val name = UUID.randomUUID().toString() + if (ext.isEmpty()) "" else ".$ext"
        images[name] = bytes
        return PepeGalleryItem().apply {
            imageId = ++lastId
            imgFilename = name
            lsChgDtm = now()
            this.writerUUID = writerUUID
            items.add(this)
        }
    }

    private fun now() = SimpleDateFormat("yyyyMMddHHmmss").format(Date())

    private fun handle(ex: HttpExchange) {
        val answer = synchronized(this) {
            try {
                route(ex, ex.requestBody.readBytes())
            } catch (e: RuntimeException) {
                Answer(400)
            }
        }
        val body = when (answer.body) {
            null -> ByteArray(0)
            is ByteArray -> answer.body
            else -> gson.toJson(answer.body).toByteArray()
        }
        ex.responseHeaders.set("Content-Type", answer.type)
        ex.sendResponseHeaders(answer.code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.write(body)
        ex.close()
    }

    private fun route(ex: HttpExchange, body: ByteArray): Answer {
        val query = (ex.requestURI.rawQuery ?: "").split('&').associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val path = ex.requestURI.path
        val text = String(body, Charsets.UTF_8)
        if (path == VERSION_PATH && ex.requestMethod == "GET") {
            val file = File(System.getProperty("stub.versionFile", "stubs/server/version.json"))
            return if (file.isFile) Answer(200, file.readBytes()) else Answer(404)
        }
        if (!path.startsWith(BASE)) return Answer(404)
        val res = path.removePrefix(BASE)
        if (res.startsWith("pepe_images/") && ex.requestMethod == "GET") {
            val bytes = images[res.removePrefix("pepe_images/")] ?: return Answer(404)
            return Answer(200, bytes, URLConnection.guessContentTypeFromName(res) ?: "application/octet-stream")
        }
        return when ("${ex.requestMethod} $res") {
            "GET pepe" -> list(query["position"]!!.toInt(), query["sort"]!!.toInt())
            "POST pepe" -> upload(ex.requestHeaders.getFirst("Content-Type") ?: "", body)
            "POST like", "DELETE like" -> {
                val info = gson.fromJson(text, LikeInfo::class.java)
                val item = find(info.imageId) ?: return Answer(404)
                val uuid: String? = info.uuid
                val key = info.imageId to (uuid ?: return Answer(400))
                if (ex.requestMethod == "POST") likes.add(key) else likes.remove(key)
                item.likeCount = likes.count { it.first == item.imageId }
                Answer(200)
            }
            "POST download" -> {
                val item = find(gson.fromJson(text, DownloadInfo::class.java).imageId) ?: return Answer(404)
                item.downCount++
                Answer(200)
            }
            "POST comment" -> {
                val c = gson.fromJson(text, PepeGalleryComment::class.java)
                if (c.nickname.isNullOrEmpty() || c.password.isNullOrEmpty() || c.comment.isNullOrEmpty()) return Answer(400)
                val item = find(c.imageId) ?: return Answer(404)
                c.commentId = ++lastCommentId
                c.lsChgDtm = now()
                comments.add(c)
                item.commentCount = comments.count { it.imageId == item.imageId }
                Answer(200)
            }
            "GET comment" -> {
                val imageId = query["imageId"]!!.toInt()
                val list = gson.toJsonTree(comments.filter { it.imageId == imageId }).asJsonArray
                list.forEach { it.asJsonObject.remove("PASSWORD") }
                Answer(200, list)
            }
            "DELETE comment" -> {
                val req = gson.fromJson(text, PepeGalleryComment::class.java)
                val c = comments.find { it.commentId == req.commentId } ?: return Answer(404)
                if (c.password != req.password) return Answer(401)
                comments.remove(c)
                find(c.imageId)?.let { item -> item.commentCount = comments.count { it.imageId == item.imageId } }
                Answer(200)
            }
            else -> Answer(404)
        }
    }

    private fun find(imageId: Int) = items.find { it.imageId == imageId }

    private fun list(position: Int, sort: Int): Answer {
        if (position < 0 || sort !in 0..3) return Answer(400)
        val order = compareByDescending<PepeGalleryItem> {
            when (sort) {
                1 -> it.likeCount
                2 -> it.downCount
                3 -> it.commentCount
                else -> 0
            }
        }.thenByDescending { it.lsChgDtm }.thenByDescending { it.imageId }
        return Answer(200, items.filter { it.delYn != 1 }.sortedWith(order).drop(position).take(C.QUERY_QUANTITY))
    }

    private fun upload(contentType: String, body: ByteArray): Answer {
        val boundary = Regex("boundary=\"?([^\";]+)").find(contentType)?.groupValues?.get(1) ?: return Answer(400)
        var image: Pair<String, ByteArray>? = null
        var data: String? = null
        for (part in String(body, Charsets.ISO_8859_1).split("--$boundary")) {
            val split = part.indexOf("\r\n\r\n")
            if (split < 0) continue
            val head = part.substring(0, split)
            val content = part.substring(split + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            when (Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1)) {
                "PEPE_IMAGE" -> if (fileName != null) image = fileName to content
                "data" -> data = String(content, Charsets.UTF_8)
            }
        }
        val writer = gson.fromJson(data, PepeGalleryItem::class.java)?.writerUUID
        if (image == null || writer == null) return Answer(400)
        return Answer(200, addImage(image.second, writer, image.first))
    }

    companion object {
        private const val BASE = "/pepe_gallery/"
        // The path of C.VERSION_JSON_URL.
        private const val VERSION_PATH = "/app/pepegallery/android/version.json"
    }
}

fun main() {
    val server = GalleryStubServer(System.getProperty("stub.port", "8080").toInt()).start()
    println(server.baseUrl)
    println(server.versionUrl)
    Thread.currentThread().join()
}
