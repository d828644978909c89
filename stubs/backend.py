#!/usr/bin/env python3
"""Stand-in for the travel backend that the app's AnamayaApi calls (the real one cannot be had here).

Python 3 standard library only. Serves, from the inventory in data.json beside this file, exactly
the calls that AnamayaApi makes, in the shapes it reads: sign-in, bookings that need approval and
their approval, one-way flight search, hotel places and hotel discovery, and the chat stream. The
assistant behind the chat is a service that cannot be had either: its replies are made here from
the message and the inventory. State (tokens, approvals, chat sessions) lives in memory.

Usage: python3 stubs/backend.py PORT   (then start the app with -Danamaya.api.base=http://127.0.0.1:PORT)
"""
import datetime
import hashlib
import json
import os
import re
import secrets
import sys
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")) as f:
    DATA = json.load(f)
TOKENS = {}  # token -> user
CHATS = {}  # chat session id -> number of messages seen


class Handler(BaseHTTPRequestHandler):
    def send_json(self, status, body):
        raw = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return json.loads(self.rfile.read(length) or b"{}")

    def user(self):
        auth = self.headers.get("Authorization", "")
        return TOKENS.get(auth[len("Bearer "):]) if auth.startswith("Bearer ") else None

    def do_POST(self):
        path = urlparse(self.path).path
        if path == "/api/v1/auth/login":
            return self.login(self.body())
        if path == "/api/v1/flight/search/one-way":
            return self.flights(self.body())
        if path == "/api/v1/hotel/geo/list":
            return self.places(self.body())
        if path == "/api/v1/hotel/discovery":
            return self.hotels(self.body())
        if path == "/api/chat/stream":
            return self.chat(self.body())
        self.send_json(404, {"message": "not found"})

    def do_GET(self):
        url = urlparse(self.path)
        if url.path != "/api/v1/bookings/need-approval":
            return self.send_json(404, {"message": "not found"})
        if not self.user():
            return self.send_json(401, {"message": "sign in first"})
        query = parse_qs(url.query)
        page, size = int(query.get("page", ["0"])[0]), int(query.get("size", ["20"])[0])
        pending = [b for b in DATA["bookings"] if b["status"] == "NEED_APPROVAL"]
        self.send_json(200, {"data": {"content": pending[page * size:(page + 1) * size], "page": page,
                                      "size": size, "totalElements": len(pending)}})

    def do_PUT(self):
        match = re.fullmatch(r"/api/v1/bookings/approve/([^/]+)", urlparse(self.path).path)
        if not match:
            return self.send_json(404, {"message": "not found"})
        if not self.user():
            return self.send_json(401, {"message": "sign in first"})
        booking = next((b for b in DATA["bookings"] if b["id"] == match.group(1)), None)
        if booking is None:
            return self.send_json(404, {"message": "no booking " + match.group(1)})
        booking["status"] = "APPROVED"
        self.send_json(200, {"data": booking})

    def login(self, body):
        digest = hashlib.sha256(str(body.get("password", "")).encode()).hexdigest()
        user = next((u for u in DATA["users"] if u["email"] == str(body.get("email", "")).lower()), None)
        if user is None or not secrets.compare_digest(user["passwordSha256"], digest):
            return self.send_json(401, {"message": "wrong email or password"})
        token = secrets.token_hex(16)
        TOKENS[token] = user
        fields = {k: user[k] for k in ("id", "email", "firstName", "lastName")}
        self.send_json(200, {"data": dict(fields, token=token)})

    def flights(self, body):
        journey = body.get("journey", {})
        found = [f for f in DATA["flights"]
                 if f["from"] == journey.get("depAirportOrAreaCode") and f["to"] == journey.get("arrAirportOrAreaCode")]
        # Best first: the lowest fare.
        found.sort(key=lambda f: f["totalFare"])
        self.send_json(200, {"data": {"oneWayFlightSearchResults": found}})

    def places(self, body):
        key = str(body.get("key", "")).lower()
        found = [p for p in DATA["places"] if key and key in p["name"].lower()]
        offset, limit = int(body.get("offset", 0)), int(body.get("limit", 5))
        self.send_json(200, {"data": found[offset:offset + limit]})

    def hotels(self, body):
        try:
            check_in = datetime.date.fromisoformat(body.get("checkInDate", ""))
            nights = (datetime.date.fromisoformat(body.get("checkOutDate", "")) - check_in).days
        except ValueError:
            return self.send_json(400, {"message": "checkInDate and checkOutDate must be yyyy-MM-dd"})
        if nights < 1:
            return self.send_json(400, {"message": "checkOutDate must follow checkInDate"})
        properties = []
        for h in DATA["hotels"]:
            if h["geoId"] != str(body.get("geoId")):
                continue
            # Friday and Saturday nights cost a fifth more; priceFrom is the stay's average per night.
            total = sum(h["nightly"] * (1.2 if (check_in + datetime.timedelta(n)).weekday() in (4, 5) else 1.0)
                        for n in range(nights))
            properties.append({"propertyId": h["propertyId"], "name": h["name"], "starRating": h["starRating"],
                               "priceFrom": round(total / nights, 2), "area": h["area"], "roomId": h["roomId"],
                               "roomName": h["roomName"],
                               "rateKey": f"{h['propertyId']}:{check_in}:{nights}n:{round(total, 2)}"})
        self.send_json(200, {"data": {"properties": properties}})

    def chat(self, body):
        message = str(body.get("message", ""))
        session = str(body.get("session_id") or "") or "chat-" + uuid.uuid4().hex[:12]
        CHATS[session] = CHATS.get(session, 0) + 1
        places = [p for p in DATA["places"] if p["name"].lower() in message.lower()]
        if places:
            place = places[-1]
            flights = sum(1 for f in DATA["flights"] if f["to"] == place["code"])
            hotels = sum(1 for h in DATA["hotels"] if h["geoId"] == place["geoId"])
            reply = (f"{place['name']} it is. I see {flights} flight{'s' * (flights != 1)} to {place['code']} and "
                     f"{hotels} hotel{'s' * (hotels != 1)} there; check the summary, then search.")
        elif CHATS[session] == 1:
            reply = "Where are you heading? Name a city and I will put the trip together."
        else:
            reply = f"Noted: \u201c{message}\u201d. Anything else before we search?"
        self.send_response(200)
        self.send_header("Content-Type", "text/event-stream")
        self.end_headers()
        events = [{"type": "meta", "session_id": session}]
        events += [{"type": "delta", "text": word} for word in re.findall(r"\S+\s*", reply)]
        for event in events:
            self.wfile.write(("data: " + json.dumps(event) + "\n\n").encode())
            self.wfile.flush()
        self.wfile.write(b"data: [DONE]\n\n")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    print(f"backend stand-in on http://127.0.0.1:{port}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
