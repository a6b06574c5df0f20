#!/usr/bin/env bash
# Android resource + AAR step for the Maven build (run by exec-maven-plugin in generate-sources).
#
# In:  target/aar-files/all/*.aar  (every AAR, copied by maven-dependency-plugin)
#      target/aar-files/main/*.aar (the compile/runtime-scope ones)
#      src/main/res, src/main/AndroidManifest.xml
#      env ANDROID_ALL_JAR (path of org.robolectric:android-all, for android.R ids)
#      env APP_PACKAGE, EXTRA_APP_PACKAGES (colon separated), FRAMEWORK_RES (default Debian's API-29 apk)
# Out: target/classes/**            classes.jar + libs/*.jar of every main AAR, unpacked
#      target/test-classes/**       the same for test-only AARs
#      target/generated-sources/r   R.java for the app package (+ extra app packages, full copies),
#                                   and a tiny R for every AAR package whose nested classes extend the app's
#      target/app-res.apk           linked resources (resources.arsc + compiled XML + manifest)
#      target/generated-test-resources/robolectric/com/android/tools/test_config.properties
set -euo pipefail
export LC_ALL=C
BASE=$(cd "${1:-.}" && pwd)
T=$BASE/target
APP_PACKAGE=${APP_PACKAGE:?}
EXTRA_APP_PACKAGES=${EXTRA_APP_PACKAGES:-}
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
ANDROID_ALL_JAR=${ANDROID_ALL_JAR:?}
MANIFEST=$BASE/src/main/AndroidManifest.xml
AARS=$T/aars; W=$T/aapt; GEN=$T/generated-sources/r
TESTRES=$T/generated-test-resources/robolectric
command -v aapt2 >/dev/null || { echo "aapt2 not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p "$AARS" "$W/compiled" "$W/res" "$T/classes" "$T/test-classes"

# ---- 1. unpack AARs; classes.jar and libs/*.jar go into the output directories --------------
LIBS=()
for aar in "$T"/aar-files/all/*.aar; do
  n=$(basename "$aar" .aar); d=$AARS/$n
  if [ -f "$T/aar-files/main/$n.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  if [ ! -f "$d/.stamp" ] || [ ! -f "$out/.aar-$n" ]; then   # file names carry the version: unpack once
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$out"
    done
    touch "$d/.stamp" "$out/.aar-$n"
  fi
  LIBS+=("$n")
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

# ---- 2. per-library res: expand <macro> (aapt2 of Android 10 predates them), compile ----------
for n in "${LIBS[@]}"; do
  d=$AARS/$n
  [ -d "$d/res" ] || continue
  z=$W/compiled/$n.zip
  if [ ! -f "$z" ]; then
    r=$W/res/$n; rm -rf "$r"; cp -r "$d/res" "$r"
    if grep -rqs '<macro ' "$r"; then
      perl -0777 -i -e '
        my %m; my @files = @ARGV;
        for my $f (@files) { open my $h, "<", $f or die; local $/; my $t = <$h>;
          while ($t =~ m{<macro name="([^"]+)">(.*?)</macro>}gs) { $m{$1} = $2 } }
        for my $i (1..5) { for my $k (keys %m) { $m{$k} =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge } }
        while (<>) { s{^\s*<macro name="[^"]+">.*?</macro>\s*\n}{}gms;
                     s{\@macro/([A-Za-z0-9_.]+)}{exists $m{$1} ? $m{$1} : die "unknown macro $1"}ge; print }
      ' $(grep -rlsE '<macro |@macro/' "$r")
    fi
    aapt2 compile --dir "$r" -o "$z"
  fi
done
rm -rf "$W/compiled/app.zip"
if [ -d "$BASE/src/main/res" ]; then aapt2 compile --dir "$BASE/src/main/res" -o "$W/compiled/app.zip"; fi

# ---- 3. link against API-29 framework-res + a stub "android" package with newer framework ids ----
# Libraries reference framework resources newer than API 29 (androidx.core: android:attr/lStar,
# material: @android:color/system_*).  They get their real ids (read from android.R of the
# android-all jar that Robolectric runs) in a small stub apk of package "android" (id 0x01),
# given to aapt2 as a second -I.  At run time SDK 35 resolves those ids for real.
STUB=$W/android-stub; RCLS=$W/android-r
mkdir -p "$STUB/res/values" "$RCLS"
if [ ! -f "$W/android35.txt" ] || [ "$ANDROID_ALL_JAR" -nt "$W/android35.txt" ]; then
  unzip -q -o "$ANDROID_ALL_JAR" 'android/R$*.class' -d "$RCLS"
  javap -constants -cp "$RCLS" $(cd "$RCLS/android" && ls R\$*.class | grep -v styleable | sed 's/\.class$//; s/^/android./') |
    awk '/^public final class/ {split($4, a, "$"); t = a[2]; sub(/[ {].*/, "", t)}
         / static final int / {v = $NF; sub(/;/, "", v); print t "/" $(NF-2), v}' > "$W/android35.txt"
  aapt2 dump resources "$FW" | awk '/^ +resource 0x/ && / PUBLIC/ {print $3}' | sort -u > "$W/fw29.txt"
fi
# every framework reference in the inputs: @android:type/name, ?android:attr/name, ?android:name, android:attr
RESDIRS=("$W/res"); [ -d "$BASE/src/main/res" ] && RESDIRS+=("$BASE/src/main/res")
{ grep -rhoIE '[@?]android:[a-z]+/[A-Za-z0-9_.]+' "${RESDIRS[@]}" | sed 's/^.android://'
  grep -rhoIE '\?android:[A-Za-z_][A-Za-z0-9_]*' "${RESDIRS[@]}" | sed 's/^?android:/attr\//'
  grep -rhoIE '(^|[^@?A-Za-z0-9_/])android:[A-Za-z_][A-Za-z0-9_]*' "${RESDIRS[@]}" | sed 's/^.*android:/attr\//'
} | sort -u > "$W/android-refs.txt"
: > "$STUB/entries"
while read -r ref; do
  grep -qxF "$ref" "$W/fw29.txt" && continue
  type=${ref%%/*}; name=${ref#*/}
  id=$(awk -v k="$type/${name//./_}" '$1 == k {print $2; exit}' "$W/android35.txt")
  [ -n "$id" ] && printf '%s %s 0x%08x\n' "$type" "$name" "$id" >> "$STUB/entries"
done < <(comm -23 "$W/android-refs.txt" "$W/fw29.txt")
echo "android-res: $(grep -c . "$STUB/entries") framework resources newer than API 29 stubbed with their API-35 ids"
build_stub() {
  { echo '<resources>'
    while read -r type name id; do
      case $type in
        attr)     echo "  <attr name=\"$name\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>";;
        color)    echo "  <color name=\"$name\">#ff000000</color>";;
        dimen)    echo "  <dimen name=\"$name\">0dp</dimen>";;
        style)    echo "  <style name=\"$name\"/>";;
        string)   echo "  <string name=\"$name\"></string>";;
        integer)  echo "  <integer name=\"$name\">0</integer>";;
        bool)     echo "  <bool name=\"$name\">false</bool>";;
        drawable) echo "  <drawable name=\"$name\">#00000000</drawable>";;
        id)       echo "  <item type=\"id\" name=\"$name\"/>";;
        *)        echo "  <item type=\"$type\" name=\"$name\">@null</item>";;
      esac
      echo "  <public type=\"$type\" name=\"$name\" id=\"$id\"/>"
    done < "$STUB/entries"
    echo '</resources>'; } > "$STUB/res/values/stub.xml"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$STUB/AndroidManifest.xml"
  aapt2 compile --dir "$STUB/res" -o "$STUB/stub.zip"
  aapt2 link -o "$STUB/android-stub.apk" --manifest "$STUB/AndroidManifest.xml" "$STUB/stub.zip"
}
build_stub
OVERLAYS=()
for n in "${LIBS[@]}"; do [ -f "$W/compiled/$n.zip" ] && OVERLAYS+=(-R "$W/compiled/$n.zip"); done
[ -f "$W/compiled/app.zip" ] && OVERLAYS+=(-R "$W/compiled/app.zip")
rm -rf "$GEN"; mkdir -p "$GEN"
EXTRA_ARGS=(); [ -n "$EXTRA_APP_PACKAGES" ] && EXTRA_ARGS=(--extra-packages "$EXTRA_APP_PACKAGES")
rm -f "$T/app-res.apk"
while :; do
  if aapt2 link -o "$T/app-res.apk" -I "$FW" -I "$STUB/android-stub.apk" --manifest "$MANIFEST" \
       --auto-add-overlay --java "$GEN" "${EXTRA_ARGS[@]}" --output-text-symbols "$W/R.txt" \
       "${OVERLAYS[@]}" 2> "$W/link.err"; then
    break
  fi
  # fallback for references the scan missed: stub what aapt2 reports, relink
  before=$(grep -c . "$STUB/entries" || true)
  for m in $(grep -oE "resource android:[a-z]+/[A-Za-z0-9_.]+ (not found|is private)" "$W/link.err" | awk '{print $2}' | sed 's/^android://' | sort -u); do
    type=${m%%/*}; name=${m#*/}
    id=$(awk -v k="$type/${name//./_}" '$1 == k {print $2; exit}' "$W/android35.txt")
    [ -n "$id" ] && printf '%s %s 0x%08x\n' "$type" "$name" "$id" >> "$STUB/entries"
  done
  sort -u -o "$STUB/entries" "$STUB/entries"
  [ "$(grep -c . "$STUB/entries")" -gt "$before" ] || { cat "$W/link.err" >&2; exit 1; }
  build_stub
done
[ -f "$T/app-res.apk" ] || { cat "$W/link.err" >&2; exit 1; }

# ---- 4. R classes: app + extra app packages are full copies (aapt2); libraries get tiny subclasses --
APP_R=$GEN/${APP_PACKAGE//.//}/R.java
for f in $(find "$GEN" -name R.java); do sed -i 's/public static final class /public static class /' "$f"; done
TYPES=$(sed -n 's/^  public static class \([a-z]*\) {.*/\1/p' "$APP_R")
SKIP=":$APP_PACKAGE:$EXTRA_APP_PACKAGES:"
declare -A DONE=()
for n in "${LIBS[@]}"; do
  pkg=$(grep -o 'package="[^"]*"' "$AARS/$n/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] || continue
  [[ $SKIP == *":$pkg:"* ]] && continue
  [ -n "${DONE[$pkg]:-}" ] && continue; DONE[$pkg]=1
  dir=$GEN/${pkg//.//}; mkdir -p "$dir"
  { echo "package $pkg;"; echo "/** Generated by tools/android-res.sh: ids are inherited from $APP_PACKAGE.R */"
    echo "public final class R {"; echo "  private R() {}"
    for t in $TYPES; do echo "  public static class $t extends $APP_PACKAGE.R.$t {}"; done
    echo "}"; } > "$dir/R.java"
done

# ---- 5. tell Robolectric where the resources are -----------------------------------------------
mkdir -p "$TESTRES/com/android/tools"
cat > "$TESTRES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/app-res.apk
android_custom_package=$APP_PACKAGE
PROPS
echo "android-res: ${#LIBS[@]} AARs, $(grep -c . "$W/R.txt") resources, ${#DONE[@]} library R classes, apk $(stat -c %s "$T/app-res.apk") bytes"
