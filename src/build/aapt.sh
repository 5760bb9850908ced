#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# build-classpath wrote the project's AAR files, in Maven's resolution order,
# to target/aar-files/main.list (compile+runtime) and test.list (test only).
#
#  1. unzip each AAR into target/aar/<NNN>-<artifactId>-<version>/ (NNN = order)
#  2. unzip each main AAR's classes.jar (and libs/*.jar) into target/classes,
#     each test-only AAR's into target/test-classes (javac, surefire and
#     Robolectric then see them; Maven itself never puts an AAR on a class path)
#  3. aapt (Debian's v1) compiles app res + every AAR res (+ app and AAR assets)
#     into one .ap_ and writes R.java for the app package and for every AAR package.
#
# usage: aapt.sh <basedir> <build-dir> [framework-res.apk] [skip-res regex]
#   skip-res regex: AAR paths (in ~/.m2) whose res/ is left out of aapt while their
#   package still gets an R class (e.g. '/com/android/support/' when the old Support
#   Library comes in beside AndroidX, whose res has the same names: aapt v1 fails on
#   the duplicate enum attrs "already defined with incompatible format").
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK=${3:-/usr/share/android-framework-res/framework-res.apk}
SKIP_RES=${4:-}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

AAR_FILES=$OUT/aar-files
AAR_DIR=$OUT/aar
GEN=$OUT/generated-sources/r
rm -rf "$AAR_DIR" "$GEN"
mkdir -p "$AAR_DIR" "$GEN" "$OUT/classes" "$OUT/test-classes"

N=0
unpack() { # $1 = aar file, $2 = classes dir
  local dir
  N=$((N + 1))
  dir=$AAR_DIR/$(printf '%03d' "$N")-$(basename "$1" .aar)
  mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$2"
  fi
  for j in "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
  done
  return 0
}

RES_ARGS=()
PKGS=()
SKIPPED=()
AAR_ASSETS=()
# main-scope AARs, listed in Maven's resolution order (dependents first):
# the first -S wins, so app res goes first, then the AARs.
aars() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep -v '^$' || true; }
while read -r f; do
  [ -n "$f" ] || continue
  # the jetified copy (pom.xml's jetify execution) stands in for the Support-Library build
  case "$f" in */stickyheadersrecyclerview/*) f=$AAR_FILES/stickyheaders-jetified.aar ;; esac
  unpack "$f" "$OUT/classes"
  dir=$AAR_DIR/$(printf '%03d' "$N")-$(basename "$f" .aar)
  if [ -n "$SKIP_RES" ] && [[ "$f" =~ $SKIP_RES ]]; then
    SKIPPED+=("$(basename "$f" .aar)")
  elif [ -d "$dir/res" ]; then
    # aapt v1 knows no <id name=".."/> (aapt2 syntax; lifecycle 2.3+, savedstate 1.1+,
    # activity 1.2+ use it): rewrite it, in the unpacked copy, to <item type="id" .../>
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
    RES_ARGS+=(-S "$dir/res")
  fi
  if [ -d "$dir/assets" ]; then AAR_ASSETS+=("$dir/assets"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ]; then PKGS+=("$pkg"); fi
done < <(aars "$AAR_FILES/main.list")
# test.list holds every scope: keep the test-only AARs
while read -r f; do
  if [ -n "$f" ]; then unpack "$f" "$OUT/test-classes"; fi
done < <(aars "$AAR_FILES/test.list" | grep -vxF -f <(aars "$AAR_FILES/main.list") || true)

[ ${#SKIPPED[@]} -eq 0 ] || echo "aapt.sh: res/ left out (skip-res) of: ${SKIPPED[*]}" >&2

# packages of the app's own modules whose R the code imports (NMapFragment, the map SDK's views, its UI)
PKGS+=(dk.taltaren.ncore io.pellatro.mapwizeformapbox io.pellatro.mapwizeui)
EXTRA=()
[ ${#PKGS[@]} -eq 0 ] || EXTRA=(--extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)")

# assets: the app's, then each AAR's where the app has no file of that name
MERGED_ASSETS=$OUT/merged-assets
rm -rf "$MERGED_ASSETS"
mkdir -p "$MERGED_ASSETS"
if [ -d "$BASE/src/main/assets" ]; then cp -r "$BASE/src/main/assets/." "$MERGED_ASSETS/"; fi
for a in "${AAR_ASSETS[@]}"; do cp -rn "$a/." "$MERGED_ASSETS/"; done
ASSETS=()
[ -z "$(ls -A "$MERGED_ASSETS")" ] || ASSETS=(-A "$MERGED_ASSETS")

set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  "${ASSETS[@]}" \
  "${EXTRA[@]}" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
