#!/usr/bin/env bash
# Installs (where missing) and starts MariaDB and Redis on localhost, and creates the
# databases and the user of application.properties. Running it again does no harm.
set -eu
if [ ! -x /etc/init.d/mariadb ] || [ ! -x /etc/init.d/redis-server ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server redis-server
fi
service mariadb status >/dev/null 2>&1 || service mariadb start
service redis-server status >/dev/null 2>&1 || service redis-server start
mariadb -e "CREATE DATABASE IF NOT EXISTS usage_log;
  CREATE DATABASE IF NOT EXISTS usage_log_test;
  CREATE USER IF NOT EXISTS 'usage_log'@'localhost' IDENTIFIED BY 'usage_log';
  GRANT ALL ON usage_log.* TO 'usage_log'@'localhost';
  GRANT ALL ON usage_log_test.* TO 'usage_log'@'localhost';"
