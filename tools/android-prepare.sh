#!/usr/bin/env bash
# Unpacks the AARs fetched by maven-dependency-plugin, puts their classes on the
# compile/test class path (by extracting them into target/classes and
# target/test-classes) and runs Debian's aapt to make R.java (the app's
# ir.melvono.baham.R and one R per library package) and the binary resources
# bundle target/app.ap_ that Robolectric loads.
set -euo pipefail
BASE=$1          # ${project.basedir}
OUT=$2           # ${project.build.directory}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

AARS=$OUT/aars
GEN=$OUT/generated-sources/r
STAMP=$OUT/aars/.prepared
mkdir -p "$OUT/classes" "$OUT/test-classes" "$GEN"

# Skip work when nothing changed (AAR list, res, manifest)
newest=$(find "$BASE/src/main/res" $( [ -d "$BASE/src/main/assets" ] && echo "$BASE/src/main/assets" ) "$BASE/src/main/AndroidManifest.xml" "$AARS" "$0" -newer "$STAMP" -print -quit 2>/dev/null || true)
if [ -f "$STAMP" ] && [ -z "$newest" ] && [ -f "$OUT/app.ap_" ] && [ -d "$OUT/classes/android/support" ]; then
  echo "android-prepare: up to date"; exit 0
fi

uz() {  # unzip that tolerates "excluded filename not matched" (exit 11)
  unzip -q -o "$@" || [ $? -eq 11 ]
}
unpack() {  # $1 = aar file, $2 = class output dir
  local aar=$1 classes=$2 d=${1%.aar}
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then uz "$d/classes.jar" -d "$classes" -x 'META-INF/*'; fi
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && uz "$j" -d "$classes" -x 'META-INF/*'; done
  return 0
}

RES_ARGS=(-S "$BASE/src/main/res")
ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets")
PKGS=(ir.melvono.baham)
for aar in "$AARS"/main/*.aar; do
  unpack "$aar" "$OUT/classes"
  d=${aar%.aar}
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # a library needs its own R class only if it has resources (non-empty R.txt)
  if [ -s "$d/R.txt" ] && [[ " ${PKGS[*]} " != *" $pkg "* ]]; then PKGS+=("$pkg"); fi
done
for aar in "$AARS"/test/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$OUT/test-classes"
done

rm -rf "$GEN"; mkdir -p "$GEN"
EXTRA=$(IFS=:; echo "${PKGS[*]}")
# The manifest's package is the application id ir.melvono.baham2; R lives in ir.melvono.baham.
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" \
  ${ASSET_ARGS[@]+"${ASSET_ARGS[@]}"} \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  -F "$OUT/app.ap_"
set +x
# ir.melvono.baham.Manifest and BuildConfig are the project's own files: keep no generated copy
find "$GEN" -name Manifest.java -delete
rm -rf "$GEN/ir/melvono/baham2"   # the app's R is ir.melvono.baham.R
touch "$STAMP"
