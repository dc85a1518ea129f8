#!/bin/bash
# Starts a new MariaDB server, which stands in for the application's database, in a temporary data folder
# on 127.0.0.1:53306 and loads bd/esquema.sql. Stop it with: kill $(cat /tmp/esta-bd.pid)
set -e
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null; then
  apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
datos=$(mktemp -d)
mariadb-install-db --no-defaults --datadir="$datos" --user=root --auth-root-authentication-method=normal --skip-test-db >/dev/null
mariadbd --no-defaults --datadir="$datos" --socket="$datos/sock" --port=53306 --bind-address=127.0.0.1 --user=root >"$datos/log" 2>&1 &
echo $! >/tmp/esta-bd.pid
cliente="mariadb --no-defaults -uroot -h127.0.0.1 -P53306"
for i in $(seq 60); do $cliente -e 'select 1' >/dev/null 2>&1 && break; sleep 1; done
$cliente <esquema.sql
