#!/bin/bash
# Run by the pom (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes into target/classes, builds the merged assets (with experts.db
# made by sqlite3 from src/main/sql/experts.sql), runs Debian's aapt to make R for the app and
# every library package, prepares android-all for Robolectric, and writes Robolectric's
# test_config.properties.
set -e
T=$(cd "$1" && pwd)
B=$(pwd)
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/merged-assets" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/merged-assets" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=() PKGS=(co.ronash.pushe)
for a in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$a" .aar)"
  unzip -q -o "$a" -d "$d"
  # androidx.test.* come with Robolectric (test scope): their classes go to the tests only
  case "$(basename "$a")" in androidx.test.*) C="$T/test-classes" ;; *) C="$T/classes" ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$C"
  done
  [ "$C" = "$T/classes" ] || continue
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/merged-assets/"
sqlite3 "$T/merged-assets/experts.db" < src/main/sql/experts.sql
# Robolectric reads android-all from target/android-all (pom argLine): a copy without its 15
# org.apache.http classes, so httpclient's own (TaskReader's SSLSocketFactory) are used at run time.
AA=$T/android-all/android-all-15-robolectric-14663667-2.jar
if [ ! -f "$AA" ]; then
  mkdir -p "$T/android-all"
  cp "$2/org/robolectric/android-all/15-robolectric-14663667-2/$(basename $AA)" "$AA.tmp"
  zip -q -d "$AA.tmp" 'org/apache/http/*'
  mv "$AA.tmp" "$AA"
fi
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES[@]}" --extra-packages "$EXTRA" -I "$FW" -A "$T/merged-assets" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=afb.expco.job.vakil
android_merged_assets=$T/merged-assets
P
