#!/bin/bash
# Unpacks the AARs that Maven copied (their classes onto the class path, their res for aapt),
# then has Debian's aapt make R and the resources .ap_ that Robolectric loads.
set -e
out="$1"
base="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/aar/x"
unpack() { # aar, classes folder
  local dir="$out/aar/x/$(basename "$1" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qqo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do # exit 11: a jar with nothing but META-INF
    [ ! -f "$jar" ] || unzip -qqo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
  done
}
res=() ; pkgs=()
for aar in "$out"/aar/main/*.aar; do
  unpack "$aar" "$out/classes"
  dir="$out/aar/x/$(basename "$aar" .aar)"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
for aar in "$out"/aar/test/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$out/test-classes"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" --extra-packages "$extra" --min-sdk-version 16 --target-sdk-version 23 \
  -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
PROPS
