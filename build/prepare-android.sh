#!/usr/bin/env bash
# Unpacks the AndroidX/Material/osmdroid AARs that Maven copied to target/aars, puts their classes where javac
# and surefire see them, and compiles the app's resources with theirs (Debian's aapt, framework-res API 29)
# into R.java and the resource package that Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # aar dir, classes dir
    local name
    for aar in "$1"/*.aar; do
        name=$(basename "$aar" .aar)
        rm -rf "$target/aar/$name" && mkdir -p "$target/aar/$name"
        unzip -q -o "$aar" -d "$target/aar/$name"
        if [ -f "$target/aar/$name/classes.jar" ]; then
            unzip -q -o "$target/aar/$name/classes.jar" -d "$2"
        fi
    done
}
mkdir -p "$target/classes" "$target/test-aar-classes"
unpack "$target/aars" "$target/classes"
[ -d "$target/test-aars" ] && ls "$target"/test-aars/*.aar >/dev/null 2>&1 && unpack "$target/test-aars" "$target/test-aar-classes"

res_args=(-S "$base/src/main/res")
packages=()
for dir in "$target"/aar/*/; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${res_args[@]}" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
PROPS
