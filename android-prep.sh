#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin copied the AAR files
# to target/aars/{main,test}/. It
#  - unpacks each AAR to target/aars/<kind>/<name>/ and puts its classes.jar (and libs/*.jar) on the class path by
#    extracting it into target/classes (test-only AARs: target/test-classes): Maven can't add a folder or a jar
#    made during the build to javac's class path otherwise;
#  - links src/main/res with the res/ of every AAR that has resources, using aapt v1 -> target/resources.ap_
#    (the binary resources Robolectric loads) and target/generated-sources/r: the app's R.java plus a stub R per
#    library package.
# Needs: apt-get install aapt android-framework-res unzip (perl, sed: Debian base).
set -euo pipefail
T=${1:-target}; AAPT=${2:-aapt}; FW=${3:-/usr/share/android-framework-res/framework-res.apk}
B=$(cd "$(dirname "$0")" && pwd)
T=$(mkdir -p "$T" && cd "$T" && pwd)
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
for f in "$(command -v "$AAPT" || echo "$AAPT")" "$FW" "$(command -v unzip || echo unzip)"; do
  [ -e "$f" ] || { echo "android-prep.sh: $f missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done

res=(); pkgs=()
for kind in main test; do
  dest=$T/classes; [ $kind = test ] && dest=$T/test-classes
  for aar in "$T/aars/$kind"/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done
    if [ $kind = main ] && [ -s "$d/R.txt" ]; then   # library with resources: link them, generate its R class
      if [ -d "$d/res" ]; then
        # aapt v1 can't read some things newer AAR tools write: in values*/: <id name=".."/> (-> <item type="id">)
        # and a format on a framework attr in a declare-styleable (constraintlayout 2.x: android:alpha);
        # elsewhere (layouts): "@id/x" before the "@+id/x" that defines it (material 1.4.0) -> "@+id/x"
        find "$d/res" -path '*/values*/*.xml' -exec perl -pi -e \
          's{<id(\s)}{<item type="id"$1}g; s{</id>}{</item>}g;
           s{<attr\s[^>]*>}{ my $t = $&; $t =~ s/\s+format="[^"]*"// if $t =~ /name="android:/; $t }ge' {} +
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +
        res+=(-S "$d/res")
      fi
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
    fi
  done
done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"

app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -n1)
assets=(); [ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")   # Robolectric reads assets from the apk only
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" "${assets[@]}" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_"

# One R per library package, as small stubs whose nested classes extend the app's (all resources are linked into
# the app package, so the ids are the same): library bytecode's getstatic androidx/appcompat/R$attr.x resolves to
# the inherited field. Much smaller than aapt --extra-packages (a full copy of every id per library: ~2 MB each).
R=$T/generated-sources/r/${app//.//}/R.java
sed -i 's/public static final class \([a-z]*\) {/public static class \1 {/' "$R"
kinds=$(sed -n 's/.*public static class \([a-z]*\) {.*/\1/p' "$R")
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ "$p" = "$app" ] && continue
  [ -f "$B/src/main/java/${p//.//}/R.java" ] && continue   # a library R that the sources hold (androidx.recyclerview)
  mkdir -p "$T/generated-sources/r/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for k in $kinds; do echo "  public static final class $k extends $app.R.$k {}"; done
    echo "}"; } > "$T/generated-sources/r/${p//.//}/R.java"
done
