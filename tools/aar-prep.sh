#!/usr/bin/env bash
# Android glue for a Maven-only build (no Gradle, no Android SDK). Called by maven-antrun-plugin
# in generate-sources. Inputs are the .aar files maven-dependency-plugin copied to
# target/aars (compile+runtime scope) and target/test-aars (test-only scope).
#
#  1. unzip each AAR (classes.jar, libs/, res/, AndroidManifest.xml, R.txt)
#  2. jetify AARs whose classes still reference android.support.* (Gradle's enableJetifier)
#  3. extract every classes.jar + libs/*.jar into target/aar-classes (test AARs: target/test-aar-classes)
#     - META-INF/*.kotlin_module renamed per AAR (two AARs may both ship "library_release.kotlin_module")
#     - META-INF/services/* concatenated instead of overwritten
#     (not into target/classes: kotlinc 1.7 cannot resolve nested classes that sit in its own -d dir)
#  4. make AAR res/ digestible for aapt v1 (see aapt1_compat)
#  5. one aapt v1 run: app res + all AAR res -> R.java (app package) + binary resource APK for Robolectric
#  6. tiny R.java per library package (and per EXTRA_R_PACKAGES, e.g. the app's own base library) whose inner classes extend the app's (same ids, no 40k-line copies)
#  7. Kotlin class paths: AAR class dirs prepended; jars whose META-INF/*.kotlin_module is newer than
#     kotlinc 1.7.21 reads (android-all 15, Robolectric's test deps) replaced by copies without those files
#
# usage: aar-prep.sh <target> <app package> <AndroidManifest.xml> <app res dir> <framework-res.apk>
#                    <compile classpath> <test classpath>        (env JETIFIER_CP: jetifier class path)
set -euo pipefail

TARGET=$1 APP_PKG=$2 MANIFEST=$3 APP_RES=$4 FRAMEWORK=$5 COMPILE_CP=$6 TEST_CP=$7
TOOLS=$(cd "$(dirname "$0")" && pwd)
AAPT=${AAPT:-aapt}
for tool in "$AAPT" unzip zip perl java; do
  command -v "$tool" >/dev/null || { echo "aar-prep: '$tool' not found (apt-get install aapt android-framework-res unzip zip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "aar-prep: $FRAMEWORK not found (apt-get install android-framework-res)" >&2; exit 1; }

GEN=$TARGET/generated-sources/aapt
RES_APK=$TARGET/app-resources.ap_
STAGE=$TARGET/aar-stage
rm -rf "$TARGET/aar-classes" "$TARGET/test-aar-classes" "$GEN" "$STAGE" "$TARGET/app-res"
rm -f "$RES_APK"
mkdir -p "$TARGET/aar-classes" "$TARGET/test-aar-classes" "$GEN" "$STAGE"

# AAR res/ is written for aapt2; rewrite the few constructs aapt v1 (Android 10) rejects:
#  - <id name="x"/>                                   -> <item type="id" name="x"/>
#  - <attr name="android:x" format="y"/> in a styleable: aapt1 takes it as a re-definition -> drop format
#  - "@id/x" used before the "@+id/x" that declares it (forward reference) -> "@+id/x"
aapt1_compat() {
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
    s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
    s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;'
  find "$1" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
}

unpack_aar() {  # <aar> <root>
  rm -rf "$2"; mkdir -p "$2"
  unzip -qqo "$1" -d "$2" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || [ $? -eq 11 ]
}

refs_support_lib() {  # <root>: does its code still use the pre-AndroidX support library?
  local tmp=$STAGE/probe j
  rm -rf "$tmp"; mkdir -p "$tmp"
  for j in "$1/classes.jar" "$1"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$tmp" '*.class' 2>/dev/null || true; done
  grep -rqs 'android/support/' "$tmp"; local r=$?; rm -rf "$tmp"; return $r
}

extract_classes() {   # <aar root> <dest dir> <unique name>
  local root=$1 dest=$2 name=$3 tmp=$STAGE/$3 j f
  rm -rf "$tmp"; mkdir -p "$tmp" "$dest/META-INF/services"
  for j in "$root/classes.jar" "$root"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$tmp"; done
  rm -rf "$tmp/META-INF/MANIFEST.MF" "$tmp/module-info.class" "$tmp/META-INF/versions"
  if [ -d "$tmp/META-INF" ]; then
    for f in "$tmp"/META-INF/*.kotlin_module; do [ -f "$f" ] && mv "$f" "$tmp/META-INF/${name}__$(basename "$f")"; done
    if [ -d "$tmp/META-INF/services" ]; then
      for f in "$tmp"/META-INF/services/*; do [ -f "$f" ] && { cat "$f"; echo; } >> "$dest/META-INF/services/$(basename "$f")"; done
      rm -rf "$tmp/META-INF/services"
    fi
  fi
  cp -R "$tmp/." "$dest/"
  rm -rf "$tmp"
}

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1/AndroidManifest.xml" | head -n1; }

# 1+2: unpack, find support-library users, jetify them in one JVM
jetify_args=()
for scope in aars test-aars; do
  for a in "$TARGET/$scope"/*.aar; do
    [ -f "$a" ] || continue
    root=$STAGE/$scope/$(basename "${a%.aar}")
    unpack_aar "$a" "$root"
    case $(basename "$a") in androidx.*|com.google.android.*) continue ;; esac
    if refs_support_lib "$root"; then jetify_args+=("$a" "${root}.jetified.aar"); fi
  done
done
if [ ${#jetify_args[@]} -gt 0 ]; then
  [ -n "${JETIFIER_CP:-}" ] || { echo "aar-prep: JETIFIER_CP not set" >&2; exit 1; }
  echo "aar-prep: jetifying $(( ${#jetify_args[@]} / 2 )) AAR(s): $(for ((i=0; i<${#jetify_args[@]}; i+=2)); do basename "${jetify_args[$i]}"; done | paste -sd' ' -)"
  java -cp "$JETIFIER_CP" "$TOOLS/Jetify.java" "${jetify_args[@]}"
  for ((i=0; i<${#jetify_args[@]}; i+=2)); do
    out=${jetify_args[$((i+1))]}; unpack_aar "$out" "${out%.jetified.aar}"
  done
fi

# 3+4: classes, res, packages
res_args=() pkgs=() n=0 t=0
for root in "$STAGE"/aars/*/; do
  [ -d "$root" ] || continue; root=${root%/}; name=$(basename "$root")
  extract_classes "$root" "$TARGET/aar-classes" "$name"
  if [ -d "$root/res" ]; then aapt1_compat "$root/res"; res_args+=(-S "$root/res"); fi
  p=$(manifest_package "$root"); [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && pkgs+=("$p")
  n=$((n+1))
done
for root in "$STAGE"/test-aars/*/; do
  [ -d "$root" ] || continue; root=${root%/}
  extract_classes "$root" "$TARGET/test-aar-classes" "$(basename "$root")"
  t=$((t+1))
done
pkgs+=(${EXTRA_R_PACKAGES:-})
pkgs=($(printf '%s\n' "${pkgs[@]}" | sort -u))
echo "aar-prep: $n main AARs -> target/aar-classes, $t test AARs -> target/test-aar-classes, ${#pkgs[@]} library packages"

# 5: aapt v1. App res (staged through the same rewrite) first: the first -S defining a resource wins.
cp -R "$APP_RES" "$TARGET/app-res"; aapt1_compat "$TARGET/app-res"
( set -x
  "$AAPT" package -f -m --auto-add-overlay --no-crunch --no-version-vectors \
    --min-sdk-version 21 --target-sdk-version 29 \
    -M "$MANIFEST" -I "$FRAMEWORK" \
    -S "$TARGET/app-res" "${res_args[@]}" \
    -J "$GEN" --custom-package "$APP_PKG" \
    -F "$RES_APK" ) 2>&1 | sed -E 's# -S [^ ]*/aar-stage/aars/([^ /]*)/res# -S …/\1/res#g'
[ -f "$RES_APK" ] || { echo "aar-prep: aapt failed" >&2; exit 1; }

# 6: library R classes. `aapt --extra-packages` would write a full copy of the app's R.java for every
# library package (~65 x 40k lines = 138 MB of Java). Instead the app's R inner classes are made
# non-final and each library's R.<type> extends them: library bytecode does
# getstatic androidx/core/R$attr.alpha, and JVM field resolution finds it in the superclass.
APP_R="$GEN/${APP_PKG//.//}/R.java"
perl -pi -e 's/public static final class (\w+) \{/public static class $1 {/' "$APP_R"
types=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' "$APP_R")
for p in "${pkgs[@]}"; do
  f="$GEN/${p//.//}/R.java"; mkdir -p "$(dirname "$f")"
  { echo "package $p;"; echo "public final class R {"
    for ty in $types; do echo "  public static final class $ty extends $APP_PKG.R.$ty {}"; done
    echo "}"; } > "$f"
done
echo "aar-prep: R.java for $APP_PKG + ${#pkgs[@]} library packages; resources: $RES_APK"

# 7: Kotlin class paths. kotlinc 1.7.21 reads Kotlin metadata up to 1.8; a newer META-INF/*.kotlin_module
# is a hard error (2.x ones even crash it with -Xskip-metadata-version-check). android-all 15 ships 1.9
# ones, and so do Robolectric's test deps (androidx.test:monitor 1.8.0: 1.9; test-parameter-injector: 2.2).
# Those get a copy without the too-new module files (their top-level Kotlin functions are not used here).
# Main-scope libraries are left alone on purpose: a too-new one should fail the compile loudly.
kmod_too_new() {  # stdin: a .kotlin_module; format = int count, int major, int minor, int patch, protobuf
  local b; b=($(head -c 16 | od -An -tu1))
  [ ${#b[@]} -ge 12 ] && { [ "${b[7]}" -gt 1 ] || { [ "${b[7]}" -eq 1 ] && [ "${b[11]}" -gt 8 ]; }; }
}
strip_new_kmods() {  # <jar> -> prints the jar to use
  local jar=$1 e bad=() out
  while IFS= read -r e; do
    [ -n "$e" ] && unzip -p "$jar" "$e" | kmod_too_new && bad+=("$e")
  done < <(unzip -Z1 "$jar" 'META-INF/*.kotlin_module' 2>/dev/null || true)
  if [ ${#bad[@]} -eq 0 ]; then printf '%s' "$jar"; return; fi
  out=$TARGET/kotlin-cp/$(basename "$jar")
  if [ ! -f "$out" ] || [ "$jar" -nt "$out" ]; then
    mkdir -p "$TARGET/kotlin-cp"; cp "$jar" "$out"; zip -q -d "$out" "${bad[@]}" >/dev/null
    echo "aar-prep: kotlinc gets $(basename "$jar") without ${#bad[@]} too-new .kotlin_module file(s)" >&2
  fi
  printf '%s' "$out"
}
kotlin_cp() {  # <main|test> <maven class path> <dirs to prepend...>
  local mode=$1 cp=$2 out="" e; shift 2
  for e in "$@"; do out+="$e:"; done
  IFS=: read -ra parts <<< "$cp"
  for e in "${parts[@]}"; do
    [ "$e" = "$TARGET/classes" ] && [ "$mode" = main ] && continue   # kotlinc's own output dir
    case $e in
      *.jar) if [ "$mode" = test ] || [[ $e == */android-all-*.jar ]]; then e=$(strip_new_kmods "$e"); fi ;;
    esac
    out+="$e:"
  done
  printf '%s' "${out%:}"
}
for f in "$TARGET"/test-aar-classes/META-INF/*.kotlin_module; do
  if [ -f "$f" ] && kmod_too_new < "$f"; then echo "aar-prep: dropping too-new $(basename "$f") from test AAR classes"; rm -f "$f"; fi
done
kotlin_cp main "$COMPILE_CP" "$TARGET/aar-classes" > "$TARGET/kotlin-main.classpath"
kotlin_cp test "$TEST_CP" "$TARGET/test-aar-classes" "$TARGET/aar-classes" > "$TARGET/kotlin-test.classpath"
