#!/usr/bin/env bash
# Starts the backend stand-in alone (the app's API, upload and media server) on 127.0.0.1.
# Usage: stubs/backend.sh [port]   (default 8080; data in target/backend-data, kept between starts)
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B compile
mvn -q -B dependency:build-classpath -DincludeScope=compile -Dmdep.outputFile=target/backend.classpath
exec java -cp "target/classes:$(cat target/backend.classpath)" backend.BackendServer "$@"
