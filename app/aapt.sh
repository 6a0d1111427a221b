#!/usr/bin/env bash
# Makes R (the app's and each library's) and the resource package (.ap_) that Robolectric loads,
# with Debian's aapt, and tells Robolectric where they are.
#   $1 = the project's root, $2 = the app module's target folder
set -euo pipefail
root=$1; out=$2
res=(); pkgs=()
for d in "$root"/aars/target/unpacked/*/; do
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" -F "$out/app.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/app.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.tapatalk.kontrolkalemicomforum
PROPS
