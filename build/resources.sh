#!/usr/bin/env bash
# Runs inside the Maven build (generate-sources). Maven puts no AAR on a class path, so this puts
# the classes of the AARs that maven-dependency-plugin copied to $OUT/aar onto it, then has
# Debian's aapt make R (for com.dortelio and the AAR packages) and the resource apk that
# Robolectric loads, and tells Robolectric where they are.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
OUT=${1:-$ROOT/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$OUT/classes" "$OUT/test-classes" "$OUT/generated-sources/r"
res=()
packages=()
for file in "$OUT"/aar/*.aar; do
    name=$(basename "$file" .aar)
    aar="$OUT/aar/$name"
    dest="$OUT/classes"
    case "$name" in monitor*|espresso*) dest="$OUT/test-classes" ;; esac
    if [ ! -e "$aar/.unpacked" ]; then
        mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
        for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
            if [ -f "$jar" ]; then (cd "$dest" && jar xf "$jar"); fi
        done
        rm -rf "$dest/META-INF"
        touch "$aar/.unpacked"
    fi
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$ROOT/src/main/AndroidManifest.xml" \
    -S "$ROOT/src/main/res" "${res[@]}" \
    -A "$ROOT/src/main/assets" \
    -I "$FRAMEWORK" \
    -J "$OUT/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$OUT/resources.ap_"

mkdir -p "$OUT/classes/com/android/tools"
cat > "$OUT/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=com.dortelio
PROPS
