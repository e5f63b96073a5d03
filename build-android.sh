#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin): Maven puts no AAR on a class path, so this unpacks
# each AAR that copy-dependencies left in <target>/aars and gathers their classes in
# <target>/aar-classes; then Debian's aapt links src/main/res with the AndroidX resources into the
# R classes (<target>/generated-sources/r) and the resource table that Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
rm -rf "$target/aar" "$target/aar-classes" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/aar-classes" "$target/generated-sources/r"
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$target/aar-classes"
  fi
done
res() { ls -d "$target"/aar/"$1"-[0-9]*/res; }
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" -S "$(res appcompat)" -S "$(res appcompat-resources)" -S "$(res core)" \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_"
