#!/bin/bash
# Called by the pom (generate-sources) with the list of first-commit sources not yet built ($1),
# after maven-dependency-plugin wrote the resolved AARs' paths (colon-separated) to target/aars.txt.
# 0. copies src/main/java less that list and less the R$*.java id tables to target/src-main (what is compiled);
# 1. unpacks each AAR's classes.jar (and libs/*.jar) into target/classes (Maven puts no AAR on a class path);
# 2. pins the ids of src/main/java/co/jalvanor/ncleaner/R$id.java (target/res-ids/values/public.xml) and runs
#    Debian's aapt (aapt1) over the app's res/ and every AAR's res/: R.java for the app and each library package,
#    plus the resource APK Robolectric loads;
# 3. compiles the R classes into target/classes;
# 4. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
T=target APK=target/resources.ap_ X=target/aar-x IDS=src/main/java/co/jalvanor/ncleaner/R\$id.java
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
EXTRA_PKGS=co.jalvanor.lib.rater
command -v aapt >/dev/null && [ -f $FRAMEWORK ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }

rm -rf $T/src-main
cp -a src/main/java $T/src-main
for f in ${1:-}; do rm "$T/src-main/$f"; done
find $T/src-main -name 'R$*.java' -delete

# Up to date? (resources, manifest, AAR list, pom, this script, the id table)
if [ -f $APK ] && [ -z "$(find pom.xml "$0" "$IDS" src/main/AndroidManifest.xml src/main/res $(ls -d src/main/assets 2>/dev/null) $T/aars.txt -newer $APK -print -quit)" ]; then
  exit 0
fi
# R ids are compile-time constants inlined into app and test classes: start both output dirs afresh.
rm -rf $X $T/r $T/res-ids $T/classes $T/test-classes
mkdir -p $X $T/r $T/res-ids/values $T/classes $T/test-classes/com/android/tools

{ echo '<resources>'; sed -n 's/.* int \([A-Za-z0-9_]*\) = \([0-9]*\);.*/\1 \2/p' "$IDS" |
  while read -r n v; do printf '<item type="id" name="%s"/>\n' "$n"; done; echo '</resources>'; } > $T/res-ids/values/ids.xml
{ echo '<resources>'; sed -n 's/.* int \([A-Za-z0-9_]*\) = \([0-9]*\);.*/\1 \2/p' "$IDS" |
  while read -r n v; do printf '<public type="id" name="%s" id="0x%08x"/>\n' "$n" "$v"; done; echo '</resources>'; } > $T/res-ids/values/public.xml

RES=() PKGS=()
IFS=: read -r -a AARS < $T/aars.txt || true   # (no trailing newline)
for aar in "${AARS[@]}"; do
  d=$X/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d $T/classes
  done
  if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

# aapt1 cannot read three things that aapt2 accepts in these AARs:
#  <id name="x"/>                        -> <item type="id" name="x"/>
#  <attr format="..." name="android:x"/> inside a styleable ("already defined") -> drop the format
#  "@id/x" used before its "@+id/x" in a layout (material) -> "@+id/x"
find $X -path '*/res/values*/*.xml' -exec sed -i -E -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
find $X -path '*/res/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +

ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}"):$EXTRA_PKGS" \
  -M src/main/AndroidManifest.xml -S src/main/res -S $T/res-ids/ "${RES[@]}" "${ASSETS[@]}" \
  -I $FRAMEWORK -J $T/r -F $APK > $T/aapt.log 2>&1 || { cat $T/aapt.log >&2; rm -f $APK; exit 1; }

rm -f $T/classes/META-INF/MANIFEST.MF
javac -nowarn -encoding UTF-8 -d $T/classes $(find $T/r -name R.java)
[ -f "$T/classes/${APP_PKG//.//}/R.class" ] || { echo "R classes not compiled" >&2; rm -f $APK; exit 1; }

cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$APK
android_custom_package=$APP_PKG
P
