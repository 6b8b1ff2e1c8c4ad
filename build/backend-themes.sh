#!/usr/bin/env bash
# Build step run by Maven before the tests: makes the theme plugin files of the backend stand-in
# (stubs/backend) from their sources, one APK per folder under stubs/backend/data/themes, with aapt.
# Arguments: project dir, target dir, framework-res.apk.
set -euo pipefail
base=$1
out=$2/backend-themes
framework=$3
mkdir -p "$out"
# A real theme file carries its wallpapers, a few MB; each one here carries that weight as a stored 3 MB asset,
# so that a download takes many reads, as with the real files.
weight=$2/backend-themes-weight
mkdir -p "$weight"
head -c 3000000 /dev/zero > "$weight/wallpapers.bin"
for dir in "$base"/stubs/backend/data/themes/*/; do
    name=$(basename "$dir")
    aapt package -f -0 bin -M "$dir/AndroidManifest.xml" -S "$dir/res" -A "$weight" -I "$framework" -F "$out/$name.apk"
done
