#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (their classes into target/classes), then runs Debian's aapt over the
# app's resources and every library's, writing R (app package and each library package) and the resource APK that
# Robolectric loads. Argument: the build directory (default target).
set -euo pipefail
cd "$(dirname "$0")/.."
t="${1:-target}"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/tmp"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes" -x 'META-INF/*'
    done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 --target-sdk-version 28 \
  -M src/main/AndroidManifest.xml -I "$fw" "${res[@]}" -A src/main/assets \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
