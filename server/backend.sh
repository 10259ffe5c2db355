#!/bin/bash
# Starts the life3 backend unless it already answers: PostgreSQL (its own data folder
# $LIFE3_DATA/pg, run as user postgres on 127.0.0.1:5434, database life3) and Parse Server
# (server/index.js) in the background. Run as root; needs `npm ci` in server/ done before.
set -euo pipefail
cd "$(dirname "$0")"

export LIFE3_DATA=${LIFE3_DATA:-/tmp/life3}
HEALTH=http://127.0.0.1:${PORT:-1337}${PARSE_MOUNT:-/parse}/health
PG_BIN=/usr/lib/postgresql/15/bin
PG_DATA=$LIFE3_DATA/pg
PG_PORT=5434
LOG=$LIFE3_DATA/server.log

as_postgres() { runuser -u postgres -- "$@"; }

if curl -sf "$HEALTH" > /dev/null; then
  echo "backend already answers at $HEALTH"
  exit 0
fi

mkdir -p "$PG_DATA"
if ! as_postgres "$PG_BIN/pg_isready" -q -h 127.0.0.1 -p $PG_PORT; then
  if [ ! -f "$PG_DATA/PG_VERSION" ]; then
    chown postgres: "$PG_DATA"
    as_postgres "$PG_BIN/initdb" -D "$PG_DATA" -U postgres -A trust > /dev/null
  fi
  as_postgres "$PG_BIN/pg_ctl" -D "$PG_DATA" -l "$PG_DATA/postgres.log" -w -t 60 \
    -o "-p $PG_PORT -c listen_addresses=127.0.0.1 -k $PG_DATA" start > /dev/null
fi
if [ -z "$(as_postgres "$PG_BIN/psql" -h 127.0.0.1 -p $PG_PORT -tAc "SELECT 1 FROM pg_database WHERE datname = 'life3'")" ]; then
  as_postgres "$PG_BIN/createdb" -h 127.0.0.1 -p $PG_PORT life3
fi

setsid nohup node index.js >> "$LOG" 2>&1 < /dev/null &
PID=$!
for _ in $(seq 60); do
  if curl -sf "$HEALTH" > /dev/null; then
    echo "backend answers at $HEALTH (node pid $PID)"
    echo "logs: $LOG and $PG_DATA/postgres.log"
    exit 0
  fi
  if ! kill -0 $PID 2> /dev/null; then break; fi
  sleep 1
done
echo "backend did not answer at $HEALTH; last lines of $LOG:" >&2
tail -n 20 "$LOG" >&2
exit 1
