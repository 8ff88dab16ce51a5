#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks every AAR that copy-dependencies
# left in $1, puts its classes into $2 (the class output, so they reach the compile and test
# class paths), and runs Debian's aapt over the app's resources and each AAR's res/ to write R
# into $3 and one resource package, $4, that Robolectric loads.
set -euo pipefail
aars=$1 classes=$2 gen=$3 apk=$4
mkdir -p "$classes" "$gen"
res_args=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir" && touch "$dir/.unpacked"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qou "$jar" -d "$classes" -x 'META-INF/*'; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" -A src/main/assets \
  --extra-packages "$extra" -J "$gen" -F "$apk"
