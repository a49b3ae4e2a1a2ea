#!/usr/bin/env python3
"""Replacement of the app's server (utils.base), which can't be had: live.php, views.php and
modelexam.php on http://localhost:8642, every answer computed from data.json beside this file.
Start: python3 stubs/server.py"""
import json
import os
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")) as f:
    DATA = json.load(f)
LISTS = {"getmodel": "model", "checkexam": "model", "getelective": "elective", "checkelective": "elective"}
SHOWN = ("id", "subject_id", "SubjectName", "staff_id", "question", "time", "title")


def modelexam(req):
    exams = DATA[LISTS[req["action"]]]
    if req["action"].startswith("get"):
        return [{k: e[k] for k in SHOWN} for e in exams if e["class_code"] == req["class_code"]]
    exam = next((e for e in exams if e["id"] == req["exam_id"]), None)
    if exam is None or exam["class_code"] != req["class_code"] or exam["subject_id"] != req["subject_id"]:
        return {"error": 2, "msg": "This exam is not one of your class's"}
    result = exam["results"].get(req["roll_no"])
    if result:
        return dict(result, error=1, msg="Already submitted", sid=exam["staff_id"])
    if not exam["open"]:
        return {"error": 2, "msg": "This exam is not open yet"}
    return {"error": 0, "msg": "", "file_type": exam["file_type"], "sid": exam["staff_id"],
            "instruction": exam["instruction"]}


class Handler(BaseHTTPRequestHandler):
    def answer(self, value):
        body = json.dumps(value).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        if self.path == "/live.php":
            self.answer({"top": DATA["live"]})
        elif self.path == "/views.php":
            self.answer(DATA["views"])
        else:
            self.send_error(404)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        if self.path == "/views.php":
            page = parse_qs(body)["post"][0]
            DATA["views"][page] = DATA["views"].get(page, 0) + 1
            self.answer(DATA["views"])
        elif self.path == "/modelexam.php":
            self.answer(modelexam(json.loads(body)))
        else:
            self.send_error(404)


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", 8642), Handler).serve_forever()
