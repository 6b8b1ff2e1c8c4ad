#!/usr/bin/env bash
# Build step run by Maven before the tests: makes the theme plugin files of the backend stand-in
# (stubs/backend) from their sources, one APK per folder under stubs/backend/data/themes, with aapt.
# Arguments: project dir, target dir, framework-res.apk.
set -euo pipefail
base=$1
out=$2/backend-themes
framework=$3
mkdir -p "$out"
for dir in "$base"/stubs/backend/data/themes/*/; do
    name=$(basename "$dir")
    aapt package -f -M "$dir/AndroidManifest.xml" -S "$dir/res" -I "$framework" -F "$out/$name.apk"
done
