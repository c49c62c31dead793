#!/usr/bin/env bash
# Starts and stops the stand-in for the app's own server (HTTP on port 80, FTP on port 21),
# which can't be had here. Usage: stubs/server.sh start|stop   (from any directory)
# start builds the stub, clears and recreates its data folder target/data, launches it in the
# background (pid in target/server.pid, output in target/server.log) and waits for both ports.
set -euo pipefail
DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PIDFILE="$DIR/target/server.pid"
LOG="$DIR/target/server.log"
DATA="$DIR/target/data"

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
running() { [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; }

stop() {
  if running; then
    local pid; pid="$(cat "$PIDFILE")"
    kill "$pid"
    for _ in $(seq 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
    echo "stub server stopped"
  else
    echo "stub server not running"
  fi
  rm -f "$PIDFILE"
}

start() {
  if running; then echo "stub server already running (pid $(cat "$PIDFILE"))"; return 0; fi
  for port in 80 21; do
    if port_open "$port"; then echo "port $port is already in use; not starting the stub server" >&2; exit 1; fi
  done
  local out
  if ! out="$(mvn -B -q -f "$DIR/pom.xml" package dependency:copy-dependencies \
      -DincludeScope=runtime -DoutputDirectory="$DIR/target/lib" 2>&1)"; then
    echo "$out" >&2; echo "building the stub server failed" >&2; exit 1
  fi
  rm -rf "$DATA" && mkdir -p "$DATA"
  nohup java -cp "$DIR/target/classes:$DIR/target/lib/*" stub.StubServer "$DATA" >"$LOG" 2>&1 &
  echo $! >"$PIDFILE"
  for _ in $(seq 60); do
    if port_open 80 && port_open 21; then echo "stub server up (pid $(cat "$PIDFILE")), data in $DATA"; return 0; fi
    running || break
    sleep 1
  done
  echo "stub server did not accept connections on ports 80 and 21 within 60 s; log $LOG:" >&2
  cat "$LOG" >&2
  stop >&2
  exit 1
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
