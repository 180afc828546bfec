#!/usr/bin/env bash
# Build step (generate-sources): Maven puts no AAR on a class path, so this unpacks each AAR's
# classes into the class output (test-only AARs into the test output), remaps the two libraries
# built against android.support, makes the AARs' resources readable by Debian's aapt and generates
# R for the app and every library package plus the resource APK that Robolectric reads.
# Usage: prepare.sh <build directory> <framework-res.apk>
set -euo pipefail
T=$1 FW=$2
cd "$(dirname "$0")/.."
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes" "$T/aar" "$T/generated-sources/r"
res=() dirs=() pkgs=()
for f in "$T"/aars/*.aar; do
    n=$(basename "$f" .aar) d=$T/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    out=$T/classes
    case $n in monitor-*|espresso-*) out=$T/test-classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res") dirs+=("$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
(cd "$T/classes" && rm -f META-INF/MANIFEST.MF META-INF/*.SF META-INF/*.RSA META-INF/*.DSA && find . -name module-info.class -delete)
java -cp "$T/tools/asm.jar:$T/tools/asm-commons.jar" build/Remap.java "$T/classes" com/scwang com/yalantis
aapt dump resources "$FW" > "$T/framework-res.txt"
mkdir -p "$T/aar/fix/values"
python3 build/fixres.py "$T/framework-res.txt" "$T/aar/fix/values/attrs.xml" "${dirs[@]}"
echo "$(cat "$T/cp-deps.txt"):$T/classes" > "$T/cp.txt"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FW" \
    -S src/main/res "${res[@]}" -S "$T/aar/fix" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
