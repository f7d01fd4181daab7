#!/usr/bin/env bash
# Android packaging that Maven lacks: unpacks the AARs that maven-dependency-plugin listed (their classes
# into target/classes, test-only ones into target/test-classes), then one aapt call makes R for the app and
# every library and the resource APK that Robolectric reads (named in test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
capacitor=node_modules/@capacitor/android/capacitor/src/main
[ -d "$capacitor" ] || { echo "Capacitor is missing: run npm ci" >&2; exit 1; }
res=(-S src/main/res -S "$capacitor/res")
packages=com.getcapacitor.android

unpack() { # list-file classes-dir
    { tr ':' '\n' <"$1"; echo; } | while read -r aar; do
        [ -n "$aar" ] || continue
        dir=$target/aar/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
        if [ -d "$dir/res" ]; then
            # aapt v1 reads no aapt2-style <id name="x"/>
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
            echo "$dir"
        fi
    done
}
mkdir -p $target/classes $target/test-classes/com/android/tools $target/generated-sources/r
for dir in $(unpack $target/aars.txt $target/classes) $(unpack $target/test-aars.txt $target/test-classes); do
    res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done

aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" -A "$capacitor/assets" -J $target/generated-sources/r -F $target/resources.ap_

cat >$target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=cc.dortelor.teach
PROPS
