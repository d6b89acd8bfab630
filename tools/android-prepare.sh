#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after dependency:copy-dependencies
# has copied every .aar dependency (direct and transitive) to <target>/aar/<scope>/.
#  1. unpacks each aar to <target>/aars/<name>/; its classes.jar (+ libs/*.jar) goes into
#     <target>/classes (compile + test classpath), or into <target>/test-classes for test-scope
#     aars (androidx.test:monitor, which Robolectric needs at run time);
#  2. aapt over the app's res/ + every aar's res/: R.java for the app package, for each aar
#     that has resources (its manifest's package: its code reads that R) and for any extra
#     package given -> <target>/generated-sources/r; compiled resources + assets ->
#     <target>/resources.ap_ (what Robolectric's binary resource mode loads);
#  apklibs: sources -> <target>/generated-sources/apklib, res and package -> aapt;
#  3. writes com/android/tools/test_config.properties (read by Robolectric) to test-classes.
# Needs: Debian packages aapt and android-framework-res, and a JDK (for `jar`).
# Usage: android-prepare.sh TARGET MANIFEST RES ASSETS APP_PACKAGE [EXTRA_PACKAGES a:b]
set -euo pipefail
shopt -s nullglob
target=$1 manifest=$2 res=$3 assets=$4 package=$5 extra=${6:-}
framework_res=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$framework_res" ]; then
  echo "android-prepare: needs 'apt-get install -y aapt android-framework-res'" >&2; exit 1
fi

lib_res=() lib_packages=()
unpack() { # AAR DIR-FOR-ITS-CLASSES
  local dir="$target/aars/$(basename "$1" .aar)" jar
  rm -rf "$dir" && mkdir -p "$dir" "$2"
  (cd "$dir" && jar xf "$1")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do (cd "$2" && jar xf "$jar"); done
  rm -f "$2/META-INF/MANIFEST.MF"
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    lib_res+=(-S "$dir/res")
    lib_packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
}
for aar in "$target"/aar/compile/*.aar "$target"/aar/runtime/*.aar; do unpack "$aar" "$target/classes"; done
# apklibs (sources + res, no jar): their sources are compiled with the app, their res go to aapt
rm -rf "$target/generated-sources/apklib" && mkdir -p "$target/generated-sources/apklib"
for apklib in "$target"/aar/compile/*.apklib; do
  dir="$target/apklibs/$(basename "$apklib" .apklib)"
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$apklib")
  cp -r "$dir"/src/. "$target/generated-sources/apklib/"
  find "$target/generated-sources/apklib" -name R.java -delete
  lib_res+=(-S "$dir/res")
  lib_packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
done
# viewpagerindicator's private hasDividerBeforeChildAt clashes with the protected one of newer LinearLayouts
ics="$target/generated-sources/apklib/com/viewpagerindicator/IcsLinearLayout.java"
if [ -f "$ics" ]; then sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' "$ics"; fi
main_res=("${lib_res[@]}") main_packages=("${lib_packages[@]}")
for aar in "$target"/aar/test/*.aar; do unpack "$aar" "$target/test-classes"; done

extra_packages=$(IFS=:; echo "${main_packages[*]}${extra:+:$extra}")
asset_args=()
if [ -d "$assets" ]; then asset_args=(-A "$assets"); fi
mkdir -p "$target/generated-sources/r"
# -S order is priority order: the app's res/ first, then the libraries'.
aapt package -f -m --auto-add-overlay \
  -M "$manifest" -S "$res" "${main_res[@]}" "${asset_args[@]}" \
  -I "$framework_res" --extra-packages "$extra_packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=$package
PROPS
