#!/usr/bin/env python3
"""Stand-in for the app's backend (the real servers can't be had here).

Serves, from the JSON files in its data folder:
  the version service   .../appUpgradeDetail/getUpdateVersion/v2?AppId=  newest release in releases.json
  APK downloads         /apk/<name>                                        bytes of data/apk/<name>
  scan cart             /cart/scan/add?ppid=&cartKey=  /cart/scan/list?cartKey=
                        products from products.json; carts are kept while it runs
  home service floors   /home/service/styles?lat=&lng=                     services.json
  shop staff            /shop/staff?shopId=                                staff.json, by shop id
Every answer is the backend's envelope {"code": 0 or an error code, "msg": ..., "data": ...}.
Start: python3 stubs/backend/server.py [--port 8999] [--data DIR]; it prints "listening on PORT".
"""
import argparse, json, os, re, threading
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlparse, parse_qs

ROUTES = []


def route(pattern):
    def add(handler):
        ROUTES.append((re.compile(pattern), handler))
        return handler
    return add


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


def version_key(name):
    return [int(part) for part in re.findall(r"\d+", name or "")]


@route(r"/appUpgradeDetail/getUpdateVersion/v2$")
def newest_release(request, query):
    app_id = query.get("AppId", "")
    releases = load("releases.json").get(app_id)
    if not releases:
        return 404, "no release for AppId " + app_id, None
    newest = dict(max(releases, key=lambda r: version_key(r["versionName"])))
    newest["url"] = "http://%s/apk/%s" % (request.headers.get("Host"), newest.pop("apk"))
    return 0, "ok", newest


@route(r"/home/service/styles$")
def service_styles(request, query):
    return 0, "ok", load("services.json")


@route(r"/shop/staff$")
def shop_staff(request, query):
    return 0, "ok", load("staff.json").get(query.get("shopId", ""), [])


CARTS = {}
CART_LOCK = threading.Lock()


def cart_of(key):
    return {"baskets": CARTS.get(key, [])}


@route(r"/cart/scan/add$")
def add_to_cart(request, query):
    ppid = query.get("ppid", "")
    product = load("products.json").get(ppid)
    if product is None:
        return 1001, "商品不存在: " + ppid, None
    with CART_LOCK:
        baskets = CARTS.setdefault(query.get("cartKey", ""), [])
        basket = next((b for b in baskets if b["ppid"] == ppid), None)
        if basket is None:
            basket = dict(product, ppid=ppid, id=sum(len(c) for c in CARTS.values()) + 1, count=0, checked=True)
            baskets.append(basket)
        basket["count"] += 1
        return 0, "ok", cart_of(query.get("cartKey", ""))


@route(r"/cart/scan/list$")
def list_cart(request, query):
    with CART_LOCK:
        return 0, "ok", cart_of(query.get("cartKey", ""))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path.startswith("/apk/"):
            return self.send_file(os.path.join(DATA, "apk", os.path.basename(url.path)))
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        for pattern, handler in ROUTES:
            if pattern.search(url.path):
                code, msg, data = handler(self, query)
                return self.send(200, json.dumps({"code": code, "msg": msg, "data": data}, ensure_ascii=False).encode())
        self.send(404, b"not found")

    def send_file(self, path):
        if not os.path.isfile(path):
            return self.send(404, b"not found")
        with open(path, "rb") as f:
            self.send(200, f.read(), "application/vnd.android.package-archive")

    def send(self, status, body, kind="application/json; charset=utf-8"):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8999)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data"))
    args = parser.parse_args()
    DATA = args.data
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()
