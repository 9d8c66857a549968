#!/usr/bin/env bash
# Installs, where missing, and starts on 127.0.0.1 the servers that the program uses: MariaDB (the
# code's MySQL), Redis, memcached and ZooKeeper from Debian's packages, and the stand-in queue server
# (stubs/servers/QueueServer.java, run by the JDK's single-file launcher). Creates one database a schema
# file: src/main/resources/sql/<database>.sql. Idempotent: a server that already answers is left as it is.
#   bash scripts/servers.sh
# Ports and the database account are the ones global.properties names.
set -euo pipefail
cd "$(dirname "$0")/.."
run=${SERVERS_DIR:-/tmp/api-platform-servers}
DB_USER=api DB_PASSWORD=api

need=()
command -v mariadbd >/dev/null || need+=(mariadb-server)
command -v redis-server >/dev/null || need+=(redis-server)
command -v memcached >/dev/null || need+=(memcached)
[ -f /usr/share/java/zookeeper.jar ] || need+=(zookeeper)
if [ ${#need[@]} -gt 0 ]; then
	sudo=; [ "$(id -u)" = 0 ] || sudo=sudo
	$sudo apt-get update -qq
	DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -qq "${need[@]}" >/dev/null
fi
mkdir -p "$run"

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_up() { # port name
	for _ in $(seq 1 120); do up "$1" && return 0; sleep 0.5; done
	echo "servers: $2 does not answer on 127.0.0.1:$1" >&2; exit 1
}

if ! up 3306; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	[ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql --datadir=/var/lib/mysql >/dev/null
	nohup mariadbd --user=mysql --datadir=/var/lib/mysql --bind-address=127.0.0.1 --port=3306 \
		--socket=/run/mysqld/mysqld.sock >"$run/mariadb.log" 2>&1 &
fi
up 6379 || redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --save '' --appendonly no \
	--dir "$run" --logfile "$run/redis.log"
up 11211 || memcached -d -u memcache -l 127.0.0.1 -p 11211 -m 64
if ! up 2181; then
	mkdir -p "$run/zookeeper"
	printf 'tickTime=2000\ndataDir=%s\nclientPort=2181\nclientPortAddress=127.0.0.1\nadmin.enableServer=false\n' \
		"$run/zookeeper" >"$run/zoo.cfg"
	nohup java -cp /etc/zookeeper/conf:/usr/share/java/zookeeper.jar \
		org.apache.zookeeper.server.quorum.QuorumPeerMain "$run/zoo.cfg" >"$run/zookeeper.log" 2>&1 &
fi
# the queue server (memcacheq) can't be had from a package: a stand-in of the project's own
if ! up 22201; then
	nohup java stubs/servers/QueueServer.java 22201 >"$run/queue-server.log" 2>&1 &
fi
# 005_appinfo: the remote app-info service can't be had: a stand-in of the project's own
if ! up 18120; then
	nohup java stubs/servers/AppInfoServer.java 18120 stubs/servers/appinfo-apps.txt >"$run/appinfo-server.log" 2>&1 &
fi
# 002_com: the file store (TFS) of the long texts can't be had either: a stand-in of the project's own
if ! up 18140; then
	nohup java stubs/servers/FileStoreServer.java 18140 >"$run/file-store.log" 2>&1 &
fi
# 002_com: the SSD counter server of the read counts, and the object trend service with the film/song lists of the
# darwin tag white lists, can't be had: stand-ins of the project's own (ports 18145, 18146)
up 18145 || { nohup java stubs/servers/CountServer.java 18145 >"$run/count-server.log" 2>&1 & }
up 18146 || { nohup java stubs/servers/DarwinServer.java 18146 stubs/servers/darwin-films.json \
	stubs/servers/darwin-songs.json >"$run/darwin-server.log" 2>&1 & }
# naming/config service (vintage), disco and scribe: stand-ins of the project's own (ports 18090-18092)
up 18090 || { nohup java stubs/servers/VintageServer.java 18090 10000 >"$run/vintage-server.log" 2>&1 & }
up 18091 || { nohup java stubs/servers/DiscoServer.java 18091 >"$run/disco-server.log" 2>&1 & }
up 18092 || { nohup java stubs/servers/ScribeServer.java 18092 "$run/scribe" >"$run/scribe-server.log" 2>&1 & }
# 001_cn: the backup counter Redis of the counter maintenance consoles (counterBackupService)
up 18151 || redis-server --bind 127.0.0.1 --port 18151 --daemonize yes --save '' --appendonly no \
	--dir "$run" --logfile "$run/redis-counter-backup.log"
# 001_cn: the verified users' own Redis (UserVerifiedRedis keys by the bare uid, and the bloom filter's rebuild
# reads every key of its server as a uid), as the user part sets it apart
up 18172 || redis-server --bind 127.0.0.1 --port 18172 --daemonize yes --save '' --appendonly no \
	--dir "$run" --logfile "$run/redis-user-verified.log"
# 001_cn: the user checks' remote keyword, switch and content-safety services: a stand-in of the project's own
if ! up 18170; then
	nohup java stubs/servers/UserAdminServer.java 18170 stubs/servers/user-keywords.txt >"$run/user-admin-server.log" 2>&1 &
fi
# 006_auth: the SSO login service and the monitor's black-IP list can't be had: stand-ins
if ! up 18110; then
	nohup java stubs/servers/SsoServer.java 18110 sso-pin-local stubs/servers/sso-users.txt >"$run/sso-server.log" 2>&1 &
fi
if ! up 18111; then
	nohup java stubs/servers/BlackIpServer.java 18111 stubs/servers/blackips.txt >"$run/blackip-server.log" 2>&1 &
fi
wait_up 3306 MariaDB; wait_up 6379 Redis; wait_up 11211 memcached; wait_up 2181 ZooKeeper
wait_up 22201 'queue server'; wait_up 18120 'app-info server'
wait_up 18145 'count server'; wait_up 18146 'darwin server'
wait_up 18090 'vintage server'; wait_up 18091 'disco server'; wait_up 18092 'scribe server'
wait_up 18170 'user admin server'; wait_up 18172 'verified users Redis'
wait_up 18110 'sso server'; wait_up 18111 'black-ip server'
wait_up 18140 'file store'; wait_up 18151 'backup counter Redis'
# 009_memcache / 013_motan: the cache-service config (YAML pools by namespace) registered in the config service stand-in
cs_group=$(sed -n 's/^cacheservice.group=//p' src/main/resources/global.properties)
curl -sSf -o /dev/null --data-urlencode action=register --data-urlencode "group=$cs_group" --data-urlencode key=pools \
	--data-urlencode value@src/main/resources/cacheservice.yaml http://127.0.0.1:18090/1/config/service

sql() { mariadb --protocol=socket -uroot "$@"; }
for _ in $(seq 1 60); do sql -e 'select 1' >/dev/null 2>&1 && break; sleep 0.5; done
sql -e "CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
	CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
	GRANT ALL ON *.* TO '$DB_USER'@'127.0.0.1'; GRANT ALL ON *.* TO '$DB_USER'@'localhost';"
for f in src/main/resources/sql/*.sql; do
	[ -e "$f" ] || continue
	db=$(basename "$f" .sql)
	sql -e "CREATE DATABASE IF NOT EXISTS \`$db\` DEFAULT CHARACTER SET utf8mb4"
	sql "$db" <"$f"
done
echo "servers: all up on 127.0.0.1 (the list above)"
