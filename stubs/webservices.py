"""Stand-in for the library vendor's web services and the config server, used by tests and runs.

Run: python3 stubs/webservices.py PORT [CONFIG_DIR]. Data comes from webservices.json
(read once, never written); checkouts, holds and forms posted at run time live in memory.
Prints "ready" when listening, then one JSON line per recorded register/cardform POST.
"""
import datetime
import html
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'webservices.json'), encoding='utf-8') as f:
    DATA = json.load(f)
CONFIG_DIR = os.path.join(HERE, '..', 'src', 'main', 'assets')
LOCK = threading.Lock()      # guards the patrons' lists
PRINT_LOCK = threading.Lock()
LISTS = ('checkouts', 'holds', 'bills', 'history')
JSON = 'application/json; charset=utf-8'
RESULT_KEYS = ('recordId', 'title', 'material', 'author', 'publisher',
               'coverImage', 'isDigital', 'link')


class Refusal(Exception):
    def __init__(self, status, reason):
        super().__init__(reason)
        self.status, self.reason = status, reason


def emit(obj):
    with PRINT_LOCK:
        print(json.dumps(obj), flush=True)


def fields(query):
    return {k: v[0] for k, v in parse_qs(query).items()}


def find(items, key, value):
    return next((i for i in items if i.get(key) == value), None)


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def send(self, status, body, ctype=JSON):
        if not isinstance(body, bytes):
            body = (json.dumps(body) if ctype == JSON else body).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    GET = {'/v1/patron': 'patron', '/v1/events': 'events', '/v1/catalog/search': 'search',
           '/v1/catalog/item': 'item', '/v1/catalog/isbn': 'isbn',
           **{'/v1/patron/' + kind: 'patron_list' for kind in LISTS}}
    POST = {'/v1/patron/checkout': 'checkout', '/v1/patron/hold': 'hold',
            '/v1/register/': 'register', '/v1/cardform/': 'cardform'}

    def dispatch(self, routes, path, arg):
        try:
            if path not in routes:
                raise Refusal(404, 'Not found')
            getattr(self, routes[path])(arg)
        except Refusal as r:
            self.send(r.status, {'reason': r.reason})

    def do_GET(self):
        url = urlsplit(self.path)
        for prefix, directory, ctype in (('/configurations/app/', CONFIG_DIR, JSON),
                                         ('/covers/', os.path.join(HERE, 'covers'), 'image/png')):
            if url.path.startswith(prefix):
                return self.file(directory, url.path[len(prefix):], ctype)
        self.dispatch(self.GET, url.path, fields(url.query))

    def do_POST(self):
        path = urlsplit(self.path).path
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        self.dispatch(self.POST, path, raw if path == '/v1/cardform/' else fields(raw.decode('utf-8', 'replace')))

    def file(self, directory, name, ctype):
        path = os.path.join(directory, name)
        if not name or '..' in name or not os.path.isfile(path):
            return self.send(404, {'reason': 'Not found'})
        with open(path, 'rb') as f:
            self.send(200, f.read(), ctype)

    def library(self, p):
        if p.get('code') != DATA['libraryCode']:
            raise Refusal(404, 'Unknown library')

    def login(self, p):
        self.library(p)
        patron = find(DATA['patrons'], 'barcode', p.get('barcode'))
        if patron is None or patron['password'] != p.get('password'):
            raise Refusal(401, 'Invalid barcode or password')
        return patron

    def result(self, item):
        out = {k: item[k] for k in RESULT_KEYS}
        cover = out['coverImage']
        if cover and not cover.startswith(('http://', 'https://')):
            host = self.headers.get('Host') or '%s:%d' % self.server.server_address[:2]
            out['coverImage'] = 'http://%s/%s' % (host, cover)
        return out

    def catalog_item(self, key, value, reason='Item not found'):
        item = find(DATA['catalog'], key, value)
        if item is None:
            raise Refusal(404, reason)
        return item

    def patron(self, p):
        patron = self.login(p)
        self.send(200, {k: patron[k] for k in ('name', 'barcode', 'expirationDate', 'homeLibrary')})

    def patron_list(self, p):
        patron = self.login(p)
        with LOCK:
            items = list(patron[urlsplit(self.path).path.rsplit('/', 1)[1]])
        self.send(200, items)

    def checkout(self, p):
        patron = self.login(p)
        item = self.catalog_item('itemBarcode', p.get('item'))
        due = (datetime.date.today() + datetime.timedelta(days=21)).isoformat()
        with LOCK:
            if any(find(o['checkouts'], 'itemBarcode', item['itemBarcode']) for o in DATA['patrons']):
                raise Refusal(409, 'Item is already checked out')
            patron['checkouts'].append({'title': item['title'], 'status': 'Due ' + due,
                                        'isOverdue': False, 'checkoutDate': '',
                                        'itemBarcode': item['itemBarcode']})
        self.send(200, {'title': item['title'], 'dueDate': due})

    def hold(self, p):
        patron = self.login(p)
        item = self.catalog_item('recordId', p.get('recordId'))
        with LOCK:
            if find(patron['holds'], 'recordId', item['recordId']):
                raise Refusal(409, 'You already have a hold on this item')
            patron['holds'].append({'title': item['title'], 'status': 'Pending', 'isReady': False,
                                    'isFrozen': False, 'recordId': item['recordId']})
        self.send(200, {'message': 'Your hold on %s has been placed.' % item['title']})

    def events(self, p):
        self.library(p)
        query, library = p.get('query', '').lower(), p.get('library', '')
        self.send(200, [e for e in DATA['events']
                        if query in (e['title'] + '\n' + e['summary']).lower()
                        and (not library or e['library'] == library)])

    def search(self, p):
        self.library(p)
        words = p.get('terms', '').lower().split()
        self.send(200, [self.result(i) for i in DATA['catalog']
                        if all(w in '\n'.join((i['title'], i['author'], i['subject'])).lower()
                               for w in words)])

    def item(self, p):
        self.library(p)
        i = self.catalog_item('recordId', p.get('recordId'))
        e = {k: html.escape(str(v)) for k, v in i.items()}
        page = ('<!DOCTYPE html>\n<html><head><meta charset="utf-8"><title>{title}</title></head>'
                '<body>\n<h1>{title}</h1>\n<p>By {author}</p>\n<p>{publisher}</p>\n'
                '<p>{material}</p>\n<p>{summary}</p>\n</body></html>\n').format(**e)
        self.send(200, page, 'text/html; charset=utf-8')

    def isbn(self, p):
        self.library(p)
        isbn = p.get('isbn', '')
        self.send(200, self.result(self.catalog_item('isbn', isbn, 'No item matches ISBN ' + isbn)))

    def register(self, form):
        self.record({'path': '/v1/register/', 'form': form})

    def cardform(self, raw):
        try:
            body = json.loads(raw.decode('utf-8'))
        except ValueError:
            body = None
        if not isinstance(body, dict) or 'code' not in body or 'formData' not in body:
            raise Refusal(400, 'Malformed form')
        self.record({'path': '/v1/cardform/', 'json': body})

    def record(self, entry):
        emit(entry)
        self.send(200, {})


def main():
    global CONFIG_DIR
    if len(sys.argv) not in (2, 3):
        sys.exit('usage: webservices.py PORT [CONFIG_DIR]')
    CONFIG_DIR = sys.argv[2] if len(sys.argv) == 3 else CONFIG_DIR
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    server.daemon_threads = True
    with PRINT_LOCK:
        print('ready', flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        server.server_close()


if __name__ == '__main__':
    main()
