#!/usr/bin/env bash
# Starts the network stand-in in the background and the stand-in Minecraft server in the foreground,
# in the folder given (default: run/), with the plugin JAR in its plugins/ folder.
# Strikes for the lightning feed: echo "LAT LON" >> FOLDER/strikes
set -eu
stubs=$(cd "$(dirname "$0")" && pwd)
dir=$(mkdir -p "${1:-$stubs/../run}" && cd "${1:-$stubs/../run}" && pwd)
mkdir -p "$dir/plugins"
[ -f "$dir/plugins/realweather.jar" ] || cp "$stubs/../target/realweather.jar" "$dir/plugins/"
touch "$dir/strikes"
tail --pid=$$ -n 0 -f "$dir/strikes" | java -cp "$stubs/target/server.jar" stubserver.NetworkStandIn "$stubs/data" "$stubs/target/keys" > "$dir/standin.log" 2>&1 &
until grep -q ready "$dir/standin.log"; do sleep 0.2; done
cd "$dir"
java -Djdk.net.hosts.file="$stubs/hosts" -Djavax.net.ssl.trustStore="$stubs/target/keys/truststore.p12" \
	-Djavax.net.ssl.trustStorePassword=changeit -cp "$stubs/target/server.jar" stubserver.StubServer
