"""STAND-IN for the ad services (not the real servers): the ad wrapper's tracker
(http://www.gameportal.example/zcw/index.php/wrapper/glog), its ad server, the ad creatives
and impression/landing URLs. It records every tracker call it is told and builds each answer
from the request: the ad is sized to the screen the request names, and its URLs point back here.
Settings can be changed by request: GET <any host>/standin/config?connect=true&timeout=4000
(connect = the tracker's zEnCnct, timeout = zTimeout in ms); /standin/log lists the tracker calls.
"""
import struct, zlib

HOST = "www.gameportal.example"
CONFIG = {"connect": "false", "timeout": "4000"}
LOG = []
ADS = {}


def png(width, height, rgb):
    raw = b"".join(b"\0" + bytes(rgb) * width for _ in range(height))
    chunk = lambda kind, data: struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def tracker(req):
    q = req.query
    LOG.append("st=%s aid=%s xml=%s" % (q.get("st", ""), q.get("aid", ""), q.get("xml", "")))
    if q.get("st") != "1r":
        return 200, "text/plain", "ok"
    tags = [("zFriends", "http://%s/friends" % HOST), ("zAdUrl", "http://%s/ad/" % HOST),
            ("zBr", q.get("xml", "") or "unknown"), ("zEnCnct", CONFIG["connect"]),
            ("zGenre", "action"), ("zSubGenre", "shooter"), ("zTimeout", CONFIG["timeout"]),
            ("zErTimeout", "3000"), ("zMsg", "ad for build %s" % q.get("bid", ""))]
    return 200, "text/plain", "".join("<%s>%s</%s>" % (k, v, k) for k, v in tags)


def ad(req, ad_id):
    q = req.query
    w, h = int(q.get("wd") or 176), int(q.get("ht") or 208)
    ADS[ad_id] = (max(16, w - 20), max(16, h // 2))
    base = "http://%s" % HOST
    fields = [("adformat", "image"), ("adcreativeurl", "%s/creative/%s.png" % (base, ad_id)),
              ("adimpressurl", "%s/imp/%s" % (base, ad_id)), ("adclick", ""),
              ("landingpage", "%s/land/%s" % (base, ad_id)),
              ("adsupportive", "Ad %s for %s" % (ad_id, q.get("make", "") or "this phone")),
              ("defaultad", "0"), ("adpixelurl", "")]
    return 200, "text/xml", '<?xml version="1.0"?>\n<ad>%s</ad>' % "".join("<%s>%s</%s>" % (k, v, k) for k, v in fields)


def handle(req):
    p = req.path
    if p == "/standin/config":
        CONFIG.update(req.query)
        return 200, "text/plain", repr(CONFIG)
    if p == "/standin/log":
        return 200, "text/plain", "\n".join(LOG)
    if req.host != HOST:
        return None
    if p == "/zcw/index.php/wrapper/glog":
        return tracker(req)
    if p.startswith("/ad/"):
        return ad(req, p[4:])
    if p.startswith("/creative/"):
        w, h = ADS.get(p[10:-4], (100, 50))
        return 200, "image/png", png(w, h, (200, 120, 40))
    if p.startswith("/imp/"):
        LOG.append("impression " + p[5:])
        return 200, "text/plain", "ok"
    if p.startswith("/land/") or p == "/friends":
        return 200, "text/html", "<html><body>%s</body></html>" % p
    return None
