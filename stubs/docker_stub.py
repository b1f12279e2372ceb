#!/usr/bin/env python3
"""Stand-in for the Docker engine, the docker client and docker-compose, none of which run on
these machines. It records containers in a JSON state file ($DOCKER_STUB_STATE, by default
docker-stub-state.json in the temporary folder) and answers from it:

  docker_stub.py docker-compose -f FILE up [-d] [--force-recreate]   record FILE's services as
                                       running and healthy containers
  docker_stub.py docker-compose -f FILE down   remove the containers of FILE
  docker_stub.py docker ps [--all] [--format FORMAT]   list the recorded containers
  docker_stub.py serve PORT   answer the Engine API on 127.0.0.1:PORT: GET /containers/json,
                              GET /containers/{id}/json, POST /containers/{id}/restart

No image is pulled or run: a started container counts as running and healthy, as if its image
declared a passing HEALTHCHECK, unless its service sets "healthcheck: disable: true": then it runs
with no health. The stubs/docker and stubs/docker-compose launchers call this file.
"""
import hashlib
import json
import os
import re
import sys
import tempfile
import time
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

STATE = os.environ.get("DOCKER_STUB_STATE") or os.path.join(tempfile.gettempdir(), "docker-stub-state.json")


def load():
    try:
        with open(STATE) as f:
            return json.load(f)
    except (OSError, ValueError):
        return {}


def save(containers):
    folder = os.path.dirname(os.path.abspath(STATE))
    os.makedirs(folder, exist_ok=True)
    fd, path = tempfile.mkstemp(dir=folder)
    with os.fdopen(fd, "w") as f:
        json.dump(containers, f, indent=1)
    os.replace(path, STATE)


def iso(seconds):
    return datetime.fromtimestamp(seconds, timezone.utc).strftime("%Y-%m-%dT%H:%M:%S.%fZ")


def compose_services(path):
    """Reads the block-style services of a compose file: {service key: {container_name, image, healthcheck}}."""
    services, service_depth, field_depth, current, in_services, field = {}, None, None, None, False, None
    with open(path) as f:
        for raw in f:
            if not raw.strip() or raw.lstrip().startswith("#"):
                continue
            line = raw.rstrip()
            depth = len(line) - len(line.lstrip())
            key, _, value = line.strip().partition(":")
            key, value = key.strip().strip("'\""), value.strip().strip("'\"")
            if depth == 0:
                in_services = key == "services"
            elif in_services and (service_depth is None or depth == service_depth):
                service_depth, field_depth, current = depth, None, services.setdefault(key, {})
            elif in_services and depth > service_depth:
                field_depth = depth if field_depth is None else field_depth
                field = key if depth == field_depth else field
                if depth == field_depth and key in ("container_name", "image"):
                    current[key] = value
                elif field == "healthcheck" and key == "disable" and value == "true":
                    current["healthcheck"] = "disabled"
    return services


def compose(args):
    file = os.path.abspath(args[args.index("-f") + 1]) if "-f" in args else os.path.abspath("docker-compose.yml")
    containers = {n: c for n, c in load().items() if c["File"] != file}
    if "up" in args:
        now = time.time()
        for key, service in compose_services(file).items():
            name = service.get("container_name") or key
            containers[name] = {"Id": hashlib.sha256(f"{name}{now}".encode()).hexdigest(), "Name": name,
                                "Image": service.get("image", ""), "File": file, "Created": now, "StartedAt": now,
                                "Healthy": service.get("healthcheck") != "disabled"}
            print(f"Creating {name} ... done")
    elif "down" not in args:
        sys.exit(f"docker-compose stand-in: only up and down are served, not {args}")
    save(containers)


def status(container):
    health = " (healthy)" if container.get("Healthy", True) else ""
    return f"Up {int(time.time() - container['StartedAt'])} seconds{health}"


def ps(args):
    fmt = args[args.index("--format") + 1] if "--format" in args else "table {{.ID}}\t{{.Image}}\t{{.Status}}\t{{.Names}}"
    table = fmt.startswith("table ")
    fmt = fmt[len("table "):] if table else fmt
    titles = {"ID": "CONTAINER ID", "Names": "NAMES", "Image": "IMAGE", "Status": "STATUS"}
    if table:
        print(re.sub(r"\{\{\.(\w+)\}\}", lambda m: titles.get(m.group(1), m.group(1).upper()), fmt))
    for c in load().values():
        values = {"ID": c["Id"][:12], "Names": c["Name"], "Image": c["Image"], "Status": status(c)}
        print(re.sub(r"\{\{\.(\w+)\}\}", lambda m: values.get(m.group(1), ""), fmt))


def find(containers, ident):
    for c in containers.values():
        if ident in (c["Id"], c["Id"][:12], c["Name"], "/" + c["Name"]):
            return c
    return None


def inspect(c):
    state = {"Status": "running", "Running": True, "Paused": False, "Restarting": False, "Pid": 1,
             "ExitCode": 0, "StartedAt": iso(c["StartedAt"]), "FinishedAt": iso(0)}
    if c.get("Healthy", True):
        state["Health"] = {"Status": "healthy", "FailingStreak": 0, "Log": []}
    return {"Id": c["Id"], "Name": "/" + c["Name"], "Created": iso(c["Created"]), "Path": "", "Args": [],
            "Config": {"Image": c["Image"]}, "Image": c["Image"], "NetworkSettings": {},
            "ResolvConfPath": "", "HostnamePath": "", "HostsPath": "", "LogPath": "", "Driver": "stand-in",
            "ProcessLabel": "", "MountLabel": "", "AppArmorProfile": "", "RestartCount": 0,
            "State": state}


class EngineApi(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def reply(self, code, body=None):
        data = json.dumps(body).encode() if body is not None else b""
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def route(self, method):
        if int(self.headers.get("Content-Length") or 0):
            self.rfile.read(int(self.headers["Content-Length"]))
        parts = [p for p in self.path.split("?")[0].split("/") if p]
        if parts and re.fullmatch(r"v[\d.]+", parts[0]):
            parts = parts[1:]
        containers = load()
        if method == "GET" and parts == ["containers", "json"]:
            return self.reply(200, [{"Id": c["Id"], "Names": ["/" + c["Name"]], "Image": c["Image"],
                                     "Command": "", "Created": int(c["Created"]), "State": "running",
                                     "Status": status(c)} for c in containers.values()])
        if len(parts) == 3 and parts[0] == "containers":
            c = find(containers, parts[1])
            if c is None:
                return self.reply(404, {"message": f"No such container: {parts[1]}"})
            if method == "GET" and parts[2] == "json":
                return self.reply(200, inspect(c))
            if method == "POST" and parts[2] == "restart":
                c["StartedAt"] = time.time()
                save(containers)
                return self.reply(204)
        self.reply(404, {"message": f"page not found: {method} {self.path}"})

    def log_message(self, *args):
        pass

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")


class Server(ThreadingHTTPServer):
    def handle_error(self, request, client_address):
        # the Engine API client resets its idle keep-alive connections
        if not isinstance(sys.exc_info()[1], ConnectionResetError):
            super().handle_error(request, client_address)


if __name__ == "__main__":
    command, rest = sys.argv[1], sys.argv[2:]
    if command == "serve":
        Server(("127.0.0.1", int(rest[0])), EngineApi).serve_forever()
    elif command == "docker-compose":
        compose(rest)
    elif command == "docker" and rest[:1] == ["ps"]:
        ps(rest[1:])
    else:
        sys.exit(f"docker stand-in: not served: {command} {' '.join(rest)}")
