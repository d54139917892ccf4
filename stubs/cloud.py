"""STAND-IN (not the real services) for the cloud API of the social hub
(https://api.shephertz.com/cloud/, https://customcode.shephertz.com/), the social network's
sign-in dialog (https://m.facebook.com/dialog/oauth/) and its pictures
(https://graph.facebook.com/{id}/picture). A service module of stubs/standin.py.

Apps (apiKey -> secret), the social network's app id, its users, their tokens and friends, and
the user who signs in through the dialog come from cloud_users.json beside this file, as do the
scores and reward points that players hold when the server starts. Documents, queues, scores,
rewards and sign-ins are state made by requests while the server runs.

Every API call carries the headers apiKey, timeStamp and signature: Base64 of HMAC-SHA1, keyed
with the app's secret, over the key+value pairs sorted by key of apiKey, timeStamp, the query
parameters, the route's named path groups and, for a route with body=True (default: POST),
"body" = the request body. A wrong one gets 401.
Replies: 200 {"app42":{"response":{"success":true,"<service>":{..}}}}; errors: the status and
{"app42Fault":{"httpErrorCode","appErrorCode","message","details"}}. App codes: 1400 bad request,
1401 bad apiKey/signature, 1404 no such custom code, 2400 no such queue, 2401 queue exists,
2402 sign-in token not ready yet, 2601 no document, 2802 no rewards, 3002 no scores, 3401
unknown access token.

Adding a request: write f(req, p) -> (status, type, body), usually ok(service, obj) or
fault(status, code, text), under @route(METHOD, PATTERN[, host=..][, body=..][, check=..]).
PATTERN is a regex on the path after /cloud/ (after / on other hosts); its named groups are
path parameters and are signed, except names starting with "_". check=False: no signature.
Custom code: CUSTOM_CODE[name] = f(req, json_sent) -> object sent back as JSON.
"""
import base64, hashlib, hmac, json, os, re, struct, threading, time, uuid, zlib
from http import HTTPStatus
from urllib.parse import unquote, urlencode

API, CUSTOM, FB, GRAPH = "api.shephertz.com", "customcode.shephertz.com", "m.facebook.com", "graph.facebook.com"
DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "cloud_users.json")))
USERS = DATA["users"]
LOCK = threading.Lock()
DOCS, QUEUES, SCORES, REWARDS, CODES, SESSIONS = {}, {}, [], {}, {}, {}
ROUTES, CUSTOM_CODE = [], {}


def route(method, pattern, host=API, body=None, check=True):
    def add(fn):
        ROUTES.append((method, host, re.compile(pattern + "$"), method == "POST" if body is None else body, check, fn))
        return fn
    return add


def handle(req):
    if req.host not in (API, CUSTOM, FB, GRAPH):
        return None
    path = req.path[len("/cloud/"):] if req.host == API and req.path.startswith("/cloud/") else req.path[1:]
    for method, host, rx, signed_body, check, fn in ROUTES:
        m = rx.match(path)
        if m and host == req.host and method == req.method:
            p = dict((k, unquote(v)) for k, v in m.groupdict().items())
            if check:
                signed = dict(req.query, **dict((k, v) for k, v in p.items() if not k.startswith("_")))
                if signed_body:
                    signed["body"] = req.body.decode("utf-8")
                if not signature_ok(req.headers.get("apiKey"), req.headers.get("timeStamp"), signed,
                                    req.headers.get("signature")):
                    return fault(401, 1401, "Client is not authorized: bad apiKey or signature")
            try:
                with LOCK:
                    return fn(req, p)
            except (KeyError, ValueError, TypeError, AttributeError) as e:
                return fault(400, 1400, "Bad request: %r" % e)
    return 404, "text/plain", "no such resource on the stand-in"


def sign(secret, table):
    text = "".join(k + table[k] for k in sorted(table))
    return base64.b64encode(hmac.new(secret.encode("utf-8"), text.encode("utf-8"), hashlib.sha1).digest()).decode()


def signature_ok(api_key, time_stamp, table, signature):
    secret = DATA["apps"].get(api_key or "")
    return secret is not None and signature == sign(secret, dict(table, apiKey=api_key, timeStamp=time_stamp or ""))


def ok(service, obj):
    return 200, "application/json", json.dumps({"app42": {"response": {"success": True, service: obj}}})


def fault(status, code, details):
    return status, "application/json", json.dumps({"app42Fault": {
        "httpErrorCode": status, "appErrorCode": code, "message": HTTPStatus(status).phrase, "details": details}})


def sent(req):
    return json.loads(req.body.decode("utf-8"))["app42"]


def now():
    t = time.time()
    return time.strftime("%Y-%m-%dT%H:%M:%S", time.gmtime(t)) + ".%03dZ" % (int(t * 1000) % 1000)


SCORES += [{"gameName": g, "userName": u, "value": float(v), "createdOn": now()} for g, u, v in DATA.get("scores", [])]
REWARDS.update(((g, u, r), float(n)) for g, u, r, n in DATA.get("rewards", []))


def as_text(v):
    return v if isinstance(v, str) else json.dumps(v)


# ---- storage ----
STORE = r"dbName/(?P<dbName>[^/]+)/collectionName/(?P<collectionName>[^/]+)"


def docs_reply(p, docs):
    if not docs:
        return fault(404, 2601, "No document found in %s/%s" % (p["dbName"], p["collectionName"]))
    return ok("storage", {"dbName": p["dbName"], "collectionName": p["collectionName"], "jsonDoc": docs})


@route("POST", r"1\.0/storage/insert/" + STORE)
def insert(req, p):
    doc = sent(req)["storage"]["jsonDoc"]
    doc = dict(json.loads(doc) if isinstance(doc, str) else doc, _id={"$oid": uuid.uuid4().hex[:24]})
    DOCS.setdefault((p["dbName"], p["collectionName"]), []).append(doc)
    return docs_reply(p, doc)


@route("GET", r"1\.0/storage/findDocByKV/" + STORE + r"/(?P<key>[^/]+)/(?P<value>[^/]+)")
def find_by_key_value(req, p):
    return docs_reply(p, [d for d in DOCS.get((p["dbName"], p["collectionName"]), [])
                          if p["key"] in d and as_text(d[p["key"]]) == p["value"]])


# ---- queues (pull) ----
def queue_reply(name, messages=None):
    queue = {"queueName": name, "queueType": "pull", "description": QUEUES[name]["description"]}
    if messages is not None:
        queue["messages"] = {"message": messages}
    return ok("queues", {"queue": queue})


def no_queue(name):
    return fault(404, 2400, "Queue with the name '%s' does not exist" % name)


@route("POST", r"1\.0/queue/(?P<type>pull)")
def create_queue(req, p):
    q = sent(req)["queue"]
    if q["name"] in QUEUES:
        return fault(400, 2401, "Queue with the name '%s' already exists" % q["name"])
    QUEUES[q["name"]] = {"description": q["description"], "messages": []}
    return queue_reply(q["name"])


@route("GET", r"1\.0/queue/pending/(?P<queueName>[^/]+)")
def pending(req, p):
    name = p["queueName"]
    return queue_reply(name, list(QUEUES[name]["messages"])) if name in QUEUES else no_queue(name)


@route("GET", r"1\.0/queue/messages/(?P<queueName>[^/]+)/(?P<receiveTimeOut>\d+)")
def receive(req, p):
    name = p["queueName"]
    if name not in QUEUES:
        return no_queue(name)
    taken, QUEUES[name]["messages"] = QUEUES[name]["messages"], []
    return queue_reply(name, taken)


@route("POST", r"1\.0/message/(?P<queueName>[^/]+)")
def send(req, p):
    name = p["queueName"]
    if name not in QUEUES:
        return no_queue(name)
    message = {"correlationId": uuid.uuid4().hex, "payLoad": sent(req)["payLoad"]["message"],
               "messageId": uuid.uuid4().hex}
    QUEUES[name]["messages"].append(message)
    return queue_reply(name, [message])


# ---- scoreboard ----
def board(game, scores):
    if not scores:
        return fault(404, 3002, "No scores for game '%s'" % game)
    return ok("games", {"game": {"name": game, "scores": {"score": scores}}})


def ranked(game):
    """Each user's best score in the game, best first, with its rank."""
    best = {}
    for s in SCORES:
        if s["gameName"] == game:
            if s["userName"] not in best or s["value"] > best[s["userName"]]["value"]:
                best[s["userName"]] = s
    order = sorted(best.values(), key=lambda s: (-s["value"], s["createdOn"]))
    return [{"userName": s["userName"], "value": s["value"], "createdOn": s["createdOn"], "rank": i + 1}
            for i, s in enumerate(order)]


@route("POST", r"1\.0/game/scoreboard")
def save_score(req, p):
    game = sent(req)["game"]
    score = game["scores"]["score"]
    entry = {"gameName": game["name"], "userName": score["userName"], "value": float(score["value"]),
             "createdOn": now()}
    SCORES.append(entry)
    return board(game["name"], [dict((k, entry[k]) for k in ("userName", "value", "createdOn"))])


@route("GET", r"1\.0/game/scoreboard/(?P<name>[^/]+)/(?P<userName>[^/]+)/highest")
def highest(req, p):
    return board(p["name"], [s for s in ranked(p["name"]) if s["userName"] == p["userName"]])


@route("GET", r"1\.0/game/scoreboard/(?P<name>[^/]+)/(?P<userName>[^/]+)/ranking")
def ranking(req, p):
    return board(p["name"], [s for s in ranked(p["name"]) if s["userName"] == p["userName"]])


@route("GET", r"1\.0/game/scoreboard/(?P<userName>[^/]+)/lastgame")
def last_game(req, p):
    mine = [s for s in SCORES if s["userName"] == p["userName"]]
    if not mine:
        return fault(404, 3002, "No scores for user '%s'" % p["userName"])
    last = mine[-1]
    return board(last["gameName"], [dict((k, last[k]) for k in ("userName", "value", "createdOn"))])


@route("GET", r"1\.0/game/scoreboard/(?P<name>[^/]+)/rankers/(?P<max>\d+)")
def rankers(req, p):
    return board(p["name"], ranked(p["name"])[:int(p["max"])])


def user_list(text):
    return [u.strip() for u in text.strip("[]").split(",") if u.strip()]


# ---- rewards: points per (game, user, reward) ----
def reward(key):
    return {"gameName": key[0], "userName": key[1], "name": key[2], "points": REWARDS[key]}


def rewards_reply(keys):
    if not keys:
        return fault(404, 2802, "No rewards found")
    return ok("rewards", {"reward": [reward(k) for k in keys]})


def change_points(req, sign_):
    r = sent(req)["rewards"]["reward"]
    key = (r["gameName"], r["userName"], r["name"])
    REWARDS[key] = REWARDS.get(key, 0.0) + sign_ * float(r["points"])
    return ok("rewards", {"reward": reward(key)})


@route("POST", r"1\.0/game/reward/earn")
def earn(req, p):
    return change_points(req, 1)


@route("POST", r"1\.0/game/reward/redeem")
def redeem(req, p):
    return change_points(req, -1)


@route("GET", r"1\.0/game/reward/(?P<gameName>[^/]+)/(?P<userName>[^/]+)")
def user_rewards(req, p):
    return rewards_reply([k for k in REWARDS if k[0] == p["gameName"] and k[1] == p["userName"]])


@route("GET", r"1\.0/game/reward/(?P<userName>[^/]+)/points/(?P<rewardName>[^/]+)")
def user_points(req, p):
    return rewards_reply([k for k in REWARDS if k[1] == p["userName"] and k[2] == p["rewardName"]])


@route("GET", r"1\.0/game/reward/(?P<gameName>[^/]+)/(?P<rewardName>[^/]+)/group/points")
def group_points(req, p):
    users = user_list(req.query["userList"])
    return rewards_reply([k for k in REWARDS if k[0] == p["gameName"] and k[2] == p["rewardName"] and k[1] in users])


# ---- social network: sign-in for feature phones, me, friends, pictures ----
def person(uid):
    return {"id": uid, "name": USERS[uid]["name"], "picture": "https://graph.facebook.com/%s/picture" % uid}


def token_user(token):
    for uid, user in USERS.items():
        if user["token"] == token:
            return uid
    return None


@route("GET", r"dialog/oauth/?", host=FB, check=False)
def dialog(req, p):
    """The browser's sign-in page: DATA's signedIn user signs in; the page sends the browser on."""
    if req.query.get("client_id") != DATA["fbAppId"]:
        return 400, "text/html", "<html><body>Unknown app id</body></html>"
    code = uuid.uuid4().hex
    CODES[code] = DATA["signedIn"]
    back = req.query["redirect_uri"]
    back += ("&" if "?" in back else "?") + urlencode({"code": code, "state": req.query["state"]})
    return 200, "text/html", ('<html><head><meta http-equiv="refresh" content="0;url=%s"></head>'
                              '<body>Signed in. <a href="%s">Continue</a></body></html>' % (back, back))


@route("GET", r"1\.0/social/facebook/saveFeaturePhoneFBToken/?", check=False)
def save_token(req, p):
    """Where the dialog sends the browser: keeps the user's token for the game's sessionToken."""
    state = json.loads(req.query["state"])["app42"]
    table = dict((k, state[k]) for k in ("version", "sessionToken"))
    if not signature_ok(state["apiKey"], state["timeStamp"], table, state["signature"]):
        return fault(401, 1401, "Client is not authorized: bad apiKey or signature")
    uid = CODES.pop(req.query["code"])
    SESSIONS[state["sessionToken"]] = USERS[uid]["token"]
    return 200, "text/html", "<html><body>Signed in as %s. Go back to the game.</body></html>" % USERS[uid]["name"]


@route("GET", r"1\.0/social/facebook/getFeaturePhoneAccessToken/(?P<sessionToken>[^/]+)/(?P<timeOutInSeconds>\d+)")
def feature_phone_token(req, p):
    token = SESSIONS.get(p["sessionToken"])
    if token is None:
        return fault(404, 2402, "Access token not ready yet")
    return ok("queues", {"queue": {"queueName": p["sessionToken"], "messages": {"message": [
        {"correlationId": p["sessionToken"], "payLoad": token, "messageId": uuid.uuid4().hex}]}}})


@route("GET", r"1\.0/social/facebook/me/OAuth/(?P<accessToken>[^/]+)")
def me(req, p):
    uid = token_user(p["accessToken"])
    return ok("social", {"me": person(uid)}) if uid else fault(401, 3401, "Access token is not valid")


@route("GET", r"1\.0/social/facebook/friends/?")
def friends(req, p):
    uid = token_user(req.query.get("fbAccessToken"))
    if uid is None:
        return fault(401, 3401, "Access token is not valid")
    return ok("social", {"friends": [dict(person(f), installed=USERS[f].get("installed", False))
                                     for f in USERS[uid]["friends"]]})


def png(seed, size=32):
    """A one-colour PNG, the colour taken from the seed."""
    r, g, b = hashlib.md5(seed.encode("utf-8")).digest()[:3]
    rows = (b"\0" + bytes((r, g, b)) * size) * size
    chunk = lambda kind, data: (struct.pack(">I", len(data)) + kind + data
                                + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


@route("GET", r"(?P<id>[^/]+)/picture", host=GRAPH, check=False)
def picture(req, p):
    if p["id"] not in USERS:
        return 404, "text/plain", "no such user"
    return 200, "image/png", png(p["id"])


# ---- custom code ----
@route("POST", r"1\.0/run/java/(?P<_name>[^/]+)", host=CUSTOM, body=False)
def run_custom_code(req, p):
    code = CUSTOM_CODE.get(p["_name"])
    if code is None:
        return fault(404, 1404, "No custom code named '%s'" % p["_name"])
    return 200, "application/json", json.dumps(code(req, json.loads(req.body.decode("utf-8") or "{}")))


# ---- custom code of the hub: the deals catalogue and the award of a redeemed deal ----
DEALS = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "cloud_deals.json")))
AWARDS = []


def deals(req, asked):
    """The catalogue, from cloud_deals.json: {"deals": [{id, name, description, price, iszapak}]}."""
    return {"deals": DEALS}


def award(req, asked):
    """A redeemed deal: granted when the points sent cover its price; the reward code is kept here
    in place of the SMS to the mobile number sent."""
    deal = [d for d in DEALS if d["id"] == asked["id"]]
    if not deal or int(asked["points"]) < deal[0]["price"]:
        return {"success": False}
    AWARDS.append(dict(asked, code=uuid.uuid4().hex[:8].upper()))
    return {"success": True, "code": AWARDS[-1]["code"]}


CUSTOM_CODE["Deals"] = deals
CUSTOM_CODE["Award"] = award
