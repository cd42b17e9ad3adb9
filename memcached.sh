#!/usr/bin/env bash
# Starts the memcached servers that jigou.properties names, on loopback, unless they already answer.
cd "$(dirname "$0")"
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
for port in $(sed -n 's/^memcached\.address[0-9]*=127\.0\.0\.1://p' src/main/resources/jigou.properties); do
	up "$port" && continue
	memcached -d -l 127.0.0.1 -p "$port" -u nobody || exit 1
	for i in 1 2 3 4 5 6 7 8 9 10; do up "$port" && break; sleep 0.2; done
	up "$port" || { echo "memcached on port $port does not answer" >&2; exit 1; }
done
