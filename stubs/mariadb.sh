#!/usr/bin/env bash
# Starts a private MariaDB for the stand-in server, the RADIUS feeder and the tests, and loads a
# fresh database with the module's schema and the host's schema.
# Installs Debian's mariadb-server when it is missing. Runs as root on 127.0.0.1, no password.
# Settings: VOIP_DB_PORT (3307), VOIP_DB_NAME (voiceip), VOIP_DB_DIR (/tmp/voiceip-mariadb).
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${VOIP_DB_PORT:-3307}
NAME=${VOIP_DB_NAME:-voiceip}
DIR=${VOIP_DB_DIR:-/tmp/voiceip-mariadb}

if ! command -v mariadbd >/dev/null && [ ! -x /usr/sbin/mariadbd ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q
  apt-get install -y -q mariadb-server mariadb-client
fi
SERVER=$(command -v mariadbd || echo /usr/sbin/mariadbd)
CLIENT=$(command -v mariadb)
sql() { "$CLIENT" -h 127.0.0.1 -P "$PORT" -u root "$@"; }

if ! sql -e 'SELECT 1' >/dev/null 2>&1; then
  if [ ! -d "$DIR/mysql" ]; then
    mkdir -p "$DIR"
    mariadb-install-db --datadir="$DIR" --user=root --auth-root-authentication-method=normal >/dev/null 2>&1
  fi
  "$SERVER" --no-defaults --datadir="$DIR" --user=root --port="$PORT" --bind-address=127.0.0.1 \
    --socket="$DIR/mysqld.sock" --pid-file="$DIR/mysqld.pid" --skip-grant-tables \
    --character-set-server=utf8mb4 >"$DIR/mysqld.log" 2>&1 &
  for _ in $(seq 1 60); do
    sql -e 'SELECT 1' >/dev/null 2>&1 && break
    sleep 1
  done
  sql -e 'SELECT 1' >/dev/null || { cat "$DIR/mysqld.log"; exit 1; }
fi

sql -e "DROP DATABASE IF EXISTS \`$NAME\`; CREATE DATABASE \`$NAME\` CHARACTER SET utf8mb4"
sql "$NAME" < src/main/resources/voiceip.sql
sql "$NAME" < stubs/src/main/resources/host.sql
echo "MariaDB on 127.0.0.1:$PORT, database $NAME"
