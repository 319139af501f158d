#!/usr/bin/env bash
# Starts what the HR module needs on this machine: MariaDB and Redis from Debian's packages
# (installed when missing), the database and its user, and the schema. Safe to run again.
set -euo pipefail
cd "$(dirname "$0")/.."
DB_NAME=${DB_NAME:-obvoro_hr}
DB_USER=${DB_USER:-obvoro}
DB_PASSWORD=${DB_PASSWORD:-obvoro}

if ! command -v mariadbd >/dev/null || ! command -v redis-server >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server redis-server >/dev/null
fi

if ! mariadb-admin ping >/dev/null 2>&1; then
  service mariadb start >/dev/null || (mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld && (mariadbd-safe >/dev/null 2>&1 &))
  for _ in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
if ! redis-cli ping >/dev/null 2>&1; then
  redis-server --daemonize yes --bind 127.0.0.1 --dir /tmp --save "" >/dev/null
  for _ in $(seq 1 30); do redis-cli ping >/dev/null 2>&1 && break; sleep 1; done
fi

mariadb <<SQL
CREATE DATABASE IF NOT EXISTS ${DB_NAME} DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '${DB_USER}'@'localhost' IDENTIFIED BY '${DB_PASSWORD}';
CREATE USER IF NOT EXISTS '${DB_USER}'@'127.0.0.1' IDENTIFIED BY '${DB_PASSWORD}';
GRANT ALL ON ${DB_NAME}.* TO '${DB_USER}'@'localhost';
GRANT ALL ON ${DB_NAME}.* TO '${DB_USER}'@'127.0.0.1';
SQL
mariadb --default-character-set=utf8mb4 "${DB_NAME}" < src/main/resources/schema.sql
# The chart library the statistics view loads, from the npm registry, served under /vender.
if [ ! -f .vender/node_modules/echarts/dist/echarts.min.js ]; then
  npm install --prefix .vender --no-save --no-package-lock --silent echarts@5 >/dev/null
fi
echo "MariaDB (${DB_NAME}) and Redis are running."
