#!/usr/bin/env bash
# Unpacks the AARs Maven copied into target/aar, puts their classes into target/classes, and makes
# R for the app, for com.jalnefen.base_util and for each AAR, and the resource package Robolectric
# loads, with Debian's aapt. Called by Maven in generate-sources.
set -euo pipefail
aars=target/aar; gen=target/generated-sources/r
for f in "$aars"/*.aar; do
  d=${f%.aar}
  [ -d "$d" ] && continue
  unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d target/classes -x 'META-INF/*' 2>/dev/null || true
done
rm -rf "$gen"; mkdir -p "$gen"
res=(-S src/main/res); pkgs=com.jalnefen.base_util
for d in "$aars"/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --extra-packages "$pkgs" \
  -F target/resources.ap_
