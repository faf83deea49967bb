#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unzips the androidx AARs that Maven copied to
# target/aar, puts their classes into target/classes and links every resource folder with Debian's
# aapt into the R classes and target/resources.ap_, then points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
target=$root/target
manifest=$root/src/main/AndroidManifest.xml
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar-x"

packages=(com.pribevia.ads.core com.pribevia.ads.lib com.pribevia.ads.admob
  com.pribevia.ads.facebook com.pribevia.ads.mintegral com.pribevia.ads.pangle)
res_args=(-S "$root/src/main/res")

for aar in "$target"/aar/*.aar; do
  out=$target/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$out" ]; then
    unzip -qo "$aar" -d "$out"
    # Debian's aapt (v1) cannot read the <id name="x"/> shorthand.
    [ -f "$out/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$out/res/values/values.xml"
  fi
  [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$target/classes"
  [ -d "$out/res" ] && res_args+=(-S "$out/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
done

aapt package -f -m --auto-add-overlay --non-constant-id -M "$manifest" "${res_args[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=com.pribevia.ads.lib
PROPS
