#!/usr/bin/env bash
# android-res.sh BASEDIR BUILDDIR -- run by exec-maven-plugin in generate-sources, after
# dependency:copy-dependencies put each AAR at BUILDDIR/aar/{main,test}/<groupId>.<artifactId>.aar
#  - unzips each AAR; its classes.jar (+ libs/*.jar) -> classes/ (main) or test-classes/ (test)
#  - aapt: app res + AAR res -> generated-sources/r/**/R.java and app.ap_ (resources.arsc + assets)
#  - writes test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$2
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
unjar() { mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
  rm -f "$2/META-INF/MANIFEST.MF"; }

res=(-S "$BASE/src/main/res"); assets=(-A "$BASE/src/main/assets"); pkgs=()
for kind in main test; do
  dest=$OUT/classes; [ $kind = test ] && dest=$OUT/test-classes
  for f in "$OUT"/aar/$kind/*.aar; do
    [ -f "$f" ] || continue
    aar=${f%.aar}; rm -rf "$aar"; unjar "$f" "$aar"
    for j in "$aar"/classes.jar "$aar"/libs/*.jar; do [ -f "$j" ] && unjar "$j" "$dest"; done
    [ $kind = main ] || continue
    if [ -n "$(ls -A "$aar/res" 2>/dev/null)" ]; then   # only AARs with resources need an R class
      res+=(-S "$aar/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)")
    fi
    [ -n "$(ls -A "$aar/assets" 2>/dev/null)" ] && assets+=(-A "$aar/assets")
  done
done
pkgs+=(com.calnonix.multiaccount com.example.ptnlib)

rm -rf "$OUT/generated-sources/r"; mkdir -p "$OUT/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$OUT/generated-sources/r" -F "$OUT/app.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/app.ap_
android_custom_package=com.welvoria.securespaceaccount
PROPS
