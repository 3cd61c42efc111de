#!/usr/bin/env bash
# Unpacks the AAR dependencies (copied to TARGET/aars by the dependency plugin) and runs Debian's aapt:
# R classes into TARGET/generated-sources/r, resource apk TARGET/resources.ap_.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r" "$target/aar"
resargs=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'; done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && resargs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# Robolectric's own AARs (androidx.test monitor and espresso idling resource) go on the tests' class path
for aar in "$target"/test-aars/*.aar; do
  tmp=$(mktemp -d); unzip -qo "$aar" classes.jar -d "$tmp" 2>/dev/null && unzip -qo "$tmp/classes.jar" -d "$target/test-aar-classes" -x 'META-INF/*'; rm -rf "$tmp"
done
mkdir -p "$base/src/main/assets"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  -S "$base/src/main/res" "${resargs[@]}" -A "$base/src/main/assets" \
  --extra-packages "$extra"
