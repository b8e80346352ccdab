#!/bin/bash
# Unpacks the AARs copied by maven-dependency-plugin (target/aar/{main,test}), puts their classes into
# target/classes (test ones into target/test-classes) and generates R with Debian's aapt.
# Idempotent; run by Maven (generate-sources) or by hand: bash scripts/aapt.sh
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
MANIFEST=$PWD/src/main/AndroidManifest.xml
RES=$PWD/src/main/res
ASSETS=$PWD/src/main/assets
FW=/usr/share/android-framework-res/framework-res.apk
[ -d "$T/aar/main" ] || { echo "no target/aar: run mvn -q initialize first" >&2; exit 1; }
mkdir -p "$T/classes" "$T/test-classes" "$T/aar/x" "$T/generated-sources/r"
unpack() { # $1 aar, $2 class output dir
  local d="$T/aar/x/$(basename "$1" .aar)"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$1" -d "$d"; touch "$d/.done"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  return 0
}
RES_ARGS=(-S "$RES"); PKGS=()
for a in "$T"/aar/main/*.aar; do
  unpack "$a" "$T/classes"
  d="$T/aar/x/$(basename "$a" .aar)"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != com.google.android.gms.appindexing ] && PKGS+=("$p")
done
for a in "$T"/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$MANIFEST" "${RES_ARGS[@]}" -A "$ASSETS" -I "$FW" \
  --extra-packages "$EXTRA" -J "$T/generated-sources/r" -F "$T/humm.apk"
rm -f "$T/generated-sources/r/com/google/android/gms/appindexing/R.java"
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/humm.apk
android_merged_manifest=$MANIFEST
android_merged_assets=$ASSETS
android_custom_package=altator.android.humm
P
