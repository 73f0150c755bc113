#!/usr/bin/env bash
# Makes R (the app's and each library's) with Debian's aapt from src/main/res and the AARs'
# resources, and puts each AAR's classes on the classpath (target/classes).
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}
# nothing to do when R and the apk are newer than the resources, the manifest and the AARs
if [ -f $T/resources.apk ] && [ -d $T/generated-sources/r ] && [ -d $T/classes/androidx ] && \
   [ -z "$(find src/main/res src/main/AndroidManifest.xml $T/aar $T/aar-test -newer $T/resources.apk 2>/dev/null | head -1)" ]; then
  exit 0
fi
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/generated-sources/r $T/classes
args=() pkgs=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar); d=$T/aar-x/$name
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || true; done
  [ -d "$d/assets" ] && args+=(-A "$d/assets")   # e.g. libphonenumber's metadata, read by the CountryCodePicker
  if [ -d "$d/res" ]; then
    rm -rf "$d"/res/*-v3[0-9]*
    # aapt v1 only reads what API 29 knows: generic rewrites of library resources
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# Robolectric's own AARs (androidx.test) go on the test classpath
mkdir -p $T/test-classes
for aar in $T/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  unzip -q -o -p "$aar" classes.jar > $T/aar-x/test.jar && unzip -q -o $T/aar-x/test.jar -d $T/test-classes -x 'META-INF/*' 2>/dev/null || true
done
extra=$(IFS=:; echo "${pkgs[*]}:app.ids")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${args[@]}" \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.apk
