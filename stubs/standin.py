#!/usr/bin/env python3
"""STAND-IN SERVER (not the real services). One local server that takes the place of the
outside services this game talks to and that can't be had here: the ad wrapper's tracker and
ad server, the interstitial ad server, the cloud API and the social network's sign-in and
pictures. The game's own URLs stay as they are: the emulator's JVM is started with
http(s).proxyHost/Port pointing here. Plain HTTP comes as proxy requests; HTTPS comes as
CONNECT, answered with TLS under a certificate made at start with keytool, which the JVM
trusts through javax.net.ssl.trustStore (see README).

Each service lives in a module beside this file with handle(req) -> (status, type, body)
or None when the request is not its own.

  python3 stubs/standin.py [--port N] [--dir D]
writes D/trust.p12 (password: changeit) and prints "ready" when it listens.
"""
import argparse, os, socket, ssl, subprocess, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import ads, cloud  # noqa: E402

SERVICES = [ads, cloud]

TLS_HOSTS = ["api.shephertz.com", "customcode.shephertz.com", "m.facebook.com", "graph.facebook.com"]


class Request:
    def __init__(self, method, scheme, host, target, headers, body):
        parts = urlsplit(target)
        self.method, self.scheme, self.host = method, scheme, host.split(":")[0].lower()
        self.path = parts.path or "/"
        self.query = dict((k, v[-1]) for k, v in parse_qs(parts.query, keep_blank_values=True).items())
        self.raw_query = parts.query
        self.headers, self.body = headers, body


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.0"
    tls_host = None

    def log_message(self, fmt, *args):
        sys.stderr.write("standin: %s\n" % (fmt % args))

    def do_CONNECT(self):
        host = self.path.split(":")[0]
        self.send_response(200, "Connection established")
        self.end_headers()
        self.wfile.flush()
        try:
            tls = self.server.tls.wrap_socket(self.connection, server_side=True)
        except (ssl.SSLError, OSError) as e:
            self.log_message("TLS to %s failed: %s", host, e)
            self.close_connection = True
            return
        self.connection = tls
        self.rfile = tls.makefile("rb", -1)
        self.wfile = tls.makefile("wb", 0)
        self.tls_host = host
        self.close_connection = False
        while not self.close_connection:
            self.handle_one_request()

    def answer(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length) if length else b""
        if self.tls_host:
            req = Request(self.command, "https", self.tls_host, self.path, self.headers, body)
        else:
            parts = urlsplit(self.path)
            host = parts.netloc or self.headers.get("Host", "")
            target = self.path if not parts.netloc else (parts.path + ("?" + parts.query if parts.query else ""))
            req = Request(self.command, "http", host, target, self.headers, body)
        reply = None
        for service in SERVICES:
            reply = service.handle(req)
            if reply is not None:
                break
        status, ctype, data = reply or (404, "text/plain", b"no such service here")
        if isinstance(data, str):
            data = data.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        if self.tls_host is None:
            self.send_header("Connection", "close")
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)
        self.wfile.flush()
        if self.tls_host is None:
            self.close_connection = True

    do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = answer


def make_certificate(folder):
    """Makes the server's key and certificate with keytool, and a trust store holding it."""
    os.makedirs(folder, exist_ok=True)
    keys, trust = os.path.join(folder, "keys.p12"), os.path.join(folder, "trust.p12")
    cert, pem = os.path.join(folder, "cert.pem"), os.path.join(folder, "key.pem")
    for f in (keys, trust, cert, pem):
        if os.path.exists(f):
            os.remove(f)
    san = ",".join("dns:" + h for h in TLS_HOSTS)
    run = lambda *a: subprocess.run(a, check=True, capture_output=True)
    run("keytool", "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
        "-dname", "CN=stand-in", "-ext", "SAN=" + san, "-validity", "30",
        "-keystore", keys, "-storetype", "PKCS12", "-storepass", "changeit")
    run("keytool", "-exportcert", "-rfc", "-alias", "standin", "-keystore", keys,
        "-storepass", "changeit", "-file", cert)
    run("keytool", "-importcert", "-noprompt", "-alias", "standin", "-file", cert,
        "-keystore", trust, "-storetype", "PKCS12", "-storepass", "changeit")
    run("openssl", "pkcs12", "-in", keys, "-nocerts", "-nodes", "-passin", "pass:changeit", "-out", pem)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, pem)
    return context


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=int(os.environ.get("STANDIN_PORT", "8765")))
    ap.add_argument("--dir", default=os.environ.get("STANDIN_DIR", os.path.join(os.path.dirname(os.path.abspath(__file__)), ".run")))
    a = ap.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    server.daemon_threads = True
    server.tls = make_certificate(a.dir)
    server.port = a.port
    for service in SERVICES:
        if hasattr(service, "setup"):
            service.setup(server)
    print("ready", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
