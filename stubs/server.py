#!/usr/bin/env python3
"""Stand-in for the company's web server, which is not part of this project.

It serves, on loopback, the paths that the app's CallExternalDataUrls, its Retrofit ApiService
and its file and agenda addresses use, from one seed file (stubs/seed.json). It does the work for
real and keeps it in memory while it runs: it checks passwords, stores the time cards and work
orders it is sent (images as files, served back under files/company/...), changes their status,
tells each user once of work orders newly assigned to them, and computes the budget-versus-actual
reports from its time cards and route budgets.

    python3 stubs/server.py [--port 8765] [--seed stubs/seed.json] [--files DIR]
"""
import argparse
import base64
import datetime
import html
import json
import os
import tempfile
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DRIVE_TYPES = ('DRIVE', 'LUNCHDRIVE')
STATUS_CODES = {'complete': '1', 'cancelled': '2'}


def hours(number):
    """Hours as the app shows them: '3', '2.5', '0.33'."""
    return ('%.2f' % number).rstrip('0').rstrip('.')


class Company:
    def __init__(self, seed, files):
        self.data = seed
        self.files = files
        self.lock = threading.Lock()
        self.staff = {s['id']: s for s in seed['staff']}
        self.properties = {p['id']: p for p in seed['properties']}
        self.services = {s['id']: s for s in seed['services']}
        # work orders of the seed were told of before this server started
        self.told = {(w['assigned_to'], w['id']) for w in seed['workorders']}

    # --- login -------------------------------------------------------------------------------
    def property_row(self, prop, route):
        route = route or {'id': '', 'day': 'all', 'budget_hrs': '0', 'plan_id': ''}
        service = self.services.get(route['plan_id'], {'name': '', 'in_maint_category': '0'})
        return {'name': prop['name'], 'budget_hrs': route['budget_hrs'], 'plan_name': service['name'],
                'plan_id': route['plan_id'], 'propertyid': prop['id'], 'routeid': route['id'],
                'day': route['day'], 'in_maint_category': service['in_maint_category']}

    def login(self, form):
        user = next((u for u in self.data['users'] if u['email'] == form.get('email')), None)
        if user is None or user['password'] != form.get('password'):
            return {'success': 'false'}
        crew_id = user['crewId']
        crew = next((c for c in self.data['crews'] if c['id'] == crew_id), None)
        first_route = {}
        for route in self.data['routes']:
            first_route.setdefault(route['propertyid'], route)
        answer = {key: user[key] for key in ('pin', 'is_admin', 'is_acct_mgr', 'is_operations_mgr',
                                             'is_irrigator', 'irrigation_linked_id')}
        answer.update({
            'success': 'true', 'userId': user['id'], 'crewId': crew_id if crew else 'null',
            'companyId': self.data['company']['id'], 'crewName': crew['name'] if crew else '',
            'userName': user['name'], 'userLogin': user['login'],
            'crews': [{'id': c['id'], 'name': c['name'], 'leadername': c['leadername']} for c in self.data['crews']],
            'properties': [self.property_row(p, first_route.get(p['id'])) for p in self.data['properties']],
            'routes': [self.property_row(self.properties[r['propertyid']], r)
                       for r in self.data['routes'] if r['crewid'] == crew_id],
            'staff': self.data['staff'],
            'members': [self.staff[m] for m in crew['members']] if crew else [],
        })
        return answer

    # --- routing ---------------------------------------------------------------------------
    def address(self, query):
        prop = self.properties.get(query.get('propertyid'))
        return {'details': prop['address'] + ', ' + prop['csz'] if prop else ''}

    def timecard(self, form):
        try:
            card = {key: form[key] for key in ('staffid', 'crewid', 'propertyid', 'serviceid', 'type')}
            card['starttime'], card['endtime'] = int(form['starttime']), int(form['endtime'])
        except (KeyError, ValueError):
            return {'success': 'false'}
        if card['staffid'] not in self.staff or not card['type'] or card['endtime'] < card['starttime']:
            return {'success': 'false'}
        self.data['timecards'].append(card)
        return {'success': 'true'}

    def geofence(self):
        return [{'name': p['name'], 'lat': p['lat'], 'lng': p['lng'], 'radius': p['radius']}
                for p in self.data['properties']]

    def agenda(self, query):
        crew = next((c for c in self.data['crews'] if c['id'] == query.get('crew')), None)
        if crew is None:
            return '<html><body><h1>No such crew</h1></body></html>'
        rows = ''.join('<li>%s: %s (%s hrs)</li>' % (r['day'], html.escape(self.properties[r['propertyid']]['name']),
                                                    r['budget_hrs'])
                       for r in self.data['routes'] if r['crewid'] == crew['id'])
        orders = ''.join('<li>%s at %s, due %s</li>' % (html.escape(w['name']),
                                                        html.escape(self.properties[w['property_id']]['name']),
                                                        w['due_date'])
                         for w in self.data['workorders'] if w['crewid'] == crew['id'] and w['status'] == '0')
        return ('<html><body><h1>%s</h1><h2>Route</h2><ul>%s</ul><h2>Open work orders</h2><ul>%s</ul></body></html>'
                % (html.escape(crew['name']), rows, orders))

    # --- work orders -----------------------------------------------------------------------
    def full_workorder(self, w):
        prop = self.properties.get(w['property_id'], {'name': '', 'address': '', 'csz': ''})
        contact = next((c for c in self.data['contacts'] if c['id'] == w.get('contact_id')), {})
        out = dict(w)
        out.update({'property_name': prop['name'], 'address': prop['address'], 'csz': prop['csz'],
                    'assigned_to_name': self.staff.get(w['assigned_to'], {}).get('name', ''),
                    'contact_name': contact.get('name', ''), 'contact_email': contact.get('email', ''),
                    'contact_phone': contact.get('phone', '')})
        return out

    def workorders(self, query):
        status = '1' if query.get('completed') == '1' else '0'
        return [self.full_workorder(w) for w in self.data['workorders']
                if w['status'] == status
                and query.get('propertyid', '') in ('', w['property_id'])
                and query.get('userid', '') in ('', w['assigned_to'])]

    def store_workorder(self, form):
        try:
            sent = json.loads(form['workorder'])
        except (KeyError, ValueError):
            return {'success': 'false'}
        if sent.get('property_id') not in self.properties or not sent.get('name'):
            return {'success': 'false'}
        stored = next((w for w in self.data['workorders'] if w['id'] == sent.get('id')), None)
        if stored is None:
            stored = {'id': str(max([int(w['id']) for w in self.data['workorders']] + [0]) + 1),
                      'status': '0', 'has_images': '0', 'uuid': sent.get('uuid') or os.urandom(16).hex()}
            self.data['workorders'].append(stored)
        for key in ('name', 'created', 'created_by', 'created_by_name', 'property_id', 'comment', 'crewid',
                    'assigned_to', 'due_date', 'contact_id', 'spanish', 'esname', 'escomment',
                    'billing_amount', 'billing_notes', 'date_approved'):
            stored[key] = sent.get(key) or ''
        stored['bill_immediate'] = '1' if sent.get('bill_immediate') in ('1', 'Bill Immediately') else '0'
        folder = os.path.join(self.files, 'company', self.data['company']['id'], 'property', stored['property_id'])
        for number, suffix in (('1', ''), ('2', '-2'), ('3', '-3')):
            image = form.get('image' + number, '')
            if image:
                os.makedirs(folder, exist_ok=True)
                with open(os.path.join(folder, stored['uuid'].lower() + suffix + '.jpg'), 'wb') as f:
                    f.write(base64.b64decode(image))
                stored['has_images'] = '1'
        return {'success': 'true', 'id': stored['id']}

    def workorder_status(self, form):
        stored = next((w for w in self.data['workorders'] if w['id'] == form.get('id')), None)
        status = form.get('status')
        if stored is None or status not in ('complete', 'cancelled', 'approved'):
            return {'success': 'false'}
        if status == 'approved':
            stored['date_approved'] = datetime.date.today().strftime('%m/%d/%Y')
        else:
            stored['status'] = STATUS_CODES[status]
        return {'success': 'true'}

    def notifications(self, query):
        user = query.get('userid', '')
        new = [w for w in self.data['workorders']
               if w['assigned_to'] == user and w['status'] == '0' and (user, w['id']) not in self.told]
        self.told.update((user, w['id']) for w in new)
        return {'answer': ', '.join(w['name'] for w in new)}

    # --- reports -----------------------------------------------------------------------------
    def sums(self, routes, cards):
        budget = sum(float(r['budget_hrs']) for r in routes)
        actual = sum(c['endtime'] - c['starttime'] for c in cards if c['type'] not in DRIVE_TYPES) / 3600
        drive = sum(c['endtime'] - c['starttime'] for c in cards if c['type'] in DRIVE_TYPES) / 3600
        percent = hours(actual / budget * 100) if budget else '0'
        return {'budgetTot': hours(budget), 'actualTot': hours(actual), 'driveTot': hours(drive), 'percent': percent}

    def company_report(self):
        rows = []
        for crew in self.data['crews']:
            row = {'id': crew['id'], 'bvaName': crew['name']}
            row.update(self.sums([r for r in self.data['routes'] if r['crewid'] == crew['id']],
                                 [c for c in self.data['timecards'] if c['crewid'] == crew['id']]))
            rows.append(row)
        return rows

    def crew_report(self, query):
        crew = query.get('crewid')
        routes = [r for r in self.data['routes'] if r['crewid'] == crew]
        cards = [c for c in self.data['timecards'] if c['crewid'] == crew]
        rows = []
        for prop in self.data['properties']:
            mine = [r for r in routes if r['propertyid'] == prop['id']]
            worked = [c for c in cards if c['propertyid'] == prop['id']]
            if mine or worked:
                row = {'id': prop['id'], 'bvaName': prop['name']}
                row.update(self.sums(mine, worked))
                rows.append(row)
        return rows

    def property_report(self, query):
        prop = query.get('propertyid')
        weeks = {}
        for card in self.data['timecards']:
            if card['propertyid'] == prop and card['type'] not in DRIVE_TYPES:
                day = datetime.datetime.utcfromtimestamp(card['starttime']).date()
                monday = day - datetime.timedelta(days=day.weekday())
                weeks.setdefault((monday, card['serviceid']), []).append(card)
        rows = []
        for (monday, service), cards in sorted(weeks.items(), reverse=True):
            sums = self.sums([r for r in self.data['routes'] if r['propertyid'] == prop and r['plan_id'] == service], cards)
            budget, actual = float(sums['budgetTot']), float(sums['actualTot'])
            rows.append({'month': str(monday.month), 'day': str(monday.day), 'year': str(monday.year),
                         'serviceId': self.services.get(service, {'name': service})['name'],
                         'budgetHrs': sums['budgetTot'], 'actualHrs': sums['actualTot'], 'diff': hours(budget - actual)})
        return rows


class Handler(BaseHTTPRequestHandler):
    company = None

    def answer(self, code, body, kind='application/json'):
        data = body if isinstance(body, bytes) else (body if isinstance(body, str) else json.dumps(body)).encode()
        self.send_response(code)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        path = url.path.strip('/')
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        c = self.company
        with c.lock:
            if path.startswith('files/'):
                file = os.path.realpath(os.path.join(c.files, path[len('files/'):]))
                if file.startswith(os.path.realpath(c.files) + os.sep) and os.path.isfile(file):
                    with open(file, 'rb') as f:
                        return self.answer(200, f.read(), 'image/jpeg')
                return self.answer(404, {'error': 'no such file'})
            routes = {'services': lambda: list(c.services.values()), 'propertyaddress': lambda: c.address(query),
                      'geofence': c.geofence, 'workorders': lambda: c.workorders(query),
                      'workordernotifications': lambda: c.notifications(query),
                      'contacts': lambda: c.data['contacts'], 'reports/company': c.company_report,
                      'reports/crew': lambda: c.crew_report(query), 'reports/property': lambda: c.property_report(query)}
            if path == 'agenda/crewworkpage':
                return self.answer(200, c.agenda(query), 'text/html; charset=utf-8')
            if path in routes:
                return self.answer(200, routes[path]())
        self.answer(404, {'error': 'unknown path'})

    def do_POST(self):
        path = urlparse(self.path).path.strip('/')
        length = int(self.headers.get('Content-Length', 0))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode(), keep_blank_values=True).items()}
        c = self.company
        routes = {'login': c.login, 'timecard': c.timecard, 'workorder': c.store_workorder,
                  'workorderstatus': c.workorder_status}
        if path not in routes:
            return self.answer(404, {'error': 'unknown path'})
        with c.lock:
            self.answer(200, routes[path](form))

    def log_message(self, format, *args):
        pass


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument('--port', type=int, default=8765)
    parser.add_argument('--seed', default=os.path.join(here, 'seed.json'))
    parser.add_argument('--files', default=None, help='where posted images are kept (default: a new temporary folder)')
    args = parser.parse_args()
    with open(args.seed) as f:
        seed = json.load(f)
    Handler.company = Company(seed, args.files or tempfile.mkdtemp(prefix='fensavik-files-'))
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('stand-in server on http://127.0.0.1:%d/' % args.port, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
