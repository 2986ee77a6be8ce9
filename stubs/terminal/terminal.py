#!/usr/bin/env python3
"""Plain stand-in for the EFT payment terminal (a device that can't be had here).

Answers the app's sale requests over HTTP on 127.0.0.1. Each request carries the X-MD5 header:
the MD5 (hex, upper case) of the request body in upper case; a request without it or with a wrong
one is refused (HTTP 401, STATUS 99). A sale (CMD SALE) is approved (STATUS 00) when its amount
(AMT) is at most --limit (default 500.00) and declined (STATUS 01) above it.

    python3 stubs/terminal/terminal.py --port 8090
"""
import argparse
import hashlib
import json
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


def log(message):
    print(time.strftime("%H:%M:%S"), message, flush=True)


class Handler(BaseHTTPRequestHandler):
    limit = 500.0

    def log_message(self, format, *args):
        pass

    def answer(self, status, code=200):
        data = json.dumps({"STATUS": status}).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("iso-8859-1")
        expected = hashlib.md5(body.upper().encode("utf-8")).hexdigest().upper()
        if self.headers.get("X-MD5") != expected:
            log("refused: bad signature %s for %s" % (self.headers.get("X-MD5"), body))
            self.answer("99", 401)
            return
        request = json.loads(body)
        if request.get("CMD") != "SALE":
            log("%s %s" % (request.get("CMD"), request.get("ECRREF")))
            self.answer("00")
            return
        amount = float(request.get("AMT", 0))
        status = "00" if amount <= self.limit else "01"
        log("%s sale %s of %.2f: %s" % (request.get("TYPE"), request.get("ECRREF"), amount,
                                       "approved" if status == "00" else "declined"))
        self.answer(status)


def main():
    parser = argparse.ArgumentParser(description=__doc__, formatter_class=argparse.RawDescriptionHelpFormatter)
    parser.add_argument("--port", type=int, default=8090)
    parser.add_argument("--limit", type=float, default=500.0, help="largest amount approved")
    args = parser.parse_args()
    Handler.limit = args.limit
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    log("EFT terminal stand-in on http://127.0.0.1:%d" % args.port)
    server.serve_forever()


if __name__ == "__main__":
    main()
