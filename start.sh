#!/usr/bin/env bash
# Starts the app: builds it, launches the launcher activity under Robolectric,
# saves a PNG of the window (path printed) and prints the texts on the screen.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false 2>&1 \
  | grep -v '^\[Robolectric\] WARN: Android SDK 3[67]'
