#!/usr/bin/env bash
# Build step run by Maven before the tests: makes the app packages that the backend stand-in
# (stubs/backend) offers as updates, one APK per folder under stubs/backend/data/app, with aapt.
# Arguments: project dir, target dir, framework-res.apk.
set -euo pipefail
base=$1
out=$2/backend-app
framework=$3
mkdir -p "$out"
for dir in "$base"/stubs/backend/data/app/*/; do
    name=$(basename "$dir")
    aapt package -f -M "$dir/AndroidManifest.xml" -I "$framework" -F "$out/$name.apk"
done
