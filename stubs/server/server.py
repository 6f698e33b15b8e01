#!/usr/bin/env python3
# Stands in for the restaurant's server: answers under /api/ every endpoint the app's
# IWaiterRequest calls, in the JSON its response classes read, keeping users, cards and orders in
# memory. It starts from data.json; POST /stub/reset puts it back. Card charges go through the
# payment-gateway stand-in below, which declines unless POST /stub/gateway switched it to approve.
#
# Usage: python3 server.py [--port N] [--data data.json]   (port 0 = any free port)
# Control (tests only): POST /stub/reset, POST /stub/gateway {"mode": "approve"} or
# {"mode": "decline", "message": "Gateway Rejected: cvv"}, POST /stub/versions {"latest", "minimum"},
# POST /stub/devicetokens {"email"} (the push device tokens the server keeps for that user).
# POST /stub/offline {"offline": true}: API connections are closed unanswered until false or reset;
# {"offline": "after"}: the same, but each request is carried out first, as when an answer is lost.
import argparse
import base64
import datetime
import hashlib
import json
import os
import re
import secrets
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

DEFAULT_DECLINE = "Do Not Honor"


def decrypt(key, value):
    """Reverses the app's Braintree stand-in: "$stub$" + base64(nonce || value XOR keystream)."""
    if not isinstance(value, str) or not value.startswith("$stub$"):
        return value
    raw = base64.b64decode(value[len("$stub$"):])
    nonce, data = raw[:16], raw[16:]
    stream = b""
    counter = 0
    while len(stream) < len(data):
        stream += hashlib.sha256(key.encode() + nonce + counter.to_bytes(4, "big")).digest()
        counter += 1
    return bytes(a ^ b for a, b in zip(data, stream)).decode("utf-8")


def security_token_ok(token):
    """md5 hex of the UTC date as dd/MM/yyyy; yesterday's and tomorrow's are accepted too."""
    today = datetime.datetime.now(datetime.timezone.utc).date()
    for shift in (-1, 0, 1):
        day = (today + datetime.timedelta(days=shift)).strftime("%d/%m/%Y")
        if token == hashlib.md5(day.encode()).hexdigest():
            return True
    return False


def version_tuple(version):
    return tuple(int(part) for part in re.findall(r"\d+", str(version)))


def error(text):
    return {"resultIsOK": False, "errorString": text}


def ok(**fields):
    return dict({"resultIsOK": True, "errorString": None}, **fields)


class Gateway:
    """The payment gateway's stand-in: a charge is declined with the processor's text unless a
    test switched it to approve."""

    def __init__(self):
        self.mode, self.message = "decline", DEFAULT_DECLINE

    def charge(self, card, cvv, amount):
        if self.mode == "approve":
            return None
        return self.message


class Store:
    def __init__(self, path):
        self.path = path
        self.lock = threading.Lock()
        self.reset()

    def reset(self):
        with open(self.path, encoding="utf-8") as f:
            self.data = json.load(f)
        self.versions = dict(self.data["versions"])
        self.users = {}        # e-mail -> user
        self.tokens = {}       # token -> e-mail
        self.orders = []
        self.next_order_id = 1
        self.next_request_id = 1
        self.gateway = Gateway()
        self.offline = False

    # --- look-ups over the data file ---
    def restaurant(self, restaurant_id):
        for r in self.data["restaurants"]:
            if r["restaurantId"] == restaurant_id:
                return r
        return None

    def menu_item(self, restaurant, item_id):
        for category in restaurant["menu"]:
            for item in category["restaurantMenuItems"]:
                if item["restaurantMenuItemId"] == item_id:
                    return category, item
        return None, None

    def addon_item(self, category, item, addon_id):
        for group in category.get("restaurantMenuAddons", []) + item.get("addons", []):
            for addon in group["restaurantMenuAddonItems"]:
                if addon["restaurantMenuAddonItemId"] == addon_id:
                    return addon
        return None


def restaurant_answer(r):
    """A restaurant as GetAllRestaurantsResponse reads it (the data file's own keys dropped)."""
    return {k: v for k, v in r.items() if k not in ("familyId", "menu", "zipCodes")}


def as_bool(value):
    return str(value).lower() == "true"


def as_int(value, default=0):
    try:
        return int(float(value))
    except (TypeError, ValueError):
        return default


def as_float(value, default=0.0):
    try:
        return float(value)
    except (TypeError, ValueError):
        return default


class Api:
    """The endpoints; each returns (HTTP status, answer)."""

    def __init__(self, store):
        self.s = store

    def user(self, headers):
        email = self.s.tokens.get(headers.get("Authorization-Token", ""))
        return self.s.users.get(email) if email else None

    # --- Restaurant ---
    def get_restaurants(self, family_id):
        return 200, [restaurant_answer(r) for r in self.s.data["restaurants"]
                     if str(r["familyId"]) == family_id]

    def get_menu(self, restaurant_id):
        r = self.s.restaurant(as_int(restaurant_id, -1))
        return (200, r["menu"]) if r else (404, error("No such restaurant"))

    def get_zip_codes(self, restaurant_id):
        r = self.s.restaurant(as_int(restaurant_id, -1))
        return (200, r["zipCodes"]) if r else (404, error("No such restaurant"))

    # --- User ---
    def login(self, body):
        email = str(body.get("email", "")).strip().lower()
        password = str(body.get("password", ""))
        if not email or not password:
            return 400, error("E-mail and password are required")
        u = self.s.users.get(email)
        if u is None:
            u = {"email": email, "password": password, "name": None, "address": None,
                 "phone": None, "postcode": None, "card": None, "deviceTokens": [],
                 "bundleId": None}
            self.s.users[email] = u
        elif u["password"] != password:
            return 401, error("Wrong e-mail or password")
        token = secrets.token_hex(16)
        self.s.tokens[token] = email
        return 200, ok(token=token, email=u["email"], name=u["name"], address=u["address"],
                       phone=u["phone"], postcode=u["postcode"])

    def update_user_info(self, u, body):
        for field in ("name", "address", "phone", "postcode"):
            if field in body:
                u[field] = body[field]
        if body.get("androidDeviceToken") and body["androidDeviceToken"] not in u["deviceTokens"]:
            u["deviceTokens"].append(body["androidDeviceToken"])
        if body.get("logoutDeviceToken") in u["deviceTokens"]:
            u["deviceTokens"].remove(body["logoutDeviceToken"])
        return 200, ok()

    def update_bundle_id(self, u, body):
        u["bundleId"] = body.get("bundleId")
        if body.get("androidDeviceToken") and body["androidDeviceToken"] not in u["deviceTokens"]:
            u["deviceTokens"].append(body["androidDeviceToken"])
        return 200, ok()

    def update_credit_card(self, u, body):
        key = self.s.data["braintreeKey"]
        try:
            number = re.sub(r"\s", "", decrypt(key, body.get("number", "")))
            month = as_int(decrypt(key, body.get("expirationMonth", "")), -1)
            year = as_int(decrypt(key, body.get("expirationYear", "")), -1)
        except (ValueError, UnicodeDecodeError):
            return 400, error("Could not read the card")
        if not re.fullmatch(r"\d{12,19}", number) or not 1 <= month <= 12 or year < 0:
            return 400, error("Invalid card details")
        u["card"] = {"number": number, "expirationMonth": month, "expirationYear": year}
        return 200, ok(creditCardNumber=masked(u))

    def get_credit_card(self, u):
        return 200, ok(creditCardNumber=masked(u))

    def check_version(self, body):
        version = version_tuple(body.get("version", "0"))
        return 200, ok(needUpdate=version < version_tuple(self.s.versions["latest"]),
                       needForceUpdate=version < version_tuple(self.s.versions["minimum"]))

    def favorites(self, u, restaurant_id):
        """The user's most ordered dishes of the restaurant, most ordered first, each with its most
        ordered addons and its own menu category id, in the one list that MyFavouritesListAdapter
        shows (the first and only category of the answer)."""
        r = self.s.restaurant(as_int(restaurant_id, -1))
        if r is None:
            return 404, error("No such restaurant")
        counts, combos = {}, {}
        for order in self.s.orders:
            if order["email"] == u["email"] and order["restaurantId"] == r["restaurantId"]:
                for line in order["lines"]:
                    counts[line["id"]] = counts.get(line["id"], 0) + line["qty"]
                    key = (line["id"], tuple(a["id"] for a in line["addons"]))
                    combos[key] = combos.get(key, 0) + line["qty"]
        top = sorted(counts, key=lambda i: -counts[i])[:self.s.data["favoritesCount"]]
        items = []
        for item_id in top:
            category, item = self.s.menu_item(r, item_id)
            addons = max((k for k in combos if k[0] == item_id), key=lambda k: combos[k])[1]
            items.append({"restaurantMenuItemId": item_id,
                          "title": item["title"], "description": item.get("description"),
                          "price": item["price"], "orderBy": item["orderBy"],
                          "restaurantMenuCategoryId": category["restaurantMenuCategoryId"],
                          "addons": list(addons)})
        if not items:
            return 200, []
        return 200, [{"restaurantMenuCategoryId": 0, "title": "Favourites", "orderBy": 0,
                      "restaurantId": r["restaurantId"], "restaurantMenuItems": items}]

    # --- Order ---
    def order_lines(self, r, items):
        """The ordered dishes (CvvNumberFragment.getOrderAsJson) checked against the menu."""
        if isinstance(items, str):
            items = json.loads(items)
        lines = []
        for entry in items:
            category, item = self.s.menu_item(r, as_int(entry.get("id"), -1))
            if item is None or as_int(entry.get("qty")) < 1:
                raise ValueError("Unknown dish %s" % entry.get("id"))
            addons = []
            for a in entry.get("addons", []):
                addon = self.s.addon_item(category, item, as_int(a.get("id"), -1))
                if addon is None:
                    raise ValueError("Unknown addon %s" % a.get("id"))
                addons.append({"id": addon["restaurantMenuAddonItemId"], "title": addon["title"],
                               "price": as_float(a.get("price"))})
            lines.append({"id": item["restaurantMenuItemId"], "title": item["title"],
                          "categoryId": category["restaurantMenuCategoryId"],
                          "qty": as_int(entry["qty"]), "price": as_float(entry.get("price")),
                          "addons": addons})
        return lines

    def order_parts(self, body):
        """The restaurant and the dish lines of an order's body, or the error answer."""
        r = self.s.restaurant(as_int(body.get("restaurantId"), -1))
        if r is None:
            return None, (404, error("No such restaurant"))
        try:
            return (r, self.order_lines(r, body.get("items", []))), None
        except (ValueError, TypeError, AttributeError) as e:
            return None, (400, error(str(e)))

    def create_order_and_pay(self, u, body):
        parts, failed = self.order_parts(body)
        if failed:
            return failed
        r, lines = parts
        if not lines:
            return 400, error("The order has no dishes")
        paid_by = as_int(body.get("paidBy"), -1)
        amount = as_float(body.get("amount"))
        if paid_by == 0:
            if not r["canCardPayment"]:
                return 400, error("Card payment is not accepted here")
            if not u["card"]:
                return 400, error("No credit card saved")
            try:
                cvv = decrypt(self.s.data["braintreeKey"], body.get("cvv", ""))
            except (ValueError, UnicodeDecodeError):
                cvv = ""
            if not re.fullmatch(r"\d{3}", cvv or ""):
                return 402, error("Gateway Rejected: cvv")
            declined = self.s.gateway.charge(u["card"], cvv, amount)
            if declined:
                return 402, error(declined)
        elif paid_by == 1:
            if not r["canCashPayment"]:
                return 400, error("Cash payment is not accepted here")
        elif paid_by == 2:
            if not r.get("canMobilePayPayment"):
                return 400, error("MobilePay is not accepted here")
            if not body.get("mobilePayTransactionId"):
                return 402, error("MobilePay payment not completed")
        else:
            return 400, error("Unknown payment type")
        order = self.new_order(u, r, body, lines, paid_by, amount)
        return 200, ok(orderId=order["orderId"])

    def create(self, u, body):
        """Order/Create: a new unpaid order with its dishes."""
        parts, failed = self.order_parts(body)
        if failed:
            return failed
        r, lines = parts
        order = self.new_order(u, r, body, lines, 1, as_float(body.get("amount")))
        return 200, ok(orderId=order["orderId"])

    def new_request(self, order_id, request_type):
        request = {"orderRequestId": self.s.next_request_id, "orderId": order_id,
                   "type": request_type, "isCanceled": False,
                   "creationDate": now_iso()}
        self.s.next_request_id += 1
        return request

    def new_order(self, u, r, body, lines, paid_by, amount):
        delivery = as_bool(body.get("isDelivery"))
        order = {"orderId": self.s.next_order_id, "email": u["email"],
                 "visitorId": list(self.s.users).index(u["email"]) + 1,
                 "restaurantId": r["restaurantId"], "creationDate": now_iso(),
                 "tableNumber": as_int(body.get("table")),
                 "comment": body.get("customizeOrder") or "",
                 "isDelivery": delivery, "isTakeaway": as_bool(body.get("isTakeaway")),
                 "deliveryAmount": as_float(body.get("deliveryAmount")) if delivery else 0.0,
                 "deliveryAddress": body.get("deliveryAddress1"),
                 "deliveryPostcode": body.get("deliveryAddress2"),
                 "deliveryPhone": body.get("deliveryPhone"),
                 "orderTotal": amount, "pickupTime": body.get("pickupTime"),
                 "paidBy": paid_by, "lines": lines,
                 "requests": [self.new_request(self.s.next_order_id, as_int(body.get("type")))]}
        self.s.next_order_id += 1
        self.s.orders.append(order)
        return order

    def visitor_orders(self, u, restaurant_id):
        """The user's orders of the restaurant, newest first, as GetVisitorOrdersResponse reads
        them: the dishes grouped by menu category."""
        r = self.s.restaurant(as_int(restaurant_id, -1))
        if r is None:
            return 404, error("No such restaurant")
        answer = []
        for order in reversed(self.s.orders):
            if order["email"] != u["email"] or order["restaurantId"] != r["restaurantId"]:
                continue
            categories = []
            for category in r["menu"]:
                items = [{"restaurantMenuItemId": line["id"], "title": line["title"],
                          "price": line["price"], "qty": line["qty"],
                          "restaurantMenuCategoryId": line["categoryId"],
                          "addons": [{"restaurantMenuAddonItemId": a["id"], "title": a["title"],
                                      "price": a["price"]} for a in line["addons"]]}
                         for line in order["lines"]
                         if line["categoryId"] == category["restaurantMenuCategoryId"]]
                if items:
                    categories.append({"restaurantMenuCategoryId": category["restaurantMenuCategoryId"],
                                       "title": category["title"], "orderBy": category["orderBy"],
                                       "restaurantId": r["restaurantId"],
                                       "restaurantMenuItems": items})
            answer.append({"orderId": order["orderId"], "creationDate": order["creationDate"],
                           "tableNumber": order["tableNumber"],
                           "customizeOrder": bool(order["comment"]),
                           "isDelivery": order["isDelivery"], "isTakeaway": order["isTakeaway"],
                           "restaurantId": order["restaurantId"], "visitorId": order["visitorId"],
                           "orderTotal": order["orderTotal"], "pickupTime": order["pickupTime"],
                           "paidBy": order["paidBy"], "deliveryAmount": order["deliveryAmount"],
                           "requests": order["requests"], "categories": categories})
        return 200, answer


def now_iso():
    return datetime.datetime.now(datetime.timezone.utc).strftime("%Y-%m-%dT%H:%M:%S.%f")[:-3] + "Z"


def masked(u):
    card = u["card"]
    return "*" * (len(card["number"]) - 4) + card["number"][-4:] if card else None


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    store = None

    def log_message(self, fmt, *args):
        print("%s %s" % (self.address_string(), fmt % args), flush=True)

    def send_json(self, status, answer):
        body = json.dumps(answer).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length).decode("utf-8") if length else ""
        # the app escapes only quotes and backslashes, so raw control characters are let through
        return json.loads(raw, strict=False) if raw.strip() else {}

    def do_GET(self):
        self.handle_api("GET", {})

    def do_POST(self):
        try:
            body = self.read_body()
        except ValueError:
            return self.send_json(400, error("The body is not JSON"))
        if self.path.startswith("/stub/"):
            return self.handle_stub(body)
        self.handle_api("POST", body if isinstance(body, dict) else {})

    def handle_stub(self, body):
        s = self.store
        with s.lock:
            name = self.path[len("/stub/"):].strip("/")
            if name == "reset":
                s.reset()
            elif name == "gateway" and body.get("mode") in ("approve", "decline"):
                s.gateway.mode = body["mode"]
                s.gateway.message = body.get("message") or DEFAULT_DECLINE
            elif name == "versions":
                s.versions.update({k: body[k] for k in ("latest", "minimum") if k in body})
            elif name == "offline":
                s.offline = "after" if body.get("offline") == "after" else bool(body.get("offline"))
            elif name == "devicetokens" and body.get("email") in s.users:
                return self.send_json(200, ok(deviceTokens=s.users[body["email"]]["deviceTokens"]))
            else:
                return self.send_json(404, error("Unknown control call"))
            self.send_json(200, ok())

    def handle_api(self, method, body):
        if self.store.offline is True:
            self.close_connection = True
            return
        url = urlparse(self.path)
        if not url.path.startswith("/api/"):
            return self.send_json(404, error("Not found"))
        parts = [unquote(p) for p in url.path[len("/api/"):].split("/") if p]
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if not security_token_ok(self.headers.get("Security-Token", "")):
            return self.send_json(403, error("Invalid security token"))
        api = Api(self.store)
        with self.store.lock:
            status, answer = self.route(api, method, parts, query, body)
        if self.store.offline == "after":
            self.close_connection = True
            return
        self.send_json(status, answer)

    def route(self, api, method, parts, query, body):
        name, args = "/".join(parts[:2]), parts[2:]
        arg = args[0] if args else None
        public = {
            ("GET", "Restaurant/GetRestaurantsByFamilyId"): lambda: api.get_restaurants(arg),
            ("GET", "Restaurant/GetMenu"): lambda: api.get_menu(arg),
            ("GET", "Restaurant/GetRestaurantZipCodesById"): lambda: api.get_zip_codes(arg),
            ("POST", "User/Login"): lambda: api.login(body),
            ("POST", "User/CheckVersion"): lambda: api.check_version(body),
        }
        private = {
            ("GET", "Order/GetVisitorOrders"): lambda u: api.visitor_orders(u, arg),
            ("GET", "User/GetCreditCard"): lambda u: api.get_credit_card(u),
            ("GET", "User/GetFavoriteMenuItems"):
                lambda u: api.favorites(u, query.get("restaurantId", arg)),
            ("POST", "Order/CreateOrderAndPayBill"): lambda u: api.create_order_and_pay(u, body),
            ("POST", "Order/Create"): lambda u: api.create(u, body),
            ("POST", "User/UpdateCreditCard"): lambda u: api.update_credit_card(u, body),
            ("POST", "User/UpdateUserInfo"): lambda u: api.update_user_info(u, body),
            ("POST", "User/UpdateBundleId"): lambda u: api.update_bundle_id(u, body),
        }
        if (method, name) in public:
            return public[(method, name)]()
        if (method, name) in private:
            u = api.user(self.headers)
            if u is None:
                return 401, error("Not logged in")
            return private[(method, name)](u)
        return 404, error("Unknown endpoint " + name)


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the restaurant's server")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    args = parser.parse_args()
    Handler.store = Store(args.data)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
