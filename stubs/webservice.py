#!/usr/bin/env python3
"""Stand-in for the school-bus web service, used by the tests and the start command.

The real server can't be had here; this is a small replacement written from the app's callers
(WebservicesImpl, UpdateDataImpl, the service/tables/*ServiceImpl classes and the ServerTime probe
of the activities). Python 3 standard library only. Base URL: http://localhost:<port>/

Calls (every row value is served as a string):
  GET WebServiceVersion                  {"GetVersionResult": n}  (data file field, or --version)
  GET ServerTime                         {"GetServerTimeResult": "dd.MM.yyyy HH:mm"} (the clock)
  GET <Table>/<since>                    JSON array of the rows of BusDriver, Region, Bus, BusStopp,
                                         Passenger, Stopp, Customer, Address or Tour
  GET CountPassenger/<since>             {"CountPassengerCollectionModifiedResult": "n"}
  GET PassengerPart/<since>/<start>/<n>  {"GetPassengerListCollectionModifiedPartResult":
                                          {"Status": "OK", "PassengerList": [...]}}
      CountStopp / StoppPart             CountStoppListCollectionModifiedResult /
                                         GetStoppListCollectionModifiedPartResult, StoppList
      CountCustomer / CustomerPart       CountCustomerListCollectionModifiedResult /
                                         GetCustomerListCollectionModifiedPartResult, CustomerList
      CountAddress / AddressPart         CountAddressListCollectionModifiedResult /
                                         GetAddressListCollectionModifiedPartResult, AddressList
      CountTourCollectionModified / TourPart
                                         CountTourCollectionModifiedResult /
                                         GetTourCollectionModifiedPartResult, Tour
      A part that can't be served (start or n not a number, negative, start past the count)
      answers {"Status": "Error", "Error": text} in place of the list.
  PUT Stopp/<Id>, Tour/<Id>, Passenger/<Id>  with a JSON object: its fields are merged into the
      stored row (in memory only; the file is not written), LastModification is set to now,
      answer 200 with true; an unknown row answers 404.

{since} is yyyyMMddHHmmss; a row passes when its LastModification (dd.MM.yyyy HH:mm[:ss] or
yyyy-MM-dd HH:mm:ss) is at or after it, or when it has none. Rows keep the order of the file.

Dates relative to today: the data file is static, while the app lists today's tours, so any
string value in it may hold the token {today}, {today+N} or {today-N}. It is replaced when the
file is loaded by that day's date as dd.MM.yyyy, e.g. "{today+1} 07:30" -> tomorrow 07:30.

Options: --port (default 8089; 0 picks a free port), --data (default data.json next to this
script), --version (overrides WebServiceVersion: < 1004 makes the app use the single calls),
--clock-offset (minutes added to the ServerTime answer, to put the server clock off),
--fail NAME (repeatable: GET calls whose first path segment is NAME answer HTTP 500, e.g.
CountPassenger, to let a sync fail half-way).
Once listening it prints one line "PORT <n>" to stdout. Requests are not logged.
"""

import argparse
import datetime
import json
import os
import re
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

TABLES = ["BusDriver", "Region", "Bus", "BusStopp", "Passenger", "Stopp", "Customer", "Address",
          "Tour"]

# count call -> (table, result key); part call -> (table, result key, list key)
COUNTS = {
    "CountPassenger": ("Passenger", "CountPassengerCollectionModifiedResult"),
    "CountStopp": ("Stopp", "CountStoppListCollectionModifiedResult"),
    "CountCustomer": ("Customer", "CountCustomerListCollectionModifiedResult"),
    "CountAddress": ("Address", "CountAddressListCollectionModifiedResult"),
    "CountTourCollectionModified": ("Tour", "CountTourCollectionModifiedResult"),
}
PARTS = {
    "PassengerPart": ("Passenger", "GetPassengerListCollectionModifiedPartResult", "PassengerList"),
    "StoppPart": ("Stopp", "GetStoppListCollectionModifiedPartResult", "StoppList"),
    "CustomerPart": ("Customer", "GetCustomerListCollectionModifiedPartResult", "CustomerList"),
    "AddressPart": ("Address", "GetAddressListCollectionModifiedPartResult", "AddressList"),
    "TourPart": ("Tour", "GetTourCollectionModifiedPartResult", "Tour"),
}
UPDATABLE = ["Stopp", "Tour", "Passenger"]

DATE_TOKEN = re.compile(r"\{today(?:([+-])(\d+))?\}")
ROW_DATE_FORMATS = ["%d.%m.%Y %H:%M:%S", "%d.%m.%Y %H:%M", "%Y-%m-%d %H:%M:%S", "%d.%m.%Y"]


def as_string(value):
    """Every value is served as a string."""
    if value is None:
        return ""
    if isinstance(value, bool):
        return "1" if value else "0"
    return str(value)


def resolve_dates(value, today):
    def repl(match):
        days = int(match.group(2) or 0)
        if match.group(1) == "-":
            days = -days
        return (today + datetime.timedelta(days=days)).strftime("%d.%m.%Y")
    return DATE_TOKEN.sub(repl, value)


def load_data(path):
    with open(path, encoding="utf-8") as f:
        raw = json.load(f)
    today = datetime.date.today()
    data = {"WebServiceVersion": int(raw.get("WebServiceVersion", 0))}
    for table in TABLES:
        data[table] = [{k: resolve_dates(as_string(v), today) for k, v in row.items()}
                       for row in raw.get(table, [])]
    return data


def parse_row_date(text):
    for fmt in ROW_DATE_FORMATS:
        try:
            return datetime.datetime.strptime(text, fmt)
        except ValueError:
            pass
    return None


def modified_since(rows, since):
    """Rows whose LastModification is at or after since (rows without one pass)."""
    result = []
    for row in rows:
        modified = parse_row_date(row.get("LastModification", ""))
        if modified is None or modified >= since:
            result.append(row)
    return result


class Handler(BaseHTTPRequestHandler):
    # set by main(): the data dict, the ServerTime shift in minutes, the calls that fail and the
    # lock guarding the data
    data = None
    clock_offset = 0
    fail = ()
    lock = threading.Lock()

    def log_message(self, format, *args):
        pass

    def send_json(self, code, obj):
        body = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def path_parts(self):
        return [p for p in self.path.split("?")[0].split("/") if p]

    def do_GET(self):
        parts = self.path_parts()
        if parts and parts[0] in self.fail:
            return self.send_json(500, {"Error": "failing on request (--fail)"})
        if parts == ["WebServiceVersion"]:
            return self.send_json(200, {"GetVersionResult": self.data["WebServiceVersion"]})
        if parts == ["ServerTime"]:
            now = datetime.datetime.now() + datetime.timedelta(minutes=self.clock_offset)
            return self.send_json(200, {"GetServerTimeResult": now.strftime("%d.%m.%Y %H:%M")})
        if len(parts) < 2:
            return self.send_json(404, {"Error": "unknown call"})
        try:
            since = datetime.datetime.strptime(parts[1], "%Y%m%d%H%M%S")
        except ValueError:
            return self.send_json(400, {"Error": "since must be yyyyMMddHHmmss"})
        name = parts[0]
        with self.lock:
            if name in TABLES and len(parts) == 2:
                return self.send_json(200, modified_since(self.data[name], since))
            if name in COUNTS and len(parts) == 2:
                table, key = COUNTS[name]
                return self.send_json(200, {key: str(len(modified_since(self.data[table], since)))})
            if name in PARTS and len(parts) == 4:
                table, key, list_key = PARTS[name]
                rows = modified_since(self.data[table], since)
                try:
                    start, length = int(parts[2]), int(parts[3])
                except ValueError:
                    return self.send_json(200, {key: {"Status": "Error",
                                                      "Error": "start and length must be numbers"}})
                if start < 0 or length < 0 or start > len(rows):
                    return self.send_json(200, {key: {"Status": "Error",
                                                      "Error": "start %d / length %d out of range (%d rows)"
                                                               % (start, length, len(rows))}})
                return self.send_json(200, {key: {"Status": "OK",
                                                  list_key: rows[start:start + length]}})
        return self.send_json(404, {"Error": "unknown call"})

    def do_PUT(self):
        parts = self.path_parts()
        if len(parts) != 2 or parts[0] not in UPDATABLE:
            return self.send_json(404, {"Error": "unknown call"})
        length = int(self.headers.get("Content-Length") or 0)
        try:
            sent = json.loads(self.rfile.read(length).decode("utf-8"))
        except ValueError:
            return self.send_json(400, {"Error": "body is no JSON"})
        if not isinstance(sent, dict):
            return self.send_json(400, {"Error": "body is no JSON object"})
        with self.lock:
            for row in self.data[parts[0]]:
                if row.get("Id") == parts[1]:
                    for k, v in sent.items():
                        if k != "Id":
                            row[k] = as_string(v)
                    row["LastModification"] = datetime.datetime.now().strftime("%d.%m.%Y %H:%M")
                    return self.send_json(200, True)
        return self.send_json(404, {"Error": "%s %s not found" % (parts[0], parts[1])})


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description="Stand-in for the school-bus web service.")
    parser.add_argument("--port", type=int, default=8089, help="port, 0 picks a free one")
    parser.add_argument("--data", default=os.path.join(here, "data.json"), help="JSON data file")
    parser.add_argument("--version", type=int, help="WebServiceVersion to report")
    parser.add_argument("--clock-offset", type=int, default=0, help="minutes added to ServerTime")
    parser.add_argument("--fail", action="append", default=[], help="GET call that answers 500")
    args = parser.parse_args()

    data = load_data(args.data)
    if args.version is not None:
        data["WebServiceVersion"] = args.version
    Handler.data = data
    Handler.clock_offset = args.clock_offset
    Handler.fail = set(args.fail)

    server = ThreadingHTTPServer(("", args.port), Handler)
    server.daemon_threads = True
    print("PORT %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    sys.exit(main())
