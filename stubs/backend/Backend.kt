// Stands in for the institute's REST backend (App.kt's base URL): an in-memory HTTP server that answers every
// ApiInterface endpoint from seed.json plus what the runs write. Right answer +4, wrong -1.
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLConnection
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class Fail(val code: Int, message: String) : Exception(message)

class Response(val questionId: String, val options: List<String>, val answer: String, val time: Int, val correct: Boolean?) {
    val marks = when (correct) { true -> 4; false -> -1; null -> 0 }
}

class Attempt(val id: String, val quizId: String, val user: String, val date: String) {
    var finished = false
    val responses = LinkedHashMap<String, Response>()
}

class PracticeAttempt(val user: String, val questions: List<String>) {
    var next = 0
}

class Req(val body: JsonObject, val user: JsonObject, val ex: HttpExchange) {
    fun s(key: String) = body.s(key)
}

fun JsonObject.s(key: String): String = get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""
fun JsonObject.objs(key: String): List<JsonObject> = getAsJsonArray(key)?.map { it.asJsonObject } ?: listOf()
fun JsonObject.strs(key: String): List<String> = getAsJsonArray(key)?.map { it.asString } ?: listOf()

class Backend(seedPath: String = "stubs/backend/seed.json") {
    private val gson = Gson()
    val db: JsonObject = JsonParser.parseString(File(seedPath).readText()).asJsonObject
    val tokens = ConcurrentHashMap<String, String>()
    /** The OTP issued last for each mobile number (also printed). */
    val otps = ConcurrentHashMap<String, String>()
    val attempts = ArrayList<Attempt>()
    val practices = HashMap<String, PracticeAttempt>()
    val bookmarks = ArrayList<JsonObject>()
    val uploads = HashMap<String, ByteArray>()
    private val activeDays = HashMap<String, MutableSet<LocalDate>>()
    private val users = db.objs("users")
    private val subjects = db.objs("courses").flatMap { it.objs("subjects") }
    private val chapters = subjects.flatMap { it.objs("chapters") }
    private val subtopics = chapters.flatMap { it.objs("subtopics") }
    private val bank = db.objs("questions").associateBy { it.s("id") }
    /** Plain questions and passage sub-questions: the ones that are answered and graded. */
    private val gradable = HashMap<String, JsonObject>()
    private var server: HttpServer? = null
    var url = ""
        private set

    init {
        for (q in bank.values) {
            val parts = q.objs("questions").ifEmpty { listOf(q) }
            parts.forEach { it.addProperty("subtopic", q.s("subtopic")); gradable[it.s("id")] = it }
        }
        users.forEach { u ->
            activeDays[u.s("id")] = u.getAsJsonArray("activeDaysAgo")?.map { LocalDate.now().minusDays(it.asLong) }.orEmpty().toMutableSet()
        }
    }

    fun start(port: Int = 0): Backend {
        val http = HttpServer.create(InetSocketAddress(port), 0)
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        url = "http://localhost:${http.address.port}/"
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/")
        try {
            if (path.startsWith("files/")) {
                val bytes = uploads[path.removePrefix("files/")] ?: throw Fail(404, "No such file")
                ex.responseHeaders.add("Content-Type", URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream")
                return send(ex, 200, bytes)
            }
            val route = routes["${ex.requestMethod} $path"] ?: throw Fail(404, "Unknown endpoint $path")
            val token = ex.requestHeaders.getFirst("Authorization") ?: ""
            val user = if (path in open) JsonObject() else users.find { it.s("id") == tokens[token] } ?: throw Fail(401, "Please login again")
            val text = if (path == "upload") "" else ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
            sendJson(ex, 200, Req(body, user, ex).route())
        } catch (e: Fail) {
            sendJson(ex, e.code, mapOf("message" to e.message))
        } catch (e: Exception) {
            sendJson(ex, 400, mapOf("message" to "Bad request: $e"))
        }
    }

    private fun sendJson(ex: HttpExchange, code: Int, data: Any?) {
        ex.responseHeaders.add("Content-Type", "application/json")
        send(ex, code, gson.toJson(data).toByteArray())
    }

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray) {
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private val open = setOf("user/login", "user/otp", "user/otp/login")

    private val routes: Map<String, Req.() -> Any> = mapOf(
        "POST user/login" to {
            val user = users.find { it.s("phone") == s("phone") && it.s("password") == s("password") }
            login(user ?: throw Fail(401, "Invalid phone number or password"))
        },
        "POST user/otp" to {
            if (users.none { it.s("phone") == s("mobile") }) throw Fail(404, "No user with this mobile number")
            val otp = (1000..9999).random().toString()
            otps[s("mobile")] = otp
            println("OTP for ${s("mobile")}: $otp")
            message("OTP sent")
        },
        "POST user/otp/login" to {
            if (s("otp").isEmpty() || otps[s("mobile")] != s("otp")) throw Fail(401, "Invalid OTP")
            otps.remove(s("mobile"))
            login(users.first { it.s("phone") == s("mobile") })
        },
        "POST user/fcm-token" to { user.addProperty("fcmToken", s("fcmToken")); message("Token saved") },
        "GET user/profile" to {
            mapOf("name" to user.s("name"), "extras" to user.get("extras"), "performance" to subjects.map { performance(user, it) })
        },
        "POST user/profile/update" to {
            if (body.has("name")) user.addProperty("name", s("name"))
            body.getAsJsonObject("extras")?.entrySet()?.forEach { (k, v) -> user.getAsJsonObject("extras").add(k, v) }
            message("Profile updated")
        },
        "GET user/batches" to { db.objs("batches").filter { it.s("_id") in user.strs("batches") } },
        "POST upload" to { mapOf("url" to upload(ex)) },
        "POST attendance" to {
            val days = user.getAsJsonObject("attendance")?.getAsJsonObject(s("batchId")) ?: JsonObject()
            val list = listOf(true, false).flatMap { present ->
                days.getAsJsonArray(if (present) "present" else "absent").orEmpty()
                    .map { mapOf("date" to LocalDate.now().minusDays(it.asLong).toString(), "present" to present) }
            }.filter { it["date"] as String in s("startDate")..s("endDate") }.sortedBy { it["date"] as String }
            if (list.isEmpty()) listOf() else listOf(mapOf("attendance" to list))
        },
        "POST fee" to { user.getAsJsonObject("fees")?.get(s("orgId")) ?: JsonObject() },
        "POST streak" to { mapOf("days" to streak(user.s("id"))) },
        "POST courses" to {
            mapOf("courseOffered" to db.objs("courses").filter { it.s("orgId") == s("orgId") }.map { pick(it, "id", "name", "logo") })
        },
        "POST course/subjects" to {
            val course = db.objs("courses").filter { it.s("id") == s("courseId") }
            mapOf("subjects" to course.flatMap { it.objs("subjects") }.map { pick(it, "_id", "name", "logo") })
        },
        "GET subjects" to { subjects.map { mapOf("id" to it.s("_id"), "name" to it.s("name")) } },
        "POST subject/chapters" to { subjects.filter { it.s("_id") == s("subjectId") }.flatMap { it.objs("chapters") }.map { pick(it, "id", "name") } },
        "POST chapter/subtopics" to {
            mapOf("subTopics" to chapters.filter { it.s("id") == s("chapterId") }.flatMap { it.objs("subtopics") }.map { pick(it, "id", "name") })
        },
        "POST subtopic/content" to {
            val st = subtopics.find { it.s("id") == s("subtopicId") } ?: JsonObject()
            mapOf("videos" to st.objs("videos"), "contents" to st.objs("contents"))
        },
        "POST practice/attempt" to {
            val ids = bank.values.filter { it.s("questionType") in setOf("MCQ", "SCQ") && s("topicId") in setOf(it.s("subtopic"), chapterOf(it).s("id")) }
            val id = UUID.randomUUID().toString()
            practices[id] = PracticeAttempt(user.s("id"), ids.map { it.s("id") })
            mapOf("attemptId" to id)
        },
        "POST practice/question" to {
            val p = practices[s("practiceAttemptId")]?.takeIf { it.user == user.s("id") } ?: throw Fail(404, "No such practice attempt")
            val q = p.questions.getOrNull(p.next++)?.let { bank.getValue(it) }
            activeDays.getValue(user.s("id")).add(LocalDate.now())
            mapOf("data" to listOfNotNull(q).map { pick(it, "id", "body", "solution", "options") })
        },
        "POST quizzes" to { db.objs("quizzes").filter { it.s("batchId") == s("batchId") }.map { quizView(it, false) } },
        "POST quiz" to { quizView(quiz(s("quizId")), true) },
        "POST quiz/attempt" to {
            val quiz = quiz(s("quizId"))
            val limit = quiz.get("attempts").asInt
            if (limit != -1 && attempts.count { it.quizId == s("quizId") && it.user == user.s("id") } >= limit) throw Fail(403, "No attempts left")
            val a = Attempt(UUID.randomUUID().toString(), s("quizId"), user.s("id"), LocalDate.now().toString())
            attempts.add(a)
            mapOf("id" to a.id, "date" to a.date)
        },
        "POST quiz/attempts" to {
            attempts.filter { it.quizId == s("quizId") && it.user == user.s("id") && it.finished }.map { mapOf("id" to it.id, "date" to it.date) }
        },
        "POST quiz/response" to {
            val a = attempt(this)
            val q = gradable[s("questionId")] ?: throw Fail(404, "No such question")
            val options = body.getAsJsonArray("options").orEmpty().map { it.asString }
            val answer = s("answer")
            val correct = when {
                q.s("questionType") == "Numeric" -> answer.toDoubleOrNull()?.let { it == q.s("answer").toDouble() }
                options.isEmpty() -> null
                else -> options.toSet() == q.objs("options").filter { it.s("correct") == "true" }.map { it.s("id") }.toSet()
            }
            a.responses[q.s("id")] = Response(q.s("id"), options, answer, body.get("responseTime")?.asInt ?: 0, correct)
            activeDays.getValue(user.s("id")).add(LocalDate.now())
            message("Response saved")
        },
        "POST quiz/finish" to { attempt(this).finished = true; message("Attempt finished") },
        "POST analysis/subject" to {
            val a = attempt(this)
            questionsOf(a).groupBy { subjectOf(it).s("name") }.map { (name, qs) ->
                val t = tally(a, qs)
                mapOf("subject" to name, "marks" to t[0], "correct" to t[1], "incorrect" to t[2], "unattempted" to t[3], "time" to t[4])
            }
        },
        "POST analysis/subtopic" to {
            val a = attempt(this)
            questionsOf(a).groupBy { subjectOf(it).s("name") }.map { (name, qs) ->
                mapOf("subject" to name, "responses" to qs.groupBy { chapterOf(it).s("name") }.map { (chapter, cqs) ->
                    mapOf("chapter" to chapter, "subtopic" to cqs.groupBy { subtopicOf(it).s("name") }.map { (st, sqs) ->
                        val t = tally(a, sqs)
                        mapOf("subtopic" to st, "marks" to t[0], "correct" to t[1], "inCorrect" to t[2], "responseTime" to t[4])
                    })
                })
            }
        },
        "POST analysis/detailed" to { val a = attempt(this); quiz(a.quizId).strs("questions").map { review(a, bank.getValue(it)) } },
        "GET doubts/mine" to { db.objs("doubts").filter { it.s("askedBy") == user.s("id") }.map(::doubtView) },
        "POST doubts" to { db.objs("doubts").filter { s("subjectId") == "all_doubts" || it.s("subjectId") == s("subjectId") }.map(::doubtView) },
        "POST doubt" to {
            val d = db.objs("doubts").find { it.s("id") == s("doubtId") } ?: throw Fail(404, "No such doubt")
            val solutions = d.objs("solutions")
                .map { mapOf("solution" to it.s("solution"), "image" to it.s("image"), "answeredBy" to person(it.s("answeredBy"))) }
            mapOf("data" to doubtView(d) + ("solutions" to solutions), "message" to "")
        },
        "POST doubt/ask" to {
            val d = pick(body, "subjectId", "title", "description", "image")
            d.addProperty("id", UUID.randomUUID().toString())
            d.addProperty("askedBy", user.s("id"))
            d.add("solutions", JsonArray())
            db.getAsJsonArray("doubts").add(d)
            message("Doubt posted")
        },
        "POST doubt/answer" to {
            val d = db.objs("doubts").find { it.s("id") == s("doubtId") } ?: throw Fail(404, "No such doubt")
            val solution = pick(body, "solution", "image")
            solution.addProperty("answeredBy", user.s("id"))
            d.getAsJsonArray("solutions").add(solution)
            message("Answer posted")
        },
        "POST bookmark" to {
            bookmarks.removeIf { it.s("user") == user.s("id") && it.s("bookmarkId") == s("bookmarkId") && it.s("category") == s("category") }
            bookmarks.add(pick(body, "bookmarkId", "category", "comments").apply { addProperty("user", user.s("id")) })
            message("Bookmarked")
        },
        "GET bookmarks/count" to {
            bookmarks.filter { it.s("user") == user.s("id") }.groupBy { it.s("category") }.map { (c, l) -> mapOf("category" to c, "count" to l.size) }
        },
        "POST bookmarks" to {
            bookmarks.filter { it.s("user") == user.s("id") && it.s("category") == s("category") }.map { pick(it, "bookmarkId", "category", "comments") }
        }
    )

    private fun message(text: String) = mapOf("message" to text)

    private fun pick(o: JsonObject, vararg keys: String) = JsonObject().apply { keys.forEach { k -> o.get(k)?.let { add(k, it) } } }

    private fun JsonArray?.orEmpty(): List<JsonElement> = this?.toList() ?: listOf()

    private fun login(user: JsonObject): Any {
        val token = UUID.randomUUID().toString()
        tokens[token] = user.s("id")
        val orgs = db.objs("organisations").filter { it.s("id") in user.strs("organisations") }
        return mapOf("token" to token, "user" to mapOf("userId" to user.s("id"), "organisations" to orgs))
    }

    private fun person(id: String) =
        users.find { it.s("id") == id }.let { mapOf("name" to it?.s("name"), "avatar" to it?.getAsJsonObject("extras")?.s("avatar")) }

    private fun doubtView(d: JsonObject) = mapOf(
        "id" to d.s("id"), "askedBy" to person(d.s("askedBy")), "chapter" to d.s("chapter"), "description" to d.s("description"),
        "image" to d.s("image"), "subject" to subjects.find { it.s("_id") == d.s("subjectId") }?.s("name"), "title" to d.s("title"),
        "totalSolutions" to d.objs("solutions").size
    )

    private fun subtopicOf(q: JsonObject) = subtopics.first { it.s("id") == q.s("subtopic") }
    private fun chapterOf(q: JsonObject) = chapters.first { subtopicOf(q) in it.objs("subtopics") }
    private fun subjectOf(q: JsonObject) = subjects.first { chapterOf(q) in it.objs("chapters") }

    private fun quiz(id: String) = db.objs("quizzes").find { it.s("id") == id } ?: throw Fail(404, "No such quiz")

    private fun attempt(r: Req) = attempts.find { it.id == r.s("attemptId") && it.user == r.user.s("id") } ?: throw Fail(404, "No such attempt")

    private fun questionsOf(a: Attempt) =
        quiz(a.quizId).strs("questions").flatMap { id -> bank.getValue(id).let { q -> q.objs("questions").ifEmpty { listOf(q) } } }

    /** marks, correct, incorrect, unattempted, time */
    private fun tally(a: Attempt, qs: List<JsonObject>): List<Int> {
        val rs = qs.map { a.responses[it.s("id")] }
        return listOf(rs.sumOf { it?.marks ?: 0 }, rs.count { it?.correct == true }, rs.count { it?.correct == false },
            rs.count { it?.correct == null }, rs.sumOf { it?.time ?: 0 })
    }

    private fun quizView(q: JsonObject, withQuestions: Boolean): JsonObject {
        val v = pick(q, "id", "quizName", "quizStarts", "quizEnds", "quizDuration", "attempts", "instructions")
        val questions = q.strs("questions").map { bank.getValue(it) }
        v.add("subjects", gson.toJsonTree(questions.map { subjectOf(it).s("name") }.distinct()))
        if (withQuestions) v.add("questions", gson.toJsonTree(questions.map(::questionView)))
        return v
    }

    private fun questionView(q: JsonObject): JsonObject = pick(q, "id", "questionType", "body").apply {
        add("options", gson.toJsonTree(q.objs("options").map { pick(it, "id", "value") }))
        add("questions", gson.toJsonTree(q.objs("questions").map(::questionView)))
    }

    private fun review(a: Attempt, q: JsonObject): Map<String, Any?> {
        val subs = q.objs("questions").map { review(a, it) }
        val r = a.responses[q.s("id")]
        return mapOf(
            "id" to q.s("id"), "questionType" to q.s("questionType"), "body" to q.s("body"), "options" to (q.get("options") ?: JsonArray()),
            "solution" to q.s("solution"), "responses" to r?.options.orEmpty(), "attmptedAnswer" to r?.answer.orEmpty(),
            "marks" to if (subs.isEmpty()) r?.marks ?: 0 else subs.sumOf { it["marks"] as Int },
            "responseTime" to if (subs.isEmpty()) r?.time ?: 0 else subs.sumOf { it["responseTime"] as Int },
            "isCorrect" to if (subs.isEmpty()) r?.correct == true else subs.all { it["isCorrect"] == true },
            "questions" to subs
        )
    }

    /** The share of right answers among the user's answered questions of the subject, over all attempts. */
    private fun performance(user: JsonObject, subject: JsonObject): Map<String, Any> {
        val rs = attempts.filter { it.user == user.s("id") }.flatMap { it.responses.values }
            .filter { it.correct != null && subjectOf(gradable.getValue(it.questionId)) == subject }
        return mapOf("subject" to subject.s("name"), "percentile" to if (rs.isEmpty()) 0 else 100 * rs.count { it.correct == true } / rs.size)
    }

    /** Days in a row with answers, ending today or, before today's first answer, yesterday. */
    private fun streak(user: String): Int {
        val days = activeDays.getValue(user)
        var day = LocalDate.now().let { if (it in days) it else it.minusDays(1) }
        var n = 0
        while (day in days) { n++; day = day.minusDays(1) }
        return n
    }

    /** Keeps the multipart part's bytes and returns the URL that serves them. */
    private fun upload(ex: HttpExchange): String {
        val boundary = "--" + ex.requestHeaders.getFirst("Content-Type").substringAfter("boundary=")
        val raw = String(ex.requestBody.readBytes(), Charsets.ISO_8859_1)
        val part = raw.substringAfter(boundary).substringBefore("\r\n$boundary")
        val name = UUID.randomUUID().toString() + "." + Regex("filename=\"[^\"]*\\.(\\w+)\"").find(part)?.groupValues?.get(1).orEmpty().ifEmpty { "bin" }
        uploads[name] = part.substringAfter("\r\n\r\n").toByteArray(Charsets.ISO_8859_1)
        return "http://${ex.requestHeaders.getFirst("Host")}/files/$name"
    }
}

fun main(args: Array<String>) {
    val backend = Backend(args.getOrElse(1) { "stubs/backend/seed.json" }).start(args.getOrNull(0)?.toInt() ?: 8080)
    println("Backend on ${backend.url} (user 9876543210 / secret123)")
}
