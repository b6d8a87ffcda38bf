#!/bin/bash
# Links src/main/res with the resources of every AAR dependency: writes R.java for the app and
# each library package, the resource APK Robolectric reads, and unpacks the AARs' classes.
# Also gathers the sources of the build (src/main/java and stubs/, less build/not-in-build.txt)
# into $T/src and builds the native stand-ins of stubs/native into $T/native.
set -e
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
S=(); P=()
for a in $T/aars/*.aar $T/test-aars/*.aar; do [ -f "$a" ] && mkdir -p "${a%.aar}" && unzip -qo "$a" -d "${a%.aar}"; done
for d in $T/aars/*/; do
  [ -d "$d/res" ] && S+=(-S "$d/res")
  P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -f "$d/classes.jar" ] && (mkdir -p $T/classes && cd $T/classes && unzip -qo "$d/classes.jar" -x 'META-INF/*')
done
for d in $T/test-aars/*/; do
  [ -f "$d/classes.jar" ] && (mkdir -p $T/test-classes && cd $T/test-classes && unzip -qo "$d/classes.jar" -x 'META-INF/*')
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${S[@]}" \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.torbetec.vpn
EOT
rm -rf $T/src && mkdir -p $T/src
for root in src/main/java stubs/java; do
  (cd $root && find . -name '*.java' -o -name '*.kt') | sed 's|^\./||' | grep -vxF -f <(grep -v '^#' build/not-in-build.txt) |
    while read -r f; do mkdir -p "$T/src/$(dirname "$f")" && cp "$root/$f" "$T/src/$f"; done
done
mkdir -p $T/native
JH=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
for c in stubs/native/*.c; do
  [ -f "$c" ] && gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" "$c" -o "$T/native/lib$(basename "${c%.c}").so"
done
true
