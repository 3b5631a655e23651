#!/usr/bin/env bash
# Builds the resource table with aapt2 (with the assets of src/main/assets) and writes the R classes.
# usage: scripts/aapt.sh <java-out-dir> <apk-out>   (run from the project root; needs target/aar-res from
# prepare-android.sh). aapt2, not aapt v1: v1 insists that attr is type 0x7f01, while the id holders
# (values/public.xml) pin anim to 0x7f01, array 0x7f03, color 0x7f06 ... string 0x7f10.
# AAR res are linked as overlays in turn, the app's res last (so it wins).
set -euo pipefail
JOUT=$1 APK=$2
FW=/usr/share/android-framework-res/framework-res.apk
TMP=$(mktemp -d)
trap 'rm -rf "$TMP"' EXIT
ARGS=()
EXTRA=""
for d in target/aar-res/*; do
  [ -d "$d" ] || continue
  n=$(basename "$d")
  aapt2 compile --dir "$d" -o "$TMP/$n.zip"
  ARGS+=(-R "$TMP/$n.zip")
  [ -f "$d.pkg" ] && EXTRA="$EXTRA:$(cat "$d.pkg")"
done
aapt2 compile --dir src/main/res -o "$TMP/app.zip"
for p in $(grep -v '^#' scripts/r-packages.txt); do EXTRA="$EXTRA:$p"; done
EXTRA=${EXTRA#:}
mkdir -p "$JOUT"
aapt2 link --auto-add-overlay --non-final-ids -I $FW --manifest src/main/AndroidManifest.xml \
  "${ARGS[@]}" -R "$TMP/app.zip" -A src/main/assets --extra-packages "$EXTRA" --java "$JOUT" -o "$APK"
