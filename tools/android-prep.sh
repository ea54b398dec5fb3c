#!/usr/bin/env bash
# Run by Maven in generate-sources: unzips the AARs that maven-dependency-plugin copied into
# target/aar (test-only ones: target/aar-test), puts their classes into target/classes (or
# target/test-classes), then has Debian's aapt write R.java and the resources apk Robolectric loads.
# Usage: android-prep.sh <project basedir> <project build dir>
set -euo pipefail
BASE=$1
TGT=$2
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
GEN=$TGT/generated-sources/r
APK=$TGT/resources.ap_

if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-prep: needs apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

for kind in aar aar-test; do
  dest=$TGT/classes
  [ "$kind" = aar-test ] && dest=$TGT/test-classes
  [ -d "$TGT/$kind" ] || continue
  mkdir -p "$dest"
  for aar in "$TGT/$kind"/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    [ "$dest/.aar-classes-$(basename "$dir")" -nt "$aar" ] && continue
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qqo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -d "$dest" -x 'META-INF/*'
    done
    touch "$dest/.aar-classes-$(basename "$dir")"
  done
done

# R for the app and for each library package whose classes use their own R
res_args=(-S "$APP_RES")
pkgs=()
for d in "$TGT"/aar/*/; do
  d=${d%/}
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] || continue
  if [ -f "$d/classes.jar" ] && grep -aq "${pkg//.//}/R\\$" < <(unzip -p "$d/classes.jar"); then
    pkgs+=("$pkg")
  fi
done

if [ -f "$APK" ] && [ -z "$(find "$APP_RES" "$MANIFEST" "$TGT"/aar/*.aar -newer "$APK" 2>/dev/null | head -1)" ]; then
  exit 0
fi
rm -rf "$GEN" "$APK"
mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$GEN" -F "$APK"
