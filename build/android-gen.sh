#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AARs onto the class path, compiles the
# AIDL with Debian's aidl, makes R with Debian's aapt and writes Robolectric's test config.
# Arguments: project dir, target dir, framework-res.apk.
set -euo pipefail
base=$1
target=$2
framework=$3
gen=$target/generated-sources
unpacked=$target/aar-unpacked

rm -rf "$gen/r" "$gen/aidl" "$unpacked"
mkdir -p "$gen/r" "$gen/aidl" "$unpacked" "$target/classes" "$target/test-classes/com/android/tools"

# unzip JAR $1 into $2 without its META-INF; exit 11 means nothing else was excluded
unjar() {
    unzip -qq -o "$1" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
}

res_args=()
packages=(com.lwkandroid.imagepicker)
for aar in "$target"/aar/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unjar "$dir/classes.jar" "$target/classes"
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unjar "$jar" "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in "$target"/aar-test/*.aar; do
    [ -f "$aar" ] || continue
    dir=$unpacked/test-$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unjar "$dir/classes.jar" "$target/test-classes"
done

if [ -d "$base/src/main/aidl" ]; then
    find "$base/src/main/aidl" -name '*.aidl' | sort | while read -r file; do
        aidl --lang=java -I "$base/src/main/aidl" -o "$gen/aidl" "$file"
    done
fi

asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" "${asset_args[@]}" \
    -I "$framework" -J "$gen/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"
# the project keeps its own Manifest.java with the custom permission; aapt's copy would clash with it
rm -f "$gen/r/com/studio/xlauncher/Manifest.java"

{
    echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
    echo "android_resource_apk=$target/resources.ap_"
    echo "android_custom_package=com.studio.xlauncher"
    if [ -d "$base/src/main/assets" ]; then echo "android_merged_assets=$base/src/main/assets"; fi
} > "$target/test-classes/com/android/tools/test_config.properties"
