# Stand-in for the app's own HTTP server (mobile.php API), written for local runs and tests only.
"""Run: python3 stubs/server/server.py [--port 8765] [--quiet]   (env: STUB_PORT, STUB_QUIET, STUB_NOW)

Every call is a JSON POST to /mobile.php with "area" and "action"; answers are {"result": ...},
errors are HTTP 400/401 with {"error": CODE}. All answers are computed from data.json plus what
was posted during this run (sessions, comments, marks, photos, feedback) kept in memory.
"""
import argparse
import base64
import binascii
import html
import json
import math
import os
import re
import struct
import sys
import threading
import time
import uuid
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
# Page sizes follow the app's lists: the results list shows its loading row (which asks for the
# next page) past about 16 rows, the reviews list only once it passes 30.
PLACES_PAGE, COMMENTS_PAGE, PRICES_PAGE, POSTS_PAGE = 20, 40, 10, 5
EDIT_WINDOW = 24 * 3600          # seconds an author may still edit a new comment
SORTS = {"rating": "По рейтингу", "distance": "Ближе", "reviews": "Больше отзывов", "name": "По названию"}


class ApiError(Exception):
    def __init__(self, code, status=400, message=None):
        super().__init__(code)
        self.code, self.status, self.message = code, status, message


def now():
    return float(os.environ.get("STUB_NOW") or time.time())


def norm(s):
    return str(s or "").casefold().replace("ё", "е").strip()


def as_list(v):
    if v is None or v == "":
        return []
    if isinstance(v, (list, tuple)):
        return [str(x) for x in v if x is not None and x != ""]
    return [s for s in str(v).split(",") if s]


def as_int(v, default):
    try:
        return int(v)
    except (TypeError, ValueError):
        return default


def truthy(v):
    return v not in (None, False, 0, "", "0", "false", "False")


def parse_lonlat(v):
    """[lon, lat] list, {"lon","lat"} object, "lon,lat" string or the app's stored "lat:lon" form."""
    try:
        if isinstance(v, dict):
            return float(v.get("lon", v.get("lng"))), float(v["lat"])
        if isinstance(v, (list, tuple)) and len(v) >= 2:
            return float(v[0]), float(v[1])
        if isinstance(v, str) and ":" in v:
            lat, lon = v.split(":")[:2]
            return float(lon), float(lat)
        if isinstance(v, str) and "," in v:
            lon, lat = v.split(",")[:2]
            return float(lon), float(lat)
    except (TypeError, ValueError, KeyError):
        pass
    return None


def parse_bounds(v):
    """[lon1, lat1, lon2, lat2] (two corners), [[lon,lat],[lon,lat]] or {west,south,east,north}."""
    try:
        if isinstance(v, dict):
            w, s, e, n = (float(v[k]) for k in ("west", "south", "east", "north"))
        elif isinstance(v, (list, tuple)) and len(v) == 2:
            (w, s), (e, n) = (parse_lonlat(x) for x in v)
        elif isinstance(v, (list, tuple)) and len(v) == 4:
            w, s, e, n = (float(x) for x in v)
        else:
            return None
    except (TypeError, ValueError, KeyError):
        return None
    return min(w, e), min(s, n), max(w, e), max(s, n)


def distance_m(a, b):
    lon1, lat1, lon2, lat2 = map(math.radians, (a[0], a[1], b[0], b[1]))
    h = math.sin((lat2 - lat1) / 2) ** 2 + math.cos(lat1) * math.cos(lat2) * math.sin((lon2 - lon1) / 2) ** 2
    return int(2 * 6371000 * math.asin(math.sqrt(h)))


def hhmm(x):
    x %= 24
    return "%02d:%02d" % (int(x), round((x % 1) * 60))


def solid_png(rgb, w=320, h=240):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    row = b"\x00" + bytes(rgb) * w
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * h, 9)) + chunk(b"IEND", b""))


def page_slice(items, p, size, error=None):
    """offset/limit when sent, else 1-based page; error code when a page past the first is empty."""
    if p.get("limit") is not None or p.get("offset") is not None:
        off, size = max(0, as_int(p.get("offset"), 0)), max(1, min(100, as_int(p.get("limit"), size)))
        page = off // size + 1
    else:
        page = max(1, as_int(p.get("page"), 1))
        off = (page - 1) * size
    if error and page > 1 and off >= len(items):
        raise ApiError(error, message="Больше ничего нет")
    return items[off:off + size]


class Store:
    def __init__(self, path):
        with open(path, encoding="utf-8") as f:
            d = json.load(f)
        self.lock = threading.RLock()
        self.cities = {c["id"]: c for c in d["cities"]}
        self.categories = {c["id"]: c for c in d["categories"]}
        self.features = d["features"]
        self.networks = {n["id"]: n for n in d["networks"]}
        self.places = {p["id"]: p for p in d["places"]}
        self.users = d.get("users", [])
        self.offers = d.get("offers", [])
        self.price_cats = {c["id"]: c for c in d.get("price_cats", [])}
        self.prices = d.get("prices", [])
        self.posts = d.get("posts", [])
        self.about = d.get("about", "")
        self.sessions, self.feedback, self.analytics = {}, [], []
        self.marks = {}                       # org id -> {identity: 1..5}
        self.photos = {}                      # photo id -> record (seeded, foursquare, uploaded)
        for p in d["places"]:
            for src, key in (("zoon", "photos"), ("foursquare", "fsq")):
                for name in p.get(key, []):
                    self.photos[name] = {"id": name, "org": p["id"], "src": src, "name": name, "owner": None}
        self.comments = {}
        for c in d.get("comments", []):
            t = time.mktime(time.strptime(c["date"], "%Y-%m-%d %H:%M:%S"))
            self.comments[c["id"]] = {
                "id": c["id"], "org": c["org"], "user": None, "name": c["user"], "text": c["text"],
                "created": t, "mark": c.get("mark"), "plus": c.get("plus", 0), "minus": c.get("minus", 0),
                "votes": {}, "parent": c.get("parent", ""), "official": c.get("official", False),
                "photos": list(c.get("photos", []))}
        self.seq = 0

    def new_id(self, prefix):
        self.seq += 1
        return "%s%d%s" % (prefix, self.seq, uuid.uuid4().hex[:4])

    # ---- places -------------------------------------------------------------------------
    def hours_state(self, p):
        o, c = p["hours"]
        span = (c - o) if c > o else (c + 24 - o)
        if span >= 24:
            return True, "Круглосуточно", 0
        tz = self.cities[p["city"]].get("tz", 3)
        t = now()
        h = ((t + tz * 3600) % 86400) / 3600.0
        into = (h - o) % 24
        if into < span:
            return True, "Открыто до " + hhmm(o + span), int(t + (span - into) * 3600)
        return False, "Закрыто, откроется в " + hhmm(o), int(t + (24 - into) * 3600)

    def rating(self, pid):
        p, user = self.places[pid], self.marks.get(pid, {})
        n = p["marks"] + len(user)
        v = (p["mark"] * p["marks"] + sum(user.values())) / n if n else 0.0
        return round(v, 2), n

    def org_photos(self, pid, src="zoon"):
        return [ph for ph in self.photos.values() if ph["org"] == pid and ph["src"] == src and not ph.get("pending")]

    def org_comments(self, pid):
        return [c for c in self.comments.values() if c["org"] == pid]

    def photo_json(self, ph, base):
        url = base + ("/img/upload/" + ph["id"] if "data" in ph else "/img/%s.png" % ph["name"])
        return {"id": ph["id"], "original": url, "preview": url}

    def public_url(self, p, base):
        return "%s/%s/p/%s/" % (base, p["city"], p["id"])

    def brief(self, p):
        return {"id": p["id"], "name": p["name"], "lonlat": p["lonlat"], "is_open": self.hours_state(p)[0]}

    def details(self, p, ctx, text=None):
        is_open, info, _ = self.hours_state(p)
        value, count = self.rating(p["id"])
        photos = self.org_photos(p["id"])
        phones = [{"action": "phone", "title": ph, "data": "tel:" + re.sub(r"[^\d+]", "", ph)} for ph in p["phones"]]
        if p.get("reserve"):
            phones.append({"action": "reserve", "title": "Забронировать",
                           "data": "//%s/%s/p/%s/reserve/" % (ctx["host"], p["city"], p["id"])})
        prices = [x for x in self.prices if x["org"] == p["id"]]
        if text:
            prices.sort(key=lambda x: norm(text) not in norm(x["title"]))
        cat = self.categories[p["cat"]]
        d = self.brief(p)
        d.update({
            "worktime_info": info, "address": p["addr"], "pricecat": p["pricecat"], "mark_value": value,
            "mark_count": count, "my_mark": self.marks.get(p["id"], {}).get(ctx["me"], 0),
            "comments_count": len(self.org_comments(p["id"])), "photo_cover_exists": bool(photos),
            "photo_first": {"url": self.photo_json(photos[0], ctx["base"])["original"]} if photos else None,
            "phones": phones, "prices": [{"title": x["title"], "cost": x["cost"]} for x in prices[:3]],
            "category": {"id": cat["id"], "name": cat["name"]}, "types": [cat["types"][t] for t in p["types"]],
            "district": self.cities[p["city"]]["districts"].get(p["district"], "")})
        if ctx.get("loc"):
            d["distance"] = distance_m(ctx["loc"], p["lonlat"])
        return d

    def city_json(self, cid):
        c = self.cities[cid]
        return {"id": c["id"], "name": c["name"], "lonlat": c["lonlat"]}

    def net_summary(self, nid):
        n = self.networks[nid]
        return {"id": nid, "title": n["title"], "count": len([p for p in self.places.values() if p.get("network") == nid])}

    def organization(self, p, ctx):
        d = self.details(p, ctx)
        _, _, change = self.hours_state(p)
        feats = ", ".join(self.features[f] for f in p["features"])
        d.update({
            "change_state_at": change,
            "main_data_html": "<b>Адрес:</b> %s<br/><b>Телефон:</b> %s<br/><b>Время работы:</b> %s"
                              % (p["addr"], ", ".join(p["phones"]), d["worktime_info"]),
            "description_data_html": "<b>Описание</b><br/>%s<br/><b>Особенности:</b> %s" % (p["desc"], feats),
            "description": p["desc"], "public_url": self.public_url(p, ctx["base"]),
            "photos": [self.photo_json(ph, ctx["base"]) for ph in self.org_photos(p["id"])],
            "sites": {"origin": {"name": urlparse(p["site"]).netloc, "href": p["site"]}} if p.get("site") else {},
            "city": self.city_json(p["city"])})
        if p.get("mall"):
            d["mall"] = self.brief(self.places[p["mall"]])
        if p.get("network"):
            d["network"] = self.net_summary(p["network"])
        return d

    def search(self, q, ctx):
        """Select places by every filter key the search/list requests send; then sort."""
        ids = as_list(q.get("ids"))
        items = [self.places[i] for i in ids if i in self.places] if ids else list(self.places.values())
        city, cat = q.get("city"), q.get("category")
        types, districts, feats = as_list(q.get("type")), as_list(q.get("district")), as_list(q.get("feature"))
        pricecats = as_list(q.get("pricecat"))
        text = norm(q.get("text"))
        bounds = parse_bounds(q.get("bounds"))
        out = []
        for p in items:
            if city and p["city"] != city or cat and p["cat"] != cat:
                continue
            if q.get("network_id") and p.get("network") != q["network_id"]:
                continue
            if q.get("mall_id") and p.get("mall") != q["mall_id"]:
                continue
            if types and not set(types) & set(p["types"]) or districts and p["district"] not in districts:
                continue
            if not set(feats) <= set(p["features"]) or pricecats and str(p["pricecat"]) not in pricecats:
                continue
            if truthy(q.get("open_now")) and not self.hours_state(p)[0]:
                continue
            if bounds and not (bounds[0] <= p["lonlat"][0] <= bounds[2] and bounds[1] <= p["lonlat"][1] <= bounds[3]):
                continue
            if text and text not in norm(" ".join(self.haystack(p))):
                continue
            out.append(p)
        sort = q.get("sort") or ("ids" if ids else "default")
        loc = ctx.get("loc") or (self.cities[city]["lonlat"] if city in self.cities else None)
        if sort == "rating":
            out.sort(key=lambda p: (-self.rating(p["id"])[0], -self.rating(p["id"])[1]))
        elif sort == "distance" and loc:
            out.sort(key=lambda p: distance_m(loc, p["lonlat"]))
        elif sort == "reviews":
            out.sort(key=lambda p: -len(self.org_comments(p["id"])))
        elif sort == "name":
            out.sort(key=lambda p: norm(p["name"]).strip("«»\""))
        elif sort != "ids":   # default: popularity (number of marks)
            out.sort(key=lambda p: -self.rating(p["id"])[1])
        return out

    def haystack(self, p):
        cat = self.categories[p["cat"]]
        return ([p["name"], p["addr"], p["desc"], cat["name"]] + [cat["types"][t] for t in p["types"]]
                + [x["title"] for x in self.prices if x["org"] == p["id"]])

    # ---- comments -----------------------------------------------------------------------
    def likes(self, c):
        votes = list(c["votes"].values())
        return c["plus"] + votes.count(1), c["minus"] + votes.count(-1)

    def comment_json(self, c, ctx):
        mine = c["user"] is not None and c["user"] == ctx["me"]
        plus, minus = self.likes(c)
        return {
            "id": c["id"], "user_name": c["name"], "content": c["text"],
            "official_as": self.places[c["org"]]["name"] if c["official"] else None,
            "datetime": time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(c["created"])),
            "editable_time": max(0, int(c["created"] + EDIT_WINDOW - now())) if mine else 0,
            "mark_positive": plus, "mark_negative": minus,
            "is_my": mine, "my_mark": c["votes"].get(ctx["me"], 0), "parent_id": c["parent"] or "",
            "mark": c["mark"], "photos": [self.photo_json(self.photos[i], ctx["base"]) for i in c["photos"] if i in self.photos]}

    def sorted_comments(self, pid, sort_type):
        allc = self.org_comments(pid)
        if sort_type == "rating":
            key = lambda c: (-(c["mark"] or 0), -c["created"])
        elif sort_type == "date":
            key = lambda c: -c["created"]
        else:   # default: most helpful first
            key = lambda c: (-(self.likes(c)[0] - self.likes(c)[1]), -c["created"])
        out = []

        def add(c):
            out.append(c)
            for r in sorted((r for r in allc if r["parent"] == c["id"]), key=lambda r: r["created"]):
                add(r)
        for c in sorted((c for c in allc if not c["parent"] or c["parent"] not in self.comments), key=key):
            add(c)
        return out


# ---- request handlers: (store, params, ctx) -> result ---------------------------------------
def need_org(s, p, key="id"):
    pid = p.get(key) or p.get("owner_id") or p.get("id")
    if pid not in s.places:
        raise ApiError("NOT_FOUND", message="Организация не найдена")
    return s.places[pid]


def own_comment(s, p, ctx):
    c = s.comments.get(str(p.get("id")))
    if not c:
        raise ApiError("NOT_FOUND", message="Отзыв не найден")
    if c["user"] != ctx["me"]:
        raise ApiError("COMMENT_ACCESS", message="Можно менять только свои отзывы")
    return c


def h_auth(s, p, ctx):
    login, anon = p.get("login") or "", p.get("anon_user_id") or "a" + uuid.uuid4().hex[:12]
    user, name = None, "Гость"
    if p.get("action") == "social":
        kind = str(p.get("type") or "")
        if kind not in ("vk", "fb"):
            raise ApiError("AUTH_SOCIAL", message="Неизвестная соцсеть")
        user, name = "%s-%s" % (kind, anon), "Пользователь " + kind.upper()
    elif login:
        u = next((u for u in s.users if u["login"] == login), None)
        if not u or u["password"] != (p.get("password") or ""):
            raise ApiError("AUTH_LOGIN", message="Неверный логин или пароль")
        user, name = u["id"], u["name"]
    loc = parse_lonlat(p.get("lonlat"))
    city = min(s.cities, key=lambda c: distance_m(loc, s.cities[c]["lonlat"])) if loc else next(iter(s.cities))
    if loc and distance_m(loc, s.cities[city]["lonlat"]) > 100000:
        city = next(iter(s.cities))
    sid = uuid.uuid4().hex
    s.sessions[sid] = {"anon": anon, "user": user, "name": name, "city": city}
    res = {"sid": sid, "anon_user_id": anon, "city": city}
    if user:
        res["user_id"] = user
    return res


def h_cities(s, p, ctx):
    ids = list(s.cities)
    if ctx.get("loc"):
        ids.sort(key=lambda c: distance_m(ctx["loc"], s.cities[c]["lonlat"]))
    return [s.city_json(c) for c in ids]


def city_of(s, p, ctx):
    c = p.get("city") or ctx["session"]["city"]
    if c not in s.cities:
        raise ApiError("NOT_FOUND", message="Город не найден")
    return c


def h_categories(s, p, ctx):
    city = city_of(s, p, ctx)
    out = []
    for c in s.categories.values():
        n = sum(1 for x in s.places.values() if x["city"] == city and x["cat"] == c["id"])
        if n:
            out.append({"id": c["id"], "name": c["name"], "count": n,
                        "subcategories": [{"id": k, "name": v} for k, v in c["types"].items()]})
    return out


def tag(title, kind, *kvs):
    return {"title": title, "type": kind, "kvs": [{"key": k, "value": str(v)} for k, v in kvs]}


def h_filters(s, p, ctx):
    q = dict(p, type=None, district=None, feature=None, pricecat=None, open_now=None, sort=None)
    base = s.search(q, ctx)
    secs = []
    cat = s.categories.get(p.get("category"))
    if cat:
        secs.append({"title": "Тип", "tags": [tag(v, "type", ("type[]", k)) for k, v in cat["types"].items()
                                               if any(k in x["types"] for x in base)]})
    city = s.cities.get(p.get("city"))
    if city:
        secs.append({"title": "Район", "tags": [tag(v, "geo", ("district[]", k)) for k, v in city["districts"].items()
                                                 if any(x["district"] == k for x in base)]})
    secs.append({"title": "Особенности", "tags": [tag(v, "feature", ("feature[]", k)) for k, v in s.features.items()
                                                   if any(k in x["features"] for x in base)]})
    secs.append({"title": "Средний чек", "tags": [tag("₽" * n, "price", ("pricecat", n)) for n in (1, 2, 3)
                                                   if any(x["pricecat"] == n for x in base)]})
    secs.append({"title": "Сейчас", "tags": [tag("Открыто сейчас", "open", ("open_now", 1))]
                 if any(s.hours_state(x)[0] for x in base) else []})
    secs.append({"title": "Сортировка", "tags": [tag(v, "sort", ("sort", k)) for k, v in SORTS.items()]})
    return [x for x in secs if x["tags"]]


def h_snippets(s, p, ctx):
    text = norm(p.get("text"))
    if not text:
        return []
    found = s.search(dict(p, text=None, sort="rating"), ctx)
    # "tail" is the text left in the search field once a suggestion is picked: its tag takes the typed text.
    secs = [{"title": "Поиск", "tail": "", "tags": [tag(p["text"].strip(), "text", ("text", p["text"].strip()))]}]
    rub = [tag(name, "type", ("category", c["id"]), ("type[]", k)) for c in s.categories.values()
           for k, name in c["types"].items() if text in norm(name) or text in norm(c["name"])]
    geo = []
    if p.get("city") in s.cities:
        geo = [tag(v, "geo", ("district[]", k)) for k, v in s.cities[p["city"]]["districts"].items() if text in norm(v)]
    orgs = [tag(x["name"], "organization", ("ids[]", x["id"])) for x in found if text in norm(x["name"])][:10]
    for title, tags in (("Рубрики", rub), ("Районы", geo), ("Места", orgs)):
        if tags:
            secs.append({"title": title, "tail": "", "tags": tags})
    return secs


def h_top20(s, p, ctx):
    city, cat = city_of(s, p, ctx), s.categories.get(p.get("category"))
    if not cat:
        raise ApiError("NOT_FOUND", message="Категория не найдена")
    base = s.search(dict(p, city=city, type=None, sort=None), ctx)
    secs = []
    for k, name in cat["types"].items():
        n = sum(1 for x in base if k in x["types"])
        if n:
            t = tag(name, "type", ("type[]", k))
            secs.append({"title": name, "title2": name, "tail": str(n), "tags": [t],
                         "human_url": "/%s/%s/%s/" % (city, cat["id"], k)})
    secs.sort(key=lambda x: -int(x["tail"]))
    return {"opened": sum(1 for x in base if s.hours_state(x)[0]), "top20mp": secs[:20]}


def h_list(s, p, ctx):
    found = s.search(p, ctx)
    return [s.details(x, ctx, p.get("text")) for x in page_slice(found, p, PLACES_PAGE, "PLACES_PAGE")]


def h_list_by_ids(s, p, ctx):
    return [s.details(x, ctx) for x in s.search({"ids": list(dict.fromkeys(as_list(p.get("ids")))), "sort": "ids"}, ctx)]


def h_points(s, p, ctx):
    return [s.brief(x) for x in s.search(p, ctx)][:500]


def h_org(s, p, ctx):
    return s.organization(need_org(s, p), ctx)


def h_network(s, p, ctx):
    n = s.networks.get(p.get("id") or p.get("network_id"))
    if not n:
        raise ApiError("NOT_FOUND", message="Сеть не найдена")
    branches = [x for x in s.places.values() if x.get("network") == n["id"]]
    total = sum(s.rating(x["id"])[1] for x in branches)
    value = sum(s.rating(x["id"])[0] * s.rating(x["id"])[1] for x in branches) / total if total else 0
    photos = [s.photo_json(ph, ctx["base"]) for x in branches for ph in s.org_photos(x["id"])]
    d = s.net_summary(n["id"])
    d.update({"mark_value": round(value, 2), "mark_count": total, "description": n["desc"],
              "public_url": "%s/%s/network/%s/" % (ctx["base"], branches[0]["city"], n["id"]),
              "phones": [{"action": "phone", "title": n["phone"], "data": "tel:" + re.sub(r"[^\d+]", "", n["phone"])}],
              "photos": photos, "photo_first": {"url": photos[0]["original"]} if photos else None,
              "city": s.city_json(branches[0]["city"])})
    return d


def h_blocks(s, p, ctx):
    o = need_org(s, p)
    n = {"review": len(s.org_comments(o["id"])), "photo": len(s.org_photos(o["id"])),
         "price": len([x for x in s.prices if x["org"] == o["id"]]), "offer": len([x for x in s.offers if x["org"] == o["id"]]),
         "shops": len([x for x in s.places.values() if x.get("mall") == o["id"]]),
         "social": len([x for x in s.posts if x["org"] == o["id"]]), "foursquare": len(s.org_photos(o["id"], "foursquare"))}
    titles = {"review": "Отзывы", "photo": "Фото", "price": "Цены", "offer": "Акции", "shops": "Магазины",
              "social": "Новости", "foursquare": "Foursquare"}
    return [{"action": "description", "value": "Описание"}] + [
        {"action": k, "value": "%s (%d)" % (titles[k], v)} for k, v in n.items() if v or k == "review"]


def h_comments(s, p, ctx):
    o = need_org(s, p, "owner_id")
    items = s.sorted_comments(o["id"], p.get("sort_type") or "default")
    return [s.comment_json(c, ctx) for c in page_slice(items, p, COMMENTS_PAGE)]


def attach_photos(s, c, refs, ctx):
    for r in refs or []:
        pid = str((r or {}).get("photo_owner_id") or "") if isinstance(r, dict) else str(r)
        ph = s.photos.get(pid)
        if not ph or ph.get("owner") != ctx["me"]:
            raise ApiError("PHOTO_ACCESS", message="Фото не найдено")
        ph["pending"], ph["org"] = False, c["org"]
        if pid not in c["photos"]:
            c["photos"].append(pid)


def h_comment_post(s, p, ctx):
    o = need_org(s, p, "owner_id")
    text = str(p.get("text") or "").strip()
    if not text:
        raise ApiError("COMMENT_TEXT", message="Пустой отзыв")
    parent = p.get("parent_id") or ""
    if parent and (parent not in s.comments or s.comments[parent]["org"] != o["id"]):
        raise ApiError("NOT_FOUND", message="Родительский отзыв не найден")
    c = {"id": s.new_id("c"), "org": o["id"], "user": ctx["me"], "name": p.get("name") or ctx["session"]["name"],
         "text": text, "created": now(), "mark": None if parent else (s.marks.get(o["id"], {}).get(ctx["me"]) or None),
         "plus": 0, "minus": 0, "votes": {}, "parent": parent, "official": False, "photos": []}
    attach_photos(s, c, p.get("photos"), ctx)
    s.comments[c["id"]] = c
    return s.comment_json(c, ctx)


def h_comment_edit(s, p, ctx):
    c = own_comment(s, p, ctx)
    if now() > c["created"] + EDIT_WINDOW:
        raise ApiError("COMMENT_EDIT_TIME", message="Время редактирования истекло")
    text = str(p.get("text") or "").strip()
    if not text:
        raise ApiError("COMMENT_TEXT", message="Пустой отзыв")
    c["text"] = text
    if p.get("name"):
        c["name"] = p["name"]
    if p.get("photos") is not None:
        c["photos"] = []
        attach_photos(s, c, p["photos"], ctx)
    return s.comment_json(c, ctx)


def h_comment_delete(s, p, ctx):
    c = own_comment(s, p, ctx)
    gone, stack = [], [c["id"]]
    while stack:   # replies go with their parent
        cid = stack.pop()
        gone.append(cid)
        stack += [x["id"] for x in s.comments.values() if x["parent"] == cid]
    for cid in gone:
        s.comments.pop(cid, None)
    return {"deleted": gone}


def h_comment_mark(s, p, ctx):
    c = s.comments.get(str(p.get("id")))
    if not c:
        raise ApiError("NOT_FOUND", message="Отзыв не найден")
    v = p.get("value")
    c["votes"][ctx["me"]] = 1 if v is True or str(v).lower() in ("true", "1") else -1
    plus, minus = s.likes(c)
    return {"id": c["id"], "mark_positive": plus, "mark_negative": minus, "my_mark": c["votes"][ctx["me"]]}


def h_org_mark(s, p, ctx):
    o = need_org(s, p)
    m = as_int(p.get("mark"), -1)
    if not 0 <= m <= 5:
        raise ApiError("MARK_VALUE", message="Оценка от 1 до 5")
    marks = s.marks.setdefault(o["id"], {})
    if m:
        marks[ctx["me"]] = m
    else:
        marks.pop(ctx["me"], None)
    for c in s.org_comments(o["id"]):   # the author's own review shows the current mark
        if c["user"] == ctx["me"] and not c["parent"]:
            c["mark"] = m or None
    value, count = s.rating(o["id"])
    return {"id": o["id"], "mark_value": value, "mark_count": count, "my_mark": m}


def h_all_photos(s, p, ctx):
    o = need_org(s, p)
    res = {"zoon": [s.photo_json(ph, ctx["base"]) for ph in s.org_photos(o["id"])]}
    fsq = s.org_photos(o["id"], "foursquare")
    if fsq:
        res["foursquare"] = [s.photo_json(ph, ctx["base"]) for ph in fsq]
    return res


def h_photos(s, p, ctx):
    o = need_org(s, p)
    src = "foursquare" if p.get("source") == "foursquare" else "zoon"
    return [s.photo_json(ph, ctx["base"]) for ph in s.org_photos(o["id"], src)]


def h_photo_upload(s, p, ctx):
    raw = re.sub(r"\s+", "", str(p.get("photo") or ""))
    try:
        data = base64.b64decode(raw, validate=True) if raw else b""
    except (binascii.Error, ValueError):
        data = b""
    kind = "image/png" if data[:8] == b"\x89PNG\r\n\x1a\n" else "image/jpeg" if data[:3] == b"\xff\xd8\xff" else \
        "image/webp" if data[8:12] == b"WEBP" else "image/gif" if data[:4] == b"GIF8" else None
    if not kind:
        raise ApiError("PHOTO_DATA", message="Нужна картинка в base64")
    org = p.get("owner_id") or p.get("id")
    pid = s.new_id("up")
    ph = {"id": pid, "org": org if org in s.places else None, "src": "zoon", "name": pid, "owner": ctx["me"],
          "data": data, "ctype": kind, "pending": org not in s.places}
    s.photos[pid] = ph
    # the pair is what a later comment post/edit sends back in "photos" to attach this upload
    return {"photo_owner_type": "upload", "photo_owner_id": pid, "photo": s.photo_json(ph, ctx["base"])}


def h_photo_delete(s, p, ctx):
    ph = s.photos.get(str(p.get("id")))
    if not ph:
        raise ApiError("NOT_FOUND", message="Фото не найдено")
    if ph["owner"] != ctx["me"]:
        raise ApiError("PHOTO_ACCESS", message="Можно удалять только свои фото")
    del s.photos[ph["id"]]
    for c in s.comments.values():
        if ph["id"] in c["photos"]:
            c["photos"].remove(ph["id"])
    return {"deleted": ph["id"]}


def h_offers(s, p, ctx):
    o = need_org(s, p, "owner_id")
    return [{"id": x["id"], "title": x["title"], "description": x["desc"],
             "photos": [{"id": n, "original": "%s/img/%s.png" % (ctx["base"], n)} for n in x["photos"]]}
            for x in s.offers if x["org"] == o["id"]]


def cat_tree_ids(s, cid):
    return {cid} | {c["id"] for c in s.price_cats.values() if c.get("parent") == cid}


def dish_count(s, cid):
    ids = cat_tree_ids(s, cid)
    return sum(1 for x in s.prices if x["cat"] in ids)


def cat_json(s, c):
    return {"id": c["id"], "title": c["title"], "dish_count": dish_count(s, c["id"])}


def h_price_parents(s, p, ctx):
    o = need_org(s, p, "owner_id")
    out = []
    for c in s.price_cats.values():
        if c["org"] == o["id"] and not c.get("parent"):
            subs = [cat_json(s, x) for x in s.price_cats.values() if x.get("parent") == c["id"]]
            out.append(dict(cat_json(s, c), subcats=subs))
    return out


def dish_json(x):
    return {"id": x["id"], "title": x["title"], "cost": x["cost"], "description": x.get("desc", ""), "serving": x.get("serving", "")}


def parent_chain(s, cid):
    c = s.price_cats.get(cid)
    if not c:
        return None
    node = {"title": c["title"]}
    up = parent_chain(s, c.get("parent"))
    if up:
        node["parent"] = up
    return node


def h_prices(s, p, ctx):
    o = need_org(s, p, "owner_id")
    cid = p.get("cat_id")
    if cid and (cid not in s.price_cats or s.price_cats[cid]["org"] != o["id"]):
        raise ApiError("NOT_FOUND", message="Раздел не найден")
    ids = cat_tree_ids(s, cid) if cid else None
    items = [x for x in s.prices if x["org"] == o["id"] and (ids is None or x["cat"] in ids)]
    dishes = page_slice(items, p, PRICES_PAGE, "PRICE_PAGE")
    return {"dishes": [dish_json(x) for x in dishes], "total": len(items)}


def h_price_search(s, p, ctx):
    o = need_org(s, p, "owner_id")
    text, cid = norm(p.get("text")), p.get("cat_id")
    ids = cat_tree_ids(s, cid) if cid else None
    found = []
    for c in s.price_cats.values():
        if c["org"] == o["id"] and text and text in norm(c["title"]) and (ids is None or c["id"] in ids):
            d = cat_json(s, c)
            d["subcats"] = [cat_json(s, x) for x in s.price_cats.values() if x.get("parent") == c["id"]]
            if parent_chain(s, c.get("parent")):
                d["parent"] = parent_chain(s, c.get("parent"))
            found.append(d)
    for x in s.prices:
        if x["org"] == o["id"] and (ids is None or x["cat"] in ids) and (not text or text in norm(x["title"]) or text in norm(x.get("desc"))):
            found.append(dict(dish_json(x), parent=parent_chain(s, x["cat"])))
    return {"found": page_slice(found, p, PRICES_PAGE), "total": len(found)}


def h_shops(s, p, ctx):
    o = need_org(s, p)
    shops = [x for x in s.places.values() if x.get("mall") == o["id"]]
    if not shops:
        return []
    out = [{"type": "all", "title": "Все магазины", "kvs": [{"key": "mall_id", "value": o["id"]}]}]
    for t in dict.fromkeys(t for x in shops for t in x["types"]):
        out.append({"type": "type", "title": s.categories[shops[0]["cat"]]["types"].get(t, t),
                    "kvs": [{"key": "mall_id", "value": o["id"]}, {"key": "type", "value": t}]})
    return out


def h_social(s, p, ctx):
    o = need_org(s, p, "owner_id")
    posts = sorted((x for x in s.posts if x["org"] == o["id"]), key=lambda x: x["date"], reverse=True)
    return [{"id": x["id"], "content": x["text"], "datetime": x["date"],
             "photos": [{"id": n, "original": "%s/img/%s.png" % (ctx["base"], n)} for n in x.get("photos", [])] or None}
            for x in page_slice(posts, p, POSTS_PAGE)]


def h_services(s, p, ctx):
    o = need_org(s, p)
    text = norm(p.get("search"))
    cat = s.categories[o["cat"]]
    names = [x["title"] for x in list(s.price_cats.values()) + s.prices if x["org"] == o["id"]] \
        + [cat["types"][t] for t in o["types"]] + [s.features[f] for f in o["features"]]
    return [{"title": n} for n in dict.fromkeys(names) if not text or text in norm(n)][:20]


def h_with_comments(s, p, ctx):
    out = []
    for pid in as_list(p.get("ids")):
        mine = [c for c in s.org_comments(pid) if c["user"] == ctx["me"]] if pid in s.places else []
        if mine:
            last = max(mine, key=lambda c: c["created"])
            out.append({"organization": s.details(s.places[pid], ctx), "comment": s.comment_json(last, ctx)})
    return out


def h_url_decode(s, p, ctx):
    u = urlparse(str(p.get("web_url") or ""))
    parts = [unquote(x) for x in u.path.split("/") if x]
    query = {k: v[0] for k, v in parse_qs(u.query).items()}
    bad = ApiError("URL_DECODE", message="Ссылка не распознана")
    if not parts:
        return {"type": "categories", "data": {"city": s.city_json(ctx["session"]["city"])}}
    if parts[0] not in s.cities:
        raise bad
    city, rest = parts[0], parts[1:]
    data = {"city": s.city_json(city)}
    if not rest:
        kind = "search" if query.get("text") else "categories"
        if query.get("text"):
            data["tags"] = [tag(query["text"], "text", ("text", query["text"]))]
        return {"type": kind, "data": data}
    if rest[0] in ("p", "network") and len(rest) >= 2:
        if rest[0] == "p":
            o = s.places.get(rest[1])
            if not o or o["city"] != city:
                raise bad
            cat = s.categories[o["cat"]]
            data["category"] = {"id": cat["id"], "name": cat["name"]}
        elif rest[1] not in s.networks:
            raise bad
        data["id"] = rest[1]
        if len(rest) > 2:
            data["current_block"] = rest[2]
        if len(rest) > 3:
            data["current_block_id"] = rest[3]
        return {"type": "organization" if rest[0] == "p" else "network", "data": data}
    cat = s.categories.get(rest[0])
    if rest[0] == "search":
        cat = None
    elif not cat:
        raise bad
    tags = []
    if cat:
        data["category"] = {"id": cat["id"], "name": cat["name"]}
        if len(rest) > 1:
            if rest[1] not in cat["types"]:
                raise bad
            tags.append(tag(cat["types"][rest[1]], "type", ("type[]", rest[1])))
    if query.get("text"):
        tags.append(tag(query["text"], "text", ("text", query["text"])))
    data["tags"] = tags
    return {"type": "search", "data": data}


def h_about(s, p, ctx):
    city = city_of(s, p, ctx)
    places = [x for x in s.places.values() if x["city"] == city]
    ncom = sum(len(s.org_comments(x["id"])) for x in places)
    return "<p>%s</p><p>%s: %d мест, %d отзывов, %d категорий.</p>" % (
        s.about, s.cities[city]["name"], len(places), ncom, len({x["cat"] for x in places}))


def h_feedback(s, p, ctx):
    msg, email = str(p.get("message") or "").strip(), str(p.get("email") or "").strip()
    if not msg:
        raise ApiError("FEEDBACK_MESSAGE", message="Пустое сообщение")
    if email and not re.match(r"[^@\s]+@[^@\s]+\.[^@\s]+$", email):
        raise ApiError("FEEDBACK_EMAIL", message="Неверный e-mail")
    s.feedback.append({"name": p.get("name"), "email": email, "message": msg, "data": p.get("data"), "at": now()})
    return {"id": len(s.feedback)}


def h_analytics(s, p, ctx):
    s.analytics.append({k: p.get(k) for k in ("action", "id", "ev_sourceType", "ev_action")})
    return {}


ROUTES = {
    ("auth", "session"): h_auth, ("auth", "social"): h_auth,
    ("settings", "get_city"): h_cities, ("settings", "get_category"): h_categories,
    ("settings", "about"): h_about, ("settings", "feedback"): h_feedback, ("settings", "url_decode"): h_url_decode,
    ("search", "get_filters"): h_filters, ("search", "get_snippets"): h_snippets,
    ("organization", "get_top20mp"): h_top20, ("organization", "get_list"): h_list,
    ("organization", "get_list_by_ids"): h_list_by_ids, ("organization", "get_points"): h_points,
    ("organization", "get"): h_org, ("organization", "get_blocks"): h_blocks,
    ("organization", "get_all_photos"): h_all_photos, ("organization", "get_photos"): h_photos,
    ("organization", "get_shops"): h_shops, ("organization", "mark"): h_org_mark,
    ("organization", "search_org_services"): h_services, ("organization", "get_list_with_comments"): h_with_comments,
    ("network", "get"): h_network,
    ("comment", "get_list"): h_comments, ("comment", "post"): h_comment_post, ("comment", "edit"): h_comment_edit,
    ("comment", "delete"): h_comment_delete, ("comment", "mark"): h_comment_mark,
    ("photo", "upload"): h_photo_upload, ("photo", "delete"): h_photo_delete,
    ("offer", "get_list"): h_offers, ("social", "get_list"): h_social,
    ("pricelist", "get_parents"): h_price_parents, ("pricelist", "get"): h_prices, ("pricelist", "search"): h_price_search,
    ("analytics", "phone"): h_analytics, ("analytics", "pageview"): h_analytics,
}


def dispatch(store, params, host):
    area, action = str(params.get("area") or ""), str(params.get("action") or "")
    fn = ROUTES.get((area, action.lower()))
    if not fn:
        raise ApiError("UNKNOWN_ACTION", message="%s/%s" % (area, action))
    params = dict(params, action=action.lower())
    with store.lock:
        session = store.sessions.get(str(params.get("sid") or ""))
        if area != "auth" and not session:
            raise ApiError("AUTH_SESSION", status=401)
        loc = parse_lonlat(params.get("location")) or parse_lonlat(params.get("lonlat"))
        ctx = {"session": session, "me": session and (session["user"] or session["anon"]), "loc": loc,
               "base": "http://" + host, "host": host}
        return fn(store, params, ctx)


def clean_keys(params):
    """Tag keys may arrive as "type[]" (the list screens put tag keys as they are)."""
    out = {}
    for k, v in params.items():
        if k.endswith("[]"):
            out[k[:-2]] = as_list(out.get(k[:-2])) + as_list(v)
        elif not (k in out and isinstance(out[k], list)):
            out[k] = v
    return out


class Handler(BaseHTTPRequestHandler):
    server_version = "CityGuideStub/1.0"
    store = None
    quiet = False
    _png_cache = {}

    def log_message(self, fmt, *args):
        if not self.quiet:
            sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))

    def send(self, status, body, ctype="application/json; charset=utf-8", note=""):
        if isinstance(body, (dict, list)):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.note = note
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_request(self, code="-", size="-"):
        self.log_message('"%s" %s %s', self.requestline, code, getattr(self, "note", ""))

    def host(self):
        return self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_address[1]

    def do_GET(self):
        path = urlparse(self.path).path
        if path.startswith("/img/upload/"):
            ph = self.store.photos.get(path.rsplit("/", 1)[-1])
            if ph and "data" in ph:
                return self.send(200, ph["data"], ph["ctype"])
        elif path.startswith("/img/") and path.endswith(".png"):
            name = path[5:-4]
            if name not in self._png_cache:
                rgb = zlib.crc32(name.encode()).to_bytes(4, "big")[:3]
                self._png_cache[name] = solid_png(bytes(64 + c // 2 for c in rgb))
            return self.send(200, self._png_cache[name], "image/png")
        elif re.match(r"/\w+/(p|network)/\w+/", path):   # public_url / reserve links: a tiny page
            kind, oid = path.split("/")[2:4]
            o = self.store.places.get(oid) if kind == "p" else self.store.networks.get(oid)
            if o:
                lines = [o.get("name") or o["title"], o.get("addr") or o["desc"], ", ".join(o.get("phones") or [o.get("phone", "")])]
                page = "<!doctype html><meta charset=utf-8><h1>%s</h1><p>%s</p><p>%s</p>" % tuple(map(html.escape, lines))
                return self.send(200, page.encode("utf-8"), "text/html; charset=utf-8")
        elif path in ("/", "/health"):
            return self.send(200, {"ok": True, "api": "/mobile.php", "routes": sorted("%s/%s" % r for r in ROUTES)})
        self.send(404, {"error": "NOT_FOUND"})

    def do_POST(self):
        if not urlparse(self.path).path.endswith("mobile.php"):
            return self.send(404, {"error": "NOT_FOUND"})
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        try:
            params = json.loads(raw or "{}")
            if not isinstance(params, dict):
                raise ValueError
        except ValueError:
            return self.send(400, {"error": "BAD_REQUEST", "error_message": "Нужен JSON-объект"}, note="BAD_REQUEST")
        label = "%s/%s" % (params.get("area"), params.get("action"))
        try:
            result = dispatch(self.store, clean_keys(params), self.host())
        except ApiError as e:
            body = {"error": e.code}
            if e.message:
                body["error_message"] = e.message
            return self.send(e.status, body, note=label + " " + e.code)
        except Exception as e:  # a bug in the stub: report it, keep serving
            return self.send(500, {"error": "SERVER", "error_message": repr(e)}, note=label + " " + repr(e))
        self.send(200, {"result": result}, note=label)


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the app's server (local runs and tests).")
    ap.add_argument("--port", type=int, default=int(os.environ.get("STUB_PORT") or 8765))
    ap.add_argument("--data", default=os.path.join(HERE, "data.json"))
    ap.add_argument("--quiet", action="store_true", default=truthy(os.environ.get("STUB_QUIET")))
    a = ap.parse_args()
    Handler.store, Handler.quiet = Store(a.data), a.quiet
    srv = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    srv.daemon_threads = True
    sys.stderr.write("stub server on http://127.0.0.1:%d/mobile.php\n" % srv.server_address[1])
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        srv.server_close()


if __name__ == "__main__":
    main()
