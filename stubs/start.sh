#!/bin/sh
# Starts the stand-ins in run/ with the built plug-in.
cd "$(dirname "$0")/.." && mkdir -p run/plugins && cp target/*.jar run/plugins || exit 1
[ -f run/update.version ] || echo 1.2 > run/update.version
stubs="$PWD/stubs/target/memoryoverload-stubs-1.0.jar"
java -cp "$stubs" updates.UpdateServer 8765 run/update.version &
trap "kill $!" EXIT
sleep 1
cd run && java -Dhttp.proxyHost=localhost -Dhttp.proxyPort=8765 -cp "$stubs" org.bukkit.Server
