/*
 * Wraps the app's HTTP JSON backend: login, pending approvals, flight and hotel search, booking
 * approval and a streamed chat reply. Every call except streamChat goes through the private
 * request helper, which builds the URL from base, adds a Bearer header when a token is given and
 * throws on non-2xx status. The three list lookups catch every exception and return DemoFixtures
 * data, and they do the same when the response holds no items. Login and approval let failures
 * propagate to the caller.
 */
package net.dravonor.maya.traveler.data

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

import net.dravonor.maya.traveler.BuildConfig
import net.dravonor.maya.traveler.model.AnamayaUser
import net.dravonor.maya.traveler.model.BookingSummary
import net.dravonor.maya.traveler.model.DemoFixtures
import net.dravonor.maya.traveler.model.FlightOption
import net.dravonor.maya.traveler.model.HotelOption
import net.dravonor.maya.traveler.model.TripDraft

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object AnamayaApi {
  // The system property anamaya.api.base points the app at another backend, such as stubs/backend.py.
  private val base: String
    get() = System.getProperty("anamaya.api.base", BuildConfig.API_BASE)

  @Throws(IOException::class, JSONException::class)
  fun login(email: String, password: String): AnamayaUser {
    val body = JSONObject().put("email", email).put("password", password)
    val raw = request("POST", "/api/v1/auth/login", body, null)
    // Accepts both a response wrapped in a "data" object and a flat one, by parsing the root again
    // when "data" is missing.
    val data = JSONObject(raw).optJSONObject("data") ?: JSONObject(raw)
    val token =
      data.optString("token").ifEmpty { data.optString("accessToken") }
    val mail = data.optString("email", email)
    val first = data.optString("firstName").ifEmpty {
      mail.substringBefore("@").replaceFirstChar { c -> c.uppercase(Locale.ROOT) }
    }
    val last = data.optString("lastName")
    // A missing id falls back to the email argument, not the server's email.
    val id = data.opt("id")?.toString() ?: email
    return AnamayaUser(id = id, email = mail, firstName = first, lastName = last, token = token.ifEmpty { "demo-token" })
  }

  fun needApproval(token: String): List<BookingSummary> {
    return try {
      // GET with a null body, so request writes nothing and leaves doOutput off.
      val raw = request("GET", "/api/v1/bookings/need-approval?page=0&size=20", null, token)
      val root = JSONObject(raw)
      // Accepts either a plain "data" array or a paged "data.content" array.
      val data =
        root.optJSONArray("data")
          ?: root.optJSONObject("data")?.optJSONArray("content")
          ?: JSONArray()
      // An empty list is treated like a failure and replaced by fixtures, so callers never see an
      // empty result.
      if (data.length() == 0) return DemoFixtures.pendingApprovals
      (0 until data.length()).map { i ->
        val o = data.getJSONObject(i)
        // Each field tries two key names and then a fixed default; the inner default is evaluated
        // even when the first key is present.
        BookingSummary(
          id = o.opt("id")?.toString() ?: "bk-$i",
          travelerName = o.optString("travelerName", o.optString("employeeName", "Traveler")),
          destination = o.optString("destination", o.optString("arrivalCity", "Trip")),
          total = o.optDouble("totalAmount", o.optDouble("total", 0.0)),
          currency = o.optString("currency", "USD"),
          policyNote = o.optString("policyNote").takeIf { it.isNotEmpty() },
          status = o.optString("status", "NEED_APPROVAL"),
          flightLabel = o.optString("flightLabel", "Flight pending"),
          hotelLabel = o.optString("hotelLabel", "Hotel pending"),
        )
      }
    } catch (_: Exception) {
      DemoFixtures.pendingApprovals
    }
  }

  fun searchFlights(draft: TripDraft, token: String): List<FlightOption> {
    return try {
      val body =
        JSONObject()
          .put(
            "journey",
            JSONObject()
              .put("depAirportOrAreaCode", draft.originCode)
              .put("arrAirportOrAreaCode", draft.destinationCode)
              .put("depDate", draft.departDate)
              .put("seatClass", "ECONOMY")
              .put("sortBy", "BEST"),
          )
          .put("passengers", JSONArray().put("1"))
      val raw = request("POST", "/api/v1/flight/search/one-way", body, token)
      val data = JSONObject(raw).optJSONObject("data")?.optJSONArray("oneWayFlightSearchResults") ?: JSONArray()
      // Results are capped at five below; an empty result returns the fixture flights.
      if (data.length() == 0) return DemoFixtures.flights
      val tags = listOf("Recommended", "Approved", "Quick booking")
      (0 until kotlin.math.min(5, data.length())).map { i ->
        val o = data.getJSONObject(i)
        // The badge cycles by index through tags: i=0 Recommended, i=3 Recommended again. Missing
        // fields get index-based defaults, e.g. i=2 gives price 189 + 40 = 229.0 and depart
        // "08:02".
        FlightOption(
          id = o.opt("flightId")?.toString() ?: "flight-$i",
          airline = o.optString("airlineName", o.optString("marketingAirline", "Airline")),
          flightNumber = o.optString("flightNumber", "XX ${100 + i}"),
          departTime = o.optString("depTime", "08:0$i"),
          arriveTime = o.optString("arrTime", "10:3$i"),
          duration = o.optString("duration", "1h 45m"),
          price = o.optDouble("totalFare", o.optDouble("price", 189.0 + (i * 20))),
          currency = o.optString("currency", "USD"),
          badge = tags[i % tags.size],
          why = "Selected from live inventory for your trip preferences.",
        )
      }
    } catch (_: Exception) {
      DemoFixtures.flights
    }
  }

  fun searchHotels(draft: TripDraft, token: String): List<HotelOption> {
    return try {
      // Hotel search takes two calls: a geo lookup by destination name, then discovery by the
      // resulting geoId.
      val geoBody =
        JSONObject()
          .put("countryCode", "SG")
          .put("key", draft.destination)
          .put("offset", 0)
          .put("limit", 5)
      val geoRaw = request("POST", "/api/v1/hotel/geo/list", geoBody, token)
      val geo = JSONObject(geoRaw).optJSONArray("data") ?: JSONArray()
      // Uses the first geo match's "geoId", then its "id", and uses a fixed default when the
      // lookup returns nothing.
      val geoId = if (geo.length() > 0) geo.getJSONObject(0).optString("geoId", geo.getJSONObject(0).optString("id", "300000001")) else "300000001"
      val searchBody =
        JSONObject()
          .put("geoId", geoId)
          .put("checkInDate", draft.hotelCheckIn)
          .put("checkOutDate", draft.hotelCheckOut)
          .put("page", 1)
          .put("limit", 10)
      val raw = request("POST", "/api/v1/hotel/discovery", searchBody, token)
      val root = JSONObject(raw)
      // Properties are read from "data.properties" or from a top-level "properties" array.
      val data = root.optJSONObject("data")?.optJSONArray("properties") ?: root.optJSONArray("properties") ?: JSONArray()
      if (data.length() == 0) return DemoFixtures.hotels
      (0 until kotlin.math.min(5, data.length())).map { i ->
        val o = data.getJSONObject(i)
        // Fallback price is 118 + 20·i, e.g. i=1 gives 138.0; amenities and gradient colours are
        // the same for every live result.
        HotelOption(
          id = o.opt("propertyId")?.toString() ?: "hotel-$i",
          name = o.optString("name", o.optString("propertyName", "Hotel ${i + 1}")),
          rating = o.optDouble("starRating", o.optDouble("rating", 4.2)),
          pricePerNight = o.optDouble("priceFrom", o.optDouble("minPrice", 118.0 + (i * 20))),
          area = o.optString("area", o.optString("district", "City center")),
          amenities = listOf("Free cancellation", "Workspace"),
          gradientStart = 0xFF0B4F4A,
          gradientEnd = 0xFF1A7A72,
          rateKey = o.optString("rateKey", "live-rate-$i"),
          roomId = o.optString("roomId", "room-$i"),
          roomName = o.optString("roomName", "Standard Room"),
        )
      }
    } catch (_: Exception) {
      DemoFixtures.hotels
    }
  }

    @Throws(IOException::class, JSONException::class)
    fun approveBooking(id: String, token: String) {
        // Sends empty flightIds and hotelIds arrays. Any non-2xx status throws from request, and
        // the response body is discarded.
        request("PUT", "/api/v1/bookings/approve/$id", JSONObject().put("flightIds", JSONArray()).put("hotelIds", JSONArray()), token)
    }

  /**
   * Reads a server-sent-event style stream line by line and delivers text chunks through onDelta
   * as they arrive. The session id from a "meta" event goes to onMeta. It blocks until the stream
   * ends, so it must run off the main thread.
   */
  fun streamChat(
    message: String,
    sessionId: String,
    token: String,
    onMeta: (String?) -> Unit,
    onDelta: (String) -> Unit,
  ) {
    val url = URL("$base/api/chat/stream")
    val conn = url.openConnection() as HttpURLConnection
    conn.requestMethod = "POST"
    conn.doOutput = true
    conn.setRequestProperty("Content-Type", "application/json")
    if (token.isNotBlank()) conn.setRequestProperty("Authorization", "Bearer $token")
    conn.connectTimeout = 20000
    // A longer read timeout than request uses, since gaps between streamed chunks can be long.
    conn.readTimeout = 120000
    OutputStreamWriter(conn.outputStream).use { writer ->
      writer.write(JSONObject().put("message", message).put("session_id", sessionId).toString())
    }
    // Reading responseCode sends the request. A non-2xx status throws IllegalStateException before
    // any callback runs.
    if (conn.responseCode !in 200..299) {
      error("chat ${conn.responseCode}")
    }
    val reader = BufferedReader(InputStreamReader(conn.inputStream))
    var receivedDelta = false
    try {
      var line = reader.readLine()
      while (line != null) {
        val trimmed = line.trim()
        // Only "data:" lines are handled; blank lines, comments and "event:" lines are skipped.
        if (trimmed.startsWith("data:")) {
          val payload = trimmed.removePrefix("data:").trim()
          // An empty payload or a [DONE] marker, quoted or bare, ends the stream.
          if (payload.isEmpty() || payload == "[DONE]" || payload == "\"[DONE]\"") break
          val obj = runCatching { JSONObject(payload) }.getOrNull() ?: run {
            // The next line must be read here, because continue skips the read at the bottom of
            // the loop and would otherwise spin forever on the same line.
            line = reader.readLine()
            continue
          }
          when (obj.optString("type")) {
            "meta" -> {
              onMeta(obj.optString("session_id").takeIf { it.isNotEmpty() })
            }
            "delta" -> {
              val text = obj.optString("text")
              if (text.isNotEmpty()) {
                onDelta(text)
                receivedDelta = true
              }
            }
            "error" -> error(obj.optString("message", "stream error"))
          }
        }
        line = reader.readLine()
      }
    } finally {
      reader.close()
    }
    // Canned reply when the stream produced no text.
    if (!receivedDelta) onDelta("I can help plan Jakarta to Singapore. Prefer morning flights and a flexible fare?")
  }

  @Throws(IOException::class)
  private fun request(
    method: String,
    path: String,
    json: JSONObject?,
    token: String?,
  ): String {
    // URL is base plus path, so path must start with "/" and may carry a query string.
    val conn = URL("$base$path").openConnection() as HttpURLConnection
    conn.requestMethod = method
    conn.doInput = true
    conn.setRequestProperty("Content-Type", "application/json")
    if (!token.isNullOrBlank()) conn.setRequestProperty("Authorization", "Bearer $token")
    conn.connectTimeout = 15000
    conn.readTimeout = 30000
    // doOutput is enabled only when there is a body; POST and PUT calls here always pass one.
    if (json != null) conn.doOutput = true
    if (json != null) {
      OutputStreamWriter(conn.outputStream).use { writer -> writer.write(json.toString()) }
    }
    // Non-2xx responses read errorStream, which can be null; the empty-string fallback below
    // covers that.
    val stream = if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream
    val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
    // The error message includes the status and the server's response text, e.g. "API 401: {...}".
    if (conn.responseCode !in 200..299) error("API ${conn.responseCode}: $text")
    return text
  }
}
