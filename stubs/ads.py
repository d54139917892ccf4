"""STAND-IN for the ad services (not the real servers): the ad wrapper's tracker
(http://www.gameportal.example/zcw/index.php/wrapper/glog), its ad server, the ad creatives
and impression/landing URLs; and the in-game interstitial's ad server (http://ia.adserver.example/ad,
the JAD's IA-X-adServer), its images and click URLs. It records every tracker call it is told and
builds each answer from the request: the ad is sized to the screen the request names, and its
URLs point back here. Settings can be changed by request: GET <any host>/standin/config?connect=true&timeout=4000
(connect = the tracker's zEnCnct, timeout = zTimeout in ms; ia = png|gif|default|fail: the
interstitial's next answers are a PNG ad, an animated GIF ad, a default ad, or HTTP 503;
iadelay = seconds the interstitial server waits before answering); /standin/log lists the calls.
"""
import struct, time, zlib
from urllib.parse import quote

HOST = "www.gameportal.example"
IA_HOST = "ia.adserver.example"
CONFIG = {"connect": "false", "timeout": "4000", "ia": "png", "iadelay": "0"}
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


def gif(width, height, colours, delay):
    """An animated GIF, one frame per colour. Its LZW data sends a clear code before every two
    pixels, so every code stays 3 bits wide."""
    head = (b"GIF89a" + struct.pack("<HHBBB", width, height, 0x81, 0, 0) + b"".join(bytes(c) for c in colours[:4])
            + b"\0\0\0" * (4 - len(colours)) + b"!\xff\x0bNETSCAPE2.0\x03\x01\0\0\0")
    frames = b""
    for i in range(len(colours)):
        codes = [c for k in range(0, width * height, 2) for c in (4, i, i)][:width * height * 3 // 2 + 1] + [5]
        bits = sum(c << (3 * n) for n, c in enumerate(codes))
        data = bits.to_bytes((3 * len(codes) + 7) // 8, "little")
        blocks = b"".join(bytes([len(data[k:k + 255])]) + data[k:k + 255] for k in range(0, len(data), 255))
        frames += (b"!\xf9\x04\0" + struct.pack("<H", delay) + b"\0\0" + b"," + struct.pack("<HHHHB", 0, 0, width, height, 0)
                   + b"\x02" + blocks + b"\0")
    return head + frames + b";"


def interstitial(req):
    """The ad request GET /ad?aid=&w=&h=&t= (t 2 = full screen, 1 = banner): an ad for that app id
    and screen; its image and click URLs carry the ad's number."""
    q = req.query
    LOG.append("ia aid=%s w=%s h=%s t=%s" % (q.get("aid", ""), q.get("w", ""), q.get("h", ""), q.get("t", "")))
    time.sleep(float(CONFIG["iadelay"]))
    if CONFIG["ia"] == "fail" or not q.get("aid"):
        return 503, "text/plain", "no ad"
    w, h = int(q.get("w") or 176), int(q.get("h") or 208)
    ad_id = "ia%d" % len(LOG)
    fmt = "gif" if CONFIG["ia"] == "gif" else "png"
    rgb = zlib.crc32(q["aid"].encode()).to_bytes(4, "big")[1:] if CONFIG["ia"] != "default" else b"\x80\x80\x80"
    ADS[ad_id] = (w if q.get("t") == "2" else w - 20, h if q.get("t") == "2" else 50, tuple(rgb), fmt)
    base = "http://%s" % IA_HOST
    return 200, "text/xml", "<ad><type>%s</type><image>%s/img/%s.%s</image><click>%s/click/%s?aid=%s</click></ad>" % (
        "default" if CONFIG["ia"] == "default" else "ad", base, ad_id, fmt, base, ad_id, quote(q["aid"]))


def handle(req):
    p = req.path
    if p == "/standin/config":
        CONFIG.update(req.query)
        return 200, "text/plain", repr(CONFIG)
    if p == "/standin/log":
        return 200, "text/plain", "\n".join(LOG)
    if req.host == IA_HOST:
        if p == "/ad":
            return interstitial(req)
        if p.startswith("/img/") and p[5:].split(".")[0] in ADS:
            w, h, rgb, fmt = ADS[p[5:].split(".")[0]]
            if fmt == "gif":
                return 200, "image/gif", gif(w // 2, min(h, 80), [rgb, (255, 255, 255), (186, 85, 211)], 30)
            return 200, "image/png", png(w, h, rgb)
        if p.startswith("/click/"):
            LOG.append("ia click " + p[7:])
            return 200, "text/html", "<html><body>ad %s</body></html>" % p[7:]
        return None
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
