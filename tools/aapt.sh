#!/usr/bin/env bash
# generate-sources: unpacks each AAR (classes.jar into the classes folder, res/ to aapt), then has
# Debian's aapt make R.java for the app and the packages whose R the code reads, and the resource
# apk that Robolectric reads in its default (binary) mode.
# Usage: aapt.sh BUILD_DIR
set -euo pipefail
B=$1
top=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/classes" "$B/generated-sources/r" "$B/test-classes/com/android/tools"
res=(-S "$top/src/main/res")
pkgs=com.xiaomi.mgp.sdk:com.peldadex.sdk:com.peldadex.sdk.module.login
for aar in "$B"/aars/*.aar; do
  [ -e "$aar" ] || continue
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    # some AARs (Bugly) ship an empty classes.jar and their classes in libs/
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ] && unzip -l "$j" > /dev/null 2>&1; then unzip -qo "$j" -d "$B/classes"; fi
    done
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
# Robolectric's own AARs (androidx.test) go on the test class path only
for aar in "$B"/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  unzip -p "$aar" classes.jar > "$B/test-aars/classes.jar" && unzip -qo "$B/test-aars/classes.jar" -d "$B/test-classes"
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" "${res[@]}" -A "$top/src/main/assets" \
  -I "$FW" -J "$B/generated-sources/r" --extra-packages "$pkgs" -F "$B/resources.ap_"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$B/resources.ap_
EOP
