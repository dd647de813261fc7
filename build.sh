#!/usr/bin/env bash
# Installs Debian's aapt and framework resources when they are missing, then runs Maven.
#   ./build.sh test    builds everything and runs all tests
#   ./build.sh start   starts the app in its host and writes target/screen.png
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq
    apt-get install -y -qq aapt android-framework-res
fi
case "${1:-test}" in
    test) mvn -B test ;;
    start) mvn -B -q test -Dtest=AppLauncher ;;
    *) echo "usage: $0 [test|start]" >&2; exit 2 ;;
esac
