#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/ and runs aapt to make the R classes
# (called from pom.xml in generate-sources).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar-res $T/generated-sources/aapt

unpack() { # aar dest
  local aar=$1 dest=$2 tmp
  tmp=$(mktemp -d)
  unzip -q -o "$aar" -d "$tmp"
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d "$dest" -x 'META-INF/*' 'module-info.class' >/dev/null 2>&1 || [ $? -eq 11 ]; fi
  done
  echo "$tmp"
}

for aar in $T/aars/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  tmp=$(unpack "$aar" $T/classes)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    rm -rf "$T/aar-res/$name"; cp -r "$tmp/res" "$T/aar-res/$name"
    # aapt v1 fixes: <id name=x/> and the API 31 attr lStar
    find "$T/aar-res/$name" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i \
      -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/android:lStar/lStar/g'
    find "$T/aar-res/$name" -name '*.xml' -print0 | xargs -0 -r sed -i -e 's/android:lStar/lStar/g'
    # the AAR's package, for its R class (scripts/aapt.sh reads it)
    rm -f "$T/aar-res/$name.pkg"
    [ -f "$tmp/R.txt" ] && [ -s "$tmp/R.txt" ] && [ -n "$pkg" ] && echo "$pkg" > "$T/aar-res/$name.pkg"
  fi
  rm -rf "$tmp"
done
for aar in $T/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  [ -f "$T/aars/$(basename "$aar")" ] && continue
  tmp=$(unpack "$aar" $T/test-classes); rm -rf "$tmp"
done
rm -rf $T/classes/META-INF/versions $T/classes/module-info.class

# R classes for the app, every R package the code imports (scripts/r-packages.txt) and each AAR
bash scripts/aapt.sh $T/generated-sources/aapt $T/app-resources.ap_
