#!/usr/bin/env python3
"""Stand-in for the GoBarista cloud web service (a server that can't be had here).

Serves, on 127.0.0.1, what app.webservice.WebServiceClient calls, with its own menu and labels
(data.json beside this file): app init (labels and the app version), the coffee list, real orders
with their own order codes and amounts from the menu, order queries, product results and payment
status updates (kept and printed), and an APK for the self-update. Every call carries the device
id in the X-Device-Id header; with --devices, app init answers status 90 for any other device.

An order paid by QR (AliPay, WeChat Pay) is marked paid with POST /admin/orders/<code>/paid; the
server then publishes the order callback to the MQTT broker with Debian's mosquitto_pub.

    python3 stubs/webservice/server.py --port 8080 [--version-code 1030200 --apk file.apk]
"""
import argparse
import itertools
import json
import os
import subprocess
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))


class Store:
    def __init__(self, data, args):
        self.data = data
        self.args = args
        self.lock = threading.Lock()
        self.orders = {}          # order code -> order record
        self.results = []         # product results uploaded
        self.payments = []        # payment status updates
        self.counter = itertools.count(1)

    def coffee(self, display, code):
        for menu in self.data["menu"]:
            if menu["display"] == display:
                for coffee in menu["coffees"]:
                    if coffee["code"] == code:
                        return coffee
        return None

    def create_order(self, device, display, code, base_url):
        coffee = self.coffee(display, code)
        if coffee is None:
            return None
        with self.lock:
            number = next(self.counter)
            order_code = "GB%s%04d" % (time.strftime("%y%m%d"), number)
            payments = []
            for index, payment in enumerate(self.data["payments"]):
                qr = ""
                if payment["code"] in ("ALI", "WX"):
                    qr = "%s/qr/%s/%s" % (base_url, order_code, payment["code"])
                payments.append({
                    "PayMethodCode": payment["code"],
                    "PayMethodInvoiceNo": "INV%s%02d" % (order_code[2:], index + 1),
                    "PayMethodName": payment["names"],
                    "PaymentQR": qr,
                })
            order = {
                "OrderCode": order_code,
                "OrderDate": time.strftime("%Y-%m-%d"),
                "OrderTime": time.strftime("%H:%M:%S"),
                "OrderAmount": coffee["price"],
                "Coffee": {"CoffeeCode": coffee["code"], "CoffeeName": coffee["names"],
                           "Description": coffee["description"]},
                "PayMethod": payments,
            }
            self.orders[order_code] = {"order": order, "device": device, "paid": False}
            return order

    def mark_paid(self, order_code, paid=True):
        with self.lock:
            record = self.orders.get(order_code)
            if record is None:
                return None
            record["paid"] = paid
            return record

    def publish_callback(self, record, paid):
        topic = "goBarista/devices/%s/order/doProduct" % record["device"]
        message = json.dumps({"OrderCode": record["order"]["OrderCode"], "Paid": paid})
        command = ["mosquitto_pub", "-h", self.args.mqtt_host, "-p", str(self.args.mqtt_port),
                   "-q", "1", "-t", topic, "-m", message]
        result = subprocess.run(command, capture_output=True, text=True)
        log("published %s %s (exit %d %s)" % (topic, message, result.returncode, result.stderr.strip()))
        return result.returncode == 0


def log(message):
    print(time.strftime("%H:%M:%S"), message, flush=True)


class Handler(BaseHTTPRequestHandler):
    store = None

    def log_message(self, format, *args):
        pass

    def body(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        return json.loads(raw.decode("utf-8")) if raw else {}

    def send_json(self, value, status=200):
        data = json.dumps(value, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def base_url(self):
        return "http://%s" % (self.headers.get("Host") or "127.0.0.1")

    def do_GET(self):
        url = urlparse(self.path)
        store = self.store
        if url.path.startswith("/apk/") and store.args.apk:
            with open(store.args.apk, "rb") as apk:
                data = apk.read()
            log("serving %s (%d bytes)" % (url.path, len(data)))
            self.send_response(200)
            self.send_header("Content-Type", "application/vnd.android.package-archive")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)
        elif url.path == "/page.html":
            device = parse_qs(url.query).get("d", [""])[0]
            page = ("<html><body><h1>GoBarista</h1><p>Machine %s</p></body></html>" % device).encode()
            self.send_response(200)
            self.send_header("Content-Type", "text/html")
            self.send_header("Content-Length", str(len(page)))
            self.end_headers()
            self.wfile.write(page)
        elif url.path == "/admin/orders":
            with store.lock:
                self.send_json({code: {"paid": r["paid"], "device": r["device"]} for code, r in store.orders.items()})
        else:
            self.send_json({"Status": 404, "Message": "not found"}, 404)

    def do_POST(self):
        url = urlparse(self.path)
        store = self.store
        device = self.headers.get("X-Device-Id", "")
        body = self.body()
        if url.path == "/api/app/init":
            if store.args.devices and device not in store.args.devices:
                log("app init from unknown device %s" % device)
                self.send_json({"Status": 90, "Message": "invalid device"})
                return
            log("app init from device %s" % device)
            self.send_json({
                "Status": 0, "Message": "OK", "Label": store.data["labels"],
                "DeviceVersion": {"AppVersion": store.args.version_code,
                                  "AppPath": "%s/apk/%d.apk" % (self.base_url(), store.args.version_code)},
            })
        elif url.path == "/api/coffee/list":
            menu = [{"Coffee": [{"CoffeeCode": c["code"], "CoffeeName": c["names"], "Description": c["description"]}
                                for c in sub["coffees"]]} for sub in sorted(store.data["menu"], key=lambda m: m["display"])]
            self.send_json({"Menu": menu})
        elif url.path == "/api/order/create":
            order = store.create_order(device, body.get("Menu"), body.get("DeviceCoffeeCode"), self.base_url())
            if order is None:
                log("order for unknown product %s on display %s" % (body.get("DeviceCoffeeCode"), body.get("Menu")))
                self.send_json({"Status": 2, "Message": "product not found"}, 404)
                return
            log("order %s created: %s, %.2f" % (order["OrderCode"], order["Coffee"]["CoffeeName"]["en"], order["OrderAmount"]))
            self.send_json(order)
        elif url.path == "/api/order/query":
            record = store.orders.get(body.get("OrderCode"))
            if record is None:
                self.send_json({"Status": 1, "Message": "no such order", "Order": {"PaidStatus": 0}})
            else:
                self.send_json({"Status": 0, "Message": "OK", "Order": {"PaidStatus": 1 if record["paid"] else 0}})
        elif url.path == "/api/order/process":
            with store.lock:
                store.results.append(body)
            log("product result for order %s: %s, %s" % (body.get("OrderCode"), body.get("Process"), body.get("Remarks")))
            self.send_json({"Status": 0, "Message": "OK"})
        elif url.path == "/api/order/payment":
            with store.lock:
                store.payments.append(body)
            store.mark_paid(body.get("OrderCode"), bool(body.get("Process")))
            log("payment status for order %s invoice %s: %s %s" % (body.get("OrderCode"), body.get("PayMethodInvoiceNo"),
                                                                    body.get("Process"), body.get("Remarks")))
            self.send_json({"Status": 0, "Message": "OK"})
        elif url.path.startswith("/admin/orders/") and url.path.endswith("/paid"):
            code = url.path.split("/")[3]
            record = store.mark_paid(code)
            if record is None:
                self.send_json({"Status": 1, "Message": "no such order"}, 404)
                return
            log("order %s marked paid" % code)
            published = store.publish_callback(record, True)
            self.send_json({"Status": 0 if published else 3, "Message": "OK" if published else "not published"})
        else:
            self.send_json({"Status": 404, "Message": "not found"}, 404)


def main():
    parser = argparse.ArgumentParser(description=__doc__, formatter_class=argparse.RawDescriptionHelpFormatter)
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--data", default=os.path.join(HERE, "data.json"))
    parser.add_argument("--version-code", type=int, default=1030100, help="app version offered for the update")
    parser.add_argument("--apk", help="file served as the APK of --version-code")
    parser.add_argument("--devices", nargs="*", help="known device ids (default: every device)")
    parser.add_argument("--mqtt-host", default="127.0.0.1")
    parser.add_argument("--mqtt-port", type=int, default=1883)
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as data:
        Handler.store = Store(json.load(data), args)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    log("web service stand-in on http://127.0.0.1:%d" % args.port)
    server.serve_forever()


if __name__ == "__main__":
    main()
