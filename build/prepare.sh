#!/usr/bin/env bash
# The build's Android step, run by Maven in generate-sources (see pom.xml):
#  1. installs Debian's aapt and framework-res.apk when missing;
#  2. unpacks the AARs that Maven copied to target/aar and puts their classes on the class path (target/classes, target/test-classes);
#  3. links src/main/res with every AAR's res into R classes (the app's package and, through
#     --extra-packages, com.elrebex.base, com.dalnevel.poster and each AAR's package) and the resource
#     apk that Robolectric reads (named in target/test-classes/com/android/tools/test_config.properties), with
#     the manifest Robolectric reads carrying the application id given as the first argument (pom property app.id)
#     and, in its APP_OVERSEAS meta-data, the second argument (pom property app.overseas, true for the overseas edition)
#     and, in its UMENG_CHANNEL meta-data, the third (pom property app.channel);
#  4. gathers the sources that compile, src/main/java and stubs/java less build/excluded.txt, into target/build-src.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi

# 2. AAR classes and resources
mkdir -p "$T/aar-classes" "$T/aar-test-classes" "$T/aar-res"
for a in "$T"/aar/*/*.aar; do
  sum=$(cksum < "$a")
  if [ "$(cat "${a%.aar}.sum" 2>/dev/null)" != "$sum" ]; then
    rm -rf "${a%.aar}" "$T/aar-res/$(basename "${a%.aar}").done"; unzip -qo "$a" -d "${a%.aar}"; echo "$sum" > "${a%.aar}.sum"
  fi
done
pkgs="com.elrebex.base:com.dalnevel.poster"
resargs=()
for d in "$T"/aar/main/*/; do
  n=$(basename "$d")
  if [ ! -f "$T/aar-res/$n.done" ]; then
    for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/aar-classes"; done
    if [ -d "$d/res" ]; then
      rm -rf "$T/aar-res/$n" && cp -r "$d/res" "$T/aar-res/$n"
      # aapt v1 reads <item type="id" name="x"/>, not the <id name="x"/> tag some AARs use
      find "$T/aar-res/$n" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$T/aar-res/$n.done"
  fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs="$pkgs:$p"
  [ -d "$T/aar-res/$n" ] && [ -n "$(ls -A "$T/aar-res/$n")" ] && resargs+=(-S "$T/aar-res/$n")
done
for d in "$T"/aar/test/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/aar-test-classes"
done
# a fresh output folder each build, so no class of a file left out of the build lingers there
rm -rf "$T/classes" "$T/test-classes" && cp -r "$T/aar-classes" "$T/classes" && cp -r "$T/aar-test-classes" "$T/test-classes"

# 3. R classes and the resource apk
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
# the manifest as the application id $1 has it (package, provider authorities), the edition $2 and the channel $3; R stays in com.elrebex.design
APP_ID=${1:-com.elrebex.design}
OVERSEAS=${2:-false}
CHANNEL=${3:-placeholder}
# the bkdesign VIEW filter stays only on the main screen NavigationUtils.createMainIntent opens for $APP_ID
case $APP_ID in com.dalnevel.poster) MAIN=MainActivityForPoster ;; com.pinma.poster) MAIN=MainActivity ;; *) MAIN=MainActivityForZuotu ;; esac
sed -e "s/package=\"com\.elrebex\.design\"/package=\"$APP_ID\"/" -e "s/android:authorities=\"com\.elrebex\.design\./android:authorities=\"$APP_ID./" \
  -e "s/android:name=\"APP_OVERSEAS\" android:value=\"false\"/android:name=\"APP_OVERSEAS\" android:value=\"$OVERSEAS\"/" \
  -e "s/android:name=\"UMENG_CHANNEL\" android:value=\"placeholder\"/android:name=\"UMENG_CHANNEL\" android:value=\"$CHANNEL\"/" \
  -e "/activity\.MainActivity[A-Za-z]*\" /,/<\/activity>/{/activity\.$MAIN\" /,/<\/activity>/!{/<intent-filter>/,/<\/intent-filter>/d}}" \
  src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$T/AndroidManifest.xml" --custom-package com.elrebex.design -S src/main/res "${resargs[@]}" -A src/main/assets -I "$FW" \
  -J "$T/generated-sources/r" --extra-packages "$pkgs" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.elrebex.design
PROPS

# 4. the sources that compile
rm -rf "$T/build-src" && mkdir -p "$T/build-src"
for root in src/main/java stubs/java; do
  [ -d "$root" ] || continue
  (cd "$root" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' |
     grep -vxF -f <(sed -e 's/[[:space:]]*#.*//' -e '/^$/d' "$OLDPWD/build/excluded.txt") |
     tar -cf - -T - | tar -xf - -C "$T/build-src")
done
